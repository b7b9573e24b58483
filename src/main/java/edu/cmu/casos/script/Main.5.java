package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs the PreProcessing section of a script document step by step, and records each executed step
 * and its attributes in stepsBuffer.
 */
public class Main implements PropertyChangeListener {
	private static Logger logger = Logger.getLogger(Main.class);
	private static final Logger timingLogger = Logger.getLogger("timingLogger");
	private static final ExecutionTimer timer = new ExecutionTimer();
	Document doc;
	/**
	 * Input directory of the next step. Most steps move it to their output so the steps form a
	 * chain.
	 */
	String textDirectory = "";
	String originalTextDirectory;
	String tempWorkspace;
	/**
	 * Where a step writes when it has no outputDirectory attribute.
	 */
	String destination;
	String splitTextDir;
	/**
	 * Number of files seen before the last SplitTextFiles, or 0 if no split has run.
	 */
	int numSplitFiles;
	String userDirectory;
	public String caseFormat = null;
	public boolean keepConcepts = false;
	PreProcessingUtilities ppu = new PreProcessingUtilities();
	public String thes;
	String genDir;
	/**
	 * One "::"-terminated record per executed step.
	 */
	StringBuilder stepsBuffer = new StringBuilder();
	private Task task;
	private static ScriptProgressMonitor progressMonitor = null;
	/**
	 * Total progress units for the current step, usually files times numSteps.
	 */
	private int inputFileCount;
	private int numInputFiles;
	private long startTime;
	private int numSteps;
	/**
	 * Folders the current step writes into, each with the timestamp in effect when it was
	 * registered. Cleared after every step.
	 */
	private ArrayList<DateFolder> outputDirectories;
	private String currentTask;

	/**
	 * Index into the PreProcessing element's child node list at which parsing resumes.
	 */
	class ParserPosition {
		private int index;

		public ParserPosition(int index) {
			this.index = index;
		}

		public int getIndex() {
			return this.index;
		}
	}

	/**
	 * An output folder paired with a timestamp.
	 */
	class DateFolder {
		private File outputDirectory;
		private long modifiedTime;

		public DateFolder(File folder, long modifiedTime) {
			this.outputDirectory = folder;
			this.modifiedTime = modifiedTime;
		}

		public File getOutputDirectory() {
			return this.outputDirectory;
		}

		public long getModifiedTime() {
			return this.modifiedTime;
		}
	}

	/**
	 * Runs the children of the first PreProcessing element in document order. Each step reads
	 * textDirectory, writes to an output directory, and then usually points textDirectory at that
	 * output so the next step reads it. The loop stops early when the task is cancelled. The
	 * method always returns null.
	 */
	public ParserPosition parsePreProcessing(ParserPosition parserPosition) {
		// The document is loaded on first use, so a parsed doc can be reused across calls.
		if (doc == null) {
			loadFile();
		}
		// By default a step's output location starts as the current input directory. After this,
		// only steps with an outputDirectory attribute move destination to userDirectory.
		destination = textDirectory;

		ExtractorsUtilities eu = new ExtractorsUtilities();
		NodeList nl = doc.getElementsByTagName("PreProcessing");
		if (nl != null && nl.getLength() > 0) {
			Node n = nl.item(0);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element e1 = (Element) n;
				NodeList steps = e1.getChildNodes();
				Element currentStep = null;
				int j = 0;
				// A null position starts from the first child.
				if (parserPosition != null) {
					j = parserPosition.getIndex();
				}
				// The index counts every child node, including whitespace text and comments, so a
				// resume index must use that same numbering. Cancellation is checked only before
				// each step starts; a step already running is not interrupted.
				for (; j < steps.getLength() && task.isCancelled() == false; j++) {
					// Traverse through each preprocessing step
					Node step = steps.item(j);

					// Text, comment and other non-element children are skipped. The directory list
					// is still cleared here, because the clear at the bottom of the loop is not
					// reached on this path.
					if (step.getNodeType() != Node.ELEMENT_NODE) {
						// preprocessing step must be an element node
						// ignore all other node types
						outputDirectories.clear();
						continue;
					}
					currentStep = (Element) step;

					// Step names are matched exactly and case-sensitively against the element
					// name.
					String stepName = currentStep.getNodeName();
					if (stepName.equals("SavePreprocessedFiles")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Saving files...");
						inputFileCount = 0;
						numSteps = 2;
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						currentTask = "Saving Preprocessed Files";
						// File.listFiles returns null only when the path is not a readable
						// directory. An existing empty directory yields an empty array and passes
						// this check.
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						// Progress total for this step is files times stages. For example, 10
						// files with the two stages save and bell removal give 20 units.
						inputFileCount = CountFiles(listOfFiles);
						inputFileCount = inputFileCount * numSteps;

						// check if the current tag has a folder attribute (output directory).
						String outputPath = null;
						// outputDirectory is required for saving; there is no fallback to
						// destination here.
						if (currentStep.hasAttribute("outputDirectory")){
							outputPath = currentStep.getAttributeNode("outputDirectory").getValue();
						}
						if (outputPath == null) {
							FatalTaskExit("Please verify that the script file contains an outputDirectory tag for SavePreprocessedFiles.");
						}
						// Both entries point at the same folder. The second one carries the time
						// taken after the save finishes, so it reflects only the bell-removal
						// stage.
						outputDirectories.add(new DateFolder(new File(outputPath), startTime));
						ppu.savePreprocessedTexts(textDirectory, outputPath);
						startTime = System.currentTimeMillis();

						currentTask = "Saving Preprocessed Files: Removing Bell Character";
						outputDirectories.add(new DateFolder(new File(outputPath), startTime));
						// A false return from the bell removal is treated as fatal for the script.
						if (ppu.removeBellCharacter(outputPath) == false) {
							FatalTaskExit("An error occurred when attempting to remove the bell character from output text files.");
						}

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} else if (stepName.equals("SaveIntermediateFiles")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Saving intermediate files...");

						inputFileCount = 0;
						numSteps = 1;
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						currentTask = "Saving Preprocessed Files";
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);

						String outputPath = null;
						if (currentStep.hasAttribute("outputDirectory")) {
							outputPath = currentStep.getAttributeNode("outputDirectory").getValue();
						}
						if (outputPath == null) {
							FatalTaskExit("Please verify that the script file contains an outputDirectory tag for SavePreprocessedFiles");
						}
						outputDirectories.add(new DateFolder(new File(outputPath), startTime));
						ppu.saveIntermediateTexts(textDirectory, outputPath);

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} else if (stepName.equals("RemoveSymbols")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Remove Symbols...");
						directorySetupPreProcessing(currentStep);
						inputFileCount = 0;
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						currentTask = "Removing Symbols";
						// whiteOut is read without a presence check, so this step expects the
						// attribute on every tag. Only "y" or "yes", in any case, selects
						// white-out; any other value removes the symbols.
						if (currentStep
								.getAttributeNode("whiteOut")
								.getValue()
								.equalsIgnoreCase("y")
								|| currentStep
										.getAttributeNode("whiteOut")
										.getValue()
										.equalsIgnoreCase("yes")) {
							if (currentStep.hasAttribute("outputDirectory")) {
								currentTask = "Removing Symbols: Whiting Out Symbols.";
								outputDirectories.add(new DateFolder(new File(
										userDirectory), startTime));
								ppu.whiteOutSym(textDirectory, userDirectory);
								destination = userDirectory;
							} else {
								currentTask = "Removing Symbols: Whiting Out Symbols.";
								outputDirectories.add(new DateFolder(new File(
										destination), startTime));
								ppu.whiteOutSym(textDirectory, destination);
							}

						} else {
							if (currentStep.hasAttribute("outputDirectory")) {
								outputDirectories.add(new DateFolder(new File(
										userDirectory), startTime));
								ppu.removeSym(textDirectory, userDirectory);
								destination = userDirectory;
							} else {
								outputDirectories.add(new DateFolder(new File(
										destination), startTime));
								ppu.removeSym(textDirectory, destination);
							}
						}
						// Chains the steps: the next step reads what this one wrote. Without an
						// outputDirectory attribute, destination keeps its previous value.
						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemoveSingleSymbol") && task.isCancelled() == false) {
						timer.start();
						logger.info("Remove Single Symbol...");

						directorySetupPreProcessing(currentStep);
						if (!currentStep.hasAttribute("symbol") || !currentStep.hasAttribute("mode")) {
							FatalTaskExit("Please verify that the attributes symbol and mode exist!");
						}

						String symbol = currentStep.getAttributeNode("symbol").getValue();
						String mode = currentStep.getAttributeNode("mode").getValue();
						// Symbols containing a double quote are rejected before any file is read.
						if (symbol.contains("\"")) {
							FatalTaskExit("The symbol you have entered is not acceptable for removal.");
						}

						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						inputFileCount = 0;
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);

						currentTask = "Removing Single Symbol";
						if (currentStep.hasAttribute("outputDirectory")) {
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							ppu.removeSingleSym(textDirectory, userDirectory, symbol, mode);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(destination), startTime));
							ppu.removeSingleSym(textDirectory, destination, symbol, mode);
						}
						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemoveUserSymbols") && task.isCancelled() == false) {
						timer.start();
						logger.info("Remove User Symbols...");
						directorySetupPreProcessing(currentStep);
						// The symbol list must be an existing regular file; a directory or a
						// missing path is reported.
						if (!currentStep.hasAttribute("symbolListLocation")) {
							FatalTaskExit("Please verify that the attribute symbolListLocation exists!");
						}

						String symbolListLocation = currentStep.getAttributeNode("symbolListLocation").getValue();
						File checkFile = new File(symbolListLocation);
						if (!checkFile.isFile()) {
							FatalTaskExit("Please provide a valid file for the symbolListLocation attribute.");
						}

						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						inputFileCount = 0;
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);

						currentTask = "Removing User Symbols";
						if (currentStep.hasAttribute("outputDirectory")) {
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							ppu.removeUserSym(textDirectory, userDirectory, symbolListLocation);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(destination), startTime));
							ppu.removeUserSym(textDirectory, destination, symbolListLocation);
						}
						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("VibesParser") && task.isCancelled() == false) {
						timer.start();
						logger.info("VIBES Parsing XML...");

						directorySetupPreProcessing(currentStep);
						// The parser and filter stages write into temp and temp/filterText under
						// userDirectory. Only the sentence-split stage writes to the step's real
						// output.
						String tempT = userDirectory + File.separator + "temp";
						String filterTxt = userDirectory + File.separator + "temp" + File.separator + "filterText";

						File fTemp = new File(filterTxt);
						fTemp.mkdirs();

						inputFileCount = 0;
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						// Three stages (parse, filter, sentence split), so each file counts three
						// times in the progress total.
						numSteps = 3;
						inputFileCount = inputFileCount * numSteps;

						currentTask = "Parsing XML Files";
						if (currentStep.hasAttribute("outputDirectory")) {
							outputDirectories.add(new DateFolder(new File(tempT), startTime));
							VibesParser vp = new VibesParser();
							vp.parseXML(textDirectory, tempT);

							currentTask = "Parsing XML Files: Filtering Text.";
							outputDirectories.add(new DateFolder(new File(filterTxt), startTime));
							ppu.filterText(tempT, filterTxt);

							currentTask = "Parsing XML Files: Splitting Sentences.";
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							ppu.sentenceSplit(filterTxt, userDirectory);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(tempT), startTime));
							VibesParser vp = new VibesParser();
							vp.parseXML(textDirectory, tempT);

							currentTask = "Parsing XML Files: Filtering Text.";
							outputDirectories.add(new DateFolder(new File(filterTxt), startTime));
							ppu.filterText(tempT, filterTxt);

							currentTask = "Parsing XML Files: Splitting Sentences.";
							outputDirectories.add(new DateFolder(new File(destination), startTime));
							ppu.sentenceSplit(filterTxt, destination);
						}
						textDirectory = destination;
						// Later steps can use originalTextDirectory to find the parsed sentences,
						// even after textDirectory moves on.
						originalTextDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemoveNumbers") && task.isCancelled() == false) {
						timer.start();
						logger.info("Remove Numbers...");

						directorySetupPreProcessing(currentStep);

						inputFileCount = 0;
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						currentTask = "Removing Numbers";
						// Same rule as RemoveSymbols: whiteOut must be present, and only "y" or
						// "yes" selects white-out.
						if (currentStep.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("y")
								|| currentStep.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("yes")) {

							if (currentStep.hasAttribute("outputDirectory")) {
								currentTask = "Removing Numbers: Whiting Out Numbers";
								outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
								ppu.whiteNumbers(textDirectory, userDirectory);
								destination = userDirectory;
							} else {
								currentTask = "Removing Numbers: Whiting Out Numbers";
								outputDirectories.add(new DateFolder(new File(destination), startTime));
								ppu.whiteNumbers(textDirectory, destination);
							}
						} else {

							if (currentStep.hasAttribute("outputDirectory")) {
								outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
								ppu.removeNumbers(textDirectory, userDirectory);
								destination = userDirectory;
							} else {
								outputDirectories.add(new DateFolder(new File(destination), startTime));
								ppu.removeNumbers(textDirectory, destination);
							}
						}

						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemovePunctuation") && task.isCancelled() == false) {
						timer.start();
						logger.info("Remove Punctuation...");

						directorySetupPreProcessing(currentStep);

						inputFileCount = 0;
						currentTask = "Removing Punctuation";
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);

						if (currentStep.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("y")
								|| currentStep.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("yes")) {

							if (currentStep.hasAttribute("outputDirectory")) {
								currentTask = "Removing Punctuation: Whiting Out Punctuation";
								outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
								ppu.whitePunct(textDirectory, userDirectory);
								destination = userDirectory;
							} else {
								currentTask = "Removing Punctuation: Whiting Out Punctuation";
								outputDirectories.add(new DateFolder(new File(destination), startTime));
								ppu.whitePunct(textDirectory, destination);
								textDirectory = destination;
							}
						} else {

							if (currentStep.hasAttribute("outputDirectory")) {
								outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
								ppu.removePunct(textDirectory, userDirectory);
								destination = userDirectory;
							} else {
								outputDirectories.add(new DateFolder(new File(destination), startTime));
								ppu.removePunct(textDirectory, destination);
							}
							textDirectory = destination;
						}

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("Generalization") && task.isCancelled() == false) {
						timer.start();

						directorySetupPreProcessing(currentStep);

						File thesFile = null;
						boolean converted = false;

						// Only "y", in any case, turns on master-format conversion of
						// thesauriLocation. No trimming is applied here, unlike DeleteList.
						if (currentStep.hasAttribute("useMasterFormat")
								&& currentStep.getAttributeNode("useMasterFormat").getValue().equalsIgnoreCase("y")) {
							converted = true;
						}

						// A non-blank masterThesauriLocation takes precedence over
						// thesauriLocation. If its conversion returns null, the code falls back to
						// thesauriLocation below.
						if (currentStep.hasAttribute("masterThesauriLocation")) {
							String master = currentStep.getAttributeNode("masterThesauriLocation").getValue().trim();
							if (!master.isEmpty()) {
								thesFile = convertMasterThesToGenThes(master);
							}
						}
						// thesauriLocation is read without a presence check whenever no master
						// thesaurus produced a file.
						if (thesFile == null) {
							if (!converted) {
								thes = currentStep.getAttributeNode("thesauriLocation").getValue();
								thesFile = new File(thes);
							} else {
								thes = currentStep.getAttributeNode("thesauriLocation").getValue();
								thesFile = convertMasterThesToGenThes(thes);
								// When master format was requested but conversion failed, the step
								// is reported with an empty message.
								if (thesFile == null) {
									// not a valid master thesaurus file
									FatalTaskExit("");
								}
							}
						}

						// A missing or blank logFile becomes null, so the generalization calls can
						// tell "no log" apart from a path.
						String logFile = null;
						if (currentStep.hasAttribute("logFile")) {
							logFile = currentStep.getAttributeNode("logFile").getValue();
						}
						if (logFile != null)
							logFile = logFile.trim();
						if (logFile != null && logFile.isEmpty())
							logFile = null;

						logger.info("Generalization... " + thesFile.getName());
						inputFileCount = 0;
						File folder = new File(textDirectory);
						currentTask = "Applying Generalization: " + thesFile.getName();
						if (folder.listFiles() == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						// Progress uses the run-wide numInputFiles instead of a count of this
						// directory.
						inputFileCount = numInputFiles;

						String genOnly = null;
						if (currentStep.hasAttribute("useThesauriContentOnly")) {
							genOnly = currentStep.getAttributeNode("useThesauriContentOnly").getValue().trim();
						}
						// "Content only" mode runs in two passes. First, generalization goes into
						// a genTemp folder under destination. Then keepList writes the final
						// output from genTemp using the same thesaurus and adjacency.
						if (genOnly != null && genOnly.equalsIgnoreCase("y")) {
							String adjacency = null;
							if (currentStep.hasAttribute("adjacency")) {
								adjacency = currentStep.getAttributeNode("adjacency").getValue();
							}
							// adjacency is required only in content-only mode; plain
							// generalization does not read it.
							if (adjacency == null) {
								FatalTaskExit("No adjacency specified; please update the Generalization tag to include an adjacency type.");
							}
							// Two passes, so each file counts twice. For example, numInputFiles 8
							// gives 16.
							numSteps = 2;
							inputFileCount = inputFileCount * numSteps;
							File result = new File(destination, "genTemp");
							result.mkdirs();
							outputDirectories.add(new DateFolder(result, startTime));
							ppu.generalization(thesFile.getPath(), textDirectory, result.getAbsolutePath(), logFile);

							if (currentStep.hasAttribute("outputDirectory")) {
								currentTask = "Applying Generalization: Keeping Lists.";
								outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
								ppu.keepList(result.getAbsolutePath(), userDirectory, thesFile.getPath(), adjacency);
								destination = userDirectory;
							} else {
								currentTask = "Applying Generalization: Keeping Lists.";
								outputDirectories.add(new DateFolder(new File(destination), startTime));
								ppu.keepList(result.getAbsolutePath(), destination, thesFile.getPath(), adjacency);
							}
						} else {
							if (currentStep.hasAttribute("outputDirectory")) {
								outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
								ppu.generalization(thesFile.getPath(), textDirectory, userDirectory, logFile);
								destination = userDirectory;
							} else {
								outputDirectories.add(new DateFolder(new File(destination), startTime));
								ppu.generalization(thesFile.getPath(), textDirectory, destination, logFile);
							}
						}

						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("DeleteList") && task.isCancelled() == false) {
						timer.start();

						directorySetupPreProcessing(currentStep);

						File deleteList = null;
						boolean convert = false;

						// deleteListLocation must be present even when a non-blank
						// masterThesauriLocation ends up supplying the list.
						if (!currentStep.hasAttribute("deleteListLocation")) {
							FatalTaskExit("No Delete List specified; please include a delete list using the deleteListLocation tag.");
						}

						String logFile = null;
						if (currentStep.hasAttribute("logFile")) {
							logFile = currentStep.getAttributeNode("logFile").getValue();
						}
						if (logFile != null)
							logFile = logFile.trim();
						if (logFile != null && logFile.isEmpty())
							logFile = null;

						if (currentStep.hasAttribute("useMasterFormat")
								&& currentStep.getAttributeNode("useMasterFormat").getValue().trim()
										.equalsIgnoreCase("y")) {
							convert = true;
						}
						// Same precedence as Generalization: a non-blank masterThesauriLocation
						// wins over deleteListLocation.
						if (currentStep.hasAttribute("masterThesauriLocation")) {
							String master = currentStep.getAttributeNode("masterThesauriLocation").getValue().trim();
							if (!master.isEmpty()) {
								deleteList = convertMasterThesToDeleteList(master);
							}
						}
						// With useMasterFormat "y" (trimmed, any case), deleteListLocation is
						// converted. Otherwise it is used as a plain file path.
						if (deleteList == null) {
							if (!convert) {
								deleteList = new File(currentStep.getAttributeNode("deleteListLocation").getValue());
							} else {
								deleteList = convertMasterThesToDeleteList(currentStep.getAttributeNode(
										"deleteListLocation").getValue());
							}
						}
						logger.info("Delete List... " + deleteList.getName());

						currentTask = "Applying Delete List: " + deleteList.getName();
						inputFileCount = 0;
						File folder = new File(textDirectory);
						if (folder.listFiles() == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = numInputFiles;

						if (currentStep.hasAttribute("outputDirectory")) {
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							// adjacency is read without a presence check, so the DeleteList tag
							// expects it.
							ppu.deleteText(textDirectory, userDirectory, deleteList.getPath(), currentStep
									.getAttributeNode("adjacency").getValue(), logFile);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(destination), startTime));
							ppu.deleteText(textDirectory, destination, deleteList.getPath(), currentStep
									.getAttributeNode("adjacency").getValue(), logFile);
							textDirectory = destination;
						}

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("Stemming") && task.isCancelled() == false) {
						timer.start();

						logger.info("Stemming...");

						directorySetupPreProcessing(currentStep);

						inputFileCount = 0;
						File folder = new File(textDirectory);

						currentTask = "Applying Stemming";
						if (folder.listFiles() == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}

						inputFileCount = numInputFiles;
						String stemType = null;
						// type is trimmed and compared case-insensitively. Only "k" and "p" are
						// accepted; a missing type is reported with the same message as an unknown
						// one.
						if (currentStep.hasAttribute("type")) {
							stemType = currentStep.getAttribute("type").trim();
						}
						if (stemType == null) {
							FatalTaskExit("Please use k or p for type of stemming.");
						}
						if (stemType.toLowerCase().trim().equals("k")) {
							currentTask = "Applying Stemming: K-Stemming.";
							// With type k but no kStemCapitalization attribute, no stemming call
							// is made and textDirectory keeps its value.
							if (currentStep.hasAttribute("kStemCapitalization")) {
								String capital = currentStep.getAttributeNode("kStemCapitalization").getValue();
								if (currentStep.hasAttribute("outputDirectory")) {

									outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
									ppu.kStemming(textDirectory, userDirectory, capital);
									destination = userDirectory;
								} else {
									outputDirectories.add(new DateFolder(new File(destination), startTime));
									ppu.kStemming(textDirectory, destination, capital);
								}
								textDirectory = destination;
							}
						} else if (stemType.toLowerCase().trim().equals("p")) {
							currentTask = "Applying Stemming: Porter Stemming.";
							String suffix = null;
							if (currentStep.hasAttribute("porterSuffix")) {
								suffix = currentStep.getAttributeNode("porterSuffix").getValue();
								// A porterSuffix of "all" is passed on as null. Any other value,
								// including an empty string, is passed through unchanged.
								if (suffix != null && suffix.equals("all")) {
									suffix = null;
								}
							}

							// Porter stemming requires porterLanguage; its absence is reported.
							if (currentStep.hasAttribute("porterLanguage")) {
								String language = currentStep.getAttributeNode("porterLanguage").getValue();

								if (currentStep.hasAttribute("outputDirectory")) {
									outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
									ppu.porterStemming(textDirectory, userDirectory, language, suffix);
									destination = userDirectory;
								} else {
									outputDirectories.add(new DateFolder(new File(destination), startTime));
									ppu.porterStemming(textDirectory, destination, language, suffix);
								}
								textDirectory = destination;
							} else {
								FatalTaskExit("Porter Stemming requires the porterLanguage field.");
							}

						} else {
							FatalTaskExit("Please use k or p for type of stemming.");
						}

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("FormatCase") && task.isCancelled() == false) {
						timer.start();

						logger.info("Format Case...");

						directorySetupPreProcessing(currentStep);

						currentTask = "Formatting Text Case";
						inputFileCount = 0;
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						// changeCase is read without a presence check. "l" and "u" are matched
						// case-insensitively; anything else is reported.
						if (currentStep.getAttributeNode("changeCase").getValue().equalsIgnoreCase("l")) {
							currentTask = "Formatting Text Case: Lowercase.";
							// caseFormat stays set after this step, so later code can see which
							// case the text was converted to.
							caseFormat = "l";
							if (currentStep.hasAttribute("outputDirectory")) {
								outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
								ppu.lowerCase(textDirectory, userDirectory);
								destination = userDirectory;
							} else {
								outputDirectories.add(new DateFolder(new File(destination), startTime));
								ppu.lowerCase(textDirectory, destination);
							}
							textDirectory = destination;
						} else if (currentStep.getAttributeNode("changeCase").getValue().equalsIgnoreCase("u")) {
							currentTask = "Formatting Text Case: Uppercase.";
							caseFormat = "u";
							if (currentStep.hasAttribute("outputDirectory")) {
								outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
								ppu.upperCase(textDirectory, userDirectory);
								destination = userDirectory;
							} else {
								outputDirectories.add(new DateFolder(new File(destination), startTime));
								ppu.upperCase(textDirectory, destination);
							}
							textDirectory = destination;
						} else {
							FatalTaskExit("Please use u or l for changeCase");
						}

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemoveExtraWhiteSpace") && task.isCancelled() == false) {
						timer.start();
						logger.info("Remove Extra Whitespace");
						directorySetupPreProcessing(currentStep);

						currentTask = "Removing Extra White Space";
						inputFileCount = 0;
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						if (currentStep.hasAttribute("outputDirectory")) {
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							ppu.removeExtraWhite(textDirectory, userDirectory);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(destination), startTime));
							ppu.removeExtraWhite(textDirectory, destination);
						}
						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("PronounResolution") && task.isCancelled() == false) {
						timer.start();
						logger.info("Pronoun Resolution...");

						directorySetupPreProcessing(currentStep);

						inputFileCount = 0;
						currentTask = "Pronoun Resolution";
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						if (currentStep.hasAttribute("outputDirectory")) {
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							ppu.pronounResolution(textDirectory, userDirectory);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(destination), startTime));
							ppu.pronounResolution(textDirectory, destination);
						}
						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("DocumentsToText") && task.isCancelled() == false) {
						timer.start();
						// documentType is required and is read before the directories are set up.
						String docType = currentStep
								.getAttributeNode("documentType").getValue();
						File tempFile1 = null;
						File tempFile2 = null;

						directorySetupPreProcessing(currentStep);

						String inDir = textDirectory;

						String outDir;
						// textDirectory is moved to the final output before conversion starts. The
						// converters below keep using the saved inDir.
						if (currentStep.hasAttribute("outputDirectory")) {
							outDir = userDirectory;
							destination = userDirectory;
						} else {
							outDir = destination;
						}
						textDirectory = destination;

						// The scratch folders "convert" and "temp" are created inside the input
						// directory and removed again at the end of this step.
						File cFile = new File(inDir + File.separator
								+ "convert");
						File tFile = new File(inDir + File.separator + "temp");
						cFile.mkdirs();
						tFile.mkdirs();

						inputFileCount = 0;
						// Four stages (convert, filter, split, bell removal), so each file counts
						// four times. For example, 5 files give 20.
						numSteps = 4;
						File folder = new File(inDir);

						currentTask = "Converting " + docType + " files to txt files";
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						inputFileCount = inputFileCount * numSteps;
						outputDirectories.add(new DateFolder(cFile, startTime));

						// "Adobe PDF" and "Excel Spreadsheet" must match exactly. Any type
						// containing "Word Document" goes to the Word path, and every other value
						// goes to the PowerPoint path.
						if (docType.equals("Adobe PDF")) {
							eu.pdfConverter(inDir, cFile.getPath(), "apache");
						} else if (docType.equals("Excel Spreadsheet")) {
							eu.excelConverter(inDir, cFile.getPath());
						} else {
							if (docType.contains("Word Document"))
								eu.wordDocConverter(inDir, cFile.getPath());
							else {
								eu.powerPointConverter(inDir, cFile.getPath());
							}
						}

						currentTask = "Converting " + docType + " files to txt files: Filtering Text";
						outputDirectories.add(new DateFolder(tFile, startTime));
						ppu.filterText(cFile.getPath(), tFile.getPath());

						currentTask = "Converting " + docType + " files to txt files: Splitting Sentences";
						outputDirectories.add(new DateFolder(new File(outDir), startTime));
						ppu.sentenceSplit(tFile.getPath(), outDir);
						
						currentTask = "Converting " + docType + " files to txt files: Removing Bell Characters";
						// A fresh timestamp is taken so the bell-removal entry is not dated from
						// before the earlier stages.
						startTime = System.currentTimeMillis();
						outputDirectories.add(new DateFolder(new File(outDir), startTime));
						if (ppu.removeBellCharacter(outDir) == false) {
							FatalTaskExit("Unable to remove bell characters from text files.");
						}
												
						// The scratch folders are deleted only after bell removal has succeeded on
						// the final output.
						deleteDir(cFile);
						deleteDir(tFile);

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("PDFConverter") && task.isCancelled() == false) {
						timer.start();
						logger.info("Converting PDF to Text...");

						directorySetupPreProcessing(currentStep);

						inputFileCount = 0;
						currentTask = "Converting PDFs to Text Files";
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						numSteps = 3;
						inputFileCount = inputFileCount * numSteps;

						// "itext" is the converter used when converterType is absent.
						String converterType = "itext";
						// A fileCount of 0 skips the rest of this iteration. That means no
						// timer.end, no anywhereCommand, no entry in stepsBuffer and no
						// outputDirectories.clear for this step. A non-numeric fileCount throws
						// NumberFormatException out of this method.
						if (currentStep.hasAttribute("fileCount")) {
							if (Integer.parseInt(currentStep.getAttributeNode("fileCount").getValue()) == 0) {
								continue;
							}
						}
						if (currentStep.hasAttribute("converterType")) {
							converterType = currentStep.getAttributeNode("converterType").getValue();
						}

						// Intermediate PDF text goes under tempWorkspace/pdftoText. Only the
						// sentence-split stage writes to the step's real output.
						String tempW = tempWorkspace + File.separator + "pdftoText";
						String tempTx = tempW + File.separator + "temp";
						String tempoT = destination;
						new File(tempW).mkdirs();
						new File(tempTx).mkdirs();
						if (currentStep.hasAttribute("outputDirectory")) {
							currentTask = "Converting PDFs to Text Files: PDF Conversion.";
							outputDirectories.add(new DateFolder(new File(tempW), startTime));
							eu.pdfConverter(textDirectory, tempW, converterType);

							currentTask = "Converting PDFs to Text Files: Filtering Text.";
							outputDirectories.add(new DateFolder(new File(tempTx), startTime));
							ppu.filterText(tempW, tempTx);

							currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							ppu.sentenceSplit(tempTx, userDirectory);

							// originalTextDirectory records where the converted sentences landed,
							// for use after later steps move textDirectory.
							originalTextDirectory = userDirectory;
							destination = userDirectory;
						} else {
							currentTask = "Converting PDFs to Text Files: PDF Conversion.";
							outputDirectories.add(new DateFolder(new File(tempW), startTime));
							eu.pdfConverter(textDirectory, tempW, converterType);

							currentTask = "Converting PDFs to Text Files: Filtering Text.";
							outputDirectories.add(new DateFolder(new File(tempTx), startTime));
							ppu.filterText(tempW, tempTx);

							currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
							outputDirectories.add(new DateFolder(new File(tempoT), startTime));
							ppu.sentenceSplit(tempTx, tempoT);

							originalTextDirectory = tempoT;
						}

						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("WordDocConverter") && task.isCancelled() == false) {
						timer.start();
						logger.info("Converting Word Doc to Text...");

						directorySetupPreProcessing(currentStep);

						inputFileCount = 0;
						currentTask = "Converting Word Documents to Text Files";
						File folder = new File(textDirectory);

						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						if (currentStep.hasAttribute("outputDirectory")) {
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							eu.wordDocConverter(textDirectory, userDirectory);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(destination), startTime));
							eu.wordDocConverter(textDirectory, destination);
						}
						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 

					// This starts a new if chain instead of continuing the else-if chain above,
					// and it has no isCancelled check. Every element goes through both chains.
					// Because each name matches only one branch, no step runs twice.
					if (stepName.equals("FilterDirectory")) {
						timer.start();
						logger.info("Filtering directory...");
						directorySetupPreProcessing(currentStep);

						inputFileCount = 0;
						currentTask = "Filtering Directory";
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						// filter is read without a presence check, so the FilterDirectory tag
						// expects it.
						String filter = currentStep.getAttributeNode("filter").getValue();
						if (currentStep.hasAttribute("outputDirectory")) {
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							ppu.filterDirectory(textDirectory, userDirectory, filter);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(destination), startTime));
							ppu.filterDirectory(textDirectory, destination, filter);
						}
						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("DedupeText") && task.isCancelled() == false) {
						timer.start();
						logger.info("Removing Duplicate Text...");

						directorySetupPreProcessing(currentStep);

						inputFileCount = 0;
						currentTask = "Removing Duplicate Text Files";
						File folder = new File(textDirectory);
						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						if (currentStep.hasAttribute("outputDirectory")) {
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							ppu.dedupe(textDirectory, userDirectory);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(destination), startTime));
							ppu.dedupe(textDirectory, destination);
						}
						textDirectory = destination;

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("SplitTextFiles") && task.isCancelled() == false) {
						timer.start();
						logger.info("Splitting Text Files...");

						directorySetupPreProcessing(currentStep);

						// paragraphsPerFile is required. inputDirectory and outputDirectory are
						// optional; missing or empty values fall back to textDirectory and
						// destination.
						if (!currentStep.hasAttribute("paragraphsPerFile")) {
							FatalTaskExit("Please check the SplitTextFiles tag and ensure that it has an input directory, an output directory and a positive integer for attributes.");
						}
						File inDir = null;
						File outDir = null;
						if ((currentStep.hasAttribute("inputDirectory"))
								&& (!currentStep
										.getAttributeNode("inputDirectory")
										.getValue().equals(""))) {
							inDir = new File(currentStep.getAttributeNode(
									"inputDirectory").getValue());
						} else {
							inDir = new File(textDirectory);
						}
						if ((currentStep.hasAttribute("outputDirectory"))
								&& (!currentStep
										.getAttributeNode("outputDirectory")
										.getValue().equals(""))) {
							outDir = new File(currentStep.getAttributeNode(
									"outputDirectory").getValue());
						} else {
							outDir = new File(destination);
						}
						String pFileString = currentStep.getAttributeNode(
								"paragraphsPerFile").getValue();
						int paragraphsPerFile = 0;
						// Non-numeric and non-positive values are both reported with the same
						// message.
						try {
							paragraphsPerFile = Integer.parseInt(pFileString);
						} catch (NumberFormatException nfe) {
							FatalTaskExit("The paragraphsPerFile tag must be a positive integer.");
						}
						if (paragraphsPerFile < 1) {
							FatalTaskExit("The paragraphsPerFile tag must be a positive integer.");
						}

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Splitting Text Files";
						File folder = new File(inDir.getPath());

						File[] listOfFiles = folder.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = CountFiles(listOfFiles);
						// The pre-split file count is saved so Recombine can size its progress on
						// the original files.
						numSplitFiles = inputFileCount;
						// Progress here is files times paragraphsPerFile. For example, 10 files
						// with paragraphsPerFile 5 give 50 units.
						inputFileCount = inputFileCount * paragraphsPerFile;

						outputDirectories.add(new DateFolder(outDir, startTime));
						// Remembered so a later RecombineTextFiles without inputDirectory can find
						// the split output.
						splitTextDir = outDir.getPath();
						ppu.splitTextFiles(inDir.getPath(), outDir.getPath(),
								paragraphsPerFile);
						textDirectory = splitTextDir;
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RecombineTextFiles")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Recombing Text Files...");

						directorySetupPreProcessing(currentStep);

						File inDir = null;
						File outDir = null;
						// Input comes from an explicit non-empty inputDirectory, otherwise from
						// the last SplitTextFiles output. If neither exists, the step is reported.
						if ((currentStep.hasAttribute("inputDirectory"))
								&& (!currentStep
										.getAttributeNode("inputDirectory")
										.getValue().equals(""))) {
							inDir = new File(currentStep.getAttributeNode(
									"inputDirectory").getValue());
						} else if (splitTextDir != null) {
							inDir = new File(splitTextDir);
						} else {
							FatalTaskExit("Text files must have been split in order for Recombine to be run.");
						}
						if ((currentStep.hasAttribute("outputDirectory"))
								&& (!currentStep
										.getAttributeNode("outputDirectory")
										.getValue().equals(""))) {
							outDir = new File(currentStep.getAttributeNode(
									"outputDirectory").getValue());
						} else {
							outDir = new File(destination);
						}

						File[] listOfFiles = inDir.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Recombining Text Files";
						inputFileCount = CountFiles(listOfFiles);
						// After a split, progress counts the original files rather than the many
						// split pieces found in the directory.
						if (numSplitFiles != 0) {
							inputFileCount = numSplitFiles;
						}

						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.recombineTextFiles(inDir.getPath(),
								outDir.getPath());
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("SpecialGen")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Special Generalization...");

						directorySetupPreProcessing(currentStep);

						// inputDirectory and thesauriLocation are read without presence checks, so
						// both are required on SpecialGen. The thesaurus must be a regular file.
						File inDir = new File(currentStep.getAttributeNode(
								"inputDirectory").getValue());
						File theFile = new File(currentStep.getAttributeNode(
								"thesauriLocation").getValue());
						String taskName = null;
						if (currentStep.hasAttribute("taskName")) {
							taskName = currentStep.getAttributeNode("taskName")
									.getValue();
						} else {
							taskName = "Generalization";
						}

						File outDir;
						if (currentStep.hasAttribute("outputDirectory")) {
							outDir = new File(currentStep.getAttributeNode(
									"outputDirectory").getValue());
						} else {
							outDir = new File(destination);
						}

						File[] listOfFiles = inDir.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						if (!theFile.isFile()) {
							FatalTaskExit("Specified thesaurus file is not a file.");
						}

						inputFileCount = 0;
						numSteps = 1;
						currentTask = taskName;
						inputFileCount = CountFiles(listOfFiles);
						// This step leaves textDirectory unchanged, so the next step still reads
						// the previous chain output, not this one's.
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dGen(theFile.getPath(), inDir.getPath(),
								outDir.getPath());
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("SpecialDel")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Special Delete List...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(currentStep.getAttributeNode(
								"inputDirectory").getValue());
						File delFile = new File(currentStep.getAttributeNode(
								"deleteListLocation").getValue());
						// inputDirectory, deleteListLocation and adjacencyType are all required.
						// Like SpecialGen, this step does not move textDirectory.
						String adj = currentStep.getAttributeNode(
								"adjacencyType").getValue();
						String taskName;
						if (currentStep.hasAttribute("taskName")) {
							taskName = currentStep.getAttributeNode("taskName")
									.getValue();
						} else {
							taskName = "Applying Delete List";
						}

						File outDir;
						if (currentStep.hasAttribute("outputDirectory")) {
							outDir = new File(currentStep.getAttributeNode(
									"outputDirectory").getValue());
						} else {
							outDir = new File(destination);
						}

						File[] listOfFiles = inDir.listFiles();
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						if (!delFile.isFile()) {
							FatalTaskExit("Specified delete list file is not a file.");
						}

						inputFileCount = 0;
						numSteps = 1;
						currentTask = taskName;
						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dDel(inDir.getPath(), outDir.getPath(),
								delFile.getPath(), adj);
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("CleanAllText")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Cleaning All Text...");
						directorySetupPreProcessing(currentStep);

						// Each stage writes to its own named folder under destination and reads
						// the previous one. The final stage writes to outDir.
						File scrch = null;
						File scrch1 = null;
						File scrch2 = null;
						File scrch3 = null;
						File scrch4 = null;

						File inDir = new File(textDirectory);
						File oDir = new File(destination);
						scrch = new File(oDir, "removeWhiteSpace");
						scrch1 = new File(oDir, "britishToAmerican");
						scrch2 = new File(oDir, "fixTypos");
						scrch3 = new File(oDir, "expandContractions");
						scrch4 = new File(oDir, "pronounRes");

						File outDir = null;
						// These steps write to userDirectory whenever it is set, even without an
						// outputDirectory attribute. destination is used only when userDirectory
						// is null.
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						// Each scratch folder must either exist already or be created. The first
						// one that cannot be created is reported, and the rest are not attempted.
						if ((!(scrch.exists()) && !scrch.mkdirs())
								|| (!scrch1.exists() && !scrch1.mkdirs())
								|| (!scrch2.exists() && !scrch2.mkdirs())
								|| (!scrch3.exists() && !scrch3.mkdirs())
								|| (!scrch4.exists() && !scrch4.mkdirs())) {
							FatalTaskExit("Unable to create temporary directories for text cleaning.");
						}

						inputFileCount = 0;
						numSteps = 6;
						String taskName = "Cleaning All Text Files";
						currentTask = taskName;
						File[] listOfFiles = inDir.listFiles();
						// Unlike the single-purpose steps, this also rejects an empty array, so a
						// directory with no entries is reported here too.
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						// Six stages, so progress is numInputFiles times 6. For example, 4 files
						// give 24.
						inputFileCount = numInputFiles * numSteps;
						outputDirectories.add(new DateFolder(scrch, startTime));
						currentTask = taskName
								+ ":Removing Extra White Space";
						// Order: whitespace, spelling.aef, typos.aef, contract.aef, abbrev.aef,
						// pronoun resolution. Each stage's input is the previous stage's folder.
						ppu.removeExtraWhite(inDir.getPath(), scrch.getPath());

						outputDirectories
								.add(new DateFolder(scrch1, startTime));
						currentTask = taskName
								+ ":Converting British Spellings to American Spellings";
						ppu.dGen(Vars.etc
								+ File.separator + "data" + File.separator
								+ "spelling.aef", scrch.getPath(),
								scrch1.getPath());

						outputDirectories.add(new DateFolder(scrch2, startTime));
						currentTask = taskName + ":Fixing Common Typos";
						ppu.dGen(
								Vars.etc + File.separator
										+ "data" + File.separator + "typos.aef",
								scrch1.getPath(), scrch2.getPath());

						outputDirectories
								.add(new DateFolder(scrch3, startTime));
						currentTask = taskName + ":Expanding Common Contractions";
						ppu.dGen(Vars.etc + File.separator + "data"
								+ File.separator + "contract.aef",
								scrch2.getPath(), scrch3.getPath());

						outputDirectories
								.add(new DateFolder(scrch4, startTime));
						currentTask = taskName + ":Expanding Common Abbreviations";
						ppu.dGen(Vars.etc + File.separator + "data"
								+ File.separator + "abbrev.aef",
								scrch3.getPath(), scrch4.getPath());

						outputDirectories.add(new DateFolder(outDir, startTime));
						currentTask = taskName + ":Resolving Pronouns";
						ppu.pronounResolution(scrch4.getPath(), outDir.getPath());

						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("PrepareAllText") && task.isCancelled() == false) {
						timer.start();
						logger.info("Preparing All Text Files...");

						directorySetupPreProcessing(currentStep);

						// posType defaults to "ptb" when absent. A present but blank value is
						// passed through as an empty string.
						String posType = null;
						if (currentStep.hasAttribute("posType")) {
							posType = currentStep.getAttribute("posType").trim();
						}
						if (posType == null) {
							posType = "ptb";
						}

						File scrch0 = null;
						File scrch1 = null;
						File scrch2 = null;
						File scrch3 = null;
						File scrch4 = null;
						File scrch5 = null;
						File scrch6 = null;
						File scrch7 = null;
						File scrch8 = null;

						File oDir = new File(destination);
						File inDir = new File(textDirectory);
						scrch0 = new File(oDir, "posText");
						scrch1 = new File(oDir, "recFullNames");
						scrch2 = new File(oDir, "removeAm");
						scrch3 = new File(oDir, "ngramCon");
						scrch4 = new File(oDir, "hyphenToNgrams");
						scrch5 = new File(oDir, "days");
						scrch6 = new File(oDir, "remCompleteNums");
						scrch7 = new File(oDir, "remNumsAsWords");
						scrch8 = new File(oDir, "possessiveRemover");

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						if ((!(scrch0.exists()) && !scrch0.mkdirs())
								|| (!(scrch2.exists()) && !scrch2.mkdirs())
								|| (!(scrch3.exists()) && !scrch3.mkdirs())
								|| (!(scrch4.exists()) && !scrch4.mkdirs())
								|| (!(scrch5.exists()) && !scrch5.mkdirs())
								|| (!(scrch6.exists()) && !scrch6.mkdirs())
								|| (!(scrch7.exists()) && !scrch7.mkdirs())
								|| (!(scrch8.exists()) && !scrch8.mkdirs())
								|| (!(scrch1.exists()) && !scrch1.mkdirs())) {
							FatalTaskExit("Unable to create temporary directories for text preparation.");
						}

						String mode = "Rhetorical";
						String modeRem = "Rhetorical";

						inputFileCount = 0;
						// Nine stages, so progress is numInputFiles times 9.
						numSteps = 9;
						String taskName = "Preparing All Text Files";
						currentTask = taskName;
						File[] listOfFiles = inDir.listFiles();
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
						inputFileCount = numInputFiles * numSteps;
						outputDirectories.add(new DateFolder(scrch0, startTime));

						// Order: POS tagging, full-name reconciliation, letters.aef, ngrams.aef,
						// noisewords.aef, days.aef, complete numbers, numbers.aef, possessives.
						// Each stage reads the previous stage's folder.
						ProcessingUtilities pu = new ProcessingUtilities();
						pu.posProcessing(inDir.getPath(), scrch0.getPath(),
								posType, "txt");

						outputDirectories.add(new DateFolder(scrch1, startTime));
						currentTask = taskName + ":Reconciling Full Names";
						ppu.deroleText(scrch0.getPath(), scrch1.getPath());

						outputDirectories.add(new DateFolder(scrch2, startTime));
						currentTask = taskName + ":Removing American Letters";
						// letters.aef uses "Rhetorical" mode here, the same mode as the
						// single-list deletion steps below.
						ppu.dDel(scrch1.getPath(), scrch2.getPath(),
								Vars.etc + File.separator + "data"
										+ File.separator + "letters.aef",
								mode);

						outputDirectories.add(new DateFolder(scrch3, startTime));
						currentTask = taskName + ":Converting NGrams";
						ppu.dGen(
								Vars.etc + File.separator + "data"
										+ File.separator + "ngrams.aef",
								scrch2.getPath(), scrch3.getPath());

						outputDirectories.add(new DateFolder(scrch5, startTime));
						currentTask = taskName + ":Removing All Noise Words";
						ppu.dDel(scrch3.getPath(), scrch5.getPath(), Vars.etc
								+ File.separator + "data" + File.separator
								+ "noisewords.aef", modeRem);

						outputDirectories.add(new DateFolder(scrch6, startTime));
						currentTask = "Cleaning All Text Files:Removing Days And Months";
						ppu.dDel(
								scrch5.getPath(),
								scrch6.getPath(),
								Vars.etc + File.separator + "data"
										+ File.separator + "days.aef",
								"Rhetorical");

						outputDirectories.add(new DateFolder(scrch7, startTime));
						currentTask = taskName
								+ ":Removing All Complete Number Words";
						ppu.removeCompleteNumbers(scrch6.getPath(),
								scrch7.getPath());

						outputDirectories.add(new DateFolder(scrch8, startTime));
						currentTask = "Cleaning All Text Files:Removing Numbers As Words";
						ppu.dDel(scrch7.getPath(), scrch8.getPath(), Vars.etc
								+ File.separator + "data" + File.separator
								+ "numbers.aef", "Rhetorical");

						outputDirectories.add(new DateFolder(outDir, startTime));
						currentTask = "Cleaning All Text Files:Removing Possessive Form";
						ppu.removePossessive(scrch8.getPath(), outDir.getPath());

						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("ConsolidateLocations")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Consolidating Geographic Locations...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						inputFileCount = 0;
						numSteps = 5;
						currentTask = "Consolidating Geographic Locations";

						// Progress is indeterminate for this step and is set back to determinate
						// only after a normal finish.
						progressMonitor.setIndeterminate();

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						// Only .txt files are listed, so a directory holding only other files
						// counts as empty.
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						inputFileCount = inputFileCount * numSteps;
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.consolidateLocations(inDir.getPath(),
								outDir.getPath(), "All");
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
						progressMonitor.setDeterminate();
					} 
					else if (stepName.equals("FixTypos")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Fix Typos...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						// The list file comes from the data folder under Vars.etc. It must be
						// present there at run time; it is not taken from the script.
						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "typos.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Fixing Typos";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dGen(aefFile.getPath(), inDir.getPath(),
								outDir.getPath());
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("ConvertBritishToAmericanSpellings")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Converting British Spellings to American Spellings...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "spelling.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Converting British to American Spellings";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dGen(aefFile.getPath(), inDir.getPath(),
								outDir.getPath());
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("ExpandCommonContractions")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Expanding Common Contractions...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "contract.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Expanding Common Contractions";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dGen(aefFile.getPath(), inDir.getPath(),
								outDir.getPath());
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} else if (stepName.equals("ExpandCommonAbbreviations")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Expanding Common Abbreviations...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "abbrev.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Expanding Common Abbreviations";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dGen(aefFile.getPath(), inDir.getPath(),
								outDir.getPath());
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("ConvertingNGrams")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Converting NGrams...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "ngrams.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Converting NGrams";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dGen(aefFile.getPath(), inDir.getPath(),
								outDir.getPath());
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if ((stepName.equals("RemoveAmericanLetters") || stepName
							.equals("RemoveSingleLetters"))
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Removing Single Letters...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "letters.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Removing Single Letters";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dDel(inDir.getPath(), outDir.getPath(),
								aefFile.getPath(), "Rhetorical");
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemovePronouns")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Removing Pronouns...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "pronouns.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Removing Pronouns";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dDel(inDir.getPath(), outDir.getPath(),
								aefFile.getPath(), "Rhetorical");
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemoveNoiseVerbs")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Removing Noise Verbs...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "noiseverbs.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Removing Noise Verbs";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dDel(inDir.getPath(), outDir.getPath(),
								aefFile.getPath(), "Rhetorical");
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemovePrepositions")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Removing Prepositions...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "prepositions.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Removing Prepositions";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dDel(inDir.getPath(), outDir.getPath(),
								aefFile.getPath(), "Rhetorical");
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemoveDayWords")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Removing All Day and Month Words...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "days.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Removing All Day and Month Words";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dDel(inDir.getPath(), outDir.getPath(),
								aefFile.getPath(), "Rhetorical");
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemoveNumsAsWords")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Removing Numbers As Words...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "numbers.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Removing Numbers As Words";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dDel(inDir.getPath(), outDir.getPath(),
								aefFile.getPath(), "Rhetorical");
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("PossessiveRemover")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Remove Possessive Form...");

						File scrch = null;
						File scrch2 = null;
						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						inputFileCount = 0;
						currentTask = "Removing Possessive Form...";
						numSteps = 2;

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Error: Specified input directory is empty.");
						}

						// Each listed .txt file counts twice in progress. The raw array length is
						// used here instead of CountFiles.
						inputFileCount = listOfFiles.length * numSteps;

						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.removePossessive(inDir.getPath(), outDir.getPath());

						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemoveAllNoiseWords")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Removing All Noise Words...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "noisewords.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Removing All Noise Words";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dDel(inDir.getPath(), outDir.getPath(),
								aefFile.getPath(), "Rhetorical");
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("ReplaceHTMLSymbols")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Replacing HTML Symbols...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						File aefFile = new File(Vars.etc + File.separator
								+ "data" + File.separator, "html.aef");

						inputFileCount = 0;
						numSteps = 1;
						currentTask = "Replacing HTML Symbols";

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Specified input directory is empty; please check your input directory.");
						}

						inputFileCount = CountFiles(listOfFiles);
						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.dGen(aefFile.getPath(), inDir.getPath(),
								outDir.getPath());
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("MergeHyphenWords")
							&& task.isCancelled() == false) {
						timer.start();
						logger.info("Merge Hyphenated Words at Line Ends...");

						File inDir = null;
						File outDir = null;

						// This step reads only the explicit inputDirectory and outputDirectory
						// attributes and does not use the directory setup helper. Both are
						// required, and the input must be an existing directory.
						if (currentStep.hasAttribute("inputDirectory")) {
							inDir = new File(currentStep.getAttributeNode(
									"inputDirectory").getValue().trim());
						}
						if (currentStep.hasAttribute("outputDirectory")) {
							outDir = new File(currentStep.getAttributeNode(
									"outputDirectory").getValue().trim());
						}

						if (inDir == null) {
							FatalTaskExit("No input directory specified; please provide an input directory.");
						}
						if (outDir == null) {
							FatalTaskExit("No output directory specified; please provide an output directory.");
						}
						if (!inDir.isDirectory()) {
							FatalTaskExit("Specified input directory is not a valid directory; please use a valid directory.");
						}

						File[] listOfFiles = inDir.listFiles();
						inputFileCount = 0;
						numSteps = 1;
						if (listOfFiles == null) {
							FatalTaskExit("Specified input directory is empty.");
						}
						inputFileCount = CountFiles(listOfFiles);
						// A listing that CountFiles counts as zero is also reported as empty.
						if (inputFileCount == 0) {
							FatalTaskExit("Specified input directory is empty.");
						}
						currentTask = "Merging Hyphenated Words at Line Ends";
						outputDirectories.add(new DateFolder(outDir, startTime));
						eu.mergeHyphenWords(inDir.getPath(), outDir.getPath());

						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("HideKnownEntries")
							&& task.isCancelled() == false) {
						File thesFile = null;

						logger.info("Hide Known Entries...");

						// The thesaurus is checked before the directory setup, so a bad path is
						// reported before any directory is touched.
						if (currentStep.hasAttribute("thesauriLocation")) {
							thesFile = new File(currentStep.getAttributeNode(
									"thesauriLocation").getValue());
						} else {
							FatalTaskExit("Error: No thesaurus specified for Hide Known Entries.");
						}
						if (!thesFile.isFile()) {
							FatalTaskExit("Error: Invalid thesaurus (\""
									+ thesFile.getPath() + "\") specified.");
						}

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						inputFileCount = 0;
						currentTask = "Hiding Known Entries:Generating Delete List";
						numSteps = 2;

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {
							FatalTaskExit("Error: Specified input directory \""
									+ inDir.getPath()
									+ "\" contains no files with the .txt extension.");
						}

						inputFileCount = listOfFiles.length;

						outputDirectories.add(new DateFolder(outDir, startTime));
						File tempDeleteList = null;
						// The generated delete list lives in the default temp directory as
						// convertedThes*.csv. A creation failure is reported.
						try {
							tempDeleteList = File.createTempFile(
									"convertedThes", ".csv");
						} catch (IOException ioe) {
							tempDeleteList = null;
						}
						if (tempDeleteList == null) {
							FatalTaskExit("Error: Unable to create temporary file.");
						}

						// The temporary delete list is removed when the JVM exits, not at the end
						// of this step.
						tempDeleteList.deleteOnExit();
						ppu.removeGenEntries(thesFile.getPath(),
								tempDeleteList.getPath());

						currentTask = "Hiding Known Entries:Removing Known Entries";
						// The generated list is applied with adjacency "D".
						ppu.deleteText(inDir.getPath(), outDir.getPath(),
								tempDeleteList.getPath(), "D");
						textDirectory = outDir.getPath();
					} 
					else if (stepName.equals("ReconcileFullNames")
							&& task.isCancelled() == false) {
						File tempDir = null;
						File tempDir2 = null;

						timer.start();
						logger.info("Reconcile Full Names...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						// posType is trimmed and is required here; there is no "ptb" default as in
						// PrepareAllText.
						String posType = null;
						if (currentStep.hasAttribute("posType")) {
							posType = currentStep.getAttribute("posType")
									.trim();
						}

						if (posType == null) {
							FatalTaskExit("Error: A POS type must be specified.");
						}

						inputFileCount = 0;
						currentTask = "Reconciling Full Names:Generating Part of Speech Tagged Text";
						numSteps = 2;

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {

							FatalTaskExit("Error: Specified input directory \""
									+ inDir.getPath()
									+ "\" contains no files with the txt extension.");
						}

						inputFileCount = listOfFiles.length * numSteps;

						// POS-tagged text is written to a posText folder inside the output
						// directory before the final output is generated next to it.
						tempDir = new File(outDir, "posText");
						tempDir.mkdirs();

						outputDirectories.add(new DateFolder(tempDir, startTime));

						ProcessingUtilities pu = new ProcessingUtilities();
						pu.posProcessing(inDir.getPath(), tempDir.getPath(),
								posType, "txt");

						outputDirectories.add(new DateFolder(outDir, startTime));

						currentTask = "Reconciling Full Names:Generating Output";
						ppu.deroleText(tempDir.getPath(), outDir.getPath());
						textDirectory = outDir.getPath();
						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("RemoveCompleteNumbers")
							&& task.isCancelled() == false) {
						File scrch = null;
						File scrch2 = null;
						timer.start();
						logger.info("Remove Complete Numbers...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						inputFileCount = 0;
						currentTask = "Removing Complete Numbers...";
						numSteps = 2;

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {

							FatalTaskExit("Error: Specified input directory is empty.");
						}

						// Two stages, so progress is numInputFiles times 2.
						inputFileCount = numInputFiles * numSteps;

						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.removeCompleteNumbers(inDir.getPath(),
								outDir.getPath());

						textDirectory = outDir.getPath();

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					} 
					else if (stepName.equals("HyphenWordsToNgrams")
							&& task.isCancelled() == false) {
						File scrch = null;
						File scrch2 = null;
						timer.start();
						logger.info("Extract Hyphenated Words...");

						directorySetupPreProcessing(currentStep);

						File inDir = new File(textDirectory);

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						inputFileCount = 0;
						currentTask = "Converting Hyphenated Words to nGrams...";
						numSteps = 2;

						FileExtensionFilter textFilter = new FileExtensionFilter(
								"txt");
						File[] listOfFiles = inDir.listFiles(textFilter);
						if (listOfFiles == null || listOfFiles.length == 0) {

							FatalTaskExit("Error: Specified input directory \""
									+ inDir.getPath()
									+ "\" contains no files with the .txt extension.");
						}
						// Progress counts each .txt file once. numSteps is reset to 1 to match.
						inputFileCount = listOfFiles.length;

						currentTask = "Extracting Hyphenated Words";
						numSteps = 1;

						outputDirectories.add(new DateFolder(outDir, startTime));
						ppu.extractHyphenWords(inDir.getPath(), outDir.getPath());
						textDirectory = outDir.getPath();

						timer.end();
						timingLogger.info(new TimingXMLInfo(currentStep, timer));
					}

					// Runs for every element step, including names that match no branch above.
					anywhereCommand(currentStep);

					// Logs the raw attribute value, which can differ from the folder actually
					// written when the step ignores that attribute.
					Attr acommand = currentStep.getAttributeNode("outputDirectory");
					if (acommand != null) {
						logger.info("Wrote output to " + acommand.getValue());
					}

					// record the step and its attributes
					stepsBuffer.append(n.getNodeName());
					stepsBuffer.append('/');
					stepsBuffer.append(currentStep.getNodeName());
					NamedNodeMap attribs = currentStep.getAttributes();
					for (int i = 0; i < attribs.getLength(); i++) {
						stepsBuffer.append(',');
						stepsBuffer.append(attribs.item(i).getNodeName());
						stepsBuffer.append('=');
						stepsBuffer.append(attribs.item(i).getNodeValue());
					}
					stepsBuffer.append("::");
					// DateFolder entries describe only the step that just ran, so they are dropped
					// before the next step registers its own.
					outputDirectories.clear();
				}

				// After all steps, destination and textDirectory point at thesContentOnly under
				// genDir. mkdir creates only that last folder, so genDir must already exist.
				if (keepConcepts) {
					destination = genDir + File.separator + "thesContentOnly";
					new File(destination).mkdir();
					textDirectory = destination;
				}
			} // if first child node is an element
		} // if there are step nodes
		return null;
	}
}
