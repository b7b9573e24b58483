package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.gui.CopyFiles;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import edu.cmu.casos.wizard.SplitLexis;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Main implements PropertyChangeListener
{
	private static Logger logger = Logger.getLogger(Main.class);
	private static final Logger timingLogger = Logger.getLogger("timingLogger");
	/**
	 * One timer is shared by all instances and restarted by every step, so each timing record
	 * covers only its own step.
	 */
	private static final ExecutionTimer timer = new ExecutionTimer(); 

	/**
	 * The document is loaded on the first parse if it has not been set yet.
	 */
	Document doc;
	/**
	 * This is the input directory of the next step, and each step moves it to its own output.
	 */
	String textDirectory = "";				// Base working directory
	String originalTextDirectory;

	String tempWorkspace;					// The designated temp directory.

	String destination;						// General destination location
											// for output.
	
	String userDirectory;
	
	PreProcessingUtilities ppu = new PreProcessingUtilities();
	
	/**
	 * One record is appended for each element step that runs.
	 */
	StringBuilder stepsBuffer = new StringBuilder();

	private Task task;
	private int inputFileCount;
	private long startTime;
	private int numSteps;
	private ArrayList<DateFolder> outputDirectories;
	private String currentTask;

	/**
	 * Runs the children of the Extractors element in turn, each step reading from textDirectory
	 * and leaving it pointed at its own output for the next one. A null startPosition starts at
	 * the first child.
	 */
	public ParserPosition parseExtractors(ParserPosition startPosition)
	{
		if (doc == null)
			loadFile();

		// Output goes back into the base directory unless a step names its own outputDirectory.
		destination = textDirectory;
		
		ExtractorsUtilities eu = new ExtractorsUtilities();
		// Only the first Extractors element is read. getElementsByTagName lists matches in
		// document order.
		NodeList extractors = doc.getElementsByTagName("Extractors");

		if ((extractors != null) && (extractors.getLength() > 0))
		{
			Node extractors2 = extractors.item(0);

			if (extractors2.getNodeType() == Node.ELEMENT_NODE)
			{
				Element ex = (Element) extractors2;
				NodeList children = ex.getChildNodes();

				int index = 0;

				if (startPosition != null)
					index = startPosition.getIndex();

				// The index counts every child node, text and comment nodes included, so a
				// ParserPosition has to use the same counting. Once the task is cancelled, no
				// further child is started.
				for (int i = index; i < children.getLength()
						&& !task.isCancelled(); i++)
				{
					Node child = children.item(i);

					if (child.getNodeType() == Node.ELEMENT_NODE)
					{
						Element el = (Element) child;
						if (el.getNodeName().equals("DocumentsToText")
								&& !task.isCancelled())
						{
							timer.start();
							// A documentType attribute is required, since getAttributeNode returns
							// null when it is absent.
							String documentType = el.getAttributeNode("documentType").getValue();
							List<String> excludeList = null;
							Map<String,String> entityTags = null;
							directorySetupPreProcessing(el);
							// This is captured before textDirectory moves to destination, because
							// the source files and the convert and temp work folders are all taken
							// from the previous step's directory.
							String lastTextDirectory = textDirectory;
							String targetDirectory;

							if (el.hasAttribute("outputDirectory"))
							{
								targetDirectory = userDirectory;
								destination = userDirectory;
							} else
							{
								targetDirectory = destination;
							}

							// From here on textDirectory points at this step's output, which
							// becomes the next step's input.
							textDirectory = destination;

							// Both work folders sit inside the input directory and are deleted
							// once this step finishes.
							File convert = new File(lastTextDirectory
									+ File.separator + "convert");
							File temp = new File(lastTextDirectory + File.separator
									+ "temp");
							convert.mkdirs();
							temp.mkdirs();
							inputFileCount = 0;
							numSteps = 4;

							File[] textFiles = new File(lastTextDirectory)
									.listFiles();
							currentTask = "Converting " + documentType + " files to txt files";
							if (textFiles == null)
							{
								FatalTaskExit("Specified input directory is empty -- please check your input directory.");
							}
							inputFileCount = CountFiles (textFiles);
							
							// Progress is counted in file-stages. For example, 10 input files
							// going through the four stages give 40.
							inputFileCount = inputFileCount * numSteps;
							outputDirectories.add( new DateFolder (convert, startTime) );
							// PDF and Excel are picked by exact match and any Word variant by
							// substring match. Every other value, including a misspelt one, falls
							// through to the PowerPoint converter.
							if (documentType.equals("Adobe PDF"))
							{
								eu.pdfConverter(lastTextDirectory,
										convert.getPath(), "apache");
							} else if (documentType.equals("Excel Spreadsheet"))
							{
								eu.excelConverter(lastTextDirectory,
										convert.getPath());
							} else if (documentType.contains("Word Document"))
							{
								eu.wordDocConverter(lastTextDirectory,
										convert.getPath());
							} else
							{
								eu.powerPointConverter(lastTextDirectory,
										convert.getPath());
							}
							currentTask = "Converting " + documentType + " files to txt files: Filtering Text";
							outputDirectories.add( new DateFolder (temp, startTime) );
							ppu.filterText(convert.getPath(), temp.getPath());
							currentTask = "Converting " + documentType + " files to txt files: Splitting Sentences";
							outputDirectories.add( new DateFolder (new File(targetDirectory), startTime) );
							ppu.sentenceSplit(temp.getPath(),
									targetDirectory);
							currentTask = "Converting " + documentType + " files to txt files: Removing Bell Characters";
							// startTime moves forward only at this stage. That gives this
							// DateFolder a later time than the three before it, even though it
							// names the same targetDirectory as the sentence-split entry.
							// startTime keeps the new value for every later step of the run.
							startTime = System.currentTimeMillis( );
							outputDirectories.add( new DateFolder (new File(targetDirectory), startTime) );
							if (!ppu.removeBellCharacter(targetDirectory))
								FatalTaskExit("Unable to remove bell characters from text files.");
							// The intermediate files are removed, so only targetDirectory keeps
							// output from this step.
							Main.deleteDir(convert);
							Main.deleteDir(temp);
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));
						} else if (el.getNodeName().equals("CSVSplitter")
								&& !task.isCancelled())
						{

							/*
							 * Semi-structured CSV file splitter.
							 */
							timer.start();
							logger.info("Semi-structured CSV Splitter...");

							if (!el.hasAttribute("structuredList"))
								FatalTaskExit("Please make sure CSVSplitter has a structuredList attribute.");

							if (!el.hasAttribute("unstructuredList"))
								FatalTaskExit("Please make sure CSVSplitter has an unstructuredList attribute.");

							if (!el.hasAttribute("inputFile"))
								FatalTaskExit("Please make sure CSVSplitter has an inputFile attribute.");

							if (!el.hasAttribute("outputDirectory"))
								FatalTaskExit("Please make sure CSVSplitter has an outputDirectory attribute.");

							String structuredList = el
									.getAttribute("structuredList");
							String unstructuredList = el
									.getAttribute("unstructuredList");
							String inputFile = el.getAttribute("inputFile");
							String outputDirectory = el
									.getAttribute("outputDirectory");

							// getAttribute returns an empty string, not null, for a missing
							// attribute, so the trim check is what catches blank values such as "
							// ".
							if (structuredList == null
									|| structuredList.trim().isEmpty())
								FatalTaskExit("CSVSplitter's structuredList attribute is invalid.");

							if (unstructuredList == null
									|| unstructuredList.trim().isEmpty())
								FatalTaskExit("CSVSplitter's unstructuredList attribute is invalid.");

							if (inputFile == null || inputFile.trim().isEmpty())
								FatalTaskExit("CSVSplitter's inputFile attribute is invalid.");

							if (outputDirectory == null
									|| outputDirectory.trim().isEmpty())
								FatalTaskExit("CSVSplitter's outputDirectory attribute is invalid.");

							// Jar names are appended directly to Vars.lib, so Vars.lib must end in
							// a file separator. Every entry is followed by the path separator, so
							// the string ends with one.
							String classpath = Vars.lib + "am3.jar"
									+ File.pathSeparator
									+ Vars.lib + "log4j-1.2.17.jar"
									+ File.pathSeparator
									+ Vars.lib + "wizard.jar"
									+ File.pathSeparator
									+ Vars.lib + "casos_messaging-1.0.0.jar"
									+ File.pathSeparator;

							// The arguments go in this order: structured list, unstructured list,
							// input file, output directory.
							RunCommand(
									"edu.cmu.casos.wizard.CSVExtractor",
									new String[]
									{
											structuredList, unstructuredList,
											inputFile, outputDirectory
									}, classpath, "CSVExtractor");
							
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));							
						} else if (el.getNodeName().equals("FilterDirectory")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Filtering directory...");
							directorySetupPreProcessing(el);
							inputFileCount = 0;
							currentTask = "Filtering Directory";
							File[] textFiles = new File(textDirectory)
									.listFiles();
							if (textFiles == null)
								FatalTaskExit("Specified input directory is empty -- please check your input directory.");
							inputFileCount = CountFiles (textFiles);
							// A filter attribute is required, since getAttributeNode returns null
							// when it is absent.
							String filter = el.getAttributeNode("filter").getValue();
							if (el.hasAttribute("outputDirectory") )
							{
								outputDirectories.add( new DateFolder (new File(userDirectory), startTime) );
								ppu.filterDirectory( textDirectory, userDirectory, filter);
								destination = this.userDirectory;
							} else
							{
								outputDirectories.add( new DateFolder (new File(destination), startTime) );
								ppu.filterDirectory( textDirectory, destination, filter);
							}
							// Once a step has set destination to its outputDirectory, destination
							// stays there. Later steps without their own outputDirectory then
							// write to that folder too.
							textDirectory = destination;
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));
						} 
						else if (el.getNodeName().equals("StripFileHeaders")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Stripping File Headers..");
							if (!el.hasAttribute("inputDirectory"))
								FatalTaskExit("Please make sure StripFileHeaders has an inputDirectory attribute.");

							if (!el.hasAttribute("outputDirectory"))
								FatalTaskExit("Please make sure StripFileHeaders has an outputDirectory attribute.");

							if (!el.hasAttribute("lineNumber"))
								FatalTaskExit("Please make sure StripFileHeaders has a lineNumber attribute.");

							String inputDirectory = el.getAttribute("inputDirectory");
							String outputDirectory = el.getAttribute("outputDirectory");
							String lineNumberAtt = el.getAttribute("lineNumber");

							if (inputDirectory == null || inputDirectory.trim().isEmpty())
								FatalTaskExit("StripFileHeaders' inputDirectory attribute is invalid.");
							if (outputDirectory == null || outputDirectory.trim().isEmpty())
								FatalTaskExit("StripFileHeaders' outputDirectory attribute is invalid.");
							if (lineNumberAtt == null || lineNumberAtt.trim().isEmpty())
								FatalTaskExit("StripFileHeaders' lineNumber attribute is invalid.");

							int lineNumber = -1;

							try
							{
								// The value is parsed only to validate it. The raw attribute text
								// is what gets passed on, so lineNumber="3" becomes the argument
								// "-n3".
								lineNumber = Integer.parseInt(lineNumberAtt);
							} catch (NumberFormatException e)
							{
								FatalTaskExit("StripFileHeaders' lineNumber attribute is not a positive integer value.");
							}

							if (lineNumber < 1)
							{
								FatalTaskExit("StripFileHeaders' lineNumber attribute is not a positive integer value.");
							}
							
							RunCommand("edu.cmu.casos.automap.StripHeader",
									new String[] 
									{
											"-n" + lineNumberAtt, inputDirectory, outputDirectory
									}, Vars.lib + "am3.jar"
											+ File.pathSeparator
											+ Vars.lib + "am3gui.jar"
											+ File.pathSeparator, "StripHeader");
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));
						} else if (el.getNodeName().equals("ExcelConverter")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Converting Excel Doc to Text...");
							directorySetupPreProcessing(el);
							inputFileCount = 0;
							
							File[] textFiles = new File(textDirectory).listFiles();
							if (textFiles == null)
								FatalTaskExit("Specified input directory is empty -- please check your input directory.");
							inputFileCount = CountFiles (textFiles);
							currentTask = "Converting Excel Documents to Text Files";
							
							if (el.hasAttribute("outputDirectory"))
							{
								outputDirectories.add( new DateFolder (new File(userDirectory), startTime) );
								eu.excelConverter(textDirectory, userDirectory);
								destination = userDirectory;
							} else {
								outputDirectories.add( new DateFolder (new File(destination), startTime) );
								eu.excelConverter(textDirectory, destination);
							}
							textDirectory = destination;
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));
						} else if (el.getNodeName().equals("PDFConverter")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Converting PDF to Text...");
							directorySetupPreProcessing(el);
							// This default is used when no converterType attribute is given.
							String converterType = "itext";

							if (el.hasAttribute("fileCount"))
							{
								String fileCount = el.getAttributeNode("fileCount").getValue();
								
								if (Integer.parseInt(fileCount) == 0)
								{
									// The continue also skips the stepsBuffer record and the
									// outputDirectories.clear() at the end of the loop body, so a
									// step with fileCount="0" is never recorded. A non-numeric
									// fileCount makes Integer.parseInt throw
									// NumberFormatException, which is not caught here.
									continue;
								}
							}
							
							if (el.hasAttribute("converterType"))  // Since this is an option, go for default if nothing is set. 
							{
								converterType = el.getAttributeNode("converterType").getValue();
							}
							
							// These work folders live under tempWorkspace, not inside the input
							// directory.
							String pdfWorkDir = tempWorkspace + File.separator
									+ "pdftoText";
							File[] textFiles = new File(textDirectory)
									.listFiles();
							inputFileCount = 0;
							if (textFiles == null)
							{
								FatalTaskExit("Specified input directory is empty -- please check your input directory.");
							}
							inputFileCount = CountFiles (textFiles);
							numSteps = 3;
							// There are three stages here: convert, filter and split. For example,
							// 5 PDFs give 15.
							inputFileCount = inputFileCount * numSteps;
							currentTask = "Converting PDFs to Text Files";
							String textWorkDir = pdfWorkDir + File.separator + "temp";
							new File( pdfWorkDir ).mkdirs();
							new File( textWorkDir ).mkdirs();

							if (el.hasAttribute("outputDirectory"))
							{
								outputDirectories.add( new DateFolder (new File(pdfWorkDir), startTime) );
								eu.pdfConverter(textDirectory, pdfWorkDir, converterType);
								currentTask = "Converting PDFs to Text Files: Filtering Text.";
								outputDirectories.add( new DateFolder (new File(textWorkDir), startTime) );
								ppu.filterText(pdfWorkDir, textWorkDir);
								currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
								outputDirectories.add( new DateFolder (new File(userDirectory), startTime) );
								ppu.sentenceSplit(textWorkDir,userDirectory);
								// Both branches set originalTextDirectory, so it always follows
								// the folder the PDF text ended up in.
								originalTextDirectory = userDirectory;
								destination = userDirectory;
							} else
							{
								outputDirectories.add( new DateFolder (new File(pdfWorkDir), startTime) );
								eu.pdfConverter(textDirectory, pdfWorkDir, converterType);
								currentTask = "Converting PDFs to Text Files: Filtering Text.";
								outputDirectories.add( new DateFolder (new File(textWorkDir), startTime) );
								ppu.filterText(pdfWorkDir, textWorkDir);
								currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
								outputDirectories.add( new DateFolder (new File(destination), startTime) );
								ppu.sentenceSplit(textWorkDir,destination);
								originalTextDirectory = destination;
							}
							textDirectory = destination;
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));							
						} else if (el.getNodeName().equals("PowerPointConverter") && !task.isCancelled())
						{
							timer.start();
							logger.info("Converting PowerPoint to Text...");
							directorySetupPreProcessing(el);
							inputFileCount = 0;
							File[] textFiles = new File(textDirectory).listFiles();
							if (textFiles == null)
							{
								FatalTaskExit("Specified input directory is empty -- please check your input directory.");
							}
							inputFileCount = CountFiles (textFiles);
							currentTask = "Converting PowerPoint to Text Files";
							if (el.hasAttribute("outputDirectory"))
							{
								outputDirectories.add( new DateFolder (new File(userDirectory), startTime) );
								eu.powerPointConverter(textDirectory, userDirectory);
								destination = userDirectory;
							} else
							{
								outputDirectories.add( new DateFolder (new File(destination), startTime) );
								eu.powerPointConverter(textDirectory, destination);
							}
							textDirectory = destination;
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));							
						}
						if (el.getNodeName().equals("WordDocConverter")) {
							timer.start();
							logger.info("Converting Word Doc to Text...");
							directorySetupPreProcessing(el);
							File[] textFiles = new File(textDirectory).listFiles();
							inputFileCount = 0;
							if (textFiles == null)
							{
								FatalTaskExit("Specified input directory is empty -- please check your input directory.");
							}
							inputFileCount = CountFiles (textFiles);
							currentTask = "Converting Word Documents to Text Files";
							if (el.hasAttribute("outputDirectory"))
							{
								outputDirectories.add( new DateFolder (new File(userDirectory), startTime) );
								eu.wordDocConverter(textDirectory, userDirectory);
								destination = userDirectory;
							} else
							{
								outputDirectories.add( new DateFolder (new File(destination), startTime) );
								eu.wordDocConverter(textDirectory, destination);
							}
							textDirectory = destination;
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));							
						} else if (el.getNodeName().equals("RTFConverter") && ! task.isCancelled())
						{
							timer.start();
							logger.info("Converting RTF Files to Text Files...");
							directorySetupPreProcessing(el);
							File[] textFiles = new File(textDirectory).listFiles();
							inputFileCount = 0;
							if (textFiles == null)
							{
								FatalTaskExit("Specified input directory is empty -- please check your input directory.");
							}
							inputFileCount = CountFiles (textFiles);
							currentTask = "Converting RTF Files to Text Files";
							if (el.hasAttribute("outputDirectory"))
							{
								outputDirectories.add( new DateFolder (new File(userDirectory), startTime) );
								eu.rtfConverter(textDirectory, userDirectory);
								destination = userDirectory;
							} else
							{
								outputDirectories.add( new DateFolder (new File(destination), startTime) );
								eu.rtfConverter(textDirectory, destination);
							}
							textDirectory = destination;
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));
						} else if (el.getNodeName().equals("ExtractTextFromHTML") && !task.isCancelled())
						{
							/*
							 *  <ExtractTextFromHTML inputDirectory="source" outputDirectory="extractedhtml"/>
							 */
							timer.start();
							logger.info("Extract Text from HTML...");
							
							File inputDirectory = null;
							File outputDirectory = null;
							
							if (el.hasAttribute("inputDirectory"))
								inputDirectory = new File(el.getAttributeNode("inputDirectory").getValue().trim());
							
							if (el.hasAttribute("outputDirectory"))
								outputDirectory = new File(el.getAttributeNode("outputDirectory").getValue().trim());
							
							if (inputDirectory == null)
								FatalTaskExit("No input directory specified; please provide an input directory.");
							
							if (outputDirectory == null)
								FatalTaskExit("No output directory specified; please provide an output directory.");

							if (!inputDirectory.isDirectory())
								FatalTaskExit("Specified input directory is not a valid directory; please use a valid directory.");

							// The folder actually used is the one outputDirectory(el) returns. The
							// attribute read above only has to be present.
							outputDirectory = new File (this.outputDirectory(el));
	
							File[] texts = inputDirectory.listFiles();
							inputFileCount = 0;
							numSteps = 1;
							
							if (texts == null)
								FatalTaskExit("Specified input directory is empty.");
							
							inputFileCount = CountFiles( texts);
							
							// An input directory with no countable files ends the task here,
							// before any output folder is recorded.
							if (inputFileCount == 0)
								FatalTaskExit("Specified input directory is empty.");
							
							// Step 1.
							currentTask = "Extracting Text Files from HTML Files";
							outputDirectories.add( new DateFolder (outputDirectory, startTime) );
							eu.extractTextFromHTML(inputDirectory.getPath(), outputDirectory.getPath());

							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));							
						} else if (el.getNodeName().equals("MergeHyphenWords") && !task.isCancelled())
						{
							/*
							 *  <MergeHyphenWords inputDirectory="source" outputDirectory="mergehyphenwords"/>
							 */
							timer.start();
							logger.info("Merge Hyphenated Words at Line Ends...");
							
							File inputDirectory = null;
							File outputDirectory = null;
							
							if (el.hasAttribute("inputDirectory"))
								inputDirectory = new File(el.getAttributeNode("inputDirectory").getValue().trim());
							
							if (el.hasAttribute("outputDirectory"))
								outputDirectory = new File(el.getAttributeNode("outputDirectory").getValue().trim());
							
							if (inputDirectory == null)
								FatalTaskExit("No input directory specified; please provide an input directory.");
							
							if (outputDirectory == null)
								FatalTaskExit("No output directory specified; please provide an output directory.");

							if (!inputDirectory.isDirectory())
								FatalTaskExit("Specified input directory is not a valid directory; please use a valid directory.");

	
							File[] texts = inputDirectory.listFiles();
							inputFileCount = 0;
							numSteps = 1;
							
							if (texts == null)
								FatalTaskExit("Specified input directory is empty.");
							
							inputFileCount = CountFiles( texts);
							
							if (inputFileCount == 0)
								FatalTaskExit("Specified input directory is empty.");
							
							// Step 1.
							currentTask = "Merging Hyphenated Words at Line Ends";
							outputDirectories.add( new DateFolder (outputDirectory, startTime) );
							eu.mergeHyphenWords(inputDirectory.getPath(), outputDirectory.getPath());

							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));
						}
						else if (el.getNodeName().equals("RenameLexisByDate") && !task.isCancelled())
						{
							timer.start();
							logger.info("Rename Lexis Nexis Articles by Date...");
							
							File inputDirectory = null;
							File outputDirectory = null;
							
							if (el.hasAttribute("inputDirectory"))
								inputDirectory = new File(el.getAttributeNode("inputDirectory").getValue().trim());
							
							if (el.hasAttribute("outputDirectory"))
								outputDirectory = new File(el.getAttributeNode("outputDirectory").getValue().trim());
							
							if (inputDirectory == null)
								FatalTaskExit("Script tag LexisNexisSplitter does not contain an inputDirectory tag.");
							
							if (outputDirectory == null)
								FatalTaskExit("Script tag LexisNexisSplitter does not contain an outputDirectory tag.");
							
							if (!inputDirectory.isDirectory())
								FatalTaskExit("Specified inputDirectory \"" + inputDirectory.getPath() + "\" does not point to a valid directory.");
							
							// A missing output folder is created. If it cannot be created, the
							// task ends.
							if (!outputDirectory.isDirectory( ) && !outputDirectory.mkdirs( ))
								FatalTaskExit("Unable to create specified outputDirectory \"" + outputDirectory.getPath() + "\".");
							
							inputFileCount = 0;
							
							// Only .txt files are looked at, so a directory that holds only other
							// kinds of file is reported as empty.
							File[ ] textFiles  = inputDirectory.listFiles( new FileExtensionFilter( "txt" ) );
							
							if (textFiles == null || textFiles.length == 0)
								FatalTaskExit("Error: Specified inputDirectory \"" + inputDirectory.getPath() + "\" does not contain any .txt files.");
							inputFileCount = CountFiles (textFiles);
							
							// The whole input directory is copied first and the renaming runs on
							// the copy, so the input files keep their names. Only .txt files are
							// counted, but copyFiles is given the full directory paths.
							CopyFiles.copyFiles( inputDirectory.getPath(), outputDirectory.getPath() );
							
							// Step 1.
							currentTask = "Splitting Lexis Nexis Files";
							outputDirectories.add( new DateFolder (outputDirectory, startTime) );
							SplitLexis.renameFiles(outputDirectory, true, false);
							
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));							
						} 
						else if (el.getNodeName().equals("ExtractMetaInformation") && !task.isCancelled())
						{

						
							/*
							 *  <ExtractMetaInformation inputDirectory="source" outputDirectory="lexisnexis"/>
							 */
							timer.start();
							logger.info("Extracting Meta Information From Lexis Nexis Articles...");
							
							File inputDirectory = null;
							File outputDirectory = null;
							
							if (el.hasAttribute("inputDirectory"))
								inputDirectory = new File(el.getAttributeNode("inputDirectory").getValue().trim());
							
							if (el.hasAttribute("outputDirectory"))
								outputDirectory = new File(el.getAttributeNode("outputDirectory").getValue().trim());
							
							if (inputDirectory == null)
								FatalTaskExit("Script tag ExtractMetaInformation does not contain an inputDirectory tag.");
							
							if (outputDirectory == null)
								FatalTaskExit("Script tag ExtractMetaInformation does not contain an outputDirectory tag.");
							
							if (!inputDirectory.isDirectory())
								FatalTaskExit("Specified inputDirectory \"" + inputDirectory.getPath() + "\" does not point to a valid directory.");
							
							if (!outputDirectory.isDirectory( ) && !outputDirectory.mkdirs( ))
								FatalTaskExit("Unable to create specified outputDirectory \"" + outputDirectory.getPath() + "\".");
							
							inputFileCount = 0;
							
							File[ ] textFiles  = inputDirectory.listFiles( new FileExtensionFilter( "txt" ) );
							
							if (textFiles == null || textFiles.length == 0)
								FatalTaskExit("Error: Specified inputDirectory \"" + inputDirectory.getPath() + "\" does not contain any .txt files.");
							inputFileCount = CountFiles (textFiles);
							
							// Step 1.
							currentTask = "Extracting Meta Network Information";
							outputDirectories.add( new DateFolder (outputDirectory, startTime) );
							eu.extractMetaInformation(inputDirectory.getPath(), outputDirectory.getPath() );
							
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));							
						} 
						else if (el.getNodeName().equals("LexisNexisSplitter") && !task.isCancelled())
						{

						
							/*
							 *  <LexisNexisSplitter inputDirectory="source" outputDirectory="lexisnexis" optionFlag="1"/>
							 */
							timer.start();
							logger.info("Lexis Nexis Splitter...");
							
							File inputDirectory = null;
							File outputDirectory = null;
							String optionFlag = null;
							
							if (el.hasAttribute("inputDirectory"))
								inputDirectory = new File(el.getAttributeNode("inputDirectory").getValue().trim());
							
							if (el.hasAttribute("outputDirectory"))
								outputDirectory = new File(el.getAttributeNode("outputDirectory").getValue().trim());
							
							if (el.hasAttribute("optionFlag"))
								optionFlag = el.getAttributeNode("optionFlag").getValue().trim();
							
							if (inputDirectory == null)
								FatalTaskExit("Script tag LexisNexisSplitter does not contain an inputDirectory tag.");
							
							if (outputDirectory == null)
								FatalTaskExit("Script tag LexisNexisSplitter does not contain an outputDirectory tag.");
							
							// optionFlag is passed on as trimmed text, with no check of its value.
							if (optionFlag == null)
								FatalTaskExit("Script tag LexisNexisSplitter does not contain an optionFlag tag.");
							
							if (!inputDirectory.isDirectory())
								FatalTaskExit("Specified inputDirectory \"" + inputDirectory.getPath() + "\" does not point to a valid directory.");
							
							if (!outputDirectory.isDirectory( ) && !outputDirectory.mkdirs( ))
								FatalTaskExit("Unable to create specified outputDirectory \"" + outputDirectory.getPath() + "\".");
							
							inputFileCount = 0;
							
							File[ ] textFiles  = inputDirectory.listFiles( new FileExtensionFilter( "txt" ) );
							
							if (textFiles == null || textFiles.length == 0)
								FatalTaskExit("Error: Specified inputDirectory \"" + inputDirectory.getPath() + "\" does not contain any .txt files.");
							inputFileCount = CountFiles (textFiles);
							
							// Step 1.
							currentTask = "Splitting Lexis Nexis Files";
							outputDirectories.add( new DateFolder (outputDirectory, startTime) );
							eu.splitLexisNexis(inputDirectory.getPath(), outputDirectory.getPath(), optionFlag );
							
							timer.end();
							timingLogger.info(new TimingXMLInfo(el, timer));							
						}
						else
							anywhereCommand( el );

						
						// This is logged for every element that has an outputDirectory attribute,
						// whichever branch handled it.
						Attr outputDirs = el.getAttributeNode("outputDirectory");
						if (outputDirs != null) {
							logger.info("Wrote output to " + outputDirs.getValue());
						}
						
						// Record this step and its attributes in stepsBuffer.
						stepsBuffer.append( extractors2.getNodeName( ) );
						stepsBuffer.append( '/' );
						stepsBuffer.append( el.getNodeName( ) );
						
						NamedNodeMap atts = el.getAttributes( );
						
						for ( int a = 0; a < atts.getLength( ); ++a )
						{
							stepsBuffer.append( ',' );
							stepsBuffer.append( atts.item( a ).getNodeName( ) );
							stepsBuffer.append( '=' );
							stepsBuffer.append( atts.item( a ).getNodeValue( ) );
						}
						stepsBuffer.append( "::" );
					}
					// This runs after every child node, so the list only ever holds the folders of
					// the step currently running.
					outputDirectories.clear();
				}
			}
		}
		// This always returns null, so a caller that loops until null makes a single pass.
		return null;
	}

	/**
	 * Pairs a folder a step writes into with the time recorded for it, which is startTime at the
	 * moment the entry is made.
	 */
	class DateFolder 
	{
		private File outputDirectory;
		private long modifiedTime;
		
		public DateFolder ( File outputDirectory, long modifiedTime )
		{
			this.outputDirectory = outputDirectory;
			this.modifiedTime = modifiedTime;
		}
		
		public File getOutputDirectory( )
		{
			return outputDirectory;
		}
		
		public long getModifiedTime( )
		{
			return modifiedTime;
		}
	}
	/**
	 * Marks how far parsing has gotten, so that it can be picked up
	 * again from there.
	 */
	class ParserPosition
	{
		/**
		 * Index into the Extractors element's child node list, counting non-element nodes as well.
		 */
		private int index;

		public ParserPosition(int index)
		{
			this.index = index;
		}

		public int getIndex()
		{
			return index;
		}
	}

	public void parsePreProcessing()
	{
		ParserPosition pp = null;

		// The call is repeated, each time handing back the last position, until it returns null.
		// The empty statement is the loop body.
		while ((pp = parsePreProcessing(pp)) != null)
			;
	}
}
