package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.automap.NubbiAlgorithm;
import edu.cmu.casos.automap.NubbiText;
import edu.cmu.casos.gui.CopyFiles;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.FrameworkLauncher;
import edu.cmu.casos.logging.Log4jWrapperDOMConfigurator;
import edu.cmu.casos.logging.TimingXMLInfo;
import edu.cmu.casos.wizard.SplitLexis;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Main implements PropertyChangeListener
{
	/** Index of the next child node to parse. **/
	class ParserPosition
	{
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
	
	class DateFolder
	{
		private File outputDirectory;
		private long modifiedTime;
		
		public DateFolder(File outputDirectory, long modifiedTime)
		{
			this.outputDirectory=outputDirectory;
			this.modifiedTime=modifiedTime;
		}
		
		public File getOutputDirectory()
		{
			return this.outputDirectory;
		}
		
		public long getModifiedTime()
		{
			return this.modifiedTime;
		}
	}
	
	private static Logger logger = Logger.getLogger(Main.class);
	private static final Logger timingLogger = Logger.getLogger("timingLogger");
	private static final ExecutionTimer timer = new ExecutionTimer();

	Document doc;
	String fileNameScriptConfig = "script.config";
	String metaNetworkDirectory= "";
	String semanticNetworkDirectory= "";
	String conceptNetworkDirectory= "";
	String textDirectory= "";
	String originalTextDirectory;
	String tempWorkspace; //Gets created at runtime!
	String destination;
	String inputDirectory;
	String splitTextDir;
	int numSplitFiles;
	String userDirectory;
	String encoding = "autodetect"; //stores the text encoding. 
	public String caseFormat = null; //stores the specified text case.	  
	public boolean keepConcepts = false; //boolean indicates whether to keep concept information
	PreProcessingUtilities ppu = new PreProcessingUtilities();
	boolean posRun = false;
	public String thes;
	String genDir;
	String semanticListLocationRun = "";
	String conceptListLocationRun = "";
	StringBuilder stepsBuffer = new StringBuilder();
	String textDirection = "LT"; //stores text direction - initialized to Left to Right
	private static String keyWordContextDir = null;
	
	private File generatedThesaurus = null;
	private File nameThesaurus = null;

	
	private String unionConceptDir;
	private String unionNamedEntitiesDir;
	private boolean unionConceptListCreated;
	private boolean unionNamedEntitiesCreated;
	private long timeConceptListCreated;
	private long timeNamedEntitiesCreated;

	private boolean showProgress;
	private Task task;
	private static ScriptProgressMonitor progressMonitor = null;
	private static ProcessTerminator processTerminator = null;
	
	private int inputFileCount;
	private int numInputFiles;
	private long startTime;
	private int numSteps;
	private ArrayList<DateFolder> outputDirectories;
	private String currentTask;
	private boolean filterText;
	private boolean filterOverride;
	private String posDirectory = "";
	private String actionExtractionDir = null;
	private String conceptListLocation = "";
	int folderNumber = 1;
	
	/**
	 * Builds the part-of-speech files only on the first call, into a fresh TempPOS folder under
	 * tempWorkspace. It then stores that path in posDirectory so later calls reuse those files.
	 */
	private File getPOSDirectoryToUse(File textDirectory,String command, ProcessingUtilities pu)
	{
		File workPos = null;
		if(posDirectory==null || posDirectory == "")
		{
			 workPos = new File(new File(tempWorkspace),"TempPOS");
			
			if(workPos.exists())
			{
				// Clears old content so stale POS files do not mix with the new run.
				deleteDir(workPos);
			}
			if(!workPos.mkdirs())
			{
				FatalTaskExit("Could not create temp work directory.");
			}
			posDirectory = workPos.getPath();
			
			currentTask = command + ":Creating POS Files";
			outputDirectories.add(new DateFolder(workPos,startTime));
			pu.posProcessing(textDirectory.getPath(), workPos.getPath(),"Standard","txt");
		}
		else
		{
			logger.info("Using POS Directory " + posDirectory);
			 workPos = new File(posDirectory);
		}
		return workPos;
	}
	
	
	/**
	 * A missing attribute yields defaultVal, but a present value that fails to parse yields null,
	 * so callers must handle null.
	 */
	private Double getDoubleFromAttribute(Element e, String attrName, Double defaultVal)
	{
		if (e.hasAttribute(attrName))
		{
			try
			{
				return Double.valueOf(e.getAttribute(attrName).trim());
			}
			catch (Exception exp)
			{
				return null;
			}
		}
		else
		{
			return defaultVal;
		}
	}
	
	/**
	 * A missing attribute yields defaultVal, but a present value that fails to parse yields null,
	 * so callers must handle null.
	 */
	private Integer getIntegerFromAttribute(Element e, String attrName, Integer defaultVal)
	{
		if (e.hasAttribute(attrName))
		{
			try
			{
				return Integer.valueOf(e.getAttribute(attrName).trim());
			}
			catch (Exception exp)
			{
				return null;
			}
		}
		else
		{
			return defaultVal;
		}
	}
	
	public Main(String fileNameScriptConfig, boolean showProgress) 
	{
		this.fileNameScriptConfig = fileNameScriptConfig;
		task = new Task(this);
		task.addPropertyChangeListener(this);
		// The monitor and terminator are static, so they are created once per JVM and shared by
		// every Main, including those built with showProgress false.
		if(progressMonitor == null)
		{
			progressMonitor = new ScriptProgressMonitor(null, "Preparing Text Files", " ", 0, 100);
		}
		if(showProgress)
		{
			progressMonitor.setVisible(true);
			if(processTerminator == null)
			{
				processTerminator = new ProcessTerminator();
				processTerminator.setProgressMonitor(progressMonitor);
				processTerminator.start();
			}
		}

		// -1 marks the file counts as not yet known until the settings have been parsed.
		inputFileCount = -1; 
		numInputFiles = -1;
		numSteps = 1;
		outputDirectories = new ArrayList<DateFolder>();
		currentTask = "Running";
		filterText = true;
		filterOverride = false;
		timeConceptListCreated = 0;
		timeNamedEntitiesCreated = 0;
		

		//Start of code to get the installation directory
        String autoMapDirectory = System.getenv("AUTOMAP_HOME");
        // Without AUTOMAP_HOME, the working directory becomes the install root. lib and etc end
        // with a separator so jar names can be appended directly.
        if(autoMapDirectory == null)
        {
        	autoMapDirectory = System.getProperty("user.dir"); //default path
        }
        logger.info("AutoMap home directory: " + autoMapDirectory);
        logger.info("Config file: " + this.fileNameScriptConfig);
		Vars.AM3_HOME = autoMapDirectory ;
        Vars.lib=Vars.AM3_HOME+File.separator+"lib"+File.separator;
        Vars.etc=Vars.AM3_HOME+File.separator+"etc"+File.separator;
		this.showProgress = showProgress;
	}
	
	public Main(String fileNameScriptConfig)
	{
		this(fileNameScriptConfig, false);
	}

	public void execute()
	{
	    // startTime is recorded before the task starts and stamps every DateFolder the run
	    // creates.
	    startTime = System.currentTimeMillis();
	    task.execute();
		
		
		return;
	}
	
	public void enableFilterOverride()
	{
		filterOverride = true;
	}
	
	public void disableFilterOverride()
	{
		filterOverride= false;
	}
	
	public void setLogger(Logger log)
	{
		logger = log;
	}
	
	public Task getTask()
	{
		return this.task;
	}
	
	private void loadFile()
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new File(fileNameScriptConfig));
		} 
		catch (Exception e) 
		{
			// A missing file and any parse or configuration failure both end the run, each with
			// its own message.
			if(e instanceof FileNotFoundException) 
			{
				FatalTaskExit("The specified script file does not exist; please ensure that the script file is in the chosen directory.");
			}
			else 
			{
				FatalTaskExit("The specified script file is incorrectly formatted; please check the formatting of the script before running it again."); 
			}
		}
	}
	
	
	
	
	private boolean RunCommand(String clazz, String []args,String libs,String commandText)
	{
		String logMsg="Running command " + commandText;
		if(args != null && args.length > 0)
		{
			logMsg += " {";
			for(String str : args)
			{
				logMsg += (str + " ");
			}
			logMsg += "}";
		}
		logMsg += " " +clazz + " " + libs;
		logger.info(logMsg);
		
		ScriptRunHelper.Command c = new ScriptRunHelper.Command();
		c.heapSize = Vars.heapSize;
		c.clazz = clazz;
		c.args = args;
		c.libs = libs;
		c.operationName = commandText;
		return (c.runCommand() == 0);
	}
	
	/**
	 * Logs, closes the shared progress monitor, cancels the task and destroys any child process,
	 * then calls System.exit(1), so no caller ever continues past this call.
	 */
	private void FatalTaskExit(String error)
	{
		logger.fatal(error);
		progressMonitor.close();
		task.cancel(true);
		if(Vars.process != null)
		{
			Vars.process.destroy();
		}
		
		System.exit(1);

	}
	
	/**
	 * Returns the raw value, untrimmed. A missing attribute, or one that is blank after trimming,
	 * is fatal.
	 */
	private String CommandParseAttribute(Element e, String attrName)
	{
		String value;
		
		if(!e.hasAttribute(attrName))
		{
			FatalTaskExit("Please make sure that " + e.getNodeName() + " contains a(n) " + attrName + " attribute.");
		}
		
		value = e.getAttribute(attrName);
		
		if(value == null || value.trim().isEmpty())
		{
			FatalTaskExit(e.getNodeName() +"'s " + attrName + " is not valid");
		}
		
		return value;
	}
	
	private void TryCommand(Element e, String operationName, String clazz, String inputAttr, String outputAttr)
	{
		String lib = Vars.lib + "am3.jar" + File.pathSeparator +
				Vars.lib + "am3gui.jar" + File.pathSeparator +
				Vars.lib + "log4j-1.2.17.jar" + File.pathSeparator + 
				Vars.lib + "casos_messaging-1.0.0.jar";
		
		// The timing covers attribute parsing as well as the external command, and it is logged as
		// XML built from the element.
		timer.start();
		String inputDir = CommandParseAttribute(e, inputAttr);
		String outputDir = CommandParseAttribute(e, outputAttr);
		RunCommand(clazz, new String []{inputDir, outputDir}, lib, operationName);
		timer.end();
		
		timingLogger.info(new TimingXMLInfo(e, timer));
	}
	
	private void anywhereCommand(Element e)
	{
		if(e.getNodeName().equals("print")) 
		{
			if(!e.hasAttribute("msg"))
			{
				FatalTaskExit("Please make sure that print contains a msg attribute");
			}
			String msg = e.getAttribute("msg");
			// With progress shown, the message opens in a window run as a separate JVM process.
			// Otherwise it only goes to the log.
			if(showProgress)
			{
				String lib = Vars.lib + "am3gui.jar" + File.pathSeparator + 
						Vars.lib + "log4j-1.2.17.jar" + File.pathSeparator + 
						Vars.lib + "casos_messaging-1.0.0.jar";
				RunCommand("edu.cmu.casos.gui.SimpleWindow", new String []{msg}, lib, "Print");
			}
			else
			{
				logger.info(msg);
			}
			return;
			
		}
		else if(e.getNodeName().equals("CopyFile")) 
		{
			TryCommand(e, "CopyFile", "edu.cmu.casos.automap.CopyFile", "inputFile", "outputFile");
		}
		else if(e.getNodeName().equals("CopyAllFiles")) 
		{
			TryCommand(e, "CopyFiles", "edu.cmu.casos.gui.CopyFiles", "inputLocation", "outputLocation");
		}
		else if(e.getNodeName().equals("MoveFile")) 
		{
			TryCommand(e, "MoveFile", "edu.cmu.casos.automap.MoveFile", "inputFile", "outputLocation");
		}
		else if(e.getNodeName().equals("RenameFile")) 
		{
			TryCommand(e, "RenameFile", "edu.cmu.casos.automap.RenameFile", "inputFile", "outputFile");
		}
		else if(e.getNodeName().equals("run")) 
		{
			String program = CommandParseAttribute(e, "path");
					
			String args = "";
			ArrayList<String> programArgs = new ArrayList<String>();
			
			if(e.hasAttribute("args"))
			{
				
				args = e.getAttribute("args");
			
				// Splits args the way a shell would for simple quoting. For example, a "b c" 'd'
				// yields [a, b c, d]. Quotes cannot be escaped inside a quoted part.
				Pattern regex = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'");
				Matcher regexMatcher = regex.matcher(args);
				while (regexMatcher.find()) {
				    if (regexMatcher.group(1) != null) {
				        // Add double-quoted string without the quotes
				    	programArgs.add(regexMatcher.group(1));
				    } else if (regexMatcher.group(2) != null) {
				        // Add single-quoted string without the quotes
				    	programArgs.add(regexMatcher.group(2));
				    } else {
				        // Add unquoted word
				    	programArgs.add(regexMatcher.group());
				    }
				}
			}
			logger.info("Running " + program + " ...");
			String scriptHome = System.getProperty("script.home");
			if(scriptHome == null)
				scriptHome = ".";
			
			// Blocks until the program exits. Its working directory is the script.home property,
			// or "." when that is unset.
			FrameworkLauncher.launchProcessBlocking(program, programArgs, logger, ScriptRunHelper.Command.processForwarder, ScriptRunHelper.Command.environmentSetter, new File(scriptHome));
			
		}
		else if(e.getNodeName().equals("RunTargetScript")) 
		{
			File script = null;
			if(e.hasAttribute("scriptFile"))
			{
			script = new File(e.getAttributeNode("scriptFile").getValue());
			}
			else
			{
				FatalTaskExit("Please make sure that RunTargetScript contains a scriptFile attribute.");
			}
			if(e.hasAttribute("newTextDirectory"))
			{
				File newTextDir = new File(e.getAttributeNode("newTextDirectory").getValue());
				if(newTextDir.exists())
				{
				File outputxml = null;
				try
				{
	                   // Names the file from System.nanoTime() and retries until createNewFile
	                   // succeeds, so each run gets a file that did not exist before.
	                   do
	                   {
	                       outputxml = new File(GlobalEventManager.TEMP_DIRECTORY + File.separator + Long.toString(System.nanoTime())+".aos");
	                       
	                   } while (!outputxml.createNewFile());

	           } catch (IOException ex)
	           {
	                     ex.printStackTrace();
	                     FatalTaskExit("Unable to create a temporary script file in " + GlobalEventManager.TEMP_DIRECTORY);
	           }
				
				outputxml.deleteOnExit();
				String [] args = new String[3];
				args[0] = newTextDir.getPath();
				args[1]= script.getPath();
				args[2] =outputxml.getPath();
					// UpdateTextset writes a copy of the script with the new text directory into
					// outputxml, and that copy then replaces the script that runs.
					UpdateTextset.main(args);
					script = outputxml;
				}
			}
		
			logger.info("Running Script with script file " + script.getName());
				
			String lib = Vars.lib + "script.jar" + File.pathSeparator + 
					Vars.lib + "log4j-1.2.17.jar" + File.pathSeparator +
					Vars.lib + "casos_messaging-1.0.0.jar" ;
			// The target script runs in a separate JVM through this class's main, with its own
			// settings and workspace.
			RunCommand("edu.cmu.casos.script.Main", new String []{script.getPath()}, lib,"Run Target Script");
		}
		
	}

	public void parseSettings()
	{
		ParserPosition position;
		position = null;
		// parseSettings(position) always returns null, so this loop makes exactly one pass.
		while((position = parseSettings(position)) != null)
		{
			logger.debug("Hanging in parseSettings");
		}
	}
	
	public ParserPosition parseSettings(ParserPosition position)
	{
		// Kept only for the summary log line. The JVM option itself goes into Vars.heapSize.
		String heapSize="1024";
		if(doc == null)
		{
			loadFile();
		}
		
		NodeList nl = doc.getElementsByTagName("Settings");
		// Only the first Settings element is read, and only its AutoMap children change state.
		if(nl!= null && (nl.getLength() > 0)) //There should only be one Settings element...
		{
		    Node nNode = nl.item(0);
		    if (nNode.getNodeType() == Node.ELEMENT_NODE)
		    {
		    	Element s = (Element) nNode;
		    	NodeList children = s.getChildNodes();
		    	
		    	int startIndex = 0;
		    	
		    	if(position != null)
		    	{
		    		startIndex = position.getIndex();
		    	}
		    	
		    	
		    	// Starts at the saved child index, and stops early once the task is cancelled.
		    	for(int i = startIndex; i < children.getLength() && !task.isCancelled() ; ++i)
		    	{
		    		Node child = children.item(i);
		    		
					if(child.getNodeType() == Node.ELEMENT_NODE)
					{
						Element e = (Element) child;
						
						if(e.getNodeName().equals("AutoMap") && !task.isCancelled()) //textDirectory, textEncoding
						{
							if(e.hasAttribute("textDirectory"))
							{
								textDirectory = e.getAttributeNode("textDirectory").getValue();
							    originalTextDirectory = textDirectory;
							}
							else
							{
								logger.warn("No textDirectory was specified in configuration file!");
							}	
							// A missing textEncoding means utf-8, and an empty one means
							// AutoDetect. The branches below compare encodings ignoring case.
							if(e.hasAttribute("textEncoding") && !task.isCancelled()) { encoding = e.getAttributeNode("textEncoding").getValue(); if(encoding.equals("")) {encoding="AutoDetect";}}
							else { encoding = "utf-8"; } 
							if(e.hasAttribute("textDirection")&& !task.isCancelled()) { textDirection = e.getAttributeNode("textDirection").getValue(); }
							if(e.hasAttribute("tempWorkspace") && !e.getAttributeNode("tempWorkspace").getValue().isEmpty() && !task.isCancelled())
							{ tempWorkspace = e.getAttributeNode("tempWorkspace").getValue(); 
							 
							 if (!(new File(tempWorkspace)).exists())
							 {
								 logger.info("The output directory " + tempWorkspace + " does not exists and will be created!");
								 (new File(tempWorkspace)).mkdirs();
							 }
							 else
							 {
							 File tmpDir = new File(tempWorkspace);
							 
							 logger.warn("The output directory \"" + tmpDir.getPath() + "\" will have its contents deleted.");
							 //allows user to specify if things should be deleted	
							 if (e.hasAttribute("deleteTemp")) 
							 {
								 String deleteTemp = e.getAttribute("deleteTemp").trim();
								 if (deleteTemp.equals("y"))
								 {
									 deleteDir(tmpDir);
								 } else
								 {
									 if (deleteTemp.equals("n"))
										 { //do nothing
										 } else
										 {
											 FatalTaskExit("Automap's deleteTemp attribute is " + deleteTemp + " and must be y or n.");
										 }
								 }
							 }
							 else
							 {
								 deleteDir(tmpDir);
							 }
							
							 tmpDir.mkdirs();
							 }
							
							}							
							else
							{
								// With no tempWorkspace given, or an empty one, a workspace is
								// created instead. If that returns null, tempWorkspace keeps its
								// previous value.
								File createdWorkspace = createTempWorkSpace();
								if(createdWorkspace != null)
								{
									logger.info("Temporary Workspace created: " + createdWorkspace.getPath());
									tempWorkspace = createdWorkspace.getPath();
								}
								
							}
							filterText = true; //flag to filter or not filter
  							if(e.hasAttribute("intermediate"))
							{
  								// Only "n", in any case, turns filtering on. Any other value turns
  								// it off, and a missing attribute leaves the default of true.
  								filterText = (e.getAttributeNode("intermediate").getValue().equalsIgnoreCase("n")? true : false); //if n, then we filter text
							}
							if(e.hasAttribute("heapSize"))
							{
								heapSize = e.getAttributeNode("heapSize").getValue().trim();
								int heapSizeSpecified = -1;
								
								boolean bits64 = false;
								String errorMessage;
								try
								{
									// A non-integer value exits here, so the -1 starting value
									// never reaches the clamps below.
									heapSizeSpecified = Integer.parseInt(heapSize); //convert to integer format to do comparisons
								}
								catch(NumberFormatException ex)
								{
									errorMessage = "Invalid integer value specified for the heapSize tag; please provide an integer for the heapSize.";
									FatalTaskExit(errorMessage);
								}

								if(System.getProperty("java.vm.name").toLowerCase().contains("64-bit"))
								{
									bits64= true;
								}
								// The 64-bit test reads the java.vm.name property. On a 32-bit VM,
								// heapSize="4096" becomes -Xmx1024m, while a 64-bit VM keeps
								// -Xmx4096m. Any value below 128, such as "64", becomes -Xmx128m
								// on either VM.
								if(!bits64 && heapSizeSpecified > 1024) //32-bit systems -- forcing cap on heap
								{
									errorMessage = "Specified memory size exceeds maximum allowed value for 32-bit Java; defaulting to maximum memory size of 1024m.";
									logger.warn(errorMessage);
									heapSizeSpecified = 1024;
								}
								if (heapSizeSpecified < 128)
								{
									errorMessage = "Specified memory size falls below the minimum value recommended for AutoMap; defaulting to minimum size of 128m.";
									logger.warn(errorMessage);
									heapSizeSpecified = 128;
								}
								
								Vars.heapSize = "-Xmx" + heapSizeSpecified + "m";
							}
							else
							{//default value of 1024m
								logger.warn("No heap size specified for the script; defaulting to a value of 1024m.");
								Vars.heapSize = "-Xmx1024m";
							}
						}

					}
		    	}
		
		
				logger.info("textDirectory: "+ textDirectory );
				logger.info("Parsed Settings:: heapSize=" + heapSize + "m intermediate=" + (filterText ? "n" : "y")  + " textDirection=" + textDirection + " textEncoding="+encoding);
				
				// The override is applied after the settings line is logged, so that line still
				// shows the script's intermediate value.
				if(filterOverride)
				{
					filterText = false;
				}

				
				if(filterText)
				{	
					// Both managed folders are removed and recreated, so each run starts from
					// empty folders.
					File filterTextDir = new File(tempWorkspace,"filterText");
					
					if(filterTextDir.exists())
					{
						deleteDir(filterTextDir); //delete existing contents
						filterTextDir.delete(); //remove managed directory
					}
					
					File sentSplitDir = new File(tempWorkspace,"sentSplitText");
					
					if(sentSplitDir.exists())
					{
						deleteDir(sentSplitDir); //delete existing contents
						sentSplitDir.delete(); //remove managed directory
					}
				
					if(!filterTextDir.mkdirs())
					{
						FatalTaskExit("Unable to create filtered text directory.");
					}
					if(!sentSplitDir.mkdirs())
					{
						FatalTaskExit("Unable to create sentence-split text directory.");
					}
					
					PreProcessingUtilities pu = new PreProcessingUtilities();
					if(textDirectory!=null && textDirectory!="" && !task.isCancelled()) {
						File temp = new File(textDirectory);
						File tempFiles[] = temp.listFiles(new FileExtensionFilter("txt"));
						// A text directory with no txt files ends the run before any progress
						// counts are set.
						if(tempFiles == null || tempFiles.length == 0)
						{
							FatalTaskExit("Specified input directory is empty -- please check your input directory.");
						}
					
						numInputFiles = CountFiles(tempFiles);
						numSteps = 3;
						// Each file counts once per step. For example, 10 files with 3 steps give
						// 30 progress units.
						inputFileCount = numSteps * numInputFiles; 
						currentTask = "Importing Text Files:"+"Converting Text File Encodings";
						File textLoc=new File(textDirectory);
					    if (textLoc.exists() && textLoc.isDirectory()) 
					    {
					    	// For utf-8 input, text is filtered and split only if some entry ends
					    	// in txt or TXT. Otherwise textDirectory keeps pointing at the raw
					    	// input.
					    	if(this.encoding.equalsIgnoreCase("utf-8"))
					    	{
					    		boolean containsTextFiles = false;
					    		String [] tempDirEntries = textLoc.list();
					    		
					    		for(int i=0;i<tempDirEntries.length;i++)
					    		{
					    			if(tempDirEntries[i].endsWith("txt") || tempDirEntries[i].endsWith("TXT"))
					    			{
					    				containsTextFiles = true;
					    				break;
					    			} 
					    		}
					    		if(containsTextFiles)
					    		{
					    			pu.filterText(textDirectory, filterTextDir.getAbsolutePath());
					    			
					    			originalTextDirectory = textDirectory;

					    			pu.sentenceSplit(filterTextDir.getAbsolutePath(),sentSplitDir.getAbsolutePath());
					    			// From here on, later steps read the sentence-split copy,
					    			// while originalTextDirectory keeps the raw input location.
					    			textDirectory = sentSplitDir.getAbsolutePath();
					    		}
					    
					    	}
					    	else
					    	{
					    		//Create convertedTextDir
					    		
						    	File convertedTextDir = new File(tempWorkspace,"convertedText");
						    	if(convertedTextDir.exists())
						    	{
						    		deleteDir(convertedTextDir);
						    	}
					    		convertedTextDir.mkdirs();
					    		outputDirectories.add(new DateFolder(convertedTextDir,startTime));
					    	
					    		// The non-utf-8 path runs three stages in order: convert the
					    		// encoding into convertedText, filter into filterText, then split
					    		// sentences into sentSplitText.
					    		if(this.encoding.equalsIgnoreCase("AutoDetect"))
					    		{
					    			pu.AutomaticCharsetEncoding(textDirectory,convertedTextDir.getAbsolutePath());
					    		}
					    		else
					    		{
					    		pu.convertCharsetEncoding(textDirectory, convertedTextDir.getAbsolutePath(), encoding);
					    		}
					    		
					    		outputDirectories.add(new DateFolder(filterTextDir,startTime));
					    		outputDirectories.add(new DateFolder(sentSplitDir,startTime));
					    		currentTask = "Importing Text Files:"+ "Filtering Text Files";
					    			    			    		
					    		pu.filterText(convertedTextDir.getAbsolutePath(), filterTextDir.getAbsolutePath());
					    		
					    		currentTask = "Importing Text Files:"+ "Splitting Sentences";
					    		pu.sentenceSplit(filterTextDir.getAbsolutePath(),sentSplitDir.getAbsolutePath());
					    		
					    		originalTextDirectory = textDirectory;
					    		textDirectory = sentSplitDir.getAbsolutePath();
					    		
					    	}
					    	// The list is emptied once import succeeds, so the folders added above
					    	// are recorded only while import is running.
					    	outputDirectories.clear(); 
					    }
					    else
					    {
					    	logger.warn("The text directory specified in the configuration file does not exist!");
					    }
					    
					
					}
				
				}
		    }
		}
		
		return null;


	}
	
	
	public void parseTools()
	{
		ParserPosition position;

		position = null;
		// Keeps parsing tools until no resume position is returned.
		while((position = parseTools(position)) != null)
		{
		
		}
	}

    /**
     * Main method to parse steps from the configuration files and run them
     * @param pp
     * @return
     */
    public ParserPosition parseTools( ParserPosition pp ) {
        // The document is parsed once and kept in doc. A resumed call with a ParserPosition
        // therefore walks the same node list that the earlier call indexed.
        if ( doc == null ) { loadFile(); } // setup the document XML parser for the tools
        Tools tools=new Tools(); //reference to the tools object
        // This local PostProcessingUtilities shadows the field ppu of type PreProcessingUtilities.
        // Every plain ppu call in this method therefore goes to post-processing, and the CSVRename
        // branch has to write this.ppu to reach the field.
        PostProcessingUtilities ppu=new PostProcessingUtilities(); // reference to the post processing utilities
        String s; //!<string reference
        String conceptListDirectory=""; //!<string for the Concept list directory
        ProcessingUtilities pu=new ProcessingUtilities(); //reference to the processing utilities object

        NodeList procedures=doc.getElementsByTagName("Procedures");
        if (procedures != null) {
            if (procedures.getLength() > 0) { //make sure list returns values
                // Only the first Procedures element is processed; any further Procedures elements
                // in the document are ignored.
                Node proceduresNode = procedures.item(0); //!< get the first element in the procedures list

                if (proceduresNode.getNodeType() == Node.ELEMENT_NODE) { //!< look for the ElementNode type
                    Element proceduresElement = (Element) proceduresNode; //!< cast node to an element
                    NodeList nodeList =  proceduresElement.getChildNodes(); //!< get a list of all the element sub nodes
                    int startIndex = 0;
                    // A null position starts at the first child. Otherwise processing resumes at
                    // the stored index, which callers get from an earlier return of this method.
                    if ( pp != null ) {
                        startIndex = pp.getIndex();
                    }
                    // The index counts every child node of the Procedures element, including text
                    // and comment nodes, so a ParserPosition only fits the same parsed doc.
                    // Cancellation is checked before each child. A cancelled task ends the loop,
                    // and the method then returns null.
                    for (int i = startIndex; i < nodeList.getLength() && !task.isCancelled(); i++) {
                        Node node = nodeList.item(i); //!< grab the node associated to our position in our list
                        // Non-element children such as whitespace text are skipped here, but they
                        // still use up an index.
                        if (node.getNodeType() == Node.ELEMENT_NODE) { //!< as previously for the element node
                            Element element = (Element) node; //!< cast as an element node

							/*
							 * This handles the UnionDynetml feature which unions
							 * all of the dynetml files in a directory into one single document.
							 */
                            if(element.getNodeName().equals("UnionDynetml") && !task.isCancelled()){ //UNION COMMAND
								timer.start();

								logger.info("Union...");
				

                                
                                String unionType=element.getAttribute("unionType");
                                // unionType is matched case-insensitively against s, m and c. Any
                                // other value runs no union and falls through to the timing lines
                                // below.
                                if(unionType.equalsIgnoreCase("s")) {
                                    currentTask = "Generating Semantic Network Union";
                                    inputFileCount = 1;

                                    // An inputDirectory attribute overrides the semantic network
                                    // directory left by earlier steps.
                                    if(!semanticNetworkDirectory.isEmpty() || element.hasAttribute("inputDirectory")){
                                        String temp=outputDirectory(element)+"/unionSemanticNetwork";
										// With an outputDirectory attribute, the union goes to
										// userDirectory instead of the derived
										// unionSemanticNetwork subfolder.
										if(element.hasAttribute("outputDirectory")) temp = userDirectory;
                                        // mkdirs creates any missing parent folders and has no
                                        // effect if the folder already exists.
                                        new File(temp).mkdirs();
                                        if(element.hasAttribute("inputDirectory")) {
                                            outputDirectories.add(new DateFolder(new File(temp), startTime));
                                            ppu.union(element.getAttributeNode("inputDirectory").getValue(), temp, "union_semantic_network.xml", unionType);
                                        }
                                        else {
                                            outputDirectories.add(new DateFolder(new File(temp), startTime));
                                            ppu.union(semanticNetworkDirectory, temp, "union_semantic_network.xml", unionType);
                                        }
										HashMap m = new HashMap();
										NamedNodeMap attributes = element.getAttributes();
										for (int j = 0; j < attributes.getLength(); j++) {
											Node item = attributes.item(j);
											m.put(item.getNodeName(), item.getNodeValue()); 
										}
										m.put("outputDirectory", temp);
                                        // Returning i+1 ends this call straight after the union,
                                        // and the next call resumes with the following sibling.
                                        // This early return skips the stepsBuffer recording and
                                        // the outputDirectories clearing at the end of the loop
                                        // body.
                                        return new ParserPosition( i+1 );

                                    }
                                    else{
                                        FatalTaskExit("Please generate semantic Network");
                                    }
                                }
                                else if(unionType.equalsIgnoreCase("m")){
                                    currentTask = "Generating MetaNetwork Union File";
                                    inputFileCount = 1;
                                    // An inputDirectory attribute overrides the stored meta
                                    // network directory.
                                    if(!metaNetworkDirectory.isEmpty() || element.hasAttribute("inputDirectory")){
                                        String temp=outputDirectory(element)+"/unionMetaNetwork";
										// With an outputDirectory attribute, the union goes to
										// userDirectory instead of the unionMetaNetwork subfolder.
										if(element.hasAttribute("outputDirectory")) temp = userDirectory;
										new File(temp).mkdirs();
										if(element.hasAttribute("inputDirectory")) {
                                            outputDirectories.add(new DateFolder(new File(temp), startTime));
                                            ppu.union(element.getAttributeNode("inputDirectory").getValue(), temp, "union_meta_network.xml", unionType);
                                        }
                                        else {
                                            outputDirectories.add(new DateFolder(new File(temp), startTime));
                                            ppu.union(metaNetworkDirectory, temp, "union_meta_network.xml", unionType);
                                        }
										HashMap m = new HashMap();
										NamedNodeMap attributes = element.getAttributes();
										for (int j = 0; j < attributes.getLength(); j++) {
											Node item = attributes.item(j);
											m.put(item.getNodeName(), item.getNodeValue()); 
										}
										m.put("outputDirectory", temp);
                                        return new ParserPosition( i+1 );                                    }
                                    else{
                                        FatalTaskExit("Please generate MetaNetwork");
                                    }
                                }
                                else if(unionType.equalsIgnoreCase("c")){
                                    currentTask = "Generating Concept Network Union File";
                                    inputFileCount = 1;

                                    if(conceptNetworkDirectory != "" || element.hasAttribute("inputDirectory")){
                                        // Unless an outputDirectory attribute redirects it to
                                        // userDirectory, the concept network union goes to a
                                        // unionConceptNetwork subfolder.
                                        String temp=outputDirectory(element)+File.separator+"unionConceptNetwork";
									if(element.hasAttribute("outputDirectory")) temp = userDirectory;
												new File(temp).mkdirs();
                                        if(element.hasAttribute("inputDirectory")) {
                                            outputDirectories.add(new DateFolder(new File(temp), startTime));
                                            ppu.union(element.getAttributeNode("inputDirectory").getValue(), temp, "union_concept_network.xml", unionType);
                                        }
                                        else {
                                            outputDirectories.add(new DateFolder(new File(temp), startTime));
                                            ppu.union(conceptNetworkDirectory, temp, "union_concept_network.xml", unionType);
                                        }
										HashMap m = new HashMap();
										NamedNodeMap attributes = element.getAttributes();
										for (int j = 0; j < attributes.getLength(); j++) {
											Node item = attributes.item(j);
											m.put(item.getNodeName(), item.getNodeValue()); 
										}
										m.put("outputDirectory", temp);
                                        return new ParserPosition( i+1 );
                                    }
                                    else{
                                        FatalTaskExit("Please generate Concept Networks");
                                    }
                                }
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * Here, with the "PictureIt" tag, we are able to manipulate the locations of icons
							 * and images located in a dynetml_file.
							 */
                            if(element.getNodeName().equals("PictureIt") && !task.isCancelled()) {
								timer.start();
                                logger.info("Changing images...");

                                // All four attributes are required before any value is read.
                                if(!element.hasAttribute("networkFile") || !element.hasAttribute("outputFile") || !element.hasAttribute("imageDirectory") || !element.hasAttribute("preserveExistingImages")) {
                                    FatalTaskExit("Please verify that the config file includes networkFile, outputFile, imageDir, and preserveExistingImages attributes.");
                                }
                                inputFileCount = 1;
                                currentTask = "Adding Icon References";
                                String networkFile = element.getAttributeNode("networkFile").getValue();
                                String outputFile = element.getAttributeNode("outputFile").getValue();
                                String imageDir = element.getAttributeNode("imageDirectory").getValue();
                                String preserveExistingImages = element.getAttributeNode("preserveExistingImages").getValue();
                                // The parent of outputFile is registered as this step's output
                                // directory.
                                outputDirectories.add(new DateFolder(new File(outputFile).getParentFile(),startTime));
                                ppu.pictureIt(networkFile, outputFile, imageDir, preserveExistingImages);
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * Here, the "ClickIt" tag allows us to change the location given for the source
							 * material referenced in a network file.
							 */
                            if(element.getNodeName().equals("ClickIt") && !task.isCancelled()) {
								timer.start();
                                logger.info("Changing source locations...");
                                // networkFile, outputFile and location are all required.
                                if(!element.hasAttribute("networkFile") || !element.hasAttribute("outputFile") || !element.hasAttribute("location")) {
                                    FatalTaskExit("Please verify that the config file includes networkFile, outputFile, and location attributes.");
                                }
                                inputFileCount = 1;
                                currentTask = "Relocating Source Material";
                                String networkFile = element.getAttributeNode("networkFile").getValue();
                                String outputFile = element.getAttributeNode("outputFile").getValue();
                                String location = element.getAttributeNode("location").getValue();
                                outputDirectories.add(new DateFolder(new File(outputFile).getParentFile(), startTime));
                                ppu.clickIt(networkFile, outputFile, location);
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * The "BeliefEnhancement" tag adds the beliefs from a beliefs file to
							 * the meta networks of a directory.
							 */
                            if(element.getNodeName().equals("BeliefEnhancement") && !task.isCancelled()){
								timer.start();
                                logger.info("Adding Beliefs...");
                                currentTask = "Enhancing Beliefs";
                                inputFileCount = 0;
                                // The networks come from an inputDirectory attribute or from the
                                // directory left by an earlier step.
                                if(metaNetworkDirectory != "" || element.hasAttribute("inputDirectory")){

                                    String temp=outputDirectory(element);
									if(element.hasAttribute("outputDirectory")) temp = userDirectory;
                                    if(element.hasAttribute("inputDirectory")) {
                                        File networkDirectory = new File(element.getAttributeNode("inputDirectory").getValue());
                                        File[] listOfFiles = networkDirectory.listFiles();
										// File.listFiles returns null when the path is not a
										// directory or cannot be read. An empty directory returns
										// a zero-length array and passes this check.
										if ( listOfFiles == null) {
											FatalTaskExit("Specified input directory is empty -- please check your input directory.");
										}

                                        // inputFileCount becomes the number of entries as counted
                                        // by CountFiles, replacing the 0 set above.
                                        inputFileCount = CountFiles(listOfFiles);
                                        outputDirectories.add(new DateFolder(new File(temp), startTime));
                                        ppu.addBeliefs(element.getAttributeNode("inputDirectory").getValue(), temp, element.getAttributeNode("beliefFile").getValue());
                                    }
                                    else {
                                        File networkDirectory = new File(metaNetworkDirectory);
                                        File[] listOfFiles = networkDirectory.listFiles();
										if ( listOfFiles == null ) {
											FatalTaskExit("Specified input directory is empty -- please check your input directory.");
										}

                                        inputFileCount = CountFiles(listOfFiles);
                                        outputDirectories.add(new DateFolder(new File(temp), startTime));
                                        ppu.addBeliefs(metaNetworkDirectory, temp, element.getAttributeNode("beliefFile").getValue());
                                    }
                                    // Later steps read metaNetworkDirectory, so from here on they
                                    // work on the belief-enhanced networks in temp rather than on
                                    // the original input.
                                    metaNetworkDirectory=temp;
                                }
                                else{

                                    // Without input networks, the run is stopped by cancelling the
                                    // task rather than by FatalTaskExit. Every later tag checks
                                    // isCancelled and is skipped, and the loop then ends.
                                    logger.error("No networks to are available!");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }                               
                                
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * The "AddAttributes3Col" tag adds the attributes of an attribute file
							 * to the meta networks of a directory.
							 */
                            if(element.getNodeName().equals("AddAttributes3Col") && !task.isCancelled()){
								timer.start();
                                logger.info("Adding Attributes...");

                                if(metaNetworkDirectory != "" || element.hasAttribute("inputDirectory")){

                                    String nodeClass=null;
                                    String type=null;

                                    // nodeClass and type are both required, and their values are
                                    // passed unchanged to addAtts.
                                    if(!element.hasAttribute("nodeClass")) FatalTaskExit("Please ensure that the AddAttributes tag includes a nodeClass tag.");
                                    else nodeClass=element.getAttributeNode("nodeClass").getValue();
                                    if(!element.hasAttribute("type")) FatalTaskExit("Please ensure that the AddAttributes tag includes a type tag.");
                                    else type=element.getAttributeNode("type").getValue();


                                    String temp=outputDirectory(element);
									// The progress title for this tag is set only when an
									// outputDirectory attribute is present.
									if(element.hasAttribute("outputDirectory")){
										temp = userDirectory;
										currentTask = "Adding Multiple Attributes to MetaNetwork Files";
										inputFileCount = 0;
									}
                                    if(element.hasAttribute("inputDirectory")) {
                                        File networkDirectory = new File(element.getAttributeNode("inputDirectory").getValue());
                                        File[] listOfFiles = networkDirectory.listFiles();
										if ( listOfFiles == null) {
											FatalTaskExit("Specified input directory is empty -- please check your input directory.");
										}

                                        inputFileCount = CountFiles(listOfFiles);
                                        outputDirectories.add(new DateFolder(new File(temp), startTime));
                                        ppu.addAtts(element.getAttributeNode("inputDirectory").getValue(), temp, element.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                    else {
                                        File networkDirectory = new File(metaNetworkDirectory);
                                        File[] listOfFiles = networkDirectory.listFiles();
										if ( listOfFiles == null) {
											FatalTaskExit("Specified input directory is empty -- please check your input directory.");
										}

                                        inputFileCount = CountFiles(listOfFiles);
                                        outputDirectories.add(new DateFolder(new File(temp), startTime));
                                        ppu.addAtts(metaNetworkDirectory, temp, element.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                    // As with BeliefEnhancement, later steps now read the
                                    // attributed networks from temp.
                                    metaNetworkDirectory=temp;
                                }
                                else{
                                    logger.error("No networks to are available!");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * The AddAttributes tag adds the node class and type attributes taken from a master
							 * thesaurus to a directory of meta networks.
							 */
                            if(element.getNodeName().equals("AddAttributes") && !task.isCancelled()){
								timer.start();
                                 logger.info("Adding Attributes...");

                                File scratchWorkspace=null;
                                // The temporary workspace holds the splitAttributes folder, which
                                // extractThesAttributes fills before addAtts reads it.
                                scratchWorkspace=createTempWorkSpace();

                                if(metaNetworkDirectory != "" || element.hasAttribute("inputDirectory")){

                                    String location=outputDirectory(element);

                                    String nodeClass=null;
                                    String type=null;
                                    File directoryLocation=null;

                                    if(!element.hasAttribute("nodeClass")) FatalTaskExit("Please ensure that the AddAttributes tag includes a nodeClass tag.");
                                    else nodeClass=element.getAttributeNode("nodeClass").getValue();
                                    if(!element.hasAttribute("type")) FatalTaskExit("Please ensure that the AddAttributes tag includes a type tag.");
                                    else type=element.getAttributeNode("type").getValue();
                                    
                                    currentTask = "Adding Single Attributes to MetaNetwork Files";
                                    inputFileCount = 0;

                                    // copy the input networks into the output directory and work on them there
                                    if(element.hasAttribute("outputDirectory")){
                                        directoryLocation=new File(element.getAttributeNode("outputDirectory").getValue());
                                        String sourceDirectory;
                                        if(element.hasAttribute("inputDirectory")) sourceDirectory=element.getAttributeNode("inputDirectory").getValue();
                                        else sourceDirectory = metaNetworkDirectory;
                                        if(!directoryLocation.getPath().equals(sourceDirectory)) CopyFiles.copyFiles(sourceDirectory, directoryLocation.getPath());
                                        
										location = userDirectory;
                                    }

                                    if(element.hasAttribute("inputDirectory")) {
                                        File networkDirectory = new File(element.getAttributeNode("inputDirectory").getValue());
                                        File[] listOfFiles = null;
                                        if(directoryLocation!=null) listOfFiles=directoryLocation.listFiles();
                                        else listOfFiles=networkDirectory.listFiles();
										// Unlike the other attribute tags, this one rejects an
										// empty directory as well as an unreadable one.
										if ( listOfFiles == null || listOfFiles.length == 0 ) {
											FatalTaskExit("Specified input directory is empty -- please check your input directory.");
										}


                                        inputFileCount = CountFiles(listOfFiles);
                                        outputDirectories.add(new DateFolder(new File(location), startTime));
                                        if(directoryLocation==null){
                                            // extractThesAttributes must run before addAtts, which
                                            // takes the extracted folder as its attribute source.
                                            // mkdir creates only the last level, so scratchWorkspace
                                            // must already exist.
                                            File temp=new File(scratchWorkspace+File.separator+"splitAttributes");
                                            temp.mkdir();
                                            ppu.extractThesAttributes(element.getAttributeNode("masterFile").getValue(), temp.getPath() );

                                            ppu.addAtts(networkDirectory.getPath(), location, temp.getPath(), nodeClass, type);
                                        }
                                        else{
                                            File temp=new File(scratchWorkspace+File.separator+"splitAttributes");
                                            temp.mkdir();
                                            ppu.extractThesAttributes(element.getAttributeNode("masterFile").getValue(), temp.getPath() );

                                            ppu.addAtts(directoryLocation.getPath(), location, temp.getPath(), nodeClass, type);
                                        }
                                    }
                                    else {
                                        File networkDirectory = new File(metaNetworkDirectory);
                                        File[] listOfFiles =  null;
                                        if(directoryLocation!=null) listOfFiles=directoryLocation.listFiles();
                                        else  listOfFiles=networkDirectory.listFiles();

                                        inputFileCount = CountFiles(listOfFiles);
                                        outputDirectories.add(new DateFolder(new File(location), startTime));
                                        if(directoryLocation==null){
                                            File temp=new File(scratchWorkspace+File.separator+"splitAttributes");
                                            temp.mkdir();
                                            ppu.extractThesAttributes(element.getAttributeNode("masterFile").getValue(), temp.getPath() );

                                            ppu.addAtts(metaNetworkDirectory, location, temp.getPath(), nodeClass, type);
                                        }
                                        else{
                                            File temp=new File(scratchWorkspace+File.separator+"splitAttributes");
                                            temp.mkdir();
                                            ppu.extractThesAttributes(element.getAttributeNode("masterFile").getValue(), temp.getPath() );

                                            ppu.addAtts(directoryLocation.getPath(), location, temp.getPath(), nodeClass, type);
                                        }
                                    }
                                    // metaNetworkDirectory now points at location, which is
                                    // userDirectory when an outputDirectory attribute was given.
                                    // Later steps read from there.
                                    metaNetworkDirectory=location;
                                }
                                else{
                                    logger.warn("No networks to are available!");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * The "NameThesaurusRevision" tag revises a name thesaurus in a series of steps: it removes
							 * numbers, applies the named entity delete list and a delete thesaurus, deroles the entries,
							 * applies the front and back rules, removes patterns, separates numbers, resolves names,
							 * removes prefixes, splits compound concepts and finally removes date entries.
							 */
                            if(element.getNodeName().equals("NameThesaurusRevision") && !task.isCancelled()){
								timer.start();

								logger.info("Name Thesaurus Revision...");


                                File thesFile=null;
                                // The stored nameThesaurus is used unless a non-blank
                                // inputThesaurus attribute is given, which then takes precedence.
                                // The single-step name thesaurus tags below do the reverse and
                                // prefer nameThesaurus even when the attribute is set.
                                if(nameThesaurus!=null && (!element.hasAttribute("inputThesaurus") || element.getAttributeNode("inputThesaurus").getValue().trim().isEmpty())){
                                    thesFile=nameThesaurus;
                                }
                                else if(element.hasAttribute("inputThesaurus")) {
                                    String temp=element.getAttributeNode("inputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) thesFile=new File(temp);
                                    else FatalTaskExit("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
                                }
                                else FatalTaskExit("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");

                                File outputFile=null;
                                if(element.hasAttribute("outputThesaurus")){
                                    String temp=element.getAttributeNode("outputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp).getAbsoluteFile();
                                    else FatalTaskExit("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
                                }
                                else FatalTaskExit("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");

                                File deleteFile=null;
                                if(element.hasAttribute("deleteThesaurus")) {
                                    String temp=element.getAttributeNode("deleteThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) deleteFile=new File(temp);
                                    else FatalTaskExit("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
                                }
                                else FatalTaskExit("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");

                                File attFile=null;
                                // A blank or absent outputAttributesFile falls back to a name
                                // derived from the output thesaurus, in the same folder.
                                if(element.hasAttribute("outputAttributesFile")){
                                    String temp=element.getAttributeNode("outputAttributesFile").getValue();
                                    if(!temp.trim().isEmpty()) attFile=new File(temp);
                                    else{
                                        //default to attributes file named from output thesaur file
                                        String temp2=outputFile.getName();
                                        // Only the last extension is replaced. "out/names.csv"
                                        // gives "out/names_attributes.csv", "out/a.b.csv" gives
                                        // "out/a.b_attributes.csv", and "out/names" gives
                                        // "out/names_attributes.csv".
                                        if(temp2.lastIndexOf('.')!=-1) temp2=temp2.substring(0, temp2.lastIndexOf('.'));
                                        temp2=temp2+"_attributes.csv";
                                        attFile=new File(outputFile.getParentFile(), temp2);
                                    }
                                }
                                else{
                                    //default to attributes file named from output thesaur file
                                    String temp2=outputFile.getName();
                                    if(temp2.lastIndexOf('.')!=-1) temp2=temp2.substring(0, temp2.lastIndexOf('.'));
                                    temp2=temp2+"_attributes.csv";
                                    attFile=new File(outputFile.getParentFile(), temp2);
                                }

                                File numFile=null;
                                if(element.hasAttribute("outputNumberThesaurus")){
                                    String temp=element.getAttributeNode("outputNumberThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) numFile=new File(temp);
                                    else{
                                        //default to number thesaurus file named from output thesaur file
                                        String temp2=outputFile.getName();
                                        if(temp2.lastIndexOf('.')!=-1) temp2=temp2.substring(0, temp2.lastIndexOf('.'));
                                        // For example, "out/names.csv" gives
                                        // "out/names_numberThesaurus.csv" beside the output
                                        // thesaurus.
                                        temp2=temp2+"_numberThesaurus.csv";
                                        numFile=new File(outputFile.getParentFile(), temp2);
                                    }
                                }
                                else{
                                    //default to number thesaurus file named from output thesaur file
                                    String temp2=outputFile.getName();
                                    if(temp2.lastIndexOf('.')!=-1) temp2=temp2.substring(0, temp2.lastIndexOf('.'));
                                    temp2=temp2+"_numberThesaurus.csv";
                                    numFile=new File(outputFile.getParentFile(), temp2);
                                }

                                File tmpLoc=new File(tempWorkspace, "NameThesaurusDelete");
                                // The scratch folder is deleted and recreated so that files from
                                // an earlier run cannot be mixed with this run's intermediates.
                                if(tmpLoc.exists()) deleteDir(tmpLoc);
                                tmpLoc.mkdirs();

                                inputFileCount = 13;
                                // numSteps matches the eleven utility calls below, from
                                // removeNumbersFromConceptList through dateRemoval.
                                numSteps = 11;

								File temp;
                                File tempOutputFile=outputFile.getParentFile();
                                if(!tempOutputFile.exists()) tempOutputFile.mkdirs();
                                
                                
                                File tempFile=null;
                                File tempFile2=null;
                                //remove numbers from input thesaurusFile
                                tempFile=new File(tmpLoc, "removeNumberThesaurus.csv");
                                currentTask = "Name Thesaurus Revision:Remove Numbers From Concept List";
                                ppu.removeNumbersFromConceptList(thesFile.getPath(), tempFile.getPath());

                                //apply delete to the clean thesaurusFile
                                tempFile2=new File(tmpLoc, "applyDeleteListThesaurus.csv");
                                // The built-in named entity delete list from Vars.etc is applied
                                // before the user's deleteThesaurus.
                                temp=new File(Vars.etc+""+File.separator+"data"+File.separator+"namedEntity"+File.separator+"namedEntityDelete.aef");
                                currentTask = "Name Thesaurus Revision:Apply Delete List to Concept List";
								ppu.applyDeleteListToConceptList(temp.getPath(), tempFile.getPath(), tempFile2.getPath(), true);

                                //remove thesaurus/deleteFile
                                tempFile=new File(tmpLoc, "deleteThesaurus.csv");
                                currentTask = "Name Thesaurus Revision:Applying Thesaurus As Delete List";
                                ppu.thesaurusAsDelete(tempFile2.getPath(), tempFile.getPath(), deleteFile.getPath());

                                //derole thesaurusFile
                                tempFile2=new File(tmpLoc, "deroleThesaurus.csv");
                                temp=new File(Vars.etc+""+File.separator+"data"+File.separator+"namedEntity"+File.separator+"roles.aef");
                                currentTask = "Name Thesaurus Revision:Derole Thesaurus";
                                outputDirectories.add(new DateFolder(tmpLoc,startTime));
                                // Besides the derolled thesaurus, derole also writes the attribute
                                // file chosen above.
                                ppu.derole(tempFile.getPath(), tempFile2.getPath(), attFile.getPath(), temp.getPath());

                                //front and back rules applied to derole thesaurusFile
                                tempFile=new File(tmpLoc, "frontBackThesaurus.csv");
                                // The same rules.aef file is used here and again by
                                // separateNumbers below.
                                temp=new File(Vars.etc+""+File.separator+"data"+File.separator+"namedEntity"+File.separator+"rules.aef");
                                currentTask = "Name Thesaurus Revision:Applying Rules";
                                ppu.applyRules(tempFile2.getPath(), tempFile.getPath(), temp.getPath());

                                //remove patterns for number separate
                                tempFile2=new File(tmpLoc, "patternStripThesaurus.csv");
                                currentTask = "Name Thesaurus Revision:Removing Patterns";
                                ppu.removePatterns(tempFile.getPath(), tempFile2.getPath());

                                currentTask = "Name Thesaurus Revision:Separating Numbers";
								//number separate thesaurusFile
                                tempFile=new File(tmpLoc, "numberSeparateThesaurus.csv");
                                temp=new File(Vars.etc+""+File.separator+"data"+File.separator+"namedEntity"+File.separator+"rules.aef");
                                // separateNumbers also writes the separated numbers to numFile.
                                ppu.separateNumbers(tempFile2.getPath(), tempFile.getPath(), numFile.getPath(), temp.getPath());

                                currentTask = "Name Thesaurus Revision:Resolving Names";
								//resolve the names of thesaurusFile
                                tempFile2=new File(tmpLoc, "nameResolutionThesaurus.csv");
                                ppu.nameResolution(tempFile.getPath(), tempFile2.getPath());

                                currentTask = "Name Thesaurus Revision:Removing Prefixes";
								//remove prefixes of thesaurusFile
                                tempFile=new File(tmpLoc, "prefixRemoveThesaurus.csv");
                                ppu.prefixRemoval(tempFile2.getPath(), tempFile.getPath());

                                //split compoundConcepts of thesaurusFile
                                tempFile2=new File(tmpLoc, "splitCompoundConcepts.csv");
                                currentTask = "Name Thesaurus Revision:Splitting Compound Prefixes";
                                ppu.splitConcepts(tempFile.getPath(), tempFile2.getPath());

                                //remove date entries of thesaurusFile
                                currentTask = "Name Thesaurus Revision:Remove Date Entries";
								String temp2=outputFile.getName();
                                if(temp2.lastIndexOf('.')!=-1) temp2=temp2.substring(0, temp2.lastIndexOf('.'));
                                temp2=temp2+"_removedDateEntries.csv";
                                // Removed date entries go beside the output: "out/names.csv" gives
                                // "out/names_removedDateEntries.csv".
                                File removedDateEntriesFile=new File(outputFile.getParentFile(), temp2);
                                ppu.dateRemoval(tempFile2.getPath(), outputFile.getPath(), removedDateEntriesFile.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));

                            }

							/*
							 * This tag splits the compound concepts of a thesaurus.
							 */
                            if(element.getNodeName().equals("SplitCompoundConcepts") && !task.isCancelled()){
								timer.start();

								logger.info("Split Compound Concepts...");

                                File thesFile=null;
                                // A stored nameThesaurus always wins over the inputThesaurus
                                // attribute here; the attribute is read only when nameThesaurus is
                                // null.
                                if(nameThesaurus!=null){
                                    //the name thesaurus already exists, so use that as input
                                    thesFile=nameThesaurus;
                                }
                                else if(element.hasAttribute("inputThesaurus")) {
                                    String temp=element.getAttributeNode("inputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) thesFile=new File(temp);
                                    else FatalTaskExit("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
                                }
                                else FatalTaskExit("No valid input file specified for SplitCompoundConcepts; please provide an input file.");

                                File outputFile=null;
                                if(element.hasAttribute("outputThesaurus")){
                                    String temp=element.getAttributeNode("outputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp).getAbsoluteFile();
                                    else FatalTaskExit("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
                                }
                                else FatalTaskExit("No valid output file specified for SplitCompoundConcepts; please provide an output file.");

                                // The output's parent folder is created if missing.
                                File temp=outputFile.getParentFile();
                                if(!temp.exists()) temp.mkdirs();

                                currentTask = "Splitting Compound Concepts";
                                inputFileCount = 1;
                                numSteps = 1;
                                outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));

                                //split compoundConcepts of thesaurusFile
                                ppu.splitConcepts(thesFile.getPath(), outputFile.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * This tag runs the PrefixRemoval utility in order to remove prefixes
							 * from the entries of a thesaurus.
							 */
                            if(element.getNodeName().equals("PrefixRemoval") && !task.isCancelled()){
								timer.start();

								logger.info("Prefix Removal...");


                                File thesFile=null;
                                if(nameThesaurus!=null){
                                    //the name thesaurus already exists, so use that as input
                                    thesFile=nameThesaurus;
                                }
                                else if(element.hasAttribute("inputThesaurus")) {
                                    String temp=element.getAttributeNode("inputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) thesFile=new File(temp);
                                    else FatalTaskExit("No valid input file specified for PrefixRemoval; please provide an input file.");
                                }
                                else FatalTaskExit("No valid input file specified for PrefixRemoval; please provide an input file.");

                                File outputFile=null;
                                if(element.hasAttribute("outputThesaurus")){
                                    String temp=element.getAttributeNode("outputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp).getAbsoluteFile();
                                    else FatalTaskExit("No valid output file specified for PrefixRemoval; please provide an output file.");
                                }
                                else FatalTaskExit("No valid output file specified for PrefixRemoval; please provide an output file.");

                                File tempOutputFile=outputFile.getParentFile();
                                if(!tempOutputFile.exists()) tempOutputFile.mkdirs();

                                currentTask = "Removing Prefixes";
                                inputFileCount = 1;
                                numSteps = 1;
                                outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));

                                //remove prefixes of thesaurusFile
                                ppu.prefixRemoval(thesFile.getPath(), outputFile.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * This tag runs the number separation utility, which separates numbers
							 * found in a thesaurus into a number thesaurus.
							 */
                            if(element.getNodeName().equals("NumberSeparator") && !task.isCancelled()){
								timer.start();

								logger.info("Number Separator...");

                                File thesFile=null;
                                if(nameThesaurus!=null){
                                    //name thesaurus has already been created, apply directly to the file
                                    thesFile=nameThesaurus;
                                }
                                else if(element.hasAttribute("inputThesaurus")) {
                                    String temp=element.getAttributeNode("inputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) thesFile=new File(temp);
                                    else FatalTaskExit("No valid input file specified for NumberSeparator; please provide an input file to use.");
                                }
                                else FatalTaskExit("No valid input file specified for NumberSeparator; please provide an input file to use.");

                                // outputNumberThesaurus is mandatory here, unlike in
                                // NameThesaurusRevision, where it defaults to a derived name.
                                File numberFile=null;
                                if(element.hasAttribute("outputNumberThesaurus")){
                                    String temp=element.getAttributeNode("outputNumberThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) numberFile=new File(temp);
                                    else FatalTaskExit("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
                                }
                                else FatalTaskExit("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");

                                File outputFile=null;
                                if(element.hasAttribute("outputThesaurus")){
                                    String temp=element.getAttributeNode("outputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp).getAbsoluteFile();
                                    else FatalTaskExit("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
                                }
                                else FatalTaskExit("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");

                                File tempOutputFile=outputFile.getParentFile();
                                if(!tempOutputFile.exists()) tempOutputFile.mkdirs();

                                // The progress title includes the input file name, for example
                                // "Separating Numbers:names.csv".
                                currentTask = "Separating Numbers:"+thesFile.getName();
                                inputFileCount = 1;
                                numSteps = 1;
                                outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));

                                
								//number separate thesaurusFile
                                File temp=new File(Vars.etc+""+File.separator+"data"+File.separator+"namedEntity"+File.separator+"rules.aef");
                                ppu.separateNumbers(thesFile.getPath(), outputFile.getPath(), numberFile.getPath(), temp.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * Applies the remove pattern utility, removing patterns from a thesaurus.
							 */
                            if(element.getNodeName().equals("RemovePatterns") && !task.isCancelled()){
								timer.start();

								logger.info("Remove Patterns...");

                                
                                File thesFile=null;
                                if(nameThesaurus!=null){
                                    //the name thesaurus already exists, so use that as input
                                    thesFile=nameThesaurus;
                                }
                                else if(element.hasAttribute("inputThesaurus")) {
                                    String temp=element.getAttributeNode("inputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) thesFile=new File(temp);
                                    else FatalTaskExit("No valid input file specified for RemovePatterns; please provide an input file.");
                                }
                                else FatalTaskExit("No valid input file specified for RemovePatterns; please provide an input file.");

                                File outputFile=null;
                                if(element.hasAttribute("outputThesaurus")){
                                    String temp=element.getAttributeNode("outputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp).getAbsoluteFile();
                                    else FatalTaskExit("No valid output file specified for RemovePatterns; please provide an output file.");
                                }
                                else FatalTaskExit("No valid output file specified for RemovePatterns; please provide an output file.");

                                File tempOutputFile=outputFile.getParentFile();
                                if(!tempOutputFile.exists()) tempOutputFile.mkdirs();

                                currentTask = "Removing Patterns";
                                inputFileCount = 1;
                                numSteps = 1;
                                outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));

                                //remove patterns of thesaurusFile
                                ppu.removePatterns(thesFile.getPath(), outputFile.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * This tag runs the rule application utility, applying
							 * the front and back rules onto a thesaurus.
							 */
                            if(element.getNodeName().equals("ApplyRules") && !task.isCancelled()){
								timer.start();

								logger.info("Apply Front/Back Rules...");

                                File thesFile=null;
                                if(nameThesaurus!=null){
                                    //name Thesaurus already exists, apply directly to this
                                    thesFile=nameThesaurus;
                                }
                                else if(element.hasAttribute("inputThesaurus")) {
                                    String temp=element.getAttributeNode("inputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) thesFile=new File(temp);
                                    else FatalTaskExit("No valid input file specified for ApplyRules; please provide an input file.");
                                }
                                else FatalTaskExit("No valid input file specified for ApplyRules; please provide an input file.");

                                File outputFile=null;
                                if(element.hasAttribute("outputThesaurus")){
                                    String temp=element.getAttributeNode("outputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp).getAbsoluteFile();
                                    else FatalTaskExit("No valid output file specified for ApplyRules; please provide an output file.");
                                }
                                else FatalTaskExit("No valid output file specified for ApplyRules; please provide an output file.");

                                File temp;
                                File tempOutputFile=outputFile.getParentFile();
                                if(!tempOutputFile.exists()) tempOutputFile.mkdirs();

                                currentTask = "Applying Rules";
                                inputFileCount = 1;
                                numSteps = 1;
                                outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));

                                //apply front and back rules
                                temp=new File(Vars.etc+""+File.separator+"data"+File.separator+"namedEntity"+File.separator+"rules.aef");
                                ppu.applyRules(thesFile.getPath(), outputFile.getPath(), temp.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * This tag applies a delete thesaurus to an input thesaurus.
							 */
                            if(element.getNodeName().equals("ThesaurusAsDelete") && !task.isCancelled()){
								timer.start();
								logger.info("Thesaurus As Delete...");


                                File thesFile=null;
                                // generatedThesaurus wins over the inputThesaurus attribute here.
                                // It is set by MergeThesauri, SortThesaurus, MasterThesaurusMerge
                                // and the Convert...ToMasterThes tags.
                                if(generatedThesaurus!=null){
                                    //a thesaurus has already been generated so apply directly to this
                                    thesFile=generatedThesaurus;
                                }
                                else if(element.hasAttribute("inputThesaurus")) {
                                    String temp=element.getAttributeNode("inputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) thesFile=new File(temp);
                                    else FatalTaskExit("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
                                }
                                else FatalTaskExit("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");

                                File deleteFile=null;
                                if(element.hasAttribute("deleteThesaurus")) {
                                    String temp=element.getAttributeNode("deleteThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) deleteFile=new File(temp);
                                    else FatalTaskExit("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
                                }
                                else FatalTaskExit("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");

                                File outputFile=null;
                                if(element.hasAttribute("outputThesaurus")){
                                    String temp=element.getAttributeNode("outputThesaurus").getValue();
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp).getAbsoluteFile();
                                    else FatalTaskExit("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
                                }
                                else FatalTaskExit("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");

                                
								
                                File tempOutputFile=outputFile.getParentFile();
                                if(!tempOutputFile.exists()) tempOutputFile.mkdirs();

                                currentTask = "Thesaurus As Delete:"+deleteFile.getName();
                                inputFileCount = 1;
                                numSteps = 1;
                                outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));

                                //apply the delete list file to the thesaurus input
                                ppu.thesaurusAsDelete(thesFile.getPath(), outputFile.getPath(), deleteFile.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * The derole tag takes an input thesaurus and is able to remove
							 * the roles of all terms given specific role information.
							 */
                            if(element.getNodeName().equals("DeroleThesaurus") && !task.isCancelled()){
								timer.start();
								logger.info("Derole...");


                                // nameThesaurus comes first here too. This tag's attributes are
                                // named inputList and outputList, not inputThesaurus and
                                // outputThesaurus.
                                File thesFile=null;
                                if(nameThesaurus!=null){
                                    //a name thesaurus already exists, use this
                                    thesFile=nameThesaurus;
                                }
                                else if(element.hasAttribute("inputList")) {
                                    String temp=element.getAttributeNode("inputList").getValue();
                                    if(!temp.trim().isEmpty()) thesFile=new File(temp);
                                    else FatalTaskExit("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
                                }
                                else FatalTaskExit("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");

                                File outputFile=null;
                                if(element.hasAttribute("outputList")){
                                    String temp=element.getAttributeNode("outputList").getValue();
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp).getAbsoluteFile();
                                    else FatalTaskExit("No valid output file specified for Derole Thesaurus; please provide an output file.");
                                }
                                else FatalTaskExit("No valid output file specified for Derole Thesaurus; please provide an output file.");

                                // A blank or absent outputAttributesFile defaults exactly as in
                                // NameThesaurusRevision, for example "out/names_attributes.csv".
                                File attFile=null;
                                if(element.hasAttribute("outputAttributesFile")){
                                    String temp=element.getAttributeNode("outputAttributesFile").getValue();
                                    if(!temp.trim().isEmpty()) attFile=new File(temp);
                                    else{
                                        //default to attributes file named from output thesaur file
                                        String temp2=outputFile.getName();
                                        if(temp2.lastIndexOf('.')!=-1) temp2=temp2.substring(0, temp2.lastIndexOf('.'));
                                        temp2=temp2+"_attributes.csv";
                                        attFile=new File(outputFile.getParentFile(), temp2);
                                    }
                                }
                                else{
                                    //default to attributes file named from output thesaur file
                                    String temp2=outputFile.getName();
                                    if(temp2.lastIndexOf('.')!=-1) temp2=temp2.substring(0, temp2.lastIndexOf('.'));
                                    temp2=temp2+"_attributes.csv";
                                    attFile=new File(outputFile.getParentFile(), temp2);
                                }

								File temp;
                                File tempOutputFile=outputFile.getParentFile();
                                if(!tempOutputFile.exists()) tempOutputFile.mkdirs();

                                currentTask = "Deroling File:"+thesFile.getName();
                                inputFileCount = 2;
                                numSteps = 1;
                                outputDirectories.add(new DateFolder(outputFile.getParentFile(),startTime));

                               
                                //run the Derole utility on the input list and export the outputfiles
                                temp=new File(Vars.etc+""+File.separator+"data"+File.separator+"namedEntity"+File.separator+"roles.aef");
                                ppu.derole(thesFile.getPath(), outputFile.getPath(), attFile.getPath(), temp.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * Runs the CloseNameApproximation utility with the given name distance threshold
							 */
                            if(element.getNodeName().equals("CloseNameApproximation") && !task.isCancelled()){
								timer.start();
								logger.info("Closeness of Names Approximation...");

                                
								// Both thesaurus files start null, and each is only set when its
								// attribute is present.
								File inputThesaurus=null,
									 outputThesaurus=null;
                                int dist=0;

                                // Here the attribute wins, and generatedThesaurus is used only
                                // when inputThesaurus is absent. Values are trimmed but not tested
                                // for blankness, so a blank input fails the isFile test below.
                                if(element.hasAttribute("inputThesaurus")) inputThesaurus=new File(element.getAttributeNode("inputThesaurus").getValue().trim());
                                
								if(element.hasAttribute("outputThesaurus")) outputThesaurus=new File(element.getAttributeNode("outputThesaurus").getValue().trim());
                                
								if(element.hasAttribute("nameDistanceThreshold")) 
								{
                                    s=element.getAttributeNode("nameDistanceThreshold").getValue().trim();
                                    try{ dist=Integer.parseInt(s); } 
									catch(NumberFormatException ex){ FatalTaskExit("Please provide a valid integer for the nameDistanceThreshold"); }
                                    // Valid thresholds are 1 to 100 inclusive. "75" and " 75 "
                                    // pass; "0", "101" and "7.5" are rejected.
                                    if(dist<=0 || dist > 100) 
									{
										FatalTaskExit("Please provide a value of 1-100 for the nameDistanceThreshold");
                                    }
                                }
                                else 
								{
									FatalTaskExit("Please provide a value of 1-100 for the nameDistanceThreshold");
								}
                                
                                if(inputThesaurus==null && generatedThesaurus!=null) 
								{
									// the generatedThesaurus is used as the input thesaurus
									inputThesaurus=generatedThesaurus;
                                }
								else if(inputThesaurus==null && generatedThesaurus==null)
								{
                                    FatalTaskExit("Please provide an input thesaurus for CloseNameApproxmiation.");
								}
                                
								// an output thesaurus is required
                                if(outputThesaurus==null) 
								{
                                    FatalTaskExit("Please provide an output thesaurus for CloseNameApproximation");
                                }							
                                
								// Only an existing regular file passes; directories and missing
								// paths are rejected.
								if(!inputThesaurus.isFile()){
                                    FatalTaskExit("Specified input thesaurus is not a valid file; please select a valid input thesaurus for CloseNameApproxmiation.");
                                }
                                						
                                
								inputFileCount = 2;
                                currentTask = "Approximating Closeness of Names";
                                outputDirectories.add(new DateFolder(outputThesaurus.getParentFile(), startTime));

                                ppu.closeNameApproximation(inputThesaurus.getPath(), outputThesaurus.getPath(), dist);
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * The NameResolution tag runs the name resolution utility on an input thesaurus.
							 */
                            if(element.getNodeName().equals("NameResolution") && !task.isCancelled()) 
							{
								timer.start();
								logger.info("Name Resolution...");

                                File thesFile=null;
                                if(nameThesaurus!=null)
								{
									//the name thesaurus already exists, so use that as input
                                    thesFile=nameThesaurus;
                                }
                                else if(element.hasAttribute("inputThesaurus"))
								{
                                    s=element.getAttributeNode("inputThesaurus").getValue();                                   
                                    if(!s.trim().isEmpty()) thesFile=new File(s);
                                    else FatalTaskExit("No valid input file specified for NameResolution; please provide an input file.");
                                }
                                else FatalTaskExit("No valid input file specified for NameResolution; please provide an input file.");
                                
                                File outputFile=null;
                                if(element.hasAttribute("outputThesaurus")){
                                    s=element.getAttributeNode("outputThesaurus").getValue();
                                    if(!s.trim().isEmpty()) outputFile=new File(s).getAbsoluteFile();
                                    else FatalTaskExit("No valid output file specified for NameResolution; please provide an output file.");
                                }
                                else FatalTaskExit("No valid output file specified for NameResolution; please provide an output file.");
                               
								
								File temp;
                                temp = outputFile.getParentFile();
                                if(!temp.exists()) temp.mkdirs();

                                currentTask = "Resolving Names";
                                inputFileCount = 1;
                                numSteps = 1;
                                outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));

                                ppu.nameResolution(thesFile.getPath(), outputFile.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * The ConvertUTFEntriesToASCIIEntries utility allows us to take a thesaurus
							 * with UTF-8 characters and convert them to ASCII characters.
							 */
                            if(element.getNodeName().equals("ConvertUTFEntriesToASCIIEntries") && !task.isCancelled()) 
							{
								timer.start();
								logger.info("Convert UTF Entries to ASCII Entries...");
                                
								File inputThesaurus=null,
									 outputThesaurus=null;
                                File thesErrFile=null;

                                if(element.hasAttribute("inputThesaurus")) inputThesaurus=new File(element.getAttributeNode("inputThesaurus").getValue().trim());
                                
								if(element.hasAttribute("outputThesaurus")) outputThesaurus=new File(element.getAttributeNode("outputThesaurus").getValue().trim());
								
                                
								if(element.hasAttribute("unconvertedEntriesThesaurus")) thesErrFile=new File(element.getAttributeNode("unconvertedEntriesThesaurus").getValue().trim());
                                
								// The precedence matches CloseNameApproximation: the attribute
								// comes first, with generatedThesaurus as the fallback.
								if(inputThesaurus==null && generatedThesaurus!=null)
								{
                                    // the generatedThesaurus is the input thesaurus
                                    inputThesaurus=generatedThesaurus;
                                }
								else if(inputThesaurus==null && generatedThesaurus==null)
								{
                                    FatalTaskExit("Please provide an input thesaurus for UTFToASCII Conversion");
                                }

                               
								// an output thesaurus is required
                                if(outputThesaurus==null) 
								{
                                    FatalTaskExit("Please provide an output thesaurus for UTFToASCII Conversion");
                                }
                                
								// All three files are required, and the unconverted entries
								// thesaurus is passed as the third path.
								if(thesErrFile==null) 
								{
                                    FatalTaskExit("Please provide an unconverted entries thesaurus for UTFToASCII Conversion");
                                }
								if(!inputThesaurus.isFile())
								{
                                    FatalTaskExit("Specified input thesaurus is not a valid file; please select a valid input thesaurus for UTFToASCII Conversion.");
                                }
                                								
                                inputFileCount = 2;
                                currentTask = "Converting UTF Entries to ASCII Entries";
                                outputDirectories.add(new DateFolder(outputThesaurus.getParentFile(), startTime));

                                ppu.convertUTFEntries(inputThesaurus.getPath(), outputThesaurus.getPath(), thesErrFile.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * This tag runs the PairwiseUnion utility on two input directories,
							 * writing the result to an output directory.
							 */
                            if(element.getNodeName().equals("PairWiseUnion") && !task.isCancelled()) 
							{
								timer.start();							
								logger.info("Pairwise Union...");

								// All three directories must be present and non-blank.
								if (!element.hasAttribute("inputDirectoryA"))
										FatalTaskExit("Please make sure PairWiseUnion has an inputDirectoryA attribute.");

                                if(!element.hasAttribute("inputDirectoryB"))
									FatalTaskExit("Please make sure PairWiseUnion has an inputDirectoryB attribute.");

								if(!element.hasAttribute("outputDirectory"))
									FatalTaskExit("Please make sure PairWiseUnion has an OutputDirectory attribute.");

								String dirOne,
									   dirTwo,
									   dirOutput;

								dirOne = element.getAttribute("inputDirectoryA");
								dirTwo = element.getAttribute("inputDirectoryB");
								dirOutput = element.getAttribute("outputDirectory");

								// Element.getAttribute returns an empty string, not null, for a
								// missing attribute, so the blank test is the real check. The
								// hasAttribute tests above only give a more specific message.
								if(dirOne==null || dirOne.trim().isEmpty() )
									FatalTaskExit("PairWiseUnion's inputDirectoryA is invalid");

								if(dirTwo==null || dirTwo.trim().isEmpty() )
									FatalTaskExit("PairWiseUnion's inputDirectoryB is invalid");

								if(dirOutput==null || dirOutput.trim().isEmpty())
									FatalTaskExit("PairWiseUnion's outputDirectory is invalid");
								
								// Vars.lib is joined to each jar name with no separator in
								// between, so it must end with a file separator. Entries are
								// joined with File.pathSeparator, which is ";" on Windows and ":"
								// elsewhere.
								String classpath = Vars.lib+"am3.jar"+File.pathSeparator+
												   Vars.lib+"ora.jar"+File.pathSeparator+
												   Vars.lib+"jdom-1.1.jar"+File.pathSeparator+
												   Vars.lib+"xml-writer.jar"+File.pathSeparator+
												   Vars.lib+"jide-oss-3.0.2.jar"+File.pathSeparator+
												   Vars.lib+"xercesImpl-2.7.1.jar"+File.pathSeparator+
												   Vars.lib+"log4j-1.2.17.jar"+File.pathSeparator+
												   Vars.lib+"casos_messaging-1.0.0.jar";
						

								// Arguments are positional: inputDirectoryA, inputDirectoryB, then
								// outputDirectory.
								RunCommand("edu.cmu.casos.automap.PairwiseUnion", new String[]{dirOne,dirTwo,dirOutput}, classpath, "PairwiseUnion");
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * This tag converts a master thesaurus into a delete list file
							 */
							if(element.getNodeName().equals("ConvertMasterThesToDeleteList") && !task.isCancelled()) 
							{
								timer.start();							
								logger.info("Converting Master Thesaurus to Delete List...");

								if (!element.hasAttribute("masterThesaurus"))
									FatalTaskExit("Please make sure ConvertMasterThesToDeleteList has a masterThesaurus attribute.");

								if (!element.hasAttribute("deleteList"))
									FatalTaskExit("Please make sure ConvertMasterThesToDeleteList has a deleteList attribute.");

								String masterThesaurus,
									   deleteList;

								masterThesaurus = element.getAttribute("masterThesaurus");
								deleteList = element.getAttribute("deleteList");

								if (masterThesaurus==null || masterThesaurus.trim().isEmpty())
									FatalTaskExit("ConvertMssterThesToDeleteList's masterThesaurus is invalid.");

								if (deleteList==null || deleteList.trim().isEmpty())
									FatalTaskExit("ConvertMssterThesToDeleteList's deleteList is invalid.");

								// The converter needs the CSV library on its classpath in addition
								// to am3.jar.
								String classpath = Vars.lib+"am3.jar"+File.pathSeparator+
												   Vars.lib+"opencsv-2.3.jar";

								RunCommand("edu.cmu.casos.automap.ConvertMasterThesToDeleteList", new String[]{masterThesaurus,deleteList}, classpath, "ConvertMasterThesToDeleteList");
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));			
							}

							/*
							 * This tag converts a master thesaurus into a meta thesaurus file
							 */
							if(element.getNodeName().equals("ConvertMasterThesToMetaThes") && !task.isCancelled()) 
							{
								timer.start();							
								logger.info("Converting Master Thesaurus to Meta Thesaurus...");         

								if(!element.hasAttribute("masterThesaurus"))
									FatalTaskExit("Please make sure ConvertMasterThesToMetaThes has a masterThesaurus attribute.");

								if (!element.hasAttribute("metaThesaurus"))
									FatalTaskExit("Please make sure ConvertMasterThesToMetaThes has a metaThesaurus attribute.");

								String masterThesaurus,
									   metaThesaurus;

								masterThesaurus = element.getAttribute("masterThesaurus");
								metaThesaurus = element.getAttribute("metaThesaurus");

								if (masterThesaurus==null || masterThesaurus.trim().isEmpty())
									FatalTaskExit("ConvertMasterThesToMetaThes's masterThesaurus is invalid.");

								if (metaThesaurus==null || metaThesaurus.trim().isEmpty())
									FatalTaskExit("ConvertMasterThesToMetaThes's metaThesaurus is invalid.");
								
								String classpath = Vars.lib+"am3.jar"+File.pathSeparator+
												   Vars.lib+"opencsv-2.3.jar";

								RunCommand("edu.cmu.casos.automap.ConvertMasterThesToMetaThesaurus", new String[]{masterThesaurus,metaThesaurus}, classpath, "ConvertMasterThesToMetaThesaurus");
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This tag converts a master thesaurus into a general thesaurus file
							 */
							if(element.getNodeName().equals("ConvertMasterThesToGenThes") && !task.isCancelled()) 
							{
								timer.start();
								logger.info("Converting Master Thesaurus to General Thesaurus...");

								if(!element.hasAttribute("masterThesaurus"))
									FatalTaskExit("Please make sure ConvertMasterThesToGenThas has a masterThesaurus attribute.");

								if (!element.hasAttribute("generalizationThesaurus"))
									FatalTaskExit("Please make sure ConvertMasterThesToGenThes has a generalizationThesaurus attribute.");

								String masterThesaurus,
										generalizationThesaurus;

								masterThesaurus = element.getAttribute("masterThesaurus");
								generalizationThesaurus = element.getAttribute("generalizationThesaurus");

								if(masterThesaurus==null || masterThesaurus.trim().isEmpty())
									FatalTaskExit("ConvertMasterThesToGenThes's masterThesaurus is invalid.");

								if(generalizationThesaurus==null || generalizationThesaurus.trim().isEmpty())
									FatalTaskExit("ConvertMasterThesToGenThes's generalizationThesaurus is invalid.");
								
								String classpath = Vars.lib+"am3.jar"+File.pathSeparator+
												   Vars.lib+"opencsv-2.3.jar";

								RunCommand("edu.cmu.casos.automap.ConvertMasterThesToGenThes", new String[]{masterThesaurus,generalizationThesaurus}, classpath, "ConvertMasterThesToGenThes");
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This tag, with the ConflictingThesauriEntires utility, allows us to check
							 * for conflicting entries within our thesauri files.
							 */
							if(element.getNodeName().equals("CheckThesaurusForConflictingEntries") && !task.isCancelled()) 
							{
								timer.start();
								logger.info("Checking Thesaurus for Conflicting Entries...");

								if (!element.hasAttribute("thesaurus"))
									FatalTaskExit("Please make sure CheckThesaurusForConflictingEntries has a thesaurus attribute.");

								String thesaurus;

								thesaurus = element.getAttribute("thesaurus");

								if (thesaurus==null || thesaurus.trim().isEmpty())
									FatalTaskExit("CheckThesaurusForConflictingEntries' thesaurus is not valid."); 

								// The single-argument checker runs with am3.jar alone on its
								// classpath.
								RunCommand("edu.cmu.casos.automap.ConflictingThesauriEntires", new String[]{thesaurus}, Vars.lib+"am3.jar", "ConflictingThesauriEntires");
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}


							/*
							 * This tag, with the CircularLogicFinder utility, allows us to check
							 * for circular logic within our thesauri files.
							 */
							if(element.getNodeName().equals("CheckThesaurusForCircularLogic") && !task.isCancelled()) 
							{
								timer.start();
								logger.info("Checking Thesaurus for Circular Logic...");

								if (!element.hasAttribute("thesaurus"))
									FatalTaskExit("Please make sure CheckThesaurusForCircularLogic has a thesaurus attribute.");

								String thesaurus;

								thesaurus = element.getAttribute("thesaurus");

								if (thesaurus==null || thesaurus.trim().isEmpty())
									FatalTaskExit("CheckThesaurusForCircularLogic's thesaurus is not valid."); 

								RunCommand("edu.cmu.casos.automap.CircularLogicFinder", new String[]{thesaurus}, Vars.lib+"am3.jar", "CheckThesaurusForCircularLogic");
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This tag, with the DuplicateThesauriEntries utility, allows us check
							 * for duplicate entries within out thesauri files.
							 */
							if(element.getNodeName().equals("CheckThesaurusForDuplicateEntries") && !task.isCancelled()) 
							{
								timer.start();
								logger.info("Checking Thesaurus for Duplicate Entries...");

								if (!element.hasAttribute("thesaurus"))
									FatalTaskExit("Please make sure CheckThesaurusForDuplicateEntries has a thesaurus attribute.");

								String thesaurus;

								thesaurus = element.getAttribute("thesaurus");

								if (thesaurus==null || thesaurus.trim().isEmpty())
									FatalTaskExit("CheckThesaurusForDuplicateEntries' thesaurus is not valid."); 

								RunCommand("edu.cmu.casos.automap.DuplicateThesauriEntries", new String[]{thesaurus}, Vars.lib+"am3.jar", "DuplicateThesauriEntries");
					
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}


							/*
							 * This tag checks for missing entries within our thesauri files.
							 */
							if(element.getNodeName().equals("CheckThesaurusForMissingEntries") && !task.isCancelled()) 
							{
								timer.start();
								logger.info("Checking Thesaurus for Missing Entries...");

								if (!element.hasAttribute("thesaurus"))
									FatalTaskExit("Please make sure CheckThesaurusForMissingEntries has a thesaurus attribute.");

								String thesaurus;

								thesaurus = element.getAttribute("thesaurus");

								if (thesaurus==null || thesaurus.trim().isEmpty())
									FatalTaskExit("CheckThesaurusForMissingEntries' thesaurus is not valid."); 

								RunCommand("edu.cmu.casos.automap.MissingThesauriEntries", new String[]{thesaurus}, Vars.lib+"am3.jar", "MissingThesauriEntries");			
									
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}


							/*
							 * This tag, with the DeleteListThesauri utility, allows us to apply a delete list
							 * onto a thesaurus file.
							 */
							if(element.getNodeName().equals("ApplyDeleteListToThesaurus") && !task.isCancelled()) 
							{
								timer.start();
								logger.info("Applying Delete List to Thesaurus...");

								if (!element.hasAttribute("deleteList"))
									FatalTaskExit("Please make sure ApplyDeleteListToThesaurus has a deleteList attribute.");

								if(!element.hasAttribute("inputThesaurus"))
									FatalTaskExit("Please make sure ApplyDeleteListToThesaurus has an inputThesaurus attribute.");
								
								if(!element.hasAttribute("outputThesaurus"))
									FatalTaskExit("Please make sure ApplyDeleteListToThesaurus has an outputThesaurus attribute.");

								String deleteList,
									   inputThesaurus,
									   outputThesaurus;

								deleteList = element.getAttribute("deleteList");
								inputThesaurus = element.getAttribute("inputThesaurus");
								outputThesaurus = element.getAttribute("outputThesaurus");

								if (deleteList==null || deleteList.trim().isEmpty())
									FatalTaskExit("ApplyDeleteListToThesaurus' deleteList is not valid."); 

								if(inputThesaurus==null || inputThesaurus.trim().isEmpty())
									FatalTaskExit("ApplyDeleteListToThesaurus' inputThesaurus is not valid.");

								if(outputThesaurus==null || outputThesaurus.trim().isEmpty())
									FatalTaskExit("ApplyDeleteListToThesaurus' outputThesaurus is not valid.");
								
								String classpath = Vars.lib+"am3.jar"+File.pathSeparator+
												   Vars.lib+"opencsv-2.3.jar";

								RunCommand("edu.cmu.casos.automap.DeleteListThesauri", new String[]{deleteList,inputThesaurus,outputThesaurus}, classpath, "DeleteListThesauri");
							
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This tag allow us to stem entries within a delete list and choose the desired
							 * stemmer (Porter or K) along with other parameters.
							 */
							if(element.getNodeName().equals("StemDeleteList") && !task.isCancelled())
							{
								timer.start();

								if (!element.hasAttribute("inputDeleteList"))
									FatalTaskExit("Please make sure the StemDeleteList has an inputDeleteList attribute.");

								if (!element.hasAttribute("outputDeleteList"))
									FatalTaskExit("Please make sure the StemDeleteList has an outputDeleteList attribute.");

								if(!element.hasAttribute("stemmingType"))
									FatalTaskExit("Please make sure the StemDeleteList has a stemmingType attribute.");

								if(!element.hasAttribute("capitalize"))
									FatalTaskExit("Please make sure the StemDeleteList has a capitalize attribute.");

								if(!element.hasAttribute("language"))
									FatalTaskExit("Please make sure the StemDeleteList has a language attribute.");

								if(!element.hasAttribute("suffixChoices"))
									FatalTaskExit("Please make sure the StemDeleteList has a suffixChoices attribute.");

								String inputDeleteList,
									   outputDeleteList,
									   stemmingType,
									   capitalize,
									   language,
									   suffixChoices;

								inputDeleteList = element.getAttribute("inputDeleteList");
								outputDeleteList = element.getAttribute("outputDeleteList");
								stemmingType = element.getAttribute("stemmingType");
								capitalize = element.getAttribute("capitalize");
								language = element.getAttribute("language");
								suffixChoices = element.getAttribute("suffixChoices");

								if(inputDeleteList == null || inputDeleteList.trim().isEmpty())
									FatalTaskExit("StemDeleteList's inputDeleteList is not valid.");

								if(outputDeleteList == null || outputDeleteList.trim().isEmpty())
									FatalTaskExit("StemDeleteList's outputDeleteList is not valid.");

								if(stemmingType == null || stemmingType.trim().isEmpty())
									FatalTaskExit("StemDeleteList's stemmingType is not valid.");

								if(capitalize == null || capitalize.trim().isEmpty())
									FatalTaskExit("StemDeleteList's capitalize value is not valid.");

								if(language == null || language.trim().isEmpty())
									FatalTaskExit("StemDeleteList's language is not valid.");

								if(suffixChoices == null || suffixChoices.trim().isEmpty())
									FatalTaskExit("StemDeleteList's suffixChoice is not valid.");

								// stemmingType must be exactly "K-Stemmer" or "Porter" after
								// trimming; the match is case-sensitive.
								if(stemmingType.trim().equals("K-Stemmer"))
								{
									// The K-Stemmer receives the trimmed capitalize value as
									// given, without the y/n test the Porter branch applies.
									RunCommand("edu.cmu.casos.automap.EditorKStem", new String[]{inputDeleteList, outputDeleteList, capitalize.trim()}, Vars.lib+"am3.jar", "EditorKStem");		
								}
								else if(stemmingType.trim().equals("Porter"))
								{	
									// Porter arguments are input, output and language, then
									// optional flags. For example, capitalize "n" with "Stem only
									// words ending in ed, ing, or er." gives [in, out, lang,
									// no_caps, only_ing], while "y" with "Stem all words." adds no
									// flags.
									ArrayList<String> args = new ArrayList<String>();
									args.add(inputDeleteList);
									args.add(outputDeleteList);
									// language is passed untrimmed, unlike capitalize and
									// suffixChoices.
									args.add(language);

									// Only "y" and "n" are accepted, and "y" adds no flag.
									if (capitalize.trim().equals("n"))
									{
										args.add("no_caps");
									}
									else if (!capitalize.trim().equals("y"))
									{
										FatalTaskExit("StemDeleteList's capitalize value of "+capitalize+" is not valid.");
									}

									// suffixChoices must match one of these sentences exactly,
									// punctuation included. "Stem all words." is the only accepted
									// choice that adds no flag.
									if (suffixChoices.trim().equals("Stem only words ending in ed, ing, or er."))
									{
										args.add("only_ing");
									}
									else if (suffixChoices.trim().equals("Stem all words except those ending in ed, ing, or er."))
									{
										args.add("no_ing");
									}
									else if (suffixChoices.trim().equals("Stem only words ending in 's, s, or ies."))
									{
										args.add("only_ies");
									}
									else if (suffixChoices.trim().equals("Stem all words except those ending in 's, s, or ies."))
									{
										args.add("no_ies");
									}
									else if (!suffixChoices.trim().equals("Stem all words."))
									{
										FatalTaskExit("StemDeleteList's suffixChoices value is not valid.");
									}

									RunCommand("edu.cmu.casos.automap.EditorPStem", args.toArray(new String[0]), Vars.lib+"am3.jar", "EditorPStem");
								}
								else
								{
									FatalTaskExit("StemDeleteList's stemmingType is not valid.");
								}			

								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This is the StemThesaurus tag, which can allow us to use a particular stemmer
							 * to stem the terms of a thesaurus with different features.
							 */
							if(element.getNodeName().equals("StemThesaurus") && !task.isCancelled())
							{
								timer.start();

								if (!element.hasAttribute("inputThesaurus"))
									FatalTaskExit("Please make sure the StemThesaurus has an inputThesaurus attribute.");

								if (!element.hasAttribute("outputThesaurus"))
									FatalTaskExit("Please make sure the StemThesaurus has an outputThesaurus attribute.");

								if(!element.hasAttribute("stemmingType"))
									FatalTaskExit("Please make sure the StemThesaurus has a stemmingType attribute.");

								if(!element.hasAttribute("capitalize"))
									FatalTaskExit("Please make sure the StemThesaurus has a capitalize attribute.");

								if(!element.hasAttribute("language"))
									FatalTaskExit("Please make sure the StemThesaurus has a language attribute.");

								if(!element.hasAttribute("suffixChoices"))
									FatalTaskExit("Please make sure the StemThesaurus has a suffixChoices attribute.");

								String inputThesaurus,
									   outputThesaurus,
									   stemmingType,
									   capitalize,
									   language,
									   suffixChoices;

								inputThesaurus = element.getAttribute("inputThesaurus");
								outputThesaurus = element.getAttribute("outputThesaurus");
								stemmingType = element.getAttribute("stemmingType");
								capitalize = element.getAttribute("capitalize");
								language = element.getAttribute("language");
								suffixChoices = element.getAttribute("suffixChoices");

								if(inputThesaurus == null || inputThesaurus.trim().isEmpty())
									FatalTaskExit("StemThesaurus' inputThesaurus is not valid.");

								if(outputThesaurus == null || outputThesaurus.trim().isEmpty())
									FatalTaskExit("StemThesaurus' outputThesaurus is not valid.");

								if(stemmingType == null || stemmingType.trim().isEmpty())
									FatalTaskExit("StemThesaurus' stemmingType is not valid.");

								if(capitalize == null || capitalize.trim().isEmpty())
									FatalTaskExit("StemThesaurus' capitalize value is not valid.");

								if(language == null || language.trim().isEmpty())
									FatalTaskExit("StemThesaurus' language is not valid.");

								if(suffixChoices == null || suffixChoices.trim().isEmpty())
									FatalTaskExit("StemThesaurus' suffixChoice is not valid.");

								// The stemmer selection, capitalize mapping and suffix flags are
								// the same as in StemDeleteList above.
								if(stemmingType.trim().equals("K-Stemmer"))
								{
									RunCommand("edu.cmu.casos.automap.EditorKStem", new String[]{inputThesaurus, outputThesaurus, capitalize.trim()}, Vars.lib+"am3.jar", "EditorKStem");		
								}
								else if(stemmingType.trim().equals("Porter"))
								{	
									ArrayList<String> args = new ArrayList<String>();
									args.add(inputThesaurus);
									args.add(outputThesaurus);
									args.add(language);

									if (capitalize.trim().equals("n"))
									{
										args.add("no_caps");
									}
									else if (!capitalize.trim().equals("y"))
									{
										FatalTaskExit("StemThesaurus' capitalize value is not valid.");
									}

									if (suffixChoices.trim().equals("Stem only words ending in ed, ing, or er."))
									{
										args.add("only_ing");
									}
									else if (suffixChoices.trim().equals("Stem all words except those ending in ed, ing, or er."))
									{
										args.add("no_ing");
									}
									else if (suffixChoices.trim().equals("Stem only words ending in 's, s, or ies."))
									{
										args.add("only_ies");
									}
									else if (suffixChoices.trim().equals("Stem all words except those ending in 's, s, or ies."))
									{
										args.add("no_ies");
									}
									else if (!suffixChoices.trim().equals("Stem all words."))
									{
										FatalTaskExit("StemThesaurus' suffixChoices value is not valid.");
									}

									RunCommand("edu.cmu.casos.automap.EditorPStem", args.toArray(new String[0]), Vars.lib+"am3gui.jar", "EditorPStem");
								}
								else
								{
									FatalTaskExit("StemThesaurus' stemmingType is not valid.");
								}			

								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
								
							}

							/*
							 * This tag trims a concept list to a percentage, either of the file
							 * or of the concept frequencies.
							 */
							if ( element.getNodeName().equals("ConceptListTrimmer") && !task.isCancelled() ) 
							{
								timer.start();
								logger.info("Trimming Concept List...");

								if ( !element.hasAttribute("inputFile") )
									FatalTaskExit("Please make sure that ConceptListTrimmer contains an inputFle attribute.");

								if ( !element.hasAttribute("outputFile") )
									FatalTaskExit("Please make sure that ConceptListTrimmer contains an outputFile attribute.");

								if ( !element.hasAttribute("trimmingType") )
									FatalTaskExit("Please make sure that ConceptListTrimmer contains a trimmingType attribute.");

								if ( !element.hasAttribute("percentage") )
									FatalTaskExit("Please make sure that ConceptListTrimmer contains a percentage attribute.");

								String inputFile,
									   outputFile,
									   trimmingType,
									   percentage;

								inputFile = element.getAttribute("inputFile");
								outputFile = element.getAttribute("outputFile");
								trimmingType = element.getAttribute("trimmingType");
								percentage = element.getAttribute("percentage");

								if ( inputFile == null || inputFile.trim().isEmpty() )
									FatalTaskExit("ConceptListTrimmer's inputFile is not valid.");

								if ( outputFile == null || outputFile.trim().isEmpty() )
									FatalTaskExit("ConceptListTrimmer's outputFile is not valid.");

								String trimmerClass=null;

								if ( trimmingType != null && !trimmingType.trim().isEmpty() )
								{
									// trimmingType selects the trimming class by exact text after
									// trimming. The class name is also used as the command's
									// label.
									if ( trimmingType.trim().equals("Trim by File Percentage") )
									{
										trimmerClass = "edu.cmu.casos.automap.PercentageOfFile";
									}
									else if ( trimmingType.trim().equals("Trim by Frequency Percentage") )
									{
										trimmerClass = "edu.cmu.casos.automap.TailRemover";
									}
									else
									{
										FatalTaskExit("ConceptListTrimmer's trimmingType is not valid.");
									}
								}
								else
								{
										FatalTaskExit("ConceptListTrimmer's trimmingType is not valid.");
								}

								if ( percentage == null || percentage.trim().isEmpty() )
									FatalTaskExit("ConceptListTrimmer's percentage is not valid.");

								int p=-1;

								try
								{
									p = Integer.parseInt(percentage.trim());
								}
								catch(NumberFormatException e)
								{
									FatalTaskExit("ConceptListTrimmer's percentage is not a valid integer.");
								}

								if (p<=0 || p>100)
								{
									FatalTaskExit("ConceptListTrimmer's percentage must be an integer between 1 and 100 inclusive");
								}

								// The percentage is turned into a fraction string: "25" gives
								// "0.25" and "100" gives "1.0".
								String fraction = Double.toString(((double)p)/100.0);	

								RunCommand(trimmerClass, new String[]{inputFile, outputFile, fraction}, Vars.lib+"am3.jar", trimmerClass);
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This tag does a union on a directory of concept lists. If no concept list directory
							 * is given, word lists and then concept lists are first generated from the text directory,
							 * and the union is run on those.
							 */
							if ( element.getNodeName().equals("UnionConceptList") && !task.isCancelled() )
							{
								timer.start();
								logger.info("Union Concept List...");

								String outputLoc=outputDirectory(element);

								inputFileCount = 1;

                                currentTask = "Generating Concept List Union File";

                                // An inputDirectory attribute supplies existing concept lists. conceptListDirectory
                                // starts empty on every call, so without that attribute the lists
                                // are first generated from textDirectory.
                                if (element.hasAttribute("inputDirectory")) {

                                    conceptListDirectory=element.getAttributeNode("inputDirectory").getValue();
                                }
                                else if(conceptListDirectory==null && !element.hasAttribute("inputDirectory")) {
									
										System.out.println("WARNING: No Concept Lists or Meta Network Lists have been generated, and thus the behavior of this tag cannot be guarenteed to function properly.");							
										System.out.println("WARNING: Please generate Concept Lists or Meta Network Lists first to guarentee proper output.");
                                        conceptListDirectory="";
                                }

                                // An empty conceptListDirectory means no concept lists are available yet, so they
                                // are built here from textDirectory.
                                if(conceptListDirectory.equals("")){ //the concept list does not exist, so it must be created

									// textDirectory must be a readable directory; listFiles
									// returns null otherwise.
									if ( new File(textDirectory).listFiles() == null ) {
										FatalTaskExit("Specified input directory is empty -- please check your input directory.");
									}
									// The count becomes 1 plus numInputFiles. With no input files
									// the sum stays at 1 and the run stops.
									inputFileCount = inputFileCount + numInputFiles;
                                    //number of input files for asi, ani, and result string building
									if ( (inputFileCount-1) == 0 ) {
										FatalTaskExit("Specified input directory is empty -- please check your input directory.");
									}

                                    String temp=outputDirectory(element);
                                    File temp2 = new File(temp+File.separator+"conceptList");

                                    conceptListDirectory=temp+File.separator+"conceptList";
                                    temp2.mkdir();
                                    String wordLst=null;
                                    // When no POS run has happened, word lists are generated
                                    // before concept lists, which makes two steps.
                                    if (!posRun) {
                                        
                                        numSteps = 2;
                                        // Building word lists first adds numInputFiles again. For
                                        // example, 10 input files give 1+10=11 above and then
                                        // 11+10=21 here.
                                        inputFileCount = inputFileCount + (inputFileCount-1);

                                        currentTask = "Generating Concept List Union File: Generating Word Lists.";
                                        wordLst = conceptListDirectory+File.separator+"wordlist";
                                        // Word lists go in a wordlist subfolder of the concept
                                        // list folder.
                                        new File(wordLst).mkdirs();
										outputDirectories.add(new DateFolder(new File(wordLst), startTime));
                                        pu.wordList(textDirectory,wordLst);
                                    }
                                    currentTask = "Generating Concept List Union File: Generating Concept Lists.";
                                    
                                    
                                    outputDirectories.add(new DateFolder(new File(conceptListDirectory), startTime));
                                    pu.conceptList(wordLst,conceptListDirectory,"single");
                                    
                                    String temp3=null;
                                    
                                    // A caseFormat of "l" or "u" (any case) writes converted lists
                                    // into a FormatCase subfolder, and conceptListDirectory then points there. Any
                                    // other value creates the folder but leaves conceptListDirectory unchanged.
                                    if(caseFormat!=null){
                                        temp3=conceptListDirectory+File.separator+"FormatCase";
                                        new File(temp3).mkdirs();
                                        if(caseFormat.equalsIgnoreCase("l")){
                                            pu.lowerCaseConcept(conceptListDirectory,temp3);
                                            conceptListDirectory=temp3;
                                        }
                                        if(caseFormat.equalsIgnoreCase("u")){
                                            pu.upperCaseConcept(conceptListDirectory,temp3);
                                            conceptListDirectory=temp3;
                                        }
                                    }
                                    // keepConcepts filters with thes into KeepConcepts under the
                                    // current conceptListDirectory. With both options set, the union reads from
                                    // conceptList/FormatCase/KeepConcepts.
                                    if(keepConcepts){
                                        temp3=conceptListDirectory+File.separator+"KeepConcepts";
                                        new File(temp3).mkdirs();
                                        pu.keepConcepts(conceptListDirectory,temp3,thes);
                                        conceptListDirectory=temp3;
                                    }                                    

								}
								
								// The union goes to userDirectory when the tag has an
								// outputDirectory attribute, and to the derived location
								// otherwise. Both branches record the folder, its path and the
								// creation time.
								if ( element.hasAttribute("outputDirectory") ) {

									currentTask = "Generating Concept List Union File: Creating Union.";
									outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
									pu.unionconcept(conceptListDirectory, userDirectory);									
										
									unionConceptListCreated = true;
									unionConceptDir = userDirectory;
									// A System.nanoTime reading can only be compared with other
									// nanoTime readings in the same JVM; it is not wall-clock
									// time.
									timeConceptListCreated = System.nanoTime();
								}
								else {
									outputDirectories.add(new DateFolder(new File(outputLoc), startTime));
									pu.unionconcept(conceptListDirectory, outputLoc);									

									unionConceptListCreated = true;
									unionConceptDir = outputLoc;
									timeConceptListCreated = System.nanoTime();
								}
								HashMap m = new HashMap();
								NamedNodeMap attributes = element.getAttributes();
										for (int j = 0; j < attributes.getLength(); j++) {
											Node item = attributes.item(j);
											m.put(item.getNodeName(), item.getNodeValue()); 
										}
								if ( !m.containsKey("outputDirectory") ) {
									m.put("outputDirectory", outputLoc);
									
								}
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
								// As with UnionDynetml, the method returns here with the index of
								// the next sibling. This step is therefore not appended to
								// stepsBuffer, and outputDirectories is not cleared by this call.
								return new ParserPosition( i+1 );
							}

							/*
							 * This tag identifies noncategorized entries within a concept list.
							 */
							if ( element.getNodeName().equals("IdentifyNoncategorizedEntries") && !task.isCancelled() )
							{
								timer.start();

								if(!element.hasAttribute("inputFile"))
									FatalTaskExit("Please make sure that IdentifyNoncategorizedEntries contains an inputFile attribute.");

								if(!element.hasAttribute("outputFile"))
									FatalTaskExit("Please make sure that IdentifyNoncategorizedEntries contains an outputFile attribute.");

								String inputFile,
									   outputFile;

								inputFile = element.getAttribute("inputFile");
								outputFile = element.getAttribute("outputFile");

								if(inputFile == null || inputFile.trim().isEmpty())
									FatalTaskExit("IdentifyNoncategorizedEntries' inputFile is not valid.");


								if(outputFile == null || outputFile.trim().isEmpty())
									FatalTaskExit("IdentifyNoncategorizedEntries' outputFile is not valid.");
								
								String classpath = Vars.lib+"am3.jar"+File.pathSeparator+
												   Vars.lib+"opencsv-2.3.jar";

								RunCommand("edu.cmu.casos.automap.Noncategorized", new String[]{inputFile,outputFile}, classpath, "Noncategorized");
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This tag runs the D2MProgress data to model process on a text directory.
							 */
							if ( element.getNodeName().equals("DataToModel") && !task.isCancelled() )
							{
								timer.start();

								if(!element.hasAttribute("projectDirectory"))
									FatalTaskExit("Please make sure that DataToModel contains a projectDirectory attribute.");

								if(!element.hasAttribute("textDirectory"))
									FatalTaskExit("Please make sure that DataToModel contains a textDirectory attribute.");

								if(!element.hasAttribute("standardThesaurus"))
									FatalTaskExit("Please make sure that DataToModel contains a standardThesaurus attribute");

								if(!element.hasAttribute("userThesaurus"))
									FatalTaskExit("Please make sure that DataToModel contains a userThesaurus attribute");

								if(!element.hasAttribute("attributes"))
									FatalTaskExit("Please make sure that DataToModel contains an attributes attribute.");

								String  projectDirectory,
										dataTextDirectory,
										standardThesaurus,
										userThesaurus,
										attributes,
										numThreads;

								projectDirectory = element.getAttribute("projectDirectory");
								dataTextDirectory = element.getAttribute("textDirectory");
								standardThesaurus = element.getAttribute("standardThesaurus");
								userThesaurus = element.getAttribute("userThesaurus");
								attributes = element.getAttribute("attributes");
								numThreads = element.getAttribute("numThreads");

								if(projectDirectory == null || projectDirectory.trim().isEmpty())
									FatalTaskExit("DataToModel's project directory is not valid.");

								if(dataTextDirectory == null || dataTextDirectory.trim().isEmpty())
									FatalTaskExit("DataToModel's textDirectory is not valid.");

								if(standardThesaurus == null || standardThesaurus.trim().isEmpty())
									FatalTaskExit("DataToModel's standardThesaurus is not valid.");

								if(userThesaurus == null || userThesaurus.trim().isEmpty())
									FatalTaskExit("DataToModel's userThesaurus is not valid.");

								if(attributes == null || attributes.trim().isEmpty())
									FatalTaskExit("DataToModel's attributes are not valid.");

								// numThreads has no hasAttribute test, but a missing attribute
								// reads as an empty string and is rejected here.
								if(numThreads==null || numThreads.trim().isEmpty())
									FatalTaskExit("DataToModel's attributes are not valid.");
								
								// D2MProgress takes its arguments by position, and filterText is
								// passed as "true" or "false".
								RunCommand("edu.cmu.casos.gui.D2MProgress", new String[]{projectDirectory, dataTextDirectory, standardThesaurus, userThesaurus, attributes, Vars.lib, Vars.workSpace, Vars.textDirection, Boolean.toString(filterText), numThreads}, Vars.lib+"am3.jar", "D2MProgress");
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));

							}

							/*
							 * The mergeThesauri utility merges a list of thesauri files into one thesaurus.
							 */
							if(element.getNodeName().equals("MergeThesauri") && !task.isCancelled()){
								timer.start();

								if(element.hasAttribute("thesauriFiles") && element.hasAttribute("outputThesaurusFile")) {
	
									logger.info("Merging Thesauri...");

									String temp;
									File temp2;

									// The thesauriFiles value is passed as one string to
									// mergeThesauri.
									temp = element.getAttributeNode("thesauriFiles").getValue(); //retrieve the thesauriFiles attribute
									s = element.getAttributeNode("outputThesaurusFile").getValue(); //retrieve the outputThesaurusFile attribute

									temp2=new File(s);

									currentTask = "Merging Thesauri";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(temp2.getParentFile(), startTime));

									//merge the selected thesauri into the output thesaurus
									tools.mergeThesauri(temp, s);
									// Later ThesaurusAsDelete, CloseNameApproximation and
									// ConvertUTFEntriesToASCIIEntries steps take this merged file
									// as their default input.
									generatedThesaurus=new File(s);
								}
								else{
									FatalTaskExit("Please make sure that MergeThesauri contains the thesauriFiles and outputThesaurusFile attributes.");	
								}
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}


							// This tag sorts thesaurusFile into outputThesaurusFile, and all three
							// attributes are required.
							if(element.getNodeName().equals("SortThesaurus") && !task.isCancelled()){
								timer.start();

								logger.info("Sorting Thesaurus...");

								String temp;
								File temp2;

								if(element.hasAttribute("thesaurusFile") && element.hasAttribute("outputThesaurusFile") && element.hasAttribute("useMasterFormat")) 
								{
									logger.info("Sorting Thesauri...");

									temp = element.getAttributeNode("thesaurusFile").getValue(); //retrieve the thesaurusFile attribute
									s = element.getAttributeNode("outputThesaurusFile").getValue(); //retrieve the outputThesaurusFile attribute
									String useMaster = element.getAttributeNode("useMasterFormat").getValue();
									// Any value other than "y" (any case) is passed as "false".
									if (useMaster.equalsIgnoreCase("y")){
										useMaster = "true";
									}else{
										useMaster = "false";
									}

									temp2=new File(s);

									currentTask = "Sorting Thesaurus";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(temp2.getParentFile(), startTime));

									//sort the thesaurus into the output thesaurus
									tools.sortThesauri(temp, s, useMaster);
									// The sorted file becomes generatedThesaurus for later steps.
									generatedThesaurus=new File(s);
								}
								else
								{
									FatalTaskExit("Please make sure that MergeThesauri contains the thesauriFiles, outputThesaurusFile and useMasterFormat attributes.");	
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}


							/*
							 * This tag merges the given delete lists into one final list
							 * of all possible delete terms.
							 */
							if(element.getNodeName().equals("MergeDeleteLists") && !task.isCancelled()){
								timer.start();

								// The deleteListFiles value is passed as one string to
								// mergeDeleteLists.
								if(element.hasAttribute("deleteListFiles") && element.hasAttribute("outputDeleteListFile")) {
	
									logger.info("Merging Delete Lists...");

									String temp;
									File temp2;

									temp = element.getAttributeNode("deleteListFiles").getValue(); //retrieve the deleteListFiles attribute
									s = element.getAttributeNode("outputDeleteListFile").getValue(); //retrieve the outputDeleteListFile attribute

									temp2=new File(s);

									currentTask = "Merging Delete Lists";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(temp2.getParentFile(), startTime));

									//merge the selected delete lists into the output delete list
									tools.mergeDeleteLists(temp, s);
								}
								else{
									FatalTaskExit("Please make sure that MergeDeleteList contains the deleteListFiles and outputDeleteListFile attributes.");	
								}
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * The Master Thesaurus merge merges an original master thesaurus with a change
							 * master thesaurus into an output thesaurus.
							 */
							if(element.getNodeName().equals("MasterThesaurusMerge") && !task.isCancelled()){
								timer.start();
								logger.info("Master Thesaurus Merge...");

								String originalThesaurusPath=null,
									   changeThesaurusPath=null;
								String temp;
								File originalThesaurusFile=null,
									 changeThesaurusFile=null,
									 outputThesaurusFile=null;

								if(element.hasAttribute("originalThesaurus")){
									originalThesaurusPath = element.getAttributeNode("originalThesaurus").getValue();
									originalThesaurusFile = new File(originalThesaurusPath);
								}

								if(element.hasAttribute("changeThesaurus")){
									changeThesaurusPath = element.getAttributeNode("changeThesaurus").getValue();
									changeThesaurusFile = new File(changeThesaurusPath);
								}

								if(element.hasAttribute("outputThesaurus")){
									temp = element.getAttributeNode("outputThesaurus").getValue();
									outputThesaurusFile = new File(temp);
								}

								// All three paths are required. The original and change thesauri
								// must be existing files, while the output only needs a path.
								if(originalThesaurusFile==null) FatalTaskExit("Please ensure that the MasterThesaurusMerge tag has a valid originalThesaurus attribute.");
								if(changeThesaurusFile==null) FatalTaskExit("Please ensure that the MasterThesaurusMerge tag has a valid changeThesaurus attribute.");
								if(outputThesaurusFile==null) FatalTaskExit("Please ensure that the MasterThesaurusMerge tag has a valid outputThesaurus attribute.");

								if(!originalThesaurusFile.isFile()) FatalTaskExit("originalThesaurus attribute does not point to a valid file:"+originalThesaurusPath);
								if(!changeThesaurusFile.isFile()) FatalTaskExit("changeThesaurus attribute does not point to a valid file:"+changeThesaurusPath);

								currentTask = "Merging Master Thesauri";
								tools.masterThesaurusMerge(originalThesaurusFile, changeThesaurusFile, outputThesaurusFile);
								// The merged result becomes generatedThesaurus for later steps.
								generatedThesaurus = outputThesaurusFile;
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));

							}

							/*
							 * Converts the encoding of a file to UTF-8.
							 */
							if(element.getNodeName().equals("ConvertFileEncoding") && !task.isCancelled()){
								timer.start();

								if(element.hasAttribute("inputFile") && element.hasAttribute("outputFile")) {
	
									logger.info("Converting File to UTF-8...");

									String temp, outputFile;
									File temp2;

									temp = element.getAttributeNode("inputFile").getValue(); //retrieve the inputFile attribute
									outputFile = element.getAttributeNode("outputFile").getValue(); //retrieve the outputFile attribute

									temp2=new File(outputFile);

									currentTask = "Converting File to UTF-8 Encoding";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(temp2.getParentFile(), startTime));

									tools.convertFileEncoding(temp, outputFile);

								}
								else{
									FatalTaskExit("Please make sure that ConvertFileEncoding contains the inputFile and outputFile attributes");	
								}
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}


							/*
							 * Runs the syntax parser over the files of an input directory
							 */
                            if(element.getNodeName().equals("SyntaxParser") && !task.isCancelled()){
								timer.start();
                                
                                // Both directories are required, and the input must be a readable
                                // directory.
                                if(element.hasAttribute("inputDirectory") && element.hasAttribute("outputDirectory")){ //check for presence of attributes "inputDirectory" and "outputDirectory"
                                    
                                    String temp, outputDir;
                                    File temp2, temp3;

                                    temp = element.getAttributeNode("inputDirectory").getValue();//retrieve the inputDirectory attribute
                                    outputDir = element.getAttributeNode("outputDirectory").getValue();//retrieve the outputDirectory attribute

                                    temp2 = new File(temp);//wrap the string reference of input dir into a java.io.File object 
                                    temp3 = new File(outputDir);//same as previous...for the outputDir string reference

                                    // listFiles returns null for a path that is not a readable
                                    // directory.
                                    File[] listOfFiles = temp2.listFiles();	
									if ( listOfFiles == null ) {
										FatalTaskExit("Specified input directory is empty -- please check your input directory.");
									}
                                    inputFileCount = 0;
                                    currentTask = "Parsing Syntax";
                                    inputFileCount = CountFiles(listOfFiles);
                                    outputDirectories.add(new DateFolder(temp3, startTime));

                                    tools.syntaxParser(temp,outputDir); //call for the syntaxParser function with parameters from the element.
								}
								else{
									FatalTaskExit("Please make sure that SyntaxParser contains an inputDirectory and an outputDirectory attribute.");	
								}
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * The ApplyDeleteListToConceptList tag applies a delete list (or a master thesaurus
							 * converted to a delete list) to an input concept list.
							 */
                            if(element.getNodeName().equals("ApplyDeleteListToConceptList") && !task.isCancelled()){
								timer.start();
								logger.info("Applying Delete List to Concept List...");
                                
                                File deleteListFile=null,
									 conceptListInFile=null,
									 conceptListOutFile=null;

                                boolean useMasterFormat;
								
								// The delete list, input concept list and output concept list are
								// all read below.
								if(!element.hasAttribute("deleteListLocation") || !element.hasAttribute("inputConceptList") || !element.hasAttribute("outputConceptList"))
								{
									FatalTaskExit("Please ensure that you provide a Delete List, a Concept List for input, and a Concept List for output.");
								}


                                // A useMasterFormat of "y" (trimmed, any case) makes
                                // deleteListLocation be read as a master thesaurus and converted
                                // before use.
                                useMasterFormat=false;
								if (element.hasAttribute("useMasterFormat"))
                                {
									if (element.getAttributeNode("useMasterFormat").getValue().trim().equalsIgnoreCase("y"))
									{
										useMasterFormat=true;
									}
								}

                                // get possible masterThesauri reference
								if(element.hasAttribute("masterThesauriLocation"))
								{
									// A non-blank masterThesauriLocation takes precedence over
									// deleteListLocation and is always converted to a delete list
									// first.
									s=element.getAttributeNode("masterThesauriLocation").getValue().trim();
                                    if(!s.isEmpty()) 
									{
                                        deleteListFile=convertMasterThesToDeleteList(s);
                                    }
                                }								
                                
								if(deleteListFile==null ) 
								{
									if(useMasterFormat)
									{
                                        deleteListFile=convertMasterThesToDeleteList(element.getAttributeNode("deleteListLocation").getValue());
                                    }
                                    else
									{
                                        deleteListFile=new File(element.getAttributeNode("deleteListLocation").getValue());
                                    }                                    
                                }

								conceptListInFile = new File(element.getAttributeNode("inputConceptList").getValue());
								conceptListOutFile = new File(element.getAttributeNode("outputConceptList").getValue());

								// The file checks run after any conversion, so they apply to the
								// file actually passed to the tool.
								if(!deleteListFile.exists() || !deleteListFile.isFile()) 
								{
									FatalTaskExit("Invalid Delete List specified; please check the deleteListLocation tag.");
								}

								if(!conceptListInFile.exists() || !conceptListInFile.isFile())
								{
									FatalTaskExit("Invalid Concept List specified; please check the inputConceptList tag.");
								}
								
								tools.applyDeleteListToConceptList(deleteListFile.getPath(), conceptListInFile.getPath(), conceptListOutFile.getPath());								
                                
								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
                            }

							/*
							 * This tag runs the RemoveNumbers utility, removing all terms that consist primarily of numbers
							 * from a thesaurus or concept list.
							 */
							if(element.getNodeName().equals("RemoveNumbersFromConceptList") && !task.isCancelled()){
								timer.start();
								logger.info("Removing Numbers From Concept List...");

								File inputConceptListFile = null;
								File outputConceptListFile = null;

								if (!element.hasAttribute("inputConceptList") || !element.hasAttribute("outputConceptList"))
								{
									FatalTaskExit("Please ensure that the RemoveNumbersFromConceptList tag has an inputConceptList tag and an outputConceptList tag.");
								}

								inputConceptListFile = new File(element.getAttributeNode("inputConceptList").getValue());
								outputConceptListFile = new File(element.getAttributeNode("outputConceptList").getValue());

								// Only the input must exist as a regular file; the output path is
								// passed as given.
								if (!inputConceptListFile.exists() || !inputConceptListFile.isFile())
								{
									FatalTaskExit("Invalid input Concept List specified; please check your inputConceptList tag.");
								}

								tools.removeNumbersFromConceptList(inputConceptListFile.getPath(), outputConceptListFile.getPath());

								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This uses the allCountries.txt and countryInfo.txt files to distill
							 * the location entries of a country.
							 */
							if(element.getNodeName().equals("LocationDistillation") && !task.isCancelled()){
								timer.start();
								logger.info("Location Distillation...");

								File allCountriesLocationFile=null;
								File countryInfoLocationFile=null;

								String countryName=null,
									   fileName=null;

								File outputDirectory=null;

								if(element.hasAttribute("allCountriesLocation"))
								{
									// Only an exactly empty value falls back to the bundled file;
									// a value made of spaces is used as a path.
									if(element.getAttributeNode("allCountriesLocation").getValue().equals(""))
									{
										allCountriesLocationFile=new File(Vars.etc+"allCountries.txt");
									}
									else
									{
										allCountriesLocationFile=new File(element.getAttributeNode("allCountriesLocation").getValue());
									}
								}
								else
								{
									allCountriesLocationFile=new File(Vars.etc+"allCountries.txt");
								}

								if(element.hasAttribute("countryInfoLocation"))
								{
									// The same fallback rule applies to countryInfo.txt.
									if(element.getAttributeNode("countryInfoLocation").getValue().equals(""))
									{
										countryInfoLocationFile=new File(Vars.etc+"countryInfo.txt");
									}
									else
									{
										countryInfoLocationFile=new File(element.getAttributeNode("countryInfoLocation").getValue());
									}
								}
								else
								{
									countryInfoLocationFile=new File(Vars.etc+"countryInfo.txt");
								}

								// check countryName
								if(!element.hasAttribute("countryName"))
								{
									FatalTaskExit("A country name must be specified for LocationDistillation to be run.");
								}
								countryName = element.getAttributeNode("countryName").getValue();


								// check outputDirectory
								if(!element.hasAttribute("outputDirectory"))
								{
									FatalTaskExit("An output directory must be specified for LocationDistillation to be run.");
								}

								outputDirectory = new File(element.getAttributeNode("outputDirectory").getValue());

								// check fileName
								if(!element.hasAttribute("fileName"))
								{
									FatalTaskExit("A file name must be specified for LocationDistillation to be run.");
								}
								fileName = element.getAttributeNode("fileName").getValue();

								tools.locationDistillation(allCountriesLocationFile.getPath(),countryInfoLocationFile.getPath(),countryName,outputDirectory.getPath(),fileName);

								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This converts a delete list into a master thesaurus.
							 */
							if(element.getNodeName().equals("ConvertDeleteListToMasterThes") && !task.isCancelled()){
								timer.start();
								logger.info("Convert Delete List to Master Thesaurus...");

								File inputFile=null,
									 outputFile=null;
	
								if(element.hasAttribute("inputDeleteList"))
								{
									s = element.getAttributeNode("inputDeleteList").getValue().trim();

									if(s.isEmpty())
									{
										FatalTaskExit("Please specify a delete list to convert.");
									}
									else
									{
										inputFile = new File(s);
									}
								}
								else
								{
									FatalTaskExit("Please specify a delete list to convert.");
								}

								if(element.hasAttribute("outputThesaurus"))
								{
									s = element.getAttributeNode("outputThesaurus").getValue().trim();

									if(s.isEmpty())
									{
										FatalTaskExit("Please specify an output thesaurus.");
									}
									else
									{
										outputFile = new File(s);
									}
								}
								else
								{
									FatalTaskExit("Please specify an output thesaurus.");
								}

								// types: 1=GEN, 2=META, 3=DELETE
								if(convertFileToMasterThesaurus(inputFile, outputFile,3))
								{
									// Only a successful conversion replaces generatedThesaurus. On
									// failure the error is logged and the run continues with the
									// next tag.
									generatedThesaurus = outputFile;
									logger.info("File successfully converted.");
								}
								else
								{
									logger.error("An error was encountered while trying to convert.");
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This converts a generalization thesaurus into a master thesaurus.
							 */
							if(element.getNodeName().equals("ConvertGenThesToMasterThes") && !task.isCancelled()){
								timer.start();
								logger.info("Convert Generalization Thesaurus to Master Thesaurus...");

								File inputFile=null,
									 outputFile=null;
	
								if(element.hasAttribute("inputThesaurus"))
								{
									s = element.getAttributeNode("inputThesaurus").getValue().trim();

									if(s.isEmpty())
									{
										FatalTaskExit("Please specify a generalization thesaurus to convert.");
									}
									else
									{
										inputFile = new File(s);
									}
								}
								else
								{
									FatalTaskExit("Please specify a generalization thesaurus to convert.");
								}

								if(element.hasAttribute("outputThesaurus"))
								{
									s = element.getAttributeNode("outputThesaurus").getValue().trim();

									if(s.isEmpty())
									{
										FatalTaskExit("Please specify an output thesaurus.");
									}
									else
									{
										outputFile = new File(s);
									}
								}
								else
								{
									FatalTaskExit("Please specify an output thesaurus.");
								}

								// types: 1=GEN, 2=META, 3=DELETE
								if(convertFileToMasterThesaurus(inputFile, outputFile,1))
								{
									// Only a successful conversion replaces generatedThesaurus.
									generatedThesaurus = outputFile;
									logger.info("File successfully converted.");
								}
								else
								{
									logger.error("An error was encountered while trying to convert.");
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This converts a meta network thesaurus into a master thesaurus.
							 */
							if(element.getNodeName().equals("ConvertMetaThesToMasterThes") && !task.isCancelled()){
								timer.start();
								logger.info("Convert Meta Network Thesaurus to Master Thesaurus...");

								File inputFile=null,
									 outputFile=null;
	
								if(element.hasAttribute("inputThesaurus"))
								{
									s = element.getAttributeNode("inputThesaurus").getValue().trim();

									if(s.isEmpty())
									{
										FatalTaskExit("Please specify a meta network thesaurus to convert.");
									}
									else
									{
										inputFile = new File(s);
									}
								}
								else
								{
									FatalTaskExit("Please specify a meta network thesaurus to convert.");
								}

								if(element.hasAttribute("outputThesaurus"))
								{
									s = element.getAttributeNode("outputThesaurus").getValue().trim();

									if(s.isEmpty())
									{
										FatalTaskExit("Please specify an output thesaurus.");
									}
									else
									{
										outputFile = new File(s);
									}
								}
								else
								{
									FatalTaskExit("Please specify an output thesaurus.");
								}

								// types: 1=GEN, 2=META, 3=DELETE
								if(convertFileToMasterThesaurus(inputFile, outputFile,2))
								{
									// Only a successful conversion replaces generatedThesaurus.
									generatedThesaurus = outputFile;
									logger.info("File successfully converted.");
								}
								else
								{
									logger.error("An error was encountered while trying to convert.");
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(element, timer));
							}

							/*
							 * This retrieves a file through a subversion repository so it can be used
							 * within a future step.
							 */
							if(element.getNodeName().equals("ExtractSVNFile") && !task.isCancelled()){
								// Unlike most tags, this one is not timed, so no timing entry is
								// written for it.
								logger.info("Extract File from SVN Repository...");

								String svnFileVal = null,
									   username = null,
									   password = null;

								File outputFileVal = null;
								
								// get the svnFile
								if (element.hasAttribute("svnFile"))
								{
									svnFileVal = element.getAttributeNode("svnFile").getValue();
								}

								if (svnFileVal!=null)
								{
									svnFileVal = svnFileVal.trim();
								}

								if (svnFileVal==null || svnFileVal.isEmpty())
								{
									FatalTaskExit("Error: Please include a valid path to a file in an SVN Repository to extract.");
								}

								// get the outputFile
								if (element.hasAttribute("outputFile"))
								{
									outputFileVal = new File(element.getAttributeNode("outputFile").getValue());
								}

								if (outputFileVal==null)
								{
									FatalTaskExit("Error: Please include a valid output file.");
								}
			
								// get the username
								if (element.hasAttribute("username"))
								{
									username = element.getAttributeNode("username").getValue().trim();
								}

								// get the password
								if (element.hasAttribute("password"))
								{
									password = element.getAttributeNode("password").getValue().trim();
								}

								// Blank credentials become null, so they are passed as absent
								// rather than as empty strings.
								if (username!=null && username.isEmpty())
								{
									username=null;
								}
								if (password!=null && password.isEmpty())
								{
									password=null;
								}

								tools.extractSVNFile(svnFileVal, outputFileVal.getPath(), username, password);
							}


							if(element.getNodeName().equals("CSVRename") && !task.isCancelled()){
								// This tag is not timed either.
								logger.info("Renaming All Files...");

								String inputFile,
									   inputDirectory,
									   outputDirectory;

								if(!element.hasAttribute("inputFile"))
									FatalTaskExit("Please make sure CSVRename has an inputFile attribute.");

								if(!element.hasAttribute("inputDirectory"))
									FatalTaskExit("Please make sure CSVRename has an inputDirectory attribute.");

								if(!element.hasAttribute("outputDirectory"))
									FatalTaskExit("Please make sure CSVRename has an outputDirectory attribute.");

								inputFile = element.getAttribute("inputFile");
								inputDirectory = element.getAttribute("inputDirectory");
								outputDirectory = element.getAttribute("outputDirectory");

								if (inputDirectory==null || inputDirectory.trim().isEmpty())
								{
									FatalTaskExit("inputDirectory attribute is invalid.");
								}

								if (outputDirectory==null || outputDirectory.trim().isEmpty())
								{
									FatalTaskExit("outputDirectory attribute is invalid.");
								}

								if (inputFile==null || inputFile.trim().isEmpty())
								{
									FatalTaskExit("inputFile attribute is invalid.");
								}

								// this.ppu is the PreProcessingUtilities field, not the local
								// PostProcessingUtilities that the plain name ppu resolves to
								// inside this method.
								this.ppu.csvRename(inputFile, inputDirectory, outputDirectory);
							}



							// This runs for every element child, whether or not one of the tag
							// blocks above matched its name.
							anywhereCommand(element);
                            // Each element reaching this point is recorded as the parent name, a
                            // slash and the tag name, then ",name=value" per attribute, then "::".
                            // For example, an element Foo with attribute a="1" adds
                            // "Procedures/Foo,a=1::". Unknown tag names are recorded as well.
                            // Attributes appear in the order the NamedNodeMap returns them.
                            stepsBuffer.append(proceduresNode.getNodeName());
                            stepsBuffer.append('/');
                            stepsBuffer.append(element.getNodeName());

                            NamedNodeMap nnm = element.getAttributes();
                            for(int j=0;j<nnm.getLength();j++) {
                                stepsBuffer.append(',');
                                stepsBuffer.append(nnm.item(j).getNodeName());
                                stepsBuffer.append('=');
                                stepsBuffer.append(nnm.item(j).getNodeValue());
                            }
                            stepsBuffer.append("::");
                        }
                        // This runs for every child node, element or not, so outputDirectories
                        // only ever holds the folders registered by the step just processed.
                        outputDirectories.clear();
                    }
                }
            }
        }

        // This is reached when all children were handled, when the task was cancelled, or when
        // there is no Procedures element. Null tells the caller there is nothing left to resume.
        return null;
    }

	/*
	 * This method reads the CEMap and runs through the tree
	 */
	public void parseCEMap()
	{
		ParserPosition position = null;
		// Repeats while the overload hands back a position to resume from. A null result ends the
		// run.
		while( (position = parseCEMap(position)) != null)
		{
		}
	}

	public ParserPosition parseCEMap(ParserPosition position)
	{
		String feed, protocol, username, password, server, folder, startDate, endDate, maxcount;
		String key, secret, categories, input, url, group;
		// The document is loaded once, on the first parse, and reused by later calls.
		if (doc == null)
		{
			loadFile();
		}

		// Every call restarts from textDirectory. A step with an outputDirectory attribute then
		// moves destination to userDirectory, and later steps without that attribute in the same
		// pass write there too.
		destination = textDirectory;

		CEMapUtilities cemapUtilities = new CEMapUtilities();

		// Only the first CEMap element is read, and any later ones are ignored.
		NodeList nodeList = doc.getElementsByTagName("CEMap");
		Element docNodeElement;
		if (nodeList != null && nodeList.getLength() > 0)
		{
			Node docNodeSearch = nodeList.item(0);
			if (docNodeSearch.getNodeType() == Node.ELEMENT_NODE)
			{
				nodeList = ((Element) docNodeSearch).getChildNodes();
				int startIndex = 0;
				if (position != null)
				{
					// The index counts all child nodes, including whitespace text nodes, not only
					// elements.
					startIndex = position.getIndex();
				}
				// Cancellation is checked before each child node, and each branch checks it again.
				for (int i = startIndex; i < nodeList.getLength()
						&& !task.isCancelled(); i++)
				{
					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						docNodeElement = (Element) node;
						if (docNodeElement.getNodeName().equals(
								"BlogExtractor")
								&& !task.isCancelled())
						{
							// The timer is shared and static. If an extractor throws, the
							// exception leaves this method before timer.end and the step record.
							timer.start();
							logger.info("Extracting blog...");
							// Called before userDirectory or tempWorkspace is passed on, so
							// whatever it sets for this element is in place for the call.
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("feed"))
							{
								FatalTaskExit("Please verify that the attribute feed exists!");
							}
							feed = docNodeElement.getAttributeNode("feed")
									.getValue();
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.blogExtractor(feed,
										userDirectory, tempWorkspace);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.blogExtractor(feed, destination,
										tempWorkspace);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"MailExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting mail...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("protocol")
									|| !docNodeElement.hasAttribute("username")
									|| !docNodeElement.hasAttribute("password")
									|| !docNodeElement.hasAttribute("server"))
							{
								FatalTaskExit("Please verify that the attributes protocol, username, password, and server exist!");
							}
							protocol = docNodeElement.getAttributeNode(
									"protocol").getValue();
							username = docNodeElement.getAttributeNode(
									"username").getValue();
							password = docNodeElement.getAttributeNode(
									"password").getValue();
							server = docNodeElement.getAttributeNode("server")
									.getValue();
							// The optional attributes are reset to null so that an absent
							// attribute reaches the extractor as null.
							folder = null;
							startDate = null;
							endDate = null;
							maxcount = null;
							if (docNodeElement.hasAttribute("folder"))
							{
								folder = docNodeElement.getAttributeNode(
										"folder").getValue();
							}
							if (docNodeElement.hasAttribute("startdate"))
							{
								startDate = docNodeElement.getAttributeNode(
										"startdate").getValue();
							}
							if (docNodeElement.hasAttribute("enddate"))
							{
								endDate = docNodeElement.getAttributeNode(
										"enddate").getValue();
							}
							if (docNodeElement.hasAttribute("maxcount"))
							{
								maxcount = docNodeElement.getAttributeNode(
										"maxcount").getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.mailExtractor(protocol,
										username, password, server, folder,
										startDate, endDate, maxcount,
										userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.mailExtractor(protocol,
										username, password, server, folder,
										startDate, endDate, maxcount,
										destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"FacebookExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting Facebook...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("key")
									|| !docNodeElement.hasAttribute("secret"))
							{
								FatalTaskExit("Please verify that the attributes key and secret exist!");
							}
							key = docNodeElement.getAttributeNode("key")
									.getValue();
							secret = docNodeElement.getAttributeNode("secret")
									.getValue();
							categories = null;
							if (docNodeElement.hasAttribute("categories"))
							{
								categories = docNodeElement.getAttributeNode(
										"categories").getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.facebookExtractor(key, secret,
										categories, userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.facebookExtractor(key, secret,
										categories, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"MboxExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting mbox...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("inputFile"))
							{
								FatalTaskExit("Please verify that the attribute inputFile exists!");
							}
							input = docNodeElement
									.getAttributeNode("inputFile").getValue();
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.mboxExtractor(input,
										userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.mboxExtractor(input, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"NNTPExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting mail...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("server")
									|| !docNodeElement.hasAttribute("group"))
							{
								logger.warn("Please verify that the attributes server and group exist!");
							}
							server = docNodeElement.getAttributeNode("server")
									.getValue();
							group = docNodeElement.hasAttribute("group") ? docNodeElement
									.getAttributeNode("group").getValue() : null;
							username = null;
							password = null;
							startDate = null;
							endDate = null;
							maxcount = null;
							if (docNodeElement.hasAttribute("username"))
							{
								username = docNodeElement.getAttributeNode(
										"username").getValue();
							}
							if (docNodeElement.hasAttribute("password"))
							{
								password = docNodeElement.getAttributeNode(
										"password").getValue();
							}
							if (docNodeElement.hasAttribute("startdate"))
							{
								startDate = docNodeElement.getAttributeNode(
										"startdate").getValue();
							}
							if (docNodeElement.hasAttribute("enddate"))
							{
								endDate = docNodeElement.getAttributeNode(
										"enddate").getValue();
							}
							if (docNodeElement.hasAttribute("maxcount"))
							{
								maxcount = docNodeElement.getAttributeNode(
										"maxcount").getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.nntpExtractor(server, group,
										username, password, startDate,
										endDate, maxcount, userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.nntpExtractor(server, group,
										username, password, startDate,
										endDate, maxcount, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"OutlookExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting outlook...");
							directorySetupPreProcessing(docNodeElement);
							String inputPST = null;
							String inputDBX = null;
							String sender = null;
							String recipient = null;
							int count = 0;
							if (docNodeElement.hasAttribute("inputPSTFile"))
							{
								inputPST = docNodeElement.getAttributeNode(
										"inputPSTFile").getValue();
							}
							if (docNodeElement.hasAttribute("inputDBXFile"))
							{
								inputDBX = docNodeElement.getAttributeNode(
										"inputDBXFile").getValue();
							}
							if (docNodeElement.hasAttribute("count"))
							{
								// count stays 0 when the attribute is absent. A non-numeric value
								// makes parseInt throw NumberFormatException.
								count = Integer.parseInt(docNodeElement
										.getAttributeNode("count").getValue());
							}
							if (docNodeElement.hasAttribute("sender"))
							{
								sender = docNodeElement.getAttributeNode(
										"sender").getValue();
							}
							if (docNodeElement.hasAttribute("recipient"))
							{
								recipient = docNodeElement.getAttributeNode(
										"recipient").getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.outlookExtractor(inputPST,
										inputDBX, count, sender, recipient,
										userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.outlookExtractor(inputPST,
										inputDBX, count, sender, recipient,
										destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"RSSExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting RSS...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("feed"))
							{
								FatalTaskExit("Please verify that the attribute feed exists!");
							}
							feed = docNodeElement.getAttributeNode("feed")
									.getValue();
							boolean fetchLinks = false;
							if (docNodeElement.hasAttribute("fetchlinks"))
							{
								// Only the exact value "y" turns fetching on. "Y", "yes" and every
								// other value leave it false.
								if (docNodeElement.getAttributeNode(
										"fetchlinks").getValue().equals("y"))
								{
									fetchLinks = true;
								}
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.rssExtractor(feed, fetchLinks,
										userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.rssExtractor(feed, fetchLinks,
										destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"TwitterExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting Twitter...");
							directorySetupPreProcessing(docNodeElement);
							username = null;
							password = null;
							String searchterm = null;
							boolean currenttrends = false;
							String dailytrends = null;
							String weeklytrends = null;
							String generatenetwork = null;
							String maxfollowers = null;
							String results = null;
							String language = null;
							String latitude = null;
							String longitude = null;
							String radius = null;
							String unit = null;
							if (docNodeElement.hasAttribute("username"))
							{
								username = docNodeElement.getAttributeNode(
										"username").getValue();
							}
							if (docNodeElement.hasAttribute("password"))
							{
								password = docNodeElement.getAttributeNode(
										"password").getValue();
							}
							if (docNodeElement.hasAttribute("search"))
							{
								searchterm = docNodeElement.getAttributeNode(
										"search").getValue();
							}
							if (docNodeElement.hasAttribute("currenttrends"))
							{
								// As with fetchlinks, only the exact value "y" sets currenttrends.
								if (docNodeElement.getAttributeNode(
										"currenttrends").getValue().equals("y"))
								{
									currenttrends = true;
								}
							}
							if (docNodeElement.hasAttribute("dailytrends"))
							{
								dailytrends = docNodeElement.getAttributeNode(
										"dailytrends").getValue();
							}
							if (docNodeElement.hasAttribute("weeklytrends"))
							{
								weeklytrends = docNodeElement.getAttributeNode(
										"weeklytrends").getValue();
							}
							if (docNodeElement.hasAttribute("generatenetwork"))
							{
								generatenetwork = docNodeElement
										.getAttributeNode("generatenetwork")
										.getValue();
							}
							if (docNodeElement.hasAttribute("maxfollowers"))
							{
								maxfollowers = docNodeElement.getAttributeNode(
										"maxfollowers").getValue();
							}
							if (docNodeElement.hasAttribute("results"))
							{
								results = docNodeElement.getAttributeNode(
										"results").getValue();
							}
							if (docNodeElement.hasAttribute("language"))
							{
								language = docNodeElement.getAttributeNode(
										"language").getValue();
							}
							if (docNodeElement.hasAttribute("latitude"))
							{
								latitude = docNodeElement.getAttributeNode(
										"latitude").getValue();
							}
							if (docNodeElement.hasAttribute("longitude"))
							{
								longitude = docNodeElement.getAttributeNode(
										"longitude").getValue();
							}
							if (docNodeElement.hasAttribute("radius"))
							{
								radius = docNodeElement
										.getAttributeNode("radius").getValue();
							}
							if (docNodeElement.hasAttribute("unit"))
							{
								unit = docNodeElement.getAttributeNode("unit")
										.getValue();
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.twitterExtractor(username,
										password, searchterm, currenttrends,
										dailytrends, weeklytrends,
										generatenetwork, maxfollowers, results,
										language, latitude, longitude, radius,
										unit, userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.twitterExtractor(username,
										password, searchterm, currenttrends,
										dailytrends, weeklytrends,
										generatenetwork, maxfollowers, results,
										language, latitude, longitude, radius,
										unit, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"WebExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Downloading web site...");
							directorySetupPreProcessing(docNodeElement);
							url = docNodeElement.getAttributeNode("url")
									.getValue();
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								// webScraper takes the directory first and the url second, the
								// reverse of the other extractors.
								cemapUtilities
										.webScraper(userDirectory, url);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.webScraper(destination, url);
							}
							// Only WebExtractor carries its destination into textDirectory, so a
							// later call of parseCEMap starts from the site it downloaded.
							textDirectory = destination;
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else if (docNodeElement.getNodeName().equals(
								"WikiExtractor")
								&& !task.isCancelled())
						{
							timer.start();
							logger.info("Extracting Wiki...");
							directorySetupPreProcessing(docNodeElement);
							if (!docNodeElement.hasAttribute("url")
									|| !docNodeElement.hasAttribute("article"))
							{
								FatalTaskExit("Please verify that the attributes url and article exist!");
							}
							url = docNodeElement.getAttributeNode("url")
									.getValue();
							String wikiTitle = docNodeElement.getAttributeNode(
									"article").getValue();
							boolean crawlImmediate = false;
							if (docNodeElement.hasAttribute("crawlimmediate"))
							{
								// Only the exact value "y" sets crawlImmediate.
								if (docNodeElement.getAttributeNode(
										"crawlimmediate").getValue().equals("y"))
								{
									crawlImmediate = true;
								}
							}
							if (docNodeElement.hasAttribute("outputDirectory"))
							{
								cemapUtilities.wikiExtractor(url, wikiTitle,
										crawlImmediate, userDirectory);
								destination = userDirectory;
							}
							else
							{
								cemapUtilities.wikiExtractor(url, wikiTitle,
										crawlImmediate, destination);
							}
							timer.end();
							timingLogger.info(new TimingXMLInfo(docNodeElement,
									timer));
						}
						else
						{
							// Any element with an unknown name lands here. A known extractor name
							// also lands here if the task is cancelled after the loop test.
							anywhereCommand(docNodeElement);
						}

						// Tell the user where everything went...
						Attr outputDirectoryNode = docNodeElement.getAttributeNode("outputDirectory");
						// getAttributeNode returns null when the step has no outputDirectory, so
						// nothing is logged for it.
						if (outputDirectoryNode != null) {
							logger.info("Wrote output to " + outputDirectoryNode.getValue());
						}

						// Record the executed step and its attributes
						stepsBuffer.append(docNodeSearch.getNodeName());
						stepsBuffer.append('/');
						stepsBuffer.append(docNodeElement.getNodeName());
						NamedNodeMap attrs = docNodeElement.getAttributes();
						for (int k = 0; k < attrs.getLength(); ++k) {
							stepsBuffer.append(',');
							stepsBuffer.append(attrs.item(k).getNodeName());
							stepsBuffer.append('=');
							stepsBuffer.append(attrs.item(k).getNodeValue());
						}
						stepsBuffer.append("::");
					}
					// Runs after every child node, text nodes included, so the directory list
					// never carries over from one step to the next. outputDirectories must be set
					// before parsing starts.
					outputDirectories.clear();
				}
			} // if NODE_ELEMENT

		}
		// This is the only return, so parseCEMap() makes a single pass.
		return null;
	}

	public void parseExtractors()
	{
		ParserPosition position = null;
		// Same resume loop as parseCEMap(): it runs until the overload returns null.
		while( (position = parseExtractors(position)) != null)
		{
		}
	}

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
			Node extractorsNode = extractors.item(0);

			if (extractorsNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element extractorsElement = (Element) extractorsNode;
				NodeList children = extractorsElement.getChildNodes();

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
						} else if (el.getNodeName().equals("WordDocConverter") && !task.isCancelled()) {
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
						Attr outputDirectoryNode = el.getAttributeNode("outputDirectory");
						if (outputDirectoryNode != null) {
							logger.info("Wrote output to " + outputDirectoryNode.getValue());
						}
						
						// Record this step and its attributes in stepsBuffer.
						stepsBuffer.append( extractorsNode.getNodeName( ) );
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

	public void parsePreProcessing()
	{
		ParserPosition pp = null;

		// The call is repeated, each time handing back the last position, until it returns null.
		// The empty statement is the loop body.
		while ((pp = parsePreProcessing(pp)) != null)
			;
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
				Element preProcessingElement = (Element) n;
				NodeList steps = preProcessingElement.getChildNodes();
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
						String tempDir = userDirectory + File.separator + "temp";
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
							outputDirectories.add(new DateFolder(new File(tempDir), startTime));
							VibesParser vp = new VibesParser();
							vp.parseXML(textDirectory, tempDir);

							currentTask = "Parsing XML Files: Filtering Text.";
							outputDirectories.add(new DateFolder(new File(filterTxt), startTime));
							ppu.filterText(tempDir, filterTxt);

							currentTask = "Parsing XML Files: Splitting Sentences.";
							outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
							ppu.sentenceSplit(filterTxt, userDirectory);
							destination = userDirectory;
						} else {
							outputDirectories.add(new DateFolder(new File(tempDir), startTime));
							VibesParser vp = new VibesParser();
							vp.parseXML(textDirectory, tempDir);

							currentTask = "Parsing XML Files: Filtering Text.";
							outputDirectories.add(new DateFolder(new File(filterTxt), startTime));
							ppu.filterText(tempDir, filterTxt);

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
								textDirectory = destination;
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
						boolean useMasterFormat = false;

						// Only "y", in any case, turns on master-format conversion of
						// thesauriLocation. No trimming is applied here, unlike DeleteList.
						if (currentStep.hasAttribute("useMasterFormat")
								&& currentStep.getAttributeNode("useMasterFormat").getValue().equalsIgnoreCase("y")) {
							useMasterFormat = true;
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
							if (!useMasterFormat) {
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
							textDirectory = destination;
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
						File convertDir = new File(inDir + File.separator
								+ "convert");
						File tempDir = new File(inDir + File.separator + "temp");
						convertDir.mkdirs();
						tempDir.mkdirs();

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
						outputDirectories.add(new DateFolder(convertDir, startTime));

						// "Adobe PDF" and "Excel Spreadsheet" must match exactly. Any type
						// containing "Word Document" goes to the Word path, and every other value
						// goes to the PowerPoint path.
						if (docType.equals("Adobe PDF")) {
							eu.pdfConverter(inDir, convertDir.getPath(), "apache");
						} else if (docType.equals("Excel Spreadsheet")) {
							eu.excelConverter(inDir, convertDir.getPath());
						} else {
							if (docType.contains("Word Document"))
								eu.wordDocConverter(inDir, convertDir.getPath());
							else {
								eu.powerPointConverter(inDir, convertDir.getPath());
							}
						}

						currentTask = "Converting " + docType + " files to txt files: Filtering Text";
						outputDirectories.add(new DateFolder(tempDir, startTime));
						ppu.filterText(convertDir.getPath(), tempDir.getPath());

						currentTask = "Converting " + docType + " files to txt files: Splitting Sentences";
						outputDirectories.add(new DateFolder(new File(outDir), startTime));
						ppu.sentenceSplit(tempDir.getPath(), outDir);
						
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
						deleteDir(convertDir);
						deleteDir(tempDir);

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
						String outputDir = destination;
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
							outputDirectories.add(new DateFolder(new File(outputDir), startTime));
							ppu.sentenceSplit(tempTx, outputDir);

							originalTextDirectory = outputDir;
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
						File whiteSpaceDir = null;
						File britishToAmericanDir = null;
						File fixTyposDir = null;
						File expandContractionsDir = null;
						File pronounResDir = null;

						File inDir = new File(textDirectory);
						File oDir = new File(destination);
						whiteSpaceDir = new File(oDir, "removeWhiteSpace");
						britishToAmericanDir = new File(oDir, "britishToAmerican");
						fixTyposDir = new File(oDir, "fixTypos");
						expandContractionsDir = new File(oDir, "expandContractions");
						pronounResDir = new File(oDir, "pronounRes");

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
						if ((!(whiteSpaceDir.exists()) && !whiteSpaceDir.mkdirs())
								|| (!britishToAmericanDir.exists() && !britishToAmericanDir.mkdirs())
								|| (!fixTyposDir.exists() && !fixTyposDir.mkdirs())
								|| (!expandContractionsDir.exists() && !expandContractionsDir.mkdirs())
								|| (!pronounResDir.exists() && !pronounResDir.mkdirs())) {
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
						outputDirectories.add(new DateFolder(whiteSpaceDir, startTime));
						currentTask = taskName
								+ ":Removing Extra White Space";
						// Order: whitespace, spelling.aef, typos.aef, contract.aef, abbrev.aef,
						// pronoun resolution. Each stage's input is the previous stage's folder.
						ppu.removeExtraWhite(inDir.getPath(), whiteSpaceDir.getPath());

						outputDirectories
								.add(new DateFolder(britishToAmericanDir, startTime));
						currentTask = taskName
								+ ":Converting British Spellings to American Spellings";
						ppu.dGen(Vars.etc
								+ File.separator + "data" + File.separator
								+ "spelling.aef", whiteSpaceDir.getPath(),
								britishToAmericanDir.getPath());

						outputDirectories.add(new DateFolder(fixTyposDir, startTime));
						currentTask = taskName + ":Fixing Common Typos";
						ppu.dGen(
								Vars.etc + File.separator
										+ "data" + File.separator + "typos.aef",
								britishToAmericanDir.getPath(), fixTyposDir.getPath());

						outputDirectories
								.add(new DateFolder(expandContractionsDir, startTime));
						currentTask = taskName + ":Expanding Common Contractions";
						ppu.dGen(Vars.etc + File.separator + "data"
								+ File.separator + "contract.aef",
								fixTyposDir.getPath(), expandContractionsDir.getPath());

						outputDirectories
								.add(new DateFolder(pronounResDir, startTime));
						currentTask = taskName + ":Expanding Common Abbreviations";
						ppu.dGen(Vars.etc + File.separator + "data"
								+ File.separator + "abbrev.aef",
								expandContractionsDir.getPath(), pronounResDir.getPath());

						outputDirectories.add(new DateFolder(outDir, startTime));
						currentTask = taskName + ":Resolving Pronouns";
						ppu.pronounResolution(pronounResDir.getPath(), outDir.getPath());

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

						File posTextDir = null;
						File recFullNamesDir = null;
						File removeAmDir = null;
						File ngramConDir = null;
						File hyphenToNgramsDir = null;
						File daysDir = null;
						File remCompleteNumsDir = null;
						File remNumsAsWordsDir = null;
						File possessiveRemoverDir = null;

						File oDir = new File(destination);
						File inDir = new File(textDirectory);
						posTextDir = new File(oDir, "posText");
						recFullNamesDir = new File(oDir, "recFullNames");
						removeAmDir = new File(oDir, "removeAm");
						ngramConDir = new File(oDir, "ngramCon");
						hyphenToNgramsDir = new File(oDir, "hyphenToNgrams");
						daysDir = new File(oDir, "days");
						remCompleteNumsDir = new File(oDir, "remCompleteNums");
						remNumsAsWordsDir = new File(oDir, "remNumsAsWords");
						possessiveRemoverDir = new File(oDir, "possessiveRemover");

						File outDir = null;
						if (userDirectory != null) {
							outDir = new File(userDirectory);
						} else {
							outDir = new File(destination);
						}

						if ((!(posTextDir.exists()) && !posTextDir.mkdirs())
								|| (!(removeAmDir.exists()) && !removeAmDir.mkdirs())
								|| (!(ngramConDir.exists()) && !ngramConDir.mkdirs())
								|| (!(hyphenToNgramsDir.exists()) && !hyphenToNgramsDir.mkdirs())
								|| (!(daysDir.exists()) && !daysDir.mkdirs())
								|| (!(remCompleteNumsDir.exists()) && !remCompleteNumsDir.mkdirs())
								|| (!(remNumsAsWordsDir.exists()) && !remNumsAsWordsDir.mkdirs())
								|| (!(possessiveRemoverDir.exists()) && !possessiveRemoverDir.mkdirs())
								|| (!(recFullNamesDir.exists()) && !recFullNamesDir.mkdirs())) {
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
						outputDirectories.add(new DateFolder(posTextDir, startTime));

						// Order: POS tagging, full-name reconciliation, letters.aef, ngrams.aef,
						// noisewords.aef, days.aef, complete numbers, numbers.aef, possessives.
						// Each stage reads the previous stage's folder.
						ProcessingUtilities pu = new ProcessingUtilities();
						pu.posProcessing(inDir.getPath(), posTextDir.getPath(),
								posType, "txt");

						outputDirectories.add(new DateFolder(recFullNamesDir, startTime));
						currentTask = taskName + ":Reconciling Full Names";
						ppu.deroleText(inDir.getPath(), posTextDir.getPath(), recFullNamesDir.getPath());

						outputDirectories.add(new DateFolder(removeAmDir, startTime));
						currentTask = taskName + ":Removing American Letters";
						// letters.aef uses "Rhetorical" mode here, the same mode as the
						// single-list deletion steps below.
						ppu.dDel(recFullNamesDir.getPath(), removeAmDir.getPath(),
								Vars.etc + File.separator + "data"
										+ File.separator + "letters.aef",
								mode);

						outputDirectories.add(new DateFolder(ngramConDir, startTime));
						currentTask = taskName + ":Converting NGrams";
						ppu.dGen(
								Vars.etc + File.separator + "data"
										+ File.separator + "ngrams.aef",
								removeAmDir.getPath(), ngramConDir.getPath());

						outputDirectories.add(new DateFolder(daysDir, startTime));
						currentTask = taskName + ":Removing All Noise Words";
						ppu.dDel(ngramConDir.getPath(), daysDir.getPath(), Vars.etc
								+ File.separator + "data" + File.separator
								+ "noisewords.aef", modeRem);

						outputDirectories.add(new DateFolder(remCompleteNumsDir, startTime));
						currentTask = "Cleaning All Text Files:Removing Days And Months";
						ppu.dDel(
								daysDir.getPath(),
								remCompleteNumsDir.getPath(),
								Vars.etc + File.separator + "data"
										+ File.separator + "days.aef",
								"Rhetorical");

						outputDirectories.add(new DateFolder(remNumsAsWordsDir, startTime));
						currentTask = taskName
								+ ":Removing All Complete Number Words";
						ppu.removeCompleteNumbers(remCompleteNumsDir.getPath(),
								remNumsAsWordsDir.getPath());

						outputDirectories.add(new DateFolder(possessiveRemoverDir, startTime));
						currentTask = "Cleaning All Text Files:Removing Numbers As Words";
						ppu.dDel(remNumsAsWordsDir.getPath(), possessiveRemoverDir.getPath(), Vars.etc
								+ File.separator + "data" + File.separator
								+ "numbers.aef", "Rhetorical");

						outputDirectories.add(new DateFolder(outDir, startTime));
						currentTask = "Cleaning All Text Files:Removing Possessive Form";
						ppu.removePossessive(possessiveRemoverDir.getPath(), outDir.getPath());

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
						ppu.deroleText(inDir.getPath(), tempDir.getPath(), outDir.getPath());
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
					Attr outputDirAttr = currentStep.getAttributeNode("outputDirectory");
					if (outputDirAttr != null) {
						logger.info("Wrote output to " + outputDirAttr.getValue());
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

    /**
     * Processing for Text Properties.
     * @param task
     */
    private void processingTextProperties(Element task) {
        String inputDirectory = null;
        String outputDirectory = null;

        directorySetupPreProcessing(task);
        inputDirectory = textDirectory;
        if (task.hasAttribute("outputDirectory")) {
            outputDirectory = userDirectory;
            destination = userDirectory;
        } else {
            outputDirectory = outputDirectory(task);
        }

        // Validation happens only after both directories are chosen, so a missing userDirectory is
        // caught here too.
        if (inputDirectory == null || inputDirectory.trim().isEmpty()) {
            FatalTaskExit("TextProperties' inputDirectory attribute is invalid.");
        }

        if (outputDirectory == null || outputDirectory.trim().isEmpty()) {
            FatalTaskExit("TextProperties' outputDirectory attribute is invalid.");
        }

        // Classpath entries are joined with the platform separator, ";" on Windows and ":"
        // elsewhere.
        String libs = Vars.lib + "am3.jar" + File.pathSeparator +
                Vars.lib + "opencsv-2.3.jar" + File.pathSeparator +
                Vars.lib + "am3gui.jar";
        String clazz = "edu.cmu.casos.automap.Properties";

        String[] args = {inputDirectory, outputDirectory};
        RunCommand(clazz, args, libs, "Properties");
    }

    /**
     * Processing for POS Extraction Files.
     * @param task
     */
    private void processingPOSExtraction(Element task, ProcessingUtilities cmd) {

        posDirectory = outputDirectory(task);
        String inputDirectory = inputDirectory(task);
        String posParse = "csv";
        String posFormat = "ptb";
        File inputDir = new File(inputDirectory);
        File[] inputFiles = inputDir.listFiles();

        inputFileCount = 0;

        currentTask = "Generating POS Extraction Files";

        // listFiles returns null when the path is not a readable directory; an empty directory
        // gives a zero-length array and passes this check.
        if (inputFiles == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }

        // The count comes from numInputFiles, not from the listing checked above.
        inputFileCount = numInputFiles;

        // Both posType and saveOutputAs are required; the ptb and csv defaults are replaced only
        // when both exist.
        if (task.hasAttribute("posType") && task.hasAttribute("saveOutputAs")) {
            Attr attr = task.getAttributeNode("saveOutputAs");
            posParse = attr.getValue();
            attr = task.getAttributeNode("posType");
            posFormat = attr.getValue();
        } else {
            FatalTaskExit("Please verify that the attributes posType and saveOutputAs exist!");
        }

        outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
        cmd.posProcessing(inputDirectory, posDirectory, posFormat, posParse);
        // posRun is set only for csv output, which later attribute and network tasks rely on to
        // reuse posDirectory.
        if (posParse.equalsIgnoreCase("csv")) {
            posRun = true;
        }
    }

    /**
     * Processing for POS Attribute Files.
     * @param task
     */
    private void processingPOSAttributeFile(Element task, ProcessingUtilities cmd) {

        String outputDir = outputDirectory(task);
        // The default output directory is always computed, then replaced by userDirectory when the
        // attribute is present.
        if (task.hasAttribute("outputDirectory")) {
            outputDir = userDirectory;
        }
        String inputDir = textDirectory;
        if (task.hasAttribute("inputDirectory")) {
            inputDir = inputDirectory(task);
        }
        File inputDirectory = new File(inputDir);
        File[] inputFiles = inputDirectory.listFiles();

        this.inputFileCount = 0;

        if (inputFiles == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }

        this.inputFileCount = CountFiles(inputFiles);

        currentTask = "Generating POS Attribute Files";

        // With csv POS output already produced, it is reused; otherwise POS runs into a temporary
        // POS subfolder that is deleted only after the attributes have been read from it.
        if (posRun) {
            outputDirectories.add(new DateFolder(new File(outputDir), startTime));
            cmd.posAttributes(posDirectory, outputDir);
        } else {
            String posDirectory = outputDir + File.separator + "POS";
            new File(posDirectory).mkdirs();
            outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
            cmd.posProcessing(inputDir, posDirectory, "ptb", "csv");
            cmd.posAttributes(posDirectory, outputDir);
            //delete temp pos files
            deleteDir(new File(posDirectory));
        }
    }

    /**
     * Processing for Concept Lists.
     * @param task
     */
    private void processingConceptList(Element task, ProcessingUtilities cmd) {

        timer.start();
        inputFileCount = 0;
        numSteps = 2;
        currentTask = "Generating Concept Lists";

        boolean outputDirectoryProvided = false;

        boolean generateUnion = false;

        if (task.hasAttribute("outputDirectory")) {
            outputDirectoryProvided = true;
        }

        String metaOutPath = "";
        String posType = "";

        boolean runPOS = false;
        boolean runMeta = false;
        logger.info("Concept List...");

        // conceptListLocation starts at the default output and is moved along as each step writes
        // elsewhere, ending at the final results.
        conceptListLocation = outputDirectory(task);
        String inputDirectory = inputDirectory(task);

        File inputDir = new File(inputDirectory);
        File[] listOfInputFiles = inputDir.listFiles();

        File wordListDirectory;

        // the input directory must be listable
        if (listOfInputFiles == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }

        this.inputFileCount = CountFiles(listOfInputFiles);

        //check to see if POS was selected

        posType = "";
        // An empty runPOS value counts as not selected and adds no step.
        if (task.hasAttribute("runPOS")) {
            Attr runPOSAttr = task.getAttributeNode("runPOS");
            posType = runPOSAttr.getValue();
            if (!posType.equals("")) {
                runPOS = true;
                numSteps++;
            }
        }

        //check to see if metaThesuarus was selected

        metaOutPath = "";
        if (task.hasAttribute("runMeta")) {
            Attr runMetaAttr = task.getAttributeNode("runMeta");
            metaOutPath = runMetaAttr.getValue();
            if (!metaOutPath.equals("")) {
                runMeta = true;
                numSteps++;
            }
        }

        //if master type list is requested, then the workspace needs to be converted to MT
        boolean useMasterFormat = false;
        if (task.hasAttribute("useMasterFormat")) {
            String s = task.getAttributeNode("useMasterFormat").getValue();
            useMasterFormat = s.equalsIgnoreCase("y");
        }

        // Progress total is files times steps, e.g. 10 files with runPOS and runMeta set gives 10
        // * 4 = 40, and a requested union adds one more to make 41.
        inputFileCount = inputFileCount * numSteps;

        if (task.hasAttribute("runUnion")) {
            String unionFlag = task.getAttributeNode("runUnion").getValue();
            generateUnion = unionFlag.equalsIgnoreCase("y");
        }

        if (generateUnion) {
            this.inputFileCount = this.inputFileCount + 1;
        }


        // The word list folder is deleted and recreated on every run so files from an earlier run
        // don't mix with new ones.
        wordListDirectory = new File(conceptListLocation + File.separator + "wordlist");

        if (runPOS) {
            if (wordListDirectory.exists()) {
                Main.deleteDir(wordListDirectory);
            }
            //perform pos
            wordListDirectory.mkdirs();
            currentTask = "Generating Concept Lists: Running POS";
            outputDirectories.add(new DateFolder(wordListDirectory, startTime));
            cmd.posProcessing(inputDirectory, wordListDirectory.getPath(), posType, "csv");
        } else {


            if (wordListDirectory.exists()) {
                Main.deleteDir(wordListDirectory);
            }

            //do not perform POS
            wordListDirectory.mkdirs();
            currentTask = "Generating Concept Lists: Creating Word Lists";
            outputDirectories.add(new DateFolder(wordListDirectory, startTime));
            cmd.wordList(inputDirectory, wordListDirectory.getPath());
        }
        // Results go straight to userDirectory only when an output directory is given and neither
        // case formatting nor keep concepts is active; otherwise they stay in conceptListLocation
        // for the later steps to read.
        if (outputDirectoryProvided && caseFormat == null && !keepConcepts) {
            if (runMeta) {

                File masterList = null;

                // A master thesaurus is converted when masterThesauriLocation is non-blank or
                // useMasterFormat is set; the null check below keeps it from being converted
                // twice.
                if (task.hasAttribute("masterThesauriLocation") &&
                        !task.getAttributeNode("masterThesauriLocation").getValue().trim().isEmpty()) {
                    masterList = convertMasterThesToMetaThesaurus(task.getAttributeNode("masterThesauriLocation").getValue().trim());
                }
                if (useMasterFormat && masterList == null) {
                    masterList = convertMasterThesToMetaThesaurus(metaOutPath);
                }

                File conceptListDirectory = new File(conceptListLocation + File.separator + "tempConceptList");
                if (conceptListDirectory.exists()) {
                    Main.deleteDir(conceptListDirectory);
                }
                conceptListDirectory.mkdirs();
                currentTask = "Generating Concept Lists: Creating Concept Lists";
                outputDirectories.add(new DateFolder(conceptListDirectory, startTime));
                cmd.conceptList(wordListDirectory.getPath(), conceptListDirectory.getPath(), "single");


                // This temporary value is overwritten by userDirectory right after the meta step.
                conceptListLocation = conceptListDirectory.getPath();
                currentTask = "Generating Concept Lists: Applying Meta Thesaurus";
                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                if (masterList == null) {
                    cmd.metalist(metaOutPath, conceptListDirectory.getPath(), userDirectory);
                } else {
                    cmd.metalist(masterList.getPath(), conceptListDirectory.getPath(), userDirectory);
                }
            } else {

                currentTask = "Generating Concept Lists: Creating Concept Lists";
                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                cmd.conceptList(wordListDirectory.getPath(), userDirectory, "single");

            }
            conceptListLocation = userDirectory;
            if (generateUnion) {
                File unionDirectory = new File(userDirectory + File.separator + "union");
                if (unionDirectory.exists()) {
                    Main.deleteDir(unionDirectory);
                }
                unionDirectory.mkdirs();
                currentTask = "Generating Concept Lists: Creating Union";
                outputDirectories.add(new DateFolder(unionDirectory, startTime));
                cmd.unionconcept(userDirectory, unionDirectory.getPath());

                // change union concept list flag
                unionConceptListCreated = true;
                unionConceptDir = unionDirectory.getPath();
                // nanoTime is only meaningful for comparing elapsed time, not as a wall-clock
                // timestamp.
                timeConceptListCreated = System.nanoTime();

            }
        } else {
            // Either no outputDirectory field provided or
            // FormatCase/Keep Concepts features have been chosen.
            // Concept list results moved to final output directory below.
            currentTask = "Generating Concept Lists: Creating Concept Lists";
            outputDirectories.add(new DateFolder(new File(conceptListLocation), startTime));
            cmd.conceptList(wordListDirectory.getPath(), conceptListLocation, "single");
        }


        // Only "l" and "u" (any case) change anything; other values leave conceptListLocation as
        // it is.
        if (caseFormat != null) {
            if (keepConcepts) {
                // With keepConcepts, formatted output goes to a FormatCase subfolder so that the
                // keep step below reads the formatted lists rather than the originals.
                String fc = conceptListLocation + File.separator + "FormatCase";
                new File(fc).mkdirs();
                if (caseFormat.equalsIgnoreCase("l")) {
                    if (task.hasAttribute("exceptionLocation")) {
                        String exceptionLocation = task.getAttributeNode("exceptionLocation").getValue();
                        cmd.lowerCaseConcept(conceptListLocation, fc, exceptionLocation);
                    } else {
                        cmd.lowerCaseConcept(conceptListLocation, fc);
                    }
                    conceptListLocation = fc;
                }
                if (caseFormat.equalsIgnoreCase("u")) {
                    cmd.upperCaseConcept(conceptListLocation, fc);
                    conceptListLocation = fc;
                }
            } else {
                if (outputDirectoryProvided) {
                    if (caseFormat.equalsIgnoreCase("l")) {
                        cmd.lowerCaseConcept(conceptListLocation, userDirectory);
                        conceptListLocation = userDirectory;
                    }
                    if (caseFormat.equalsIgnoreCase("u")) {
                        cmd.upperCaseConcept(conceptListLocation, userDirectory);
                        conceptListLocation = userDirectory;
                    }
                } else {
                    String fc = conceptListLocation + File.separator + "FormatCase";
                    new File(fc).mkdirs();
                    if (caseFormat.equalsIgnoreCase("l")) {
                        cmd.lowerCaseConcept(conceptListLocation, fc);
                        conceptListLocation = fc;
                    }
                    if (caseFormat.equalsIgnoreCase("u")) {
                        cmd.upperCaseConcept(conceptListLocation, fc);
                        conceptListLocation = fc;
                    }
                }
            }
        }

        // Must run after case formatting, since it reads whatever conceptListLocation points at by
        // then.
        if (keepConcepts) {
            if (outputDirectoryProvided) {
                cmd.keepConcepts(conceptListLocation, userDirectory, thes);
                conceptListLocation = userDirectory;
            } else {
                //new directory named KeepConcepts
                String kc = conceptListLocation + File.separator + "KeepConcepts";
                new File(kc).mkdirs();
                cmd.keepConcepts(conceptListLocation, kc, thes);
                conceptListLocation = kc;
            }
        }

        timer.end();
        timingLogger.info(new TimingXMLInfo(task, timer));
    }

    /**
     * Processing for Concept Network.
     * @param task
     */
    private void processingConceptNetwork(Element task, ProcessingUtilities cmd) {
        timer.start();
        logger.info("Concept Network...");
        String outputDirectory = outputDirectory(task);

        String wordListDirectory = outputDirectory + File.separator + "wordList";
        String conceptListDirectory = outputDirectory + File.separator + "conceptList";
        String propertiesDirectory = outputDirectory + File.separator + "properties";
        String lowerCaseDirectory = outputDirectory + File.separator + "lowerCaseText";

        (new File(wordListDirectory)).mkdirs();
        (new File(conceptListDirectory)).mkdir();
        (new File(propertiesDirectory)).mkdir();
        (new File(lowerCaseDirectory)).mkdir();

        // The wordList folder above is made with mkdirs, which also creates outputDirectory; the
        // other three use mkdir and depend on that parent, so that call must stay first.
        String destinationDir = outputDirectory;
        String steps = "";

        currentTask = "Generating Concept Network";

        if (task.hasAttribute("outputDirectory")) {
            destinationDir = userDirectory;
        }

        if (task.hasAttribute("steps")) {
            steps = task.getAttributeNode("steps").getValue();
        } else {
            if (this.stepsBuffer.length() != 0) {
                // With no steps attribute, the accumulated buffer is used minus its last two
                // characters; an empty buffer leaves steps as the empty string.
                steps = stepsBuffer.substring(0, stepsBuffer.length() - 2);
            }
        }

        String inputDirectory = inputDirectory(task);

        File inputDir = new File(inputDirectory);
        File[] listOfInputFiles = inputDir.listFiles();


        this.inputFileCount = 0;

        if (listOfInputFiles == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }

        this.inputFileCount = CountFiles(listOfInputFiles);

        numSteps = 6;

        // Six steps per file, e.g. 5 input files give a progress total of 30.
        inputFileCount = inputFileCount * numSteps;

        // if POS was run, its concepts are lowercased into the word list directory;
        // otherwise word lists are built from the lowercased text
        if (!posRun) {
            currentTask = "Generating Concept Networks: Lowercasing Text.";
            outputDirectories.add(new DateFolder(new File(lowerCaseDirectory), startTime));
            ppu.lowerCase(inputDirectory, lowerCaseDirectory);

            currentTask = "Generating Concept Networks: Generating Word Lists.";
            outputDirectories.add(new DateFolder(new File(wordListDirectory), startTime));
            cmd.wordList(lowerCaseDirectory, wordListDirectory);
        } else {
            //perform lowercase here
            currentTask = "Generating Concept Networks: Lowercasing Concepts.";
            outputDirectories.add(new DateFolder(new File(wordListDirectory), startTime));
            // Reuses the POS output left in posDirectory by an earlier extraction task.
            cmd.lowerCaseConcept(posDirectory, wordListDirectory);

            currentTask = "Generating Concept Networks: Lowercasing Text.";
            outputDirectories.add(new DateFolder(new File(lowerCaseDirectory), startTime));
            ppu.lowerCase(inputDirectory, lowerCaseDirectory);
        }


        currentTask = "Generating Concept Networks: Generating Concept Lists.";
        outputDirectories.add(new DateFolder(new File(conceptListDirectory), startTime));
        cmd.conceptList(wordListDirectory, conceptListDirectory, "single");


        // Properties are computed from a different input than the text used above.
        inputDirectory = propertiesDirectory(task);

        currentTask = "Generating Concept Networks: Generating Properties.";
        outputDirectories.add(new DateFolder(new File(propertiesDirectory), startTime));
        cmd.properties(inputDirectory, propertiesDirectory);
        // startTime is reset here, so only the augment and network entries below carry the new
        // time; earlier entries from this task keep the previous value.
        startTime = System.currentTimeMillis();
        currentTask = "Generating Concept Networks: Augmenting Properties.";
        outputDirectories.add(new DateFolder(new File(propertiesDirectory), startTime));
        // The three "null" arguments are passed as literal strings.
        cmd.augmentProperties(propertiesDirectory, propertiesDirectory, "null", "null", "null", steps);


        currentTask = "Generating Concept Networks: Creating Concept Networks.";
        outputDirectories.add(new DateFolder(new File(destinationDir), startTime));
        cmd.conceptNetwork(conceptListDirectory, propertiesDirectory, destinationDir);


        // Kept so later tasks can find the network output.
        conceptNetworkDirectory = destinationDir;


        timer.end();
        timingLogger.info(new TimingXMLInfo(task, timer));

    }

    /**
     * Process Concept Source List
     */
    private void processingConceptSourceList(Element task, ProcessingUtilities cmd) {
        timer.start();
        logger.info("Concept Source List...");

        inputFileCount = 0;
        numSteps = 2;
        currentTask = "Generating Concept Source Lists";
        File inputDirObj = null;
        File outputDirObj = null;
        // Without the attribute the default input is used; with it, the raw value is trimmed and
        // used as is.
        if (!task.hasAttribute("inputDirectory")) {
            inputDirObj = new File(inputDirectory(task));
        } else {
            String inputDirectory = task.getAttributeNode("inputDirectory").getValue();
            inputDirObj = new File(inputDirectory.trim());
        }


        if (!task.hasAttribute("outputDirectory")) {
            outputDirObj = new File(outputDirectory(task));
        } else {
            String outputDirectory = task.getAttributeNode("outputDirectory").getValue();
            outputDirObj = new File(outputDirectory.trim());
        }

        if (!inputDirObj.isDirectory()) {
            FatalTaskExit("Error: Specified input directory \"" + inputDirObj.getPath()
                    + "\" is not a valid directory.");
        }

        // Short-circuits, so mkdirs is tried only when the directory is missing; failure to create
        // it is fatal.
        if (!(outputDirObj.exists() || outputDirObj.mkdirs())) {    // if output dir does not exist, create it
            FatalTaskExit("Unable to create the output directory \"" + outputDirObj.getPath()
                    + ".\"");
        }

        // Only files passing the "txt" extension filter are processed; a null or empty result is
        // fatal.
        File[] inputTextFiles = inputDirObj.listFiles(new FileExtensionFilter("txt"));
        if (inputTextFiles == null || inputTextFiles.length == 0) {     // no txt files were found in input dir
            FatalTaskExit("Error: Specified input directory \"" + inputDirObj.getPath()
                    + "\" contains no text files.");
        }

        inputFileCount = 0;
        numSteps = 3;
        this.inputFileCount = CountFiles(inputTextFiles);
        // Progress total is the number of text files plus one.
        this.inputFileCount = this.inputFileCount + 1;

        // POS tagging and word lists both write into this one workspace folder, which the source
        // list step then reads.
        File posSourceConceptDir = new File(tempWorkspace, "POSConceptSource");

        posSourceConceptDir.mkdirs();


        currentTask = "Generating Concept Source List:Generating POS Tagged Text";
        outputDirectories.add(new DateFolder(posSourceConceptDir, startTime));
        cmd.posProcessing(inputDirObj.getPath(), posSourceConceptDir.getPath(), "Standard", "csv");
        currentTask = "Generating Source Concept Lists: Creating Word Lists";
        outputDirectories.add(new DateFolder(posSourceConceptDir, startTime));
        cmd.wordList(inputDirObj.getPath(), posSourceConceptDir.getPath());
        currentTask = "Generating Concept Source List:Generating List";
        outputDirectories.add(new DateFolder(outputDirObj, startTime));
        cmd.conceptSourceList(posSourceConceptDir.getPath(), outputDirObj.getPath(), "single");


        timer.end();
        timingLogger.info(new TimingXMLInfo(task, timer));
    }

    private void processingSemanticNetworkList(Element element,
            ProcessingUtilities utilities)
    {
        timer.start();
        logger.info("Semantic Network List...");
        String tempOutputDir = outputDirectory(element);
        String wordListStorage = tempOutputDir + File.separator + "wordList";
        String conceptListStorage = tempOutputDir + File.separator
                + "conceptList";
        String semanticListStorage = tempOutputDir + File.separator + "semanticList";
        boolean unionNetworks = false;
        String lowerCaseTextStorage = tempOutputDir + File.separator + "lowerCaseText";

        File wordListDir = new File(wordListStorage);
        // mkdirs creates tempOutputDir and any missing parents along with wordList. The three
        // sibling folders below use mkdir, which succeeds only because their parent now exists, so
        // this call must stay first.
        wordListDir.mkdirs();
        File conceptListDir = new File(conceptListStorage);
        conceptListDir.mkdir();
        File semanticListDir = new File(semanticListStorage);
        semanticListDir.mkdir();
        File lowerCaseTextDir = new File(lowerCaseTextStorage);
        lowerCaseTextDir.mkdir();

        String outputDirectory = tempOutputDir;
        int WS = 1;
        String directional = "";
        String reset = "";
        String TU = "";
        String WU = "";

        if (element.hasAttribute("windowSize") && element.hasAttribute("directional")
                && element.hasAttribute("resetNumber")
                && element.hasAttribute("textUnit"))
        {
            // A non-numeric windowSize throws NumberFormatException here. Unlike searchLength, it
            // is not caught.
            WS = Integer.parseInt(element.getAttributeNode("windowSize").getValue());
            directional = element.getAttributeNode("directional").getValue();
            reset = element.getAttributeNode("resetNumber").getValue();
            TU = element.getAttributeNode("textUnit").getValue();

            if (element.hasAttribute("useAllWordsAsWindowSize"))
            {
                String useAll = element.getAttributeNode("useAllWordsAsWindowSize").getValue();
                if (useAll.trim().equalsIgnoreCase("y"))
                {
                    if (!TU.equalsIgnoreCase("S"))
                        TU = "S";
                    // When useAllWordsAsWindowSize is "y" (trimmed, any case), the text unit is
                    // forced to "S" and the windowSize attribute is overridden with this fixed
                    // large value.
                    WS = 2147483;
                }
            }
        }
        else
        {
            FatalTaskExit("Please verify that the config file includes windowSize, directional, resetNumber, and TextUnit attributes.");
        }

                
        if (element.hasAttribute("outputDirectory"))
        {
            // Only the attribute's presence counts; its value is not read. Final semantic lists go
            // to userDirectory, while the intermediate lists stay under tempOutputDir.
            outputDirectory = userDirectory;
        }
        if (element.hasAttribute("runUnion"))
        {
            // Only "y", in any case, enables the union step. Surrounding spaces are not trimmed
            // here.
            unionNetworks = element.getAttribute("runUnion").toLowerCase().equals("y");
        }

        String inputDir = inputDirectory(element);
        File fil = new File(inputDir);
        File[] list = fil.listFiles();
        inputFileCount = 0;
        currentTask = "Generating Semantic Lists";
            
        // listFiles returns null when the path is not a directory or cannot be read.
        if (list == null)
        {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }

        // The progress total is files times four steps. A union run adds one more unit and raises
        // numSteps to 5, so 10 files give 40, or 41 with runUnion.
        int numFiles = CountFiles(list);
        inputFileCount = numFiles;
        numSteps = 4;
        inputFileCount = inputFileCount * numSteps;
        if (unionNetworks)
        {
            numSteps = 5;
            inputFileCount = inputFileCount + 1;
        }

        if (element.hasAttribute("posAttributeList"))
        {
            String posListSettings = element.getAttributeNode("posAttributeList").getValue();
            currentTask = "Generating Semantic Lists: Lowercasing Concepts.";
            outputDirectories.add(new DateFolder(new File(wordListStorage), startTime));
            utilities.lowerCaseConcept(posListSettings, wordListStorage);
            currentTask = "Generating Semantic Lists: Lowercasing Text.";
            outputDirectories.add(new DateFolder(new File(lowerCaseTextStorage), startTime));
            ppu.lowerCase(inputDir, lowerCaseTextStorage);
        }
        else
        {
            // With no POS settings, the word-list source depends on posRun. Without it, word lists
            // are built from the lowercased text, so lowercasing must run first. With it, they
            // come from posDirectory, which processingAnaphora sets.
            if (!posRun)
            {
                currentTask = "Generating Semantic Lists: Lowercasing Text.";
                outputDirectories.add(new DateFolder(new File(lowerCaseTextStorage), startTime));
                ppu.lowerCase(inputDir, lowerCaseTextStorage);
                currentTask = "Generating Semantic Lists: Generating Word Lists.";
                outputDirectories.add(new DateFolder(new File(wordListStorage), startTime));
                utilities.wordList(lowerCaseTextStorage, wordListStorage);
            }
            else
            {
                currentTask = "Generating Semantic Lists: Lowercasing Concepts.";
                outputDirectories.add(new DateFolder(new File(wordListStorage), startTime));
                utilities.lowerCaseConcept(posDirectory, wordListStorage);
                currentTask = "Generating Semantic Lists: Lowercasing Text.";
                outputDirectories.add(new DateFolder(new File(lowerCaseTextStorage), startTime));
                ppu.lowerCase(inputDir, lowerCaseTextStorage);
            }
        }
        // The window unit is "A" alone, or the text unit joined to the reset number. For example,
        // textUnit "S" with resetNumber "2" gives "S=2".
        if (TU.equalsIgnoreCase("A"))
        {
            WU = "A";
        }
        else
        {
            WU = TU + "=" + reset;
        }
        currentTask = "Generating Semantic Lists: Generating Concept Lists.";
        outputDirectories.add(new DateFolder(new File(conceptListStorage), startTime));
        // Reads the word lists, so it must follow the word-list or concept-lowercasing step.
        utilities.conceptList(wordListStorage, conceptListStorage, "single");
        outputDirectories.add(new DateFolder(new File(outputDirectory), startTime));
        currentTask = "Generating Semantic Lists: Creating Semantic Lists.";
        // Reads the lowercased text and writes to outputDirectory, which is userDirectory when the
        // outputDirectory attribute is set.
        utilities.semanticlist(lowerCaseTextStorage, outputDirectory, WS, directional, WU, textDirection);

        if (unionNetworks)
        {
            currentTask = "Generating Semantic Lists:Unioning Semantic Lists";
            // Unioned lists go in a "union" subfolder of the semantic-list output.
            File semanticListUnionDir = new File(new File(outputDirectory), "union");
            semanticListUnionDir.mkdirs();
            outputDirectories.add(new DateFolder(semanticListUnionDir, startTime));
            utilities.unionSemanticList(outputDirectory, semanticListUnionDir.getPath());
        }
                                
        // The shared static timer brackets only this task. Its timing is logged together with the
        // task element.
        timer.end();
        timingLogger.info(new TimingXMLInfo(element, timer));

    }

    /**
     * POS-tags the .txt files of the input directory into a fixed temporary folder, then builds
     * the n-gram source list from those tags. When the inputDirectory and outputDirectory
     * attributes are present, their trimmed values are used as paths; otherwise the helper methods
     * supply them.
     */
    private void processingNGramSourceList(Element element,
            ProcessingUtilities utilities)
    {
        File inputDirectory = null;
        File outputDirectory = null;
        File fil = null;
        if (!element.hasAttribute("inputDirectory"))
        {
            inputDirectory = new File(inputDirectory(element));
        }
        else
        {
            inputDirectory = new File(element.getAttributeNode("inputDirectory").getValue().trim());
        }

        if (!element.hasAttribute("outputDirectory"))
        {
            outputDirectory = new File(outputDirectory(element));
        }
        else
        {
            outputDirectory = new File(element.getAttributeNode("outputDirectory").getValue().trim());
        }

        if (!inputDirectory.isDirectory())
        {
            FatalTaskExit("Error: Specified input directory \"" + inputDirectory.getPath() + "\" is not a valid directory. Please choose another directory.");
                        
        }
        if (!outputDirectory.exists())
        {
            // mkdirs returning false means the folder could not be made, which is fatal.
            if (!outputDirectory.mkdirs())
            {
                FatalTaskExit("Unable to create the output directory \"" + outputDirectory.getPath() + ".\"");
                        
            }
        }

        // Only files passing the "txt" extension filter count. If there are none, the task is
        // fatal.
        File[] list = inputDirectory.listFiles(new FileExtensionFilter("txt"));

        if (list == null || list.length == 0)
        {
            FatalTaskExit("Error: Specified input directory \"" + inputDirectory.getPath() + "\" contains no text files.");
        }

        // The progress total is files plus one. For example, 10 files give 11.
        int numFiles = CountFiles(list);
        inputFileCount = numFiles;
        numSteps = 2;
        inputFileCount = inputFileCount + 1;

        // The folder name is fixed under tempWorkspace, so repeated runs write into the same
        // place. The modifier and rules tasks each use their own folder.
        fil = new File(tempWorkspace, "POSNGramSource");

        fil.mkdirs();

        currentTask = "Generating NGram Source List:Generating POS Tagged Text";
        outputDirectories.add(new DateFolder(fil, startTime));
        utilities.posProcessing(inputDirectory.getPath(), fil.getPath(), "Standard", "txt");

        currentTask = "Generating NGram Source List:Generating NGramSource List";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        utilities.nGramSourceList(fil.getPath(), outputDirectory.getPath());
    }

    /**
     * Same flow as processingNGramSourceList, but it tags into "POSNGramModifier" and builds the
     * modifier list.
     */
    private void processingNGramModifierList(Element element,
            ProcessingUtilities utilities)
    {
        File inputDirectory = null;
        File outputDirectory = null;
        File fil = null;
        if (!element.hasAttribute("inputDirectory"))
        {
            inputDirectory = new File(inputDirectory(element));
        }
        else
        {
            inputDirectory = new File(element.getAttributeNode("inputDirectory").getValue().trim());
        }

        if (!element.hasAttribute("outputDirectory"))
        {
            outputDirectory = new File(outputDirectory(element));
        }
        else
        {
            outputDirectory = new File(element.getAttributeNode("outputDirectory").getValue().trim());
        }

        if (!inputDirectory.isDirectory())
        {
            FatalTaskExit("Error: Specified input directory \"" + inputDirectory.getPath() + "\" is not a valid directory. Please choose another directory.");
                        
        }
        if (!outputDirectory.exists())
        {
            if (!outputDirectory.mkdirs())
            {
                FatalTaskExit("Unable to create the output directory \"" + outputDirectory.getPath() + ".\"");
                        
            }
        }

        File[] list = inputDirectory.listFiles(new FileExtensionFilter("txt"));

        if (list == null || list.length == 0)
        {
            FatalTaskExit("Error: Specified input directory \"" + inputDirectory.getPath() + "\" contains no text files.");
        }

        // Files plus one, as in the source list. For example, 10 files give 11.
        int numFiles = CountFiles(list);
        inputFileCount = numFiles;
        numSteps = 2;
        inputFileCount = inputFileCount + 1;

        fil = new File(tempWorkspace, "POSNGramModifier");

        fil.mkdirs();

        currentTask = "Generating NGram Modifier List:Generating POS Tagged Text";
        outputDirectories.add(new DateFolder(fil, startTime));
        utilities.posProcessing(inputDirectory.getPath(), fil.getPath(), "Standard", "txt");

        currentTask = "Generating NGram Modifier List:Generating NGram Modifier List";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        utilities.nGramModifierList(fil.getPath(), outputDirectory.getPath());
    }

    /**
     * Builds meta-networks in this order: word, concept and semantic lists, property files,
     * augmented properties, meta lists, then the networks. Each step reads folders written by
     * earlier ones, so the order must hold.
     */
    private void processingMetaNetwork(Element element, ProcessingUtilities utilities)
    {
        inputFileCount = 0;
        boolean bothFlag = false;
        String outputDirectory = outputDirectory(element);
        String wordListStorage = outputDirectory + File.separator + "wordList";
        String conceptListStorage = outputDirectory + File.separator
                + "conceptList";
        String semanticListStorage = outputDirectory + File.separator + "semanticList";
        String metaListStorage = outputDirectory + File.separator + "metaList";
        String propStorage = outputDirectory + File.separator + "properties";
        String lowerCaseTextStorage = outputDirectory + File.separator + "lowerCaseText";

        // wordList is made with mkdirs so the shared parent exists before the five sibling mkdir
        // calls. Moving any of those above it would leave that folder uncreated.
        File wordListDir = new File(wordListStorage);
        wordListDir.mkdirs();
        File conceptListDir = new File(conceptListStorage);
        conceptListDir.mkdir();
        File semanticListDir = new File(semanticListStorage);
        semanticListDir.mkdir();
        File metaListDir = new File(metaListStorage);
        metaListDir.mkdir();
        File propDir = new File(propStorage);
        propDir.mkdir();
        File lowerCaseTextDir = new File(lowerCaseTextStorage);
        lowerCaseTextDir.mkdir();

        String networkOutputDir = outputDirectory;
        int WS = 1;
        String directional = "";
        String reset = "";
        String TU = "";
        String WU = "";
        String thesauri = "";
        String posEngine = "";
        String steps = "";

        if (element.hasAttribute("windowSize") && element.hasAttribute("directional")
                && element.hasAttribute("resetNumber")
                && element.hasAttribute("textUnit")
                && (element.hasAttribute("thesauriLocation") || element.hasAttribute(
                "masterThesauriLocation")))
        {
            WS = Integer.parseInt(element.getAttributeNode("windowSize").getValue());
            directional = element.getAttributeNode("directional").getValue();
            reset = element.getAttributeNode("resetNumber").getValue();
            TU = element.getAttributeNode("textUnit").getValue();
            if (element.hasAttribute("useAllWordsAsWindowSize"))
            {
                String useAll = element.getAttributeNode("useAllWordsAsWindowSize").getValue();
                if (useAll.trim().equalsIgnoreCase("y"))
                {
                    if (!TU.equalsIgnoreCase("S"))
                    {
                        TU = "S";
                    }
                    // Same override as in semantic lists: text unit "S" and the fixed large window
                    // size.
                    WS = 2147483;
                }
            }
            // Directional "b", in any case, sets bothFlag, which is passed to metanet.
            if (directional.equalsIgnoreCase("b"))
            {
                bothFlag = true;
            }
          
            File thesaur = null;
            boolean useMasterFormat = false;
            if (element.hasAttribute("useMasterFormat"))
            {
                useMasterFormat = element.getAttributeNode("useMasterFormat").getValue().trim().equalsIgnoreCase("y");
            }
          
            // A non-blank masterThesauriLocation takes precedence over thesauriLocation and is
            // converted to the meta-thesaurus form.
            if (element.hasAttribute("masterThesauriLocation"))
            {
                String masterFormPath = element.getAttributeNode("masterThesauriLocation").getValue().trim();
              
                if (!masterFormPath.isEmpty())
                {
                    thesaur = convertMasterThesToMetaThesaurus(masterFormPath);
                }  
            }
            // Falls back to thesauriLocation. It is converted only when useMasterFormat is "y";
            // otherwise it is used as a path as given.
            if (thesaur == null)
            {
                if (!element.hasAttribute("thesauriLocation"))
                    FatalTaskExit("Please verify that the attribute thesauriLocation exists!");
                if (useMasterFormat)
                {
                    String masterFormPath = element.getAttributeNode("thesauriLocation").getValue();
                    thesaur = convertMasterThesToMetaThesaurus(masterFormPath);
                    
                }
                else
                {   
                    thesaur = new File(element.getAttributeNode("thesauriLocation").getValue());
                }
            }

            // A null thesaurus from conversion is treated as fatal.
            if (thesaur == null)
            {
                FatalTaskExit("NULL");

            }
            thesauri = thesaur.getPath();


        }
        else
        {
            FatalTaskExit("Please verify that the config file includes windowSize, directional, resetNumber,thesauriLocation and TextUnit attributes.");
        }
        // As in semantic lists, only the attribute's presence matters. The networks then go to
        // userDirectory, and intermediate folders stay under the computed directory.
        if (element.hasAttribute("outputDirectory"))
        {
            networkOutputDir = userDirectory;
        }
       
        String inputDir = inputDirectory(element);
        File fil = new File(inputDir);
        File[] list = fil.listFiles();
        if (list == null)
        {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }

        // The total comes from the numInputFiles field, not from the listing above, times nine
        // steps. For example, 5 input files give 45.
        inputFileCount = numInputFiles;
        numSteps = 9;
        inputFileCount = inputFileCount * numSteps;
        currentTask = "Generating MetaNetworks";
        if (element.hasAttribute("steps"))
        {
            steps = element.getAttributeNode("steps").getValue();
        }
        else
        {
            // Each step in stepsBuffer ends with ", ", so the last two characters are dropped: "A,
            // B, " becomes "A, B". The length check keeps an empty buffer from getting a negative
            // end index.
            if (stepsBuffer.length() != 0)
            {
                steps = stepsBuffer.substring(0, stepsBuffer.length() - 2); // Removes last ", "
            }
        }

        // Unlike semantic lists, a blank posAttributeList here counts as absent and falls through
        // to the posRun check.
        if (element.hasAttribute("posAttributeList")
                && !element.getAttributeNode("posAttributeList").getValue().trim().equals(""))
        {
            String posListSettings = element.getAttributeNode("posAttributeList").getValue();
            currentTask = "Generating MetaNetworks: Lowercasing Concepts.";
            outputDirectories.add(new DateFolder(new File(wordListStorage), startTime));
            utilities.lowerCaseConcept(posListSettings, wordListStorage);
            currentTask = "Generating MetaNetworks: Lowercasing Text.";
            outputDirectories.add(new DateFolder(new File(lowerCaseTextStorage), startTime));
            ppu.lowerCase(inputDir, lowerCaseTextStorage);
        }
        else
        {
            // Same posRun rule as in semantic lists: without a prior POS run, lowercase the text
            // before building word lists from it.
            if (!posRun)
            {
                currentTask = "Generating MetaNetworks: Lowercasing Text.";
                outputDirectories.add(new DateFolder(new File(lowerCaseTextStorage), startTime));
                ppu.lowerCase(inputDir, lowerCaseTextStorage);
                currentTask = "Generating MetaNetworks: Generating Word Lists.";
                outputDirectories.add(new DateFolder(new File(wordListStorage), startTime));
                utilities.wordList(lowerCaseTextStorage, wordListStorage);
            }
            else
            {
                currentTask = "Generating MetaNetworks: Lowercasing Concepts.";
                outputDirectories.add(new DateFolder(new File(wordListStorage), startTime));
                utilities.lowerCaseConcept(posDirectory, wordListStorage);
                currentTask = "Generating MetaNetworks: Lowercasing Text.";
                outputDirectories.add(new DateFolder(new File(lowerCaseTextStorage), startTime));
                ppu.lowerCase(inputDir, lowerCaseTextStorage);
            }
        }
        // Same window-unit rule as semantic lists.
        if (TU.equalsIgnoreCase("A"))
        {
            WU = "A";
        }
        else
        {
            WU = TU + "=" + reset;
        }

        currentTask = "Generating MetaNetworks: Generating Concept Lists.";
        outputDirectories.add(new DateFolder(new File(conceptListStorage), startTime));
        utilities.conceptList(wordListStorage, conceptListStorage, "single");
        currentTask = "Generating MetaNetworks: Generating Semantic Lists.";
        outputDirectories.add(new DateFolder(new File(semanticListStorage), startTime));
        utilities.semanticlist(lowerCaseTextStorage, semanticListStorage, WS, directional, WU, textDirection);

        // inputDir is reused to hold the properties source directory. From here on it no longer
        // names the text input.
        inputDir = propertiesDirectory(element);
        currentTask = "Generating MetaNetworks: Generating Properties Files.";
        outputDirectories.add(new DateFolder(new File(propStorage), startTime));
        utilities.properties(inputDir, propStorage);

        currentTask = "Generating MetaNetworks: Augmenting Properties.";
        // startTime is reset here, so this entry and every later DateFolder of this task carry the
        // new time, while earlier entries keep the old one. Augmentation reads and writes
        // propStorage in place.
        startTime = System.currentTimeMillis();
        outputDirectories.add(new DateFolder(new File(propStorage), startTime));
        utilities.augmentProperties(propStorage, propStorage, "" + WS,
                directional, WU, steps);

        currentTask = "Generating MetaNetworks: Generating Meta Lists.";
        outputDirectories.add(new DateFolder(new File(metaListStorage), startTime));
        // Needs the thesaurus path and the concept lists written above.
        utilities.metalist(thesauri, conceptListStorage, metaListStorage);

        currentTask = "Generating MetaNetworks: Creating MetaNetworks.";
        outputDirectories.add(new DateFolder(new File(networkOutputDir), startTime));
        // Combines the meta, semantic and augmented property folders, so all three steps must have
        // run first.
        utilities.metanet(metaListStorage, semanticListStorage, propStorage,
                networkOutputDir, bothFlag);
            
        // Records where the networks were written. It stays "" until a meta-network run reaches
        // this point.
        metaNetworkDirectory = networkOutputDir;
    }

    /**
     * Tags the .txt input into tempWorkspace/POSRulesParser, then parses rules from the tagged
     * text.
     */
    private void processingRulesParser(Element element, ProcessingUtilities utilities)
    {
        inputFileCount = 0;
        numSteps = 2;        
        currentTask = "Generating Rule List";
        File inputDirectory = null;
        File outputDirectory = null;
        File fil = null;
        if (!element.hasAttribute("inputDirectory"))
        {
            inputDirectory = new File(inputDirectory(element));
        }
        else
        {
            inputDirectory = new File(element.getAttributeNode("inputDirectory").getValue().trim());
        }

        if (!element.hasAttribute("outputDirectory"))
        {
            outputDirectory = new File(outputDirectory(element));
        }
        else
        {
            outputDirectory = new File(element.getAttributeNode("outputDirectory").getValue().trim());
        }

        if (!inputDirectory.isDirectory())
        {
            FatalTaskExit("Error: Specified input directory \"" + inputDirectory.getPath() + "\" is not a valid directory.");
                        
        }
        if (!outputDirectory.exists())
        {
            if (!outputDirectory.mkdirs())
            {
                FatalTaskExit("Unable to create the output directory \"" + outputDirectory.getPath() + ".\"");
                        
            }
        }

        File[] list = inputDirectory.listFiles(new FileExtensionFilter("txt"));

        if (list == null || list.length == 0)
        {
            FatalTaskExit("Error: Specified input directory \"" + inputDirectory.getPath() + "\" contains no text files.");
        }

        // Files times two steps. For example, 10 files give 20.
        int numFiles = CountFiles(list);
        inputFileCount = numFiles;
        numSteps = 2;
        inputFileCount = inputFileCount * numSteps;

        fil = new File(tempWorkspace, "POSRulesParser");

        fil.mkdirs();

        currentTask = "Generating Rules List:Generating POS Tagged Text";
        outputDirectories.add(new DateFolder(fil, startTime));
        utilities.posProcessing(inputDirectory.getPath(), fil.getPath(), "Standard", "txt");

        currentTask = "Generating Rules List:Generating List";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        utilities.rulesParser(fil.getPath(), outputDirectory.getPath());
    }

    /**
     * Pronoun resolution. Without a prior POS run, the input is tagged as "ptb"/"csv" into
     * outputDirectory/POS, and posDirectory points there. With posRun, the existing posDirectory
     * is reused and no tagging happens.
     */
    private void processingAnaphora(Element element, ProcessingUtilities utilities)
    {
        String inputDirectory = inputDirectory(element);
        String outputDirectory = outputDirectory(element);
        File oD = new File(outputDirectory);
        oD.mkdirs();
        File fil = new File(inputDirectory);
        File[] list = fil.listFiles();

        currentTask = "Applying Pronoun Resolution";
        inputFileCount = 0;
        if (list == null)
        {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        int numFiles = CountFiles(list);
        inputFileCount = numFiles;
        // Progress is files times two when tagging, otherwise just the file count. For example, 10
        // files give 20 or 10.
        if (!posRun)
        {
            posDirectory = outputDirectory + File.separator + "POS";
            new File(posDirectory).mkdirs();

            numSteps = 2;
            inputFileCount = inputFileCount * numSteps;
            currentTask = "Applying Pronoun Resolution: Generating POS Files.";
            outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
            utilities.posProcessing(inputDirectory, posDirectory, "ptb", "csv");
        }
        // Results go to userDirectory when the outputDirectory attribute is present, otherwise to
        // the computed directory.
        if (element.hasAttribute("outputDirectory"))
        {
            if (!posRun)
            {
                currentTask = "Applying Pronoun Resolution: Resolving Pronouns.";
            }
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            utilities.anaphora(posDirectory, userDirectory);
        }
        else
        {
            if (!posRun)
            {
                currentTask = "Applying Pronoun Resolution: Resolving Pronouns.";
            }
            outputDirectories.add(new DateFolder(new File(outputDirectory), startTime));
            utilities.anaphora(posDirectory, outputDirectory);
        }
    }

    /**
     * Writes key-word-in-context files for the input directory and records where they went in
     * keyWordContextDir.
     */
    private void processingKeyWordInContext(Element element, ProcessingUtilities utilities)
    {
        String outputDirectory = outputDirectory(element);
        String inputDirectory = inputDirectory(element);
       
        File fil = new File(inputDirectory);
        File[] list = fil.listFiles();
        currentTask = "Generating Key Words in Context Files";

        inputFileCount = 0;
        if (list == null)
        {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        int numFiles = CountFiles(list);
        inputFileCount = numFiles;
        // searchLength defaults to 1, and a non-numeric value also falls back to 1.
        int searchLength = 1;
        if (element.hasAttribute("searchLength"))
        {
            try
            {
                searchLength = Integer.parseInt(element.getAttributeNode("searchLength").getValue());
            }
            catch (NumberFormatException n)
            {
                searchLength = 1;
            }
        }
        // The computed directory is created even when results go to userDirectory.
        File oD = new File(outputDirectory);
        oD.mkdirs();
        if (element.hasAttribute("outputDirectory"))
        {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            utilities.keyWordInContext(inputDirectory, userDirectory, searchLength);
            // keyWordContextDir is static, so it holds the last run's directory across all
            // instances.
            keyWordContextDir = userDirectory;
           
        }
        else
        {
            outputDirectories.add(new DateFolder(new File(outputDirectory), startTime));
            utilities.keyWordInContext(inputDirectory, outputDirectory, searchLength);
            keyWordContextDir = outputDirectory;
            
        }
    }

    /**
     * This method will run the union key word in context tag using the current
     * key word in context output or using the optional inputDirectory tag.
     * However, it will display a warning if no key word in context output has
     * yet been created.
     *
     * @param element XML element with attributes that is being processed within
     * this step.
     */
    private void processingUnionKeyWordInContext(Element element, ProcessingUtilities proc) {
        String outputDir = outputDirectory(element);
        // With no inputDirectory attribute and no earlier KeyWordInContext output the step is
        // skipped. keyWordContextDir is static, so it is shared by all instances.
        if (!element.hasAttribute("inputDirectory") && keyWordContextDir == null) {
            System.out.println("Warning: No KeyWordInContext files have been generated; please generate KeyWordInContext files and then run this step.");
            return;
        }
        String input = null;

        if (element.hasAttribute("inputDirectory")) {
            input = inputDirectory(element);
        } else {
            input = keyWordContextDir;
        }

        // The union counts as one unit of progress.
        inputFileCount = 0;
        inputFileCount++;
        currentTask = "Generating Key Word In Context Union File";
        File file = new File(outputDir);
        file.mkdirs();

        // With an outputDirectory attribute the union goes to userDirectory, although outputDir is
        // still created.
        if (element.hasAttribute("outputDirectory")) {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            proc.unionKeyWordInContext(input, userDirectory);
        } else {
            outputDirectories.add(new DateFolder(new File(outputDir), startTime));
            proc.unionKeyWordInContext(input, outputDir);
        }

        // Recording tag
        HashMap allAttributes = new HashMap();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            allAttributes.put(a.getNodeName(), a.getNodeValue());
        }

        if (!allAttributes.containsKey("outputDirectory")) {
            allAttributes.put("outputDirectory", outputDir);
        }
    }

    /**
     * Process the positive thesauri extraction. If this tag is used, it requires
     * that the inputDirectory be defined, giving the directory where you are
     * loading in the text files that you wish to process. outputDirectories may
     * be designated by the outputDirectory tag.
     *
     * @param element XML element to extract attributes from
     */
    private void processingPositiveThesauri(Element element, ProcessingUtilities proc) {
        String outputDir = outputDirectory(element);
        String input = inputDirectory(element);
        inputFileCount = 0;
        inputFileCount++;
        currentTask = "Generating Positive Thesaurus";
        // Word lists are built only while posRun is false; otherwise positiveThesauri reads the
        // posDirectory left by an earlier step.
        if (!posRun) {
            File inputDir = new File(input);
            File[] textFiles = inputDir.listFiles();
            currentTask = "Generating Positive Thesaurus: Generating Word Lists.";
            // numSteps is a field; when the word-list phase is skipped it keeps whatever an
            // earlier step left, and that value decides the task label below.
            numSteps = 2;
            // listFiles returns null when the path is not a directory or cannot be read; an empty
            // directory yields a zero-length array and is not rejected here.
            if (textFiles == null) {
                FatalTaskExit("Specified input directory is empty -- please check your input directory.");
            }
            int numFiles = CountFiles(textFiles);
            // One unit for the thesaurus plus one per input file; 5 files give a count of 6.
            inputFileCount += numFiles;
            // posDirectory is a field, so a later UnionConceptList step can reuse these word
            // lists.
            posDirectory = outputDir + File.separator + "wordList";
            File file = new File(posDirectory);
            file.mkdirs();
            outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
            proc.wordList(input, posDirectory);
        }

        File file = new File(outputDir);
        file.mkdirs();
        if (element.hasAttribute("outputDirectory")) {
            if (numSteps == 2) {
                currentTask = "Generating Positive Thesaurus: Generating the Thesaurus File.";
            }
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            proc.positiveThesauri(posDirectory, userDirectory);
        } else {
            if (numSteps == 2) {
                currentTask = "Generating Positive Thesaurus: Generating the Thesaurus File.";
            }
            outputDirectories.add(new DateFolder(new File(outputDir), startTime));
            proc.positiveThesauri(posDirectory, outputDir);
        }
    }

    /**
     * To run the MetaNetwork Text Extractor tag, you use the MetaNetwork Text
     * tag.
     *
     * @param element XML element with the possible attributes to process
     */
    private void processingMetaNetText(Element element, ProcessingUtilities util) {

        String output = outputDirectory(element);
        String usingDirectory = inputDirectory(element);
        File thesaurus = null;
        int useMasterFormat = 0;
        // The value is trimmed and compared without case, so " Y " counts as yes.
        if (element.hasAttribute("useMasterFormat") && element.getAttributeNode("useMasterFormat").getValue().trim().equalsIgnoreCase("y")) {
            useMasterFormat = 1;
        }
        // A non-blank masterThesauriLocation always wins and is always converted, whatever
        // useMasterFormat says.
        if (element.hasAttribute("masterThesauriLocation")) {

            String value = element.getAttributeNode("masterThesauriLocation").getValue().trim();
            if (!value.isEmpty()) {
                thesaurus = convertMasterThesToMetaThesaurus(value);
            }
        }
        // The fallback needs a thesauriLocation attribute; it is used as given unless
        // useMasterFormat is "y", in which case it is converted first.
        if (thesaurus == null) {
            if (useMasterFormat == 0) {
                thesaurus = new File(element.getAttributeNode("thesauriLocation").getValue());

            } else {
                thesaurus = convertMasterThesToMetaThesaurus(element.getAttributeNode("thesauriLocation").getValue());
            }
        }
        String thesaurusPath = thesaurus.getPath();
        currentTask = "Generating MetaNetwork Text Files";
        File inputDir = new File(usingDirectory);
        File[] textFiles = inputDir.listFiles();
        inputFileCount = 0;
        if (textFiles == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        // Here the count is the file count alone, with no extra unit for a final step.
        inputFileCount = CountFiles(textFiles);
        File file = new File(output);
        file.mkdirs();

        if (element.hasAttribute("outputDirectory")) {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            util.metanetText(usingDirectory, userDirectory, thesaurusPath);
        } else {
            outputDirectories.add(new DateFolder(new File(output), startTime));
            util.metanetText(usingDirectory, output, thesaurusPath);
        }

    }

    /**
     * Create the CRF-based CSV file using only unigrams. You can choose the
     * location to store the file by outputDirectory. The created file becomes
     * the most recently generated thesaurus.
     *
     * @param element XML element with tag type CRFSuggestion
     */
    private void processingCRFSuggestion(Element element, ProcessingUtilities util) {
        String outputDir = outputDirectory(element);
        String usingDirectory = inputDirectory(element);
        File createDirectory = new File(outputDir);
        createDirectory.mkdirs();
        // mkdirs reports failure only through its return value, so the isDirectory check is what
        // catches an output path that could not be created.
        if (!new File(outputDir).isDirectory()) {
            FatalTaskExit("Error: Specified outputDirectory \"" + outputDir + "\" is not a valid directory.");
        }
        File suggestionCSV = null;
        inputFileCount = 0;
        inputFileCount++;
        currentTask = "Generating Suggested MetaNetwork Thesaurus (Unigrams Only)";
        if (element.hasAttribute("outputDirectory")) {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));

            util.crfSuggestion(usingDirectory, userDirectory);
            suggestionCSV = new File(userDirectory, "metaNetworkThes_suggestion.csv");
        } else {
            outputDirectories.add(new DateFolder(new File(outputDir), startTime));

            util.crfSuggestion(usingDirectory, outputDir);
            suggestionCSV = new File(outputDir, "metaNetworkThes_suggestion.csv");
        }

        // Both branches assign suggestionCSV, so generatedThesaurus always moves to the expected
        // file name; whether the file was actually written is not checked.
        if (suggestionCSV != null) {
            this.generatedThesaurus = suggestionCSV;
        }

    }

    /**
     * Generates a suggested MetaNetwork thesaurus from the .txt files of the
     * input directory.
     *
     * @param element XML element with tag type SuggestThesaurus
     */
    private void processingSuggestThesaurus(Element element, ProcessingUtilities proc) {
        File workspaceDirectory = null, outputDirectory = null;

        // Explicit attributes are trimmed and take precedence; the helper methods only fill in
        // values that are absent.
        if (element.hasAttribute("inputDirectory")) {
            workspaceDirectory = new File(element.getAttribute("inputDirectory").trim());
        }

        if (element.hasAttribute("outputDirectory")) {
            outputDirectory = new File(element.getAttribute("outputDirectory").trim());
        }

        if (workspaceDirectory == null) {
            workspaceDirectory = new File(inputDirectory(element));
        }

        if (outputDirectory == null) {
            outputDirectory = new File(outputDirectory(element));
        }

        // Only .txt files are counted; a directory holding other files alone is fatal.
        File[] textFiles = workspaceDirectory.listFiles(new FileExtensionFilter("txt"));
        if (textFiles == null || textFiles.length == 0) {
            FatalTaskExit("Error: Specified input directory \"" + workspaceDirectory.getPath() + "\" contains no files with the .txt extension.");
        }

        // The isDirectory test must come first because mkdirs returns false for a directory that
        // already exists; in this order an existing output directory passes and only a failed
        // creation is fatal.
        if (!outputDirectory.isDirectory() && !outputDirectory.mkdirs()) {
            FatalTaskExit("Error: Unable to create specified output directory \"" + outputDirectory.getPath() + "\".");
        }

        // The base is numInputFiles, not the number of .txt files found above, plus one unit for
        // the thesaurus.
        inputFileCount = numInputFiles;

        inputFileCount++;

        File cleanedFiles = new File(outputDirectory, "cleanedFiles");
        cleanedFiles.mkdirs();

        currentTask = "Generating Suggested MetaNetwork Thesaurus";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        outputDirectories.add(new DateFolder(cleanedFiles, startTime));

        String thesOptions = "CAT_ONLY";
        boolean useCategories = false;

        if (element.hasAttribute("thesOptions")) {
            thesOptions = element.getAttribute("thesOptions").trim();
        }

        // Only "true", after lowercasing and trimming, enables categories; any other value leaves
        // them off.
        if (element.hasAttribute("useCategories") && element.getAttribute("useCategories").toLowerCase().trim().equals("true")) {
            useCategories = true;
        }
        proc.suggestThesaurus(workspaceDirectory.getPath(), outputDirectory.getPath(), useCategories, thesOptions);

    }

    /**
     * AutoMap scripting tag element, MetaNetThesSuggestionNGrams.
     *
     * @param element XML element data
     */
    private void processingMetaNetThesSuggestionNGram(Element element,
            ProcessingUtilities proc) {

        String usingDirectory = inputDirectory(element);
        String outputDir = outputDirectory(element);
        File createDirectory = new File(outputDir);
        createDirectory.mkdirs();
        File suggestedMetaNetThes = null;
        if (!new File(outputDir).isDirectory()) {
            FatalTaskExit("Error: Specified outputDirectory \"" + outputDir + "\" is not a valid directory.");
        }
        inputFileCount = 0;
        inputFileCount++;
        currentTask = "Generating Suggested MetaNetwork Thesaurus (NGrams Included)";
        if (element.hasAttribute("outputDirectory")) {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));

            proc.suggestNGramThes(usingDirectory, userDirectory);
            suggestedMetaNetThes = new File(userDirectory, "suggestedMetaNetThes.csv");
        } else {
            outputDirectories.add(new DateFolder(new File(outputDir), startTime));

            proc.suggestNGramThes(usingDirectory, outputDir);
            suggestedMetaNetThes = new File(outputDir, "suggestedMetaNetThes.csv");
        }
        if (suggestedMetaNetThes != null) {
            this.generatedThesaurus = suggestedMetaNetThes;
        }
    }

    /**
     * AutoMap scripting tag element DataExtraction.
     *
     * @param element XML element data
     */
    private void processingDataExtraction(Element element, ProcessingUtilities proc) {
        String outputDir = outputDirectory(element);
        String usingDirectory = inputDirectory(element);
        currentTask = "Generating Data Extraction Files";
        inputFileCount = 0;
        // A blank inputDirectory falls back to textDirectory, which itself defaults to "".
        if (usingDirectory != null && usingDirectory.trim().isEmpty()) {
            usingDirectory = textDirectory;
        }
        /**
         * Count the number of text files currently in the inputdirectory. By
         * doing so, we can display to the user to show how much progress has
         * been done so far.
         */
        File inputDir = new File(usingDirectory);
        File[] textFiles = inputDir.listFiles();

        // Unlike the other steps, an input directory with no entries is rejected as well as a
        // missing one.
        if (textFiles == null || textFiles.length == 0) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        // numInputFiles plus one unit for each optional pass; with 10 files and both union and
        // createThesauri set to "y" the count is 12.
        inputFileCount = numInputFiles;
        File file = new File(outputDir);
        file.mkdirs();
        boolean isUnion = false;
        int createThesauri = 0;
        // The flag must be exactly "y"; "Y" or " y" leaves it off, unlike createUnion, which
        // ignores case.
        if (element.hasAttribute("union") && element.getAttributeNode("union").getValue().equals("y")) {
            isUnion = true;
            inputFileCount++;

        }
        if (element.hasAttribute("createThesauri") && element.getAttributeNode("createThesauri").getValue().equals("y")) {
            createThesauri = 1;
            inputFileCount++;
        }
        if (element.hasAttribute("outputDirectory")) {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            File unionFiles = null;

            if (isUnion) {
                // The union subfolder exists before featureExtraction runs with isUnion set.
                unionFiles = new File(new File(userDirectory), "union");
                if (!unionFiles.exists()) {
                    unionFiles.mkdirs();
                }
                outputDirectories.add(new DateFolder(unionFiles, startTime));
            }
            proc.featureExtraction(usingDirectory, userDirectory, isUnion);
            // Create Feature Extraction Thesauri as well if requested by user
            File[] csvFiles = new File(userDirectory).listFiles(new FileExtensionFilter("csv"));
            if (createThesauri != 0 && csvFiles != null && csvFiles.length != 0) {
                proc.dataExtractionThesauri(userDirectory, userDirectory);
            }

        } else {
            outputDirectories.add(new DateFolder(new File(outputDir), startTime));
            File unionFiles = null;

            if (isUnion) {
                unionFiles = new File(new File(outputDir), "union");
                if (!unionFiles.exists()) {
                    unionFiles.mkdirs();
                }
                outputDirectories.add(new DateFolder(unionFiles, startTime));
            }
            proc.featureExtraction(usingDirectory, outputDir, isUnion);
            // Create Feature Extraction Thesauri as well if requested by user
            File[] csvFiles = new File(outputDir).listFiles(new FileExtensionFilter("csv"));
            if (createThesauri != 0 && csvFiles != null
                    && csvFiles.length != 0) {
                proc.dataExtractionThesauri(outputDir, outputDir);
            }

        }

    }

    /**
     * AutoMap scripting tag element named entity extraction.
     *
     * @param element <NamedEntityExtraction tag in main script file
     */
    private void processingNamedEntityExtraction(Element element, ProcessingUtilities proc) {
        String outputDir = outputDirectory(element);
        String usingDirectory = inputDirectory(element);
        File createDirectory = new File(outputDir);
        createDirectory.mkdirs();
        int createUnion = 0;


        if (element.hasAttribute("createUnion") && element.getAttributeNode("createUnion").getValue().equalsIgnoreCase("y")) {
            createUnion = 1;
        }
        currentTask = "Generating Named Entity Extraction Files";
        inputFileCount = 0;
        File inputDir = new File(usingDirectory);
        File[] textFiles = inputDir.listFiles();
        File file = null;
        // This local shadows the posRun field, so the field is never read or changed here; each
        // named-entity run decides on its own whether POS files are generated.
        int posRun = 0;
        // A non-empty posDirectory skips POS generation and is used as the named-entity input.
        if (element.hasAttribute("posDirectory")) {
            file = new File(element.getAttributeNode("posDirectory").getValue());
            if (!file.toString().isEmpty()) {
                currentTask = "Using Existent POS Files";
                posRun = 1;
            }
        }
        if (textFiles == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        // Two passes over every file, POS tagging then entity extraction, plus one unit for the
        // union when requested. With 4 files the count is 8, or 9 with createUnion.
        inputFileCount = CountFiles(textFiles);
        numSteps = 2;
        inputFileCount *= numSteps;

        if (createUnion != 0) {
            numSteps = 3;
            inputFileCount++;
        }

        if (posRun == 0) {
            // The temporary POS directory under tempWorkspace is deleted and recreated on every
            // run, so POS files from an earlier corpus never reach namedEntity.
            file = new File(new File(tempWorkspace), "POS_NamedEntites");
            if (file.exists() && file.isDirectory()) {
                deleteDir(file);
            }
            if (!file.mkdirs()) {
                FatalTaskExit("Unable to create temporary directory: "
                        + file.getPath());
            }
            currentTask = "Generating Named Entity Extraction Files: Generating POS Files";
            outputDirectories.add(new DateFolder(file, startTime));
            proc.posProcessing(usingDirectory, file.getPath(), "ptb", "txt");
        }
        currentTask = "Generating Named Entity Extraction Files: Generating Named Entity Files";
        if (element.hasAttribute("outputDirectory")) {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            // file is either the directory given by posDirectory or the freshly generated
            // temporary POS directory; namedEntity reads its input from there, not from
            // usingDirectory.
            proc.namedEntity(file.getPath(), userDirectory);
            if (createUnion != 0) {
                file = new File(new File(userDirectory), "union");
                if (file.exists() && file.isDirectory()) {
                    deleteDir(file);
                }
                // mkdir creates only the last level, so the output directory must already exist at
                // this point.
                if (!file.mkdir()) {
                    FatalTaskExit("Unable to create temporary directory: " + file.getPath());
                }
                currentTask = "Generating Named Entity Extraction Files: Generating Named Entity Union";
                outputDirectories.add(new DateFolder(file, startTime));
                proc.unionNamedEntities(userDirectory, file.getPath());
                unionNamedEntitiesCreated = true;
                unionNamedEntitiesDir = file.getPath();
                // nanoTime values only compare with other nanoTime values in this JVM, such as
                // timeConceptListCreated; they are not wall-clock times.
                timeNamedEntitiesCreated = System.nanoTime();
            }

        } else {
            outputDirectories.add(new DateFolder(new File(outputDir), startTime));
            proc.namedEntity(file.getPath(), outputDir);
            if (createUnion != 0) {
                file = new File(new File(outputDir), "union");
                if (file.exists() && file.isDirectory()) {
                    deleteDir(file);
                }
                if (!file.mkdir()) {
                    FatalTaskExit("Unable to create temporary directory: " + file.getPath());
                }
                currentTask = "Generating Named Entity Extraction Files: Generating Named Entity Union";
                outputDirectories.add(new DateFolder(file, startTime));
                proc.unionNamedEntities(outputDir, file.getPath());
                unionNamedEntitiesCreated = true;
                unionNamedEntitiesDir = file.getPath();
                timeNamedEntitiesCreated = System.nanoTime();
            }

        }

    }

    /**
     * Merges the concept lists together so that it creates a union of all the
     * concepts across each concept list.
     *
     * @param element XML element with tag type UnionConceptList
     */
    private void processingUnionConceptList(Element element, ProcessingUtilities proc) {
        String outputDir = outputDirectory(element);
        inputFileCount = 0;
        inputFileCount++;

        currentTask = "Generating Concept List Union File";

        // The field starts as "", so this warning appears only after something has set it to null.
        if (conceptListLocation == null && !element.hasAttribute("inputDirectory")) {
            System.out.println("WARNING: No Concept Lists have been generated yet, and the behavior of this tag cannot be guarenteed to function properly.");
            System.out.println("WARNING: Please generate Concept Lists prior to using the UnionConceptList tag.");
        }
        // An inputDirectory attribute overwrites the field, and later steps keep using that
        // location.
        if (element.hasAttribute("inputDirectory")) {
            conceptListLocation = element.getAttributeNode("inputDirectory").getValue();
        } else if (conceptListLocation == null) {
            conceptListLocation = "";
        }

        // An empty location means no concept lists exist yet, so they are built from textDirectory
        // first.
        if (conceptListLocation.equals("")) {
            File inputDir = new File(textDirectory);
            File[] textFiles = inputDir.listFiles();
            if (textFiles == null) {
                FatalTaskExit("Specified input directory is empty -- please check your input directory.");
            }
            inputFileCount += numInputFiles;
            if (CountFiles(textFiles) == 0) {
                FatalTaskExit("Specified input directory is empty -- please check your input directory.");
            }
            conceptListLocation = outputDirectory(element) + File.separator + "conceptList";
            File file = new File(conceptListLocation);
            // mkdir creates only the last level, so the parent must exist.
            file.mkdir();

            if (!posRun) {
                numSteps = 2;
                // x += x - 1 makes the count 2x - 1, one unit per file for word lists, one per
                // file for concept lists and one for the union. With numInputFiles = 5 the count
                // goes 1 + 5 = 6, then 11.
                inputFileCount += inputFileCount - 1;
                currentTask = "Generating Concept List Union File: Generating Word Lists.";
                posDirectory = conceptListLocation + File.separator + "wordlist";
                File posDir = new File(posDirectory);
                posDir.mkdirs();
                outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
                proc.wordList(textDirectory, posDirectory);
            }
            currentTask = "Generating Concept List Union File: Generating Concept Lists.";
            outputDirectories.add(new DateFolder(new File(conceptListLocation), startTime));
            proc.conceptList(posDirectory, conceptListLocation, "single");
            // Case conversion writes into a FormatCase subfolder and redirects the location there.
            // "l" and "u" match without case; any other value creates the folder but leaves the
            // location unchanged.
            if (this.caseFormat != null) {
                String conceptTemp = conceptListLocation + File.separator + "FormatCase";
                new File(conceptTemp).mkdirs();
                if (this.caseFormat.equalsIgnoreCase("l")) {
                    proc.lowerCaseConcept(conceptListLocation, conceptTemp);
                    conceptListLocation = conceptTemp;
                }
                if (this.caseFormat.equalsIgnoreCase("u")) {
                    proc.upperCaseConcept(conceptListLocation, conceptTemp);
                    conceptListLocation = conceptTemp;
                }
            }
            // Runs after case conversion, so filtering by thes sees the converted concepts, and
            // the location moves one folder deeper.
            if (this.keepConcepts) {
                String keepConcepts = conceptListLocation + File.separator + "KeepConcepts";
                File conceptFile = new File(keepConcepts);
                conceptFile.mkdirs();
                proc.keepConcepts(conceptListLocation, keepConcepts, thes);
                conceptListLocation = keepConcepts;
            }
        }

        if (element.hasAttribute("outputDirectory")) {
            currentTask = "Generating Concept List Union File: Creating Union.";
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            // The union reads whichever folder conceptListLocation points to after the steps
            // above.
            proc.unionconcept(conceptListLocation, userDirectory);
            unionConceptListCreated = true;
            unionConceptDir = userDirectory;
            // Same clock as timeNamedEntitiesCreated, so the two creation times can be compared to
            // tell which union came last.
            timeConceptListCreated = System.nanoTime();
        } else {
            outputDirectories.add(new DateFolder(new File(outputDir), startTime));
            proc.unionconcept(conceptListLocation, outputDir);
            unionConceptListCreated = true;
            unionConceptDir = outputDir;
            timeConceptListCreated = System.nanoTime();
        }
        // Recording tag
        HashMap allAttributes = new HashMap();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            allAttributes.put(a.getNodeName(), a.getNodeValue());
        }

        if (!allAttributes.containsKey("outputDirectory")) {
            allAttributes.put("outputDirectory", outputDir);
        }
    }
    
    /**
     * Runs lowercasing, word lists, concept lists, semantic lists, properties, augmentation and
     * the network itself, in that order, each into its own directory under the output directory.
     */
    private void processingSemanticNetwork(Element e, ProcessingUtilities util)
    {
        // create the working directories in the output directory
        String outputDirectory = outputDirectory(e);
 
        String wordlistLocation = outputDirectory + File.separator + "wordList";
        String conceptlistLocation = outputDirectory + File.separator + "conceptList";
        String semanticListLocation = outputDirectory + File.separator + "semanticList";
        String propertiesLocation = outputDirectory + File.separator + "properties";
        String lowerCaseTextLocation = outputDirectory + File.separator + "lowerCaseText";
        
        File  wordList = new File(wordlistLocation);
        // mkdirs also creates the output directory itself, which the plain mkdir calls for the
        // sibling directories below depend on.
        wordList.mkdirs();
        
        File conceptLocationDir = new File(conceptlistLocation);
        conceptLocationDir.mkdir();
        
        File semanticListLocationDir = new File(semanticListLocation);
        semanticListLocationDir.mkdir();
        
        File propertiesLocationDir = new File(propertiesLocation);
        propertiesLocationDir.mkdir();
        
        File lowerCaseTextLocationDir = new File(lowerCaseTextLocation);
        lowerCaseTextLocationDir.mkdir();

        // default values
        int windowSize = 1;
        String directionality = "";
        String resetNumber = "";
        String textUnit = "";
        String direction = "";
        String steps = "";
        String outputDir = outputDirectory;
        
        boolean directionalFlag = false;
 
        currentTask = "Generating Semantic Network";

 
        // All four attributes must be present together; the useAllWordsAsWindowSize option is only
        // read inside this branch.
        if (e.hasAttribute("windowSize") 
              && e.hasAttribute("directional") 
              && e.hasAttribute("resetNumber") 
              && e.hasAttribute("textUnit")) {

              // A non-numeric windowSize makes parseInt throw NumberFormatException.
              windowSize = Integer.parseInt(e.getAttributeNode("windowSize").getValue());
              directionality = e.getAttributeNode("directional").getValue();
              resetNumber = e.getAttributeNode("resetNumber").getValue();
              textUnit = e.getAttributeNode("textUnit").getValue();

                     
              if (e.hasAttribute("useAllWordsAsWindowSize") && 
                    e.getAttributeNode("useAllWordsAsWindowSize").getValue().trim().equalsIgnoreCase("y")) {
                     if (!textUnit.equalsIgnoreCase("S")) textUnit = "S";// change to sentence
                     // Together with sentence units this is how useAllWordsAsWindowSize is
                     // applied; the same number reaches both semanticlist and augmentProperties.
                     windowSize = 2147483; // very large window
              }
              
              // Only "b" in any case sets the flag; any other value, including empty, leaves it
              // false, while the raw string is still passed on.
              if (directionality.equalsIgnoreCase("b")) directionalFlag = true;
              
              // Text unit "a" forces resetNumber to "0", so a resetNumber value is only required
              // for the other units.
              if (textUnit.equalsIgnoreCase("a") ) resetNumber = "0";
              else if (resetNumber.isEmpty() ) FatalTaskExit("Please provide a value for the resetNumber");
        } else {
              FatalTaskExit("Please verify that the config file " +
              "includes windowSize, directional, " + "resetNumber, " +
              "and TextUnit attributes.");
        } 
        
        // With an outputDirectory attribute only the final network goes to userDirectory; the
        // working directories stay under outputDirectory(e).
        if (e.hasAttribute("outputDirectory")) {
            outputDir = userDirectory;
        }
        
        if (e.hasAttribute("steps"))
        {
              steps = e.getAttributeNode("steps").getValue();
        }
        else
        {
              if (stepsBuffer.length() != 0) 
              {
                // Drops the final two characters of the accumulated steps. A buffer of exactly one
                // character would make the end index negative and throw
                // StringIndexOutOfBoundsException.
                steps = stepsBuffer.substring(0, stepsBuffer.length() - 2);
              }
              else
              {
                  steps = "";
              }
        }
        String inputDir = inputDirectory(e);
        
        File folder = new File(inputDir);
        File[] files = folder.listFiles();
        inputFileCount = 0;
        // listFiles returns null only when the path is not a readable directory; an empty
        // directory gives a zero-length array and passes this check.
        if (files == null) {
            FatalTaskExit("Specified input directory \"" + inputDir
                    + "\" is empty -- please check your input directory.");
        }
        
        // The count taken from listFiles is not used; progress is numInputFiles times the seven
        // steps below, e.g. 10 files give 70.
        inputFileCount = numInputFiles;
        numSteps = 7;
        inputFileCount = inputFileCount * numSteps;
 
        
        // Without POS input the word list is built from the lowercased text, so lowercasing must
        // come first; with POS input the word list comes from posDirectory and lowercasing can
        // follow.
        if (!posRun){
            currentTask = "Generating Semantic Networks: Lowercasing Text.";
            outputDirectories.add(new DateFolder(new File(lowerCaseTextLocation), startTime));
            ppu.lowerCase(inputDir, lowerCaseTextLocation);
            currentTask = "Generating Semantic Networks: Generating Word Lists.";
            outputDirectories.add(new DateFolder(new File(wordlistLocation), startTime));
            util.wordList(lowerCaseTextLocation,wordlistLocation);
        } else {
            currentTask = "Generating Semantic Networks: Lowercasing Concepts.";
            outputDirectories.add(new DateFolder(new File(wordlistLocation), startTime));
            util.lowerCaseConcept(posDirectory,wordlistLocation);
            currentTask = "Generating Semantic Networks: Lowercasing Text.";
            outputDirectories.add(new DateFolder(new File(lowerCaseTextLocation), startTime));
            ppu.lowerCase(inputDir, lowerCaseTextLocation);

        }
        
        String windowsizeType = "";
        if ( textUnit.equalsIgnoreCase("A")){
            windowsizeType = "A";
        } else {
            // For example, text unit "S" with reset number "5" gives "S=5"; unit "A" carries no
            // reset number.
            windowsizeType = textUnit + "=" + resetNumber;
        }
        
            currentTask = "Generating Semantic Networks: Generating Concept Lists.";
            outputDirectories.add(new DateFolder(new File(conceptlistLocation), startTime));
        
        util.conceptList(wordlistLocation, conceptlistLocation, "single");
            currentTask = "Generating Semantic Networks: Generating Semantic Lists.";
            outputDirectories.add(new DateFolder(new File(semanticListLocation), startTime));
        util.semanticlist(lowerCaseTextLocation,semanticListLocation, windowSize, directionality, windowsizeType, textDirection);
        // inputDir is reused to hold the properties source directory from here on.
        inputDir = propertiesDirectory(e);
            currentTask = "Generating Semantic Networks: Generating Properties.";
            outputDirectories.add(new DateFolder(new File(propertiesLocation), startTime));
        util.properties(inputDir,propertiesLocation);
            currentTask = "Generating Semantic Networks: Augmenting Properties.";
            // startTime is reset only here, so the augmented properties entry and the final
            // network entry carry the new time, while earlier entries keep the old one.
            startTime = System.currentTimeMillis();
            // The properties directory is registered a second time, now with the updated
            // startTime.
            outputDirectories.add(new DateFolder(new File(propertiesLocation), startTime));
        // Reads and writes the same properties directory.
        util.augmentProperties(propertiesLocation,propertiesLocation, "" + windowSize, directionality, windowsizeType, steps);
            currentTask = "Generating Semantic Networks: Creating Semantic Networks.";
            outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        util.semanticnet(conceptlistLocation, semanticListLocation, propertiesLocation, outputDir, directionalFlag);
        // Recorded only after the semantic network step has returned.
        semanticNetworkDirectory = outputDir;

    }

    /**
     * Builds lowercased text, word lists and concept lists, matches them against a thesaurus into
     * MetaNetwork Lists, and optionally writes a union file into a union subdirectory.
     */
    private void processingMetaNetworkList(Element e, ProcessingUtilities util)
    {
        // make three directories in the output directory
        String outputDirectory = outputDirectory(e);
 
        String wordlistLocation = outputDirectory + File.separator + "wordList";
        String conceptlistLocation = outputDirectory + File.separator + "conceptList";
        String lowerCaseTextLocation = outputDirectory + File.separator + "lowerCaseText";
        
        File  wordList = new File(wordlistLocation);
        // mkdirs creates the parent output directory that the following mkdir calls depend on.
        wordList.mkdirs();
        
        File conceptLocationDir = new File(conceptlistLocation);
        conceptLocationDir.mkdir();
        
        File lowerCaseTextLocationDir = new File(lowerCaseTextLocation);
        lowerCaseTextLocationDir.mkdir();

        // default values
        String thesauri = "";
        String outputDir = outputDirectory;
        
        if (e.hasAttribute("thesauriLocation"))
        {
        	boolean masterThesFormat = false;
        	
        	//By default use the non-master format even if the attribute does not exist
            if (e.hasAttribute("useMasterFormat") && 
                e.getAttributeNode("useMasterFormat").getValue().trim().equalsIgnoreCase("y")) {
            	masterThesFormat = true;
            }
            
            File meta = null;
            
            //A non-empty master thesaurus location takes precedence
            if (e.hasAttribute("masterThesauriLocation")) {
        		String thesaurusLocation = e.getAttributeNode("masterThesauriLocation").getValue().trim();
        		if (!thesaurusLocation.isEmpty()) {
        			meta = convertMasterThesToMetaThesaurus(thesaurusLocation);
        		}
            }
            
            // Reached when no master location was given, it was empty, or the conversion returned
            // null.
            if (meta == null) {
            	if (!masterThesFormat) {

                   meta = new File(e.getAttributeNode("thesauriLocation").getValue());
                } else {
                	meta = convertMasterThesToMetaThesaurus(e.getAttributeNode("thesauriLocation").getValue());
                }
            }
            
        	thesauri = meta.getPath();
        }
        else
        {
            FatalTaskExit("Please verify that the config file includes " + "the thesauriLocation attribute.");
        }
        
        if (e.hasAttribute("outputDirectory")) {
            outputDir = userDirectory;
        }
        
        String inputDir = inputDirectory(e);
        
        File folder = new File(inputDir);
        File[] files = folder.listFiles();
        inputFileCount = 0;
        currentTask = "Generating MetaNetwork Lists";
        if (files == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        
        inputFileCount = numInputFiles;
        numSteps = 4;
        inputFileCount = inputFileCount * numSteps;
        
        currentTask = "Generating MetaNetwork Lists: Lowercasing Text.";
        outputDirectories.add(new DateFolder(new File(lowerCaseTextLocation), startTime));
        ppu.lowerCase(inputDir, lowerCaseTextLocation);
        
        currentTask = "Generating MetaNetwork Lists: Generating Word Lists.";
        outputDirectories.add(new DateFolder(new File(wordlistLocation), startTime));
        util.wordList(lowerCaseTextLocation, wordlistLocation);

        currentTask = "Generating MetaNetwork Lists: Generating Concept Lists.";
        outputDirectories.add(new DateFolder(new File(conceptlistLocation), startTime));
        util.conceptList(wordlistLocation, conceptlistLocation, "single");
        
        currentTask = "Generating MetaNetwork Lists: Creating MetaNetwork Lists.";
        outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        util.metalist(thesauri, conceptlistLocation, outputDir);
        
        conceptListLocationRun = outputDir;
        // Both fields get the MetaNetwork List output directory.
        conceptListLocation = conceptListLocationRun;
        
        //When there is no parameter it is assumed to be the default value false
        boolean parmCreateUnion = false;
        // Only "y" in any case, after trimming, turns on the union.
        if (e.hasAttribute("runUnion") && e.getAttributeNode("runUnion").getValue().trim().equalsIgnoreCase("y")) {
           parmCreateUnion = true;
        }
        
        if (parmCreateUnion){
        	
            File unionDir = new File(outputDir,"union");
            // mkdirs also reports false when the directory already exists, so success is checked
            // by exists below instead.
            if (!unionDir.exists())
                unionDir.mkdirs();
            
            if(!unionDir.exists()) {
                FatalTaskExit("Unable to create union directory for MetaNetwork Lists.");
            }
            
            
            currentTask = "Generating MetaNetwork Lists: Creating MetaNetwork List union file.";
            outputDirectories.add(new DateFolder(unionDir, startTime));
            util.unionconcept(outputDir, unionDir.getPath());
            unionConceptListCreated = true;
            unionConceptDir = unionDir.getPath();
            // System.nanoTime has an arbitrary origin, so this value can only be compared with
            // other nanoTime readings, never with the millisecond startTime.
            timeConceptListCreated = System.nanoTime();
        }
        
    }
    
    /**
     * Generates or reuses POS files, then writes action extraction lists, or with union set, a
     * union built from the input directory.
     */
    private void processingVerbExtraction(Element e, ProcessingUtilities util)
    {
        File inputDirectory;
        File outputDirectory;
        File wordListDirectory = null;
        File posDirectory = null;
        boolean useExistingPOSFiles = false;

        if (!e.hasAttribute("inputDirectory"))
            inputDirectory = new File(inputDirectory(e));
        else
            inputDirectory = new File(e.getAttributeNode("inputDirectory")
                .getValue());

        if (!e.hasAttribute("outputDirectory"))
            outputDirectory = new File(outputDirectory(e));
        else
            outputDirectory = new File(e.getAttributeNode("outputDirectory")
                .getValue());

        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdirs())
                FatalTaskExit("Could not create directory "
                        + outputDirectory.getPath() + ".");
        }

        boolean union = false;
        if (e.hasAttribute("union")) {
            // Only the exact, case-sensitive string "true" enables the union, unlike the "y" flags
            // used elsewhere.
            union = e.getAttributeNode("union").getValue().equals("true");


        }
        
        File[] files = inputDirectory.listFiles(new FileExtensionFilter("txt"));
        
        if (files == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        inputFileCount = CountFiles(files);
        
        numSteps = 2;
        inputFileCount = inputFileCount * numSteps;
        
        // a non-empty posDirectory attribute means existing POS files are used
        if (e.hasAttribute("posDirectory"))
        {
            wordListDirectory = new File(e.getAttributeNode("posDirectory").getValue());
            if (!wordListDirectory.toString().isEmpty())
            {
                currentTask = "Using Existent POS Files";
                // useExistingPOSFiles becomes true when existing POS files are to be used; while it
                // stays false, POS files are generated below.
                useExistingPOSFiles = true;
            }
            
        }
        
        if (!useExistingPOSFiles)
        {
        
            //Here we have to create the POS files
            posDirectory = new File(new File(tempWorkspace), "TempPOS");
            if (posDirectory.exists())
                deleteDir(posDirectory);
            if (!(posDirectory.exists()) && !posDirectory.mkdirs())
                FatalTaskExit("Could not create temp work directory.");
            
            currentTask = "Generating Action Extraction Files:Creating POS Files";
            outputDirectories.add(new DateFolder(posDirectory, startTime));
            util.posProcessing(inputDirectory.getPath(), posDirectory.getPath(), "Standard", "csv");
            wordListDirectory = posDirectory;
        }

        boolean nounPairs = false;
        if (e.hasAttribute("outputType"))
            nounPairs = e.getAttributeNode("outputType").getValue().equals("txt");

        currentTask = "Generating Action Extraction Files: Creating Action Extraction Lists";
        if (!union) {
            outputDirectories.add(new DateFolder(outputDirectory, startTime));
            util.actionExtraction(wordListDirectory.getPath(), 
                outputDirectory.getPath(), nounPairs);
            // Set only on the non-union path; processingVerbExtractionUnion falls back to it when
            // it has no inputDirectory attribute.
            actionExtractionDir = outputDirectory.getPath();
        } else {
            currentTask = "Generating Action Extraction Files and their Union";
            outputDirectories.add(new DateFolder(outputDirectory, startTime));
            // The union works on the raw input directory, not on the POS files generated above.
            util.actionExtractionUnion(inputDirectory.getPath(),
                outputDirectory.getPath());
        }        
    }
    
    /**
     * Writes an action extraction union from an explicit input directory or from the last
     * ActionExtraction output.
     */
    private void processingVerbExtractionUnion(Element e, ProcessingUtilities util)
    {
        File inputDirectory = null;
        File outputDirectory;

        if (!e.hasAttribute("inputDirectory")) {
            // Without an inputDirectory attribute, ActionExtraction must already have run on this
            // same instance.
            if (actionExtractionDir == null) {
                FatalTaskExit("ActionExtraction must be run before a union is able to be created.");
            } else {
                inputDirectory = new File(actionExtractionDir);
            }
        } else {
            inputDirectory = new File(e.getAttributeNode("inputDirectory").getValue());
        }

        if (!e.hasAttribute("outputDirectory"))
            outputDirectory = new File(outputDirectory(e));
        else
            outputDirectory = new File(e.getAttributeNode("outputDirectory").getValue());

        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdirs())
            {
                FatalTaskExit("Error: Could not create directory " + outputDirectory.getPath() + ".");
            }
        }
        
        File[] files = inputDirectory.listFiles(new FileExtensionFilter("txt"));
        
        if (files == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        
        numSteps = 1;
        // The union counts as a single unit of progress whatever the number of files.
        inputFileCount = 1;
        
        currentTask = "Generating Action Extraction Union File";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        util.actionExtractionUnion(inputDirectory.getPath(), outputDirectory.getPath());

    }
    
    /**
     * Writes noun extraction lists from new or existing POS files, or with union set, a union
     * built from the .csv files in the input directory.
     */
    private void processingNounExtraction(Element e, ProcessingUtilities util)
    {
        File inputDirectory;
        File outputDirectory;
        File wordListDirectory = null;
        File posDirectory = null;
        boolean useExistingPOSFiles = false;
        if (!e.hasAttribute("inputDirectory"))
            inputDirectory = new File(inputDirectory(e));
        else
            inputDirectory = new File(e.getAttributeNode("inputDirectory")
                .getValue());

        if (!e.hasAttribute("outputDirectory"))
            outputDirectory = new File(outputDirectory(e));
        else
            outputDirectory = new File(e.getAttributeNode("outputDirectory")
                .getValue());

        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdirs())
            {
                FatalTaskExit("Error: Could not create directory "
                        + outputDirectory.getPath() + ".");
            }
        }

        boolean union = false;
        if (e.hasAttribute("union")) {
            union = e.getAttributeNode("union").getValue().equals("true");
        }
        
        File[] files = null;
        if (union)
        {
            // The union reads .csv files, the per-file extraction reads .txt files.
            files = inputDirectory.listFiles(new FileExtensionFilter("csv"));            
        }
        else
        {
            files = inputDirectory.listFiles(new FileExtensionFilter("txt"));            
        }
        if (files == null) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        
        if (union)
        {
            numSteps = 1;
            inputFileCount = 1;
        }
        else
        {
            
            numSteps = 2;
            inputFileCount = CountFiles(files);
            inputFileCount = inputFileCount * numSteps;
        }
        
        if (!union){
        
            // a non-empty posDirectory attribute means existing POS files are used
            if (e.hasAttribute("posDirectory"))
            {
                wordListDirectory = new File(e.getAttributeNode("posDirectory").getValue());
                if (!wordListDirectory.toString().isEmpty())
                {
                    currentTask = "Generating Noun Extraction Files:Using Existent POS Files";
                    useExistingPOSFiles = true;
                }
            }               

            if (!useExistingPOSFiles)
            {
                //Here we have to create the POS files
                posDirectory = new File(new File(tempWorkspace), "TempPOS");
                // TempPOS is deleted before being recreated, so mkdirs must succeed on a fresh
                // path.
                if (posDirectory.exists())
                    deleteDir(posDirectory);
                
                if (!(posDirectory.mkdirs()))
                    FatalTaskExit("Could not create temp work directory.");
                
                currentTask = "Generating Noun Extraction Files:Creating POS Files";
                outputDirectories.add(new DateFolder(posDirectory, startTime));
                util.posProcessing(inputDirectory.getPath(), posDirectory.getPath(), "Standard", "csv");
                wordListDirectory = posDirectory;
                currentTask = "Generating Noun Extraction Files: Creating Noun Extraction Lists";
                outputDirectories.add(new DateFolder(outputDirectory, startTime));
                util.nounExtraction(wordListDirectory.getPath(), outputDirectory.getPath(), union);
            }
            else{
                currentTask = "Generating Noun Extraction Files: Creating Noun Extraction Lists";
                // When existing POS files are used, the output directory is not added to
                // outputDirectories.
                util.nounExtraction(wordListDirectory.getPath(), outputDirectory.getPath(), union);                
            }
        }
        else{
            currentTask = "Generating Noun Extraction Files:Creating Noun Extraction Union File";
            outputDirectories.add(new DateFolder(outputDirectory, startTime));
            util.nounExtraction(inputDirectory.getPath(), outputDirectory.getPath(), union);
        }
        
    }
    
    /**
     * Builds context-sensitive stemming thesauri from POS files chosen for the input directory.
     */
    private void processingContextSensitiveStemmingThesauri(Element e, ProcessingUtilities util)
    {
        File inputDirectory = null;
        File outputDirectory = null;
        File wordListDirectory = null;
        if (!e.hasAttribute("inputDirectory"))
            inputDirectory = new File(inputDirectory(e));
        else
            inputDirectory = new File(e.getAttributeNode("inputDirectory")
                .getValue());

        if (!e.hasAttribute("outputDirectory"))
            outputDirectory = new File(outputDirectory(e));
        else
            outputDirectory = new File(e.getAttributeNode("outputDirectory")
                .getValue());

        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdirs())
            {
                FatalTaskExit("Error: Could not create directory "
                        + outputDirectory.getPath() + ".");
            }
        }

        if (inputDirectory == null || outputDirectory == null)
            FatalTaskExit("Error: Something wasn't initialized right.");

        File[] files = inputDirectory.listFiles(new FileExtensionFilter("txt"));
        // Here an existing but empty directory, or one with no .txt files, is rejected as well.
        if (files == null || files.length == 0) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }

        inputFileCount = numInputFiles;
        numSteps = 2;
        // Progress here is numInputFiles plus one rather than a product with numSteps, e.g. 10
        // files give 11.
        inputFileCount = inputFileCount + 1;
    
        // Find the POS files to use for the input directory
        wordListDirectory = getPOSDirectoryToUse(inputDirectory, "Generating Context-Sensitive Stemming Thesauri", util);

        currentTask = "Generating Context-Sensitive Stemming Thesauri: Creating Thesauri Files";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        util.depluralizedThesauri(wordListDirectory.getPath(), outputDirectory.getPath());
            
        // Only the path is recorded; whether the file exists is not checked here.
        generatedThesaurus = new File(outputDirectory, "contextStemmedThesauri.csv");
        
    }
    
    /**
     * Always regenerates POS files in TempPOS from the raw text before building the non-context
     * stemming thesauri.
     */
    private void processingNonContextStem(Element e, ProcessingUtilities util)
    {
        File inputDirectory = null;
        File outputDirectory = null;
        if (!e.hasAttribute("inputDirectory"))
            inputDirectory = new File(inputDirectory(e));
        else
            inputDirectory = new File(e.getAttributeNode("inputDirectory")
                .getValue());

        if (!e.hasAttribute("outputDirectory"))
            outputDirectory = new File(outputDirectory(e));
        else
            outputDirectory = new File(e.getAttributeNode("outputDirectory")
                .getValue());

        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdirs())
            {
                FatalTaskExit("Error: Could not create directory "
                        + outputDirectory.getPath() + ".");
            }
        }

        if (inputDirectory == null || outputDirectory == null)
            FatalTaskExit("Error: Something wasn't initialized right.");

        File[] files = inputDirectory.listFiles(new FileExtensionFilter("txt"));
        if (files == null || files.length == 0) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }

        inputFileCount = CountFiles(files);
        numSteps = 2;
        // Progress is the number of .txt files plus one, e.g. 10 files give 11; numSteps is not
        // applied.
        inputFileCount = inputFileCount + 1;
    
        // The POS directory is always recreated from the raw text files
        File posDir = new File(new File(tempWorkspace), "TempPOS");
        if (posDir.exists())
            deleteDir(posDir);
        boolean createDir = posDir.mkdirs();
        if (!createDir)
            FatalTaskExit("Could not create temp work directory.");
        currentTask = "Generating Non-Context-Sensitive Stemming Thesauri:Creating POS Files";
        outputDirectories.add(new DateFolder(posDir, startTime));

        // POS output is requested as "txt" here, while the other paths request "csv".
        util.posProcessing(inputDirectory.getPath(), posDir.getPath(), "Standard", "txt");
     
        currentTask = "Generating Non-Context-Sensitive Stemming Thesauri: Creating Thesauri Files";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        util.nonContextStem(posDir.getPath(), outputDirectory.getPath());
        // Only the path is recorded; whether the file exists is not checked here.
        generatedThesaurus = new File(outputDirectory, "nonContextStemThesauri.csv");

    }
    	
    /* -- Internal Processing Runs --------------------------------------------------------------- */
     
    /**
     * Processing run to generate the pos files and nameThesauri.
     *
     * @pre inputDirectory is a valid directory (must be checked by this method prior to calling other
     * 		functions that rely on a valid directory)
     * @param element  Element (with XML tags) containing the various properties that affect the processing
     */
    private void processingNameThesauri(Element element, ProcessingUtilities utilities) {
    	String outputDir = null; 
        String posDirectoryAsString = null; 
        String neDir = null; 
        
    	File inputDirAsFile;
		File outputDirAsFile;
        if (!element.hasAttribute("inputDirectory"))
            inputDirAsFile = new File(inputDirectory(element));
        else
            inputDirAsFile = new File(element.getAttributeNode("inputDirectory").getValue());
        
        if (!element.hasAttribute("outputDirectory"))
            outputDirAsFile = new File(outputDirectory(element));
        else
            outputDirAsFile = new File(element.getAttributeNode("outputDirectory").getValue());
        
        // Make output directory if it doesn't exist yet
        if (!outputDirAsFile.exists() && !outputDirAsFile.mkdirs())
			FatalTaskExit("Could not create directory " + outputDirAsFile.getPath() + ".");
        
        // Check input and output directories to make sure they are valid, and that
    	// there are files in the inputDirectory to process in the first place
    	if (inputDirAsFile == null || !inputDirAsFile.exists())
    		FatalTaskExit("Specified input directory is not a valid directory.");
    	// File.listFiles returns null only when the path is not a directory or cannot be read. An
    	// existing but empty directory gives an empty array and is not stopped here.
    	if (inputDirAsFile.listFiles(new FileExtensionFilter("txt")) == null)
    		FatalTaskExit("Specified input directory is empty -- please check your input directory.");

    	// Count the input files twice (again for creating thesaurus file), plus two
    	inputFileCount = numInputFiles * 2 + 2;
    	numSteps = 4;

    	File posDirectoryToUse = getPOSDirectoryToUse(inputDirAsFile, "Generating Name Thesauri", utilities);
		
		// Temporary subdirectories for the named entity files
		File f = new File(new File(tempWorkspace), "TempNamedEntities");
		File unionDir = new File(f, "union");
		
		// Clean directories if they already exist (i.e. no old files)
		if (f.exists()) {
			deleteDir(f);
		}
		// mkdirs creates TempNamedEntities and its union subdirectory in one call.
		if (!unionDir.mkdirs()) {
			FatalTaskExit("Unable to create temporary directory.");
		}
		
		currentTask = "Generating Name Thesauri:Creating Named Entity Files";
		// Each directory is registered before the utility that writes into it, always with the
		// series startTime.
		outputDirectories.add(new DateFolder(f, startTime));
		utilities.namedEntity(posDirectoryToUse.getPath(), f.getPath());

		currentTask = "Generating Name Thesauri:Creating Union Named Entity File";
		outputDirectories.add(new DateFolder(unionDir, startTime));
		utilities.unionNamedEntities(f.getPath(), unionDir.getPath());
		
		currentTask = "Generating Name Thesauri:Creating Name Thesauri File";

		outputDirectories.add(new DateFolder(outputDirAsFile, startTime));
		utilities.nameThesauri(unionDir.getPath(), outputDirAsFile.getPath());

		// Both fields point to the same nameThesauri.csv in the output directory.
		generatedThesaurus = new File(outputDirAsFile, "nameThesauri.csv");
		
		nameThesaurus = new File(outputDirAsFile, "nameThesauri.csv");
    }
    
    private void processingUncategorizedThesauri(Element element, ProcessingUtilities utilities) {
    	File inputDirAsFile;
		File outputDirAsFile;
        if (!element.hasAttribute("inputDirectory"))
            inputDirAsFile = new File(inputDirectory(element));
        else
            inputDirAsFile = new File(element.getAttributeNode("inputDirectory").getValue());
        
        if (!element.hasAttribute("outputDirectory"))
            outputDirAsFile = new File(outputDirectory(element));
        else
            outputDirAsFile = new File(element.getAttributeNode("outputDirectory").getValue());
        
        // Make output directory if it doesn't exist yet
        if (!outputDirAsFile.exists() && !outputDirAsFile.mkdirs())
			FatalTaskExit("Error: Could not create directory " + outputDirAsFile.getPath() + ".");
        
        // Make sure input directory has at least 1 file
    	if (inputDirAsFile.listFiles(new FileExtensionFilter("txt")) == null)
    		FatalTaskExit("Specified input directory is empty -- please check your input directory.");

    	// Get number of steps 
    	inputFileCount = numInputFiles + 2;
    	numSteps = 3;
    	
    	// Get the POS directory to use
    	File posDir = null;
    	
    	// The POS files are reused only when posDirectory is present and not empty. An empty value
    	// falls back to generating into TempPOS.
    	boolean usingOldPOSFiles = false;
    	// Use an existent POS files directory?
    	if(element.hasAttribute("posDirectory")){
    		posDir = new File(element.getAttributeNode("posDirectory").getValue());
			if(!posDir.toString().isEmpty()){
				currentTask = "Using Existent POS Files";
				usingOldPOSFiles = true;
			}
    	}
			
    	if (!usingOldPOSFiles) {
    		posDir = new File(new File(tempWorkspace), "TempPOS");
    		// Clean directories if they already exist (i.e. no old files)
    		if (posDir.exists()) {
    			// An earlier TempPOS is removed, union subdirectory included, so the
    			// existing-union check below cannot find stale output.
    			deleteDir(posDir);
    		}
    			
    		currentTask = "Generating Uncategorized Thesauri:Creating POS Files";
    		outputDirectories.add(new DateFolder(posDir, startTime));
    		utilities.posProcessing(inputDirAsFile.getPath(), posDir.getPath(), "Standard", "csv");
    	}
    	
		
		// Union subdirectory of the POS directory
		File unionDir = new File(posDir, "union");
		
		// Only create union files if nothing is already named that
		if (!unionDir.exists()) {
			if (!unionDir.mkdirs()) {
				FatalTaskExit("Unable to create temporary directory.");
			}
			
			currentTask = "Generating Uncategorized Thesauri:Creating POS Union File";
			outputDirectories.add(new DateFolder(unionDir, startTime));
			// This has to run after the POS files are in place, since it reads posDir.
			utilities.posUnion(posDir.getPath(), unionDir.getPath());
		}
		
		currentTask = "Generating Uncategorized Thesauri:Creating Uncategorized Thesauri File";
		outputDirectories.add(new DateFolder(outputDirAsFile, startTime));
		utilities.uncategorizedThesauri(unionDir.getPath(), outputDirAsFile.getPath());
		
		generatedThesaurus = new File(outputDirAsFile, "uncategorizedThesauri.csv");

    }

	private void processingNGramSuggestion(Element element, ProcessingUtilities utilities) {
    	//############### Setup ###################
    	// Set up the block of code to be executed
		String outputDir = null; 
        String posDirectoryAsString = null; 
        String neDir = null; 
        File inputDirAsFile;
        File outputDirAsFile;
        //####### get Input and Output Directories ###########
        if (!element.hasAttribute("inputDirectory"))
            inputDirAsFile = new File(inputDirectory(element));
        else
            inputDirAsFile = new File(element.getAttributeNode("inputDirectory").getValue().trim());
        if (!element.hasAttribute("outputDirectory"))
            outputDirAsFile = new File(outputDirectory(element));
        else
            outputDirAsFile = new File(element.getAttributeNode("outputDirectory").getValue().trim());
    	//########## check for valid input directory ###############
    	if (!inputDirAsFile.isDirectory()) {
    		FatalTaskExit("Error: Specified input directory \"" +inputDirAsFile.getPath() + "\" is not a valid directory. Please choose another directory.");
    	}
    	//########## check for and/or created output directory ###############
    	if (!outputDirAsFile.exists() && !outputDirAsFile.mkdirs())
    		FatalTaskExit("Unable to create the output directory \"" + outputDirAsFile.getPath() + ".\"");
    	// confirm that we have at least one file to process 
    	File[] textFiles = inputDirAsFile.listFiles(new FileExtensionFilter("txt"));
    	// Unlike the checks above, an empty listing also stops the run here.
    	if ((textFiles == null) || (textFiles.length == 0)) {
    		FatalTaskExit("Error: Specified input directory \"" + inputDirAsFile.getPath() + "\" contains no text files.");
    	}

    	//######## Initialize variables 
    	inputFileCount = numInputFiles;
    	numSteps = 2;
    	// One step on top of the input files, so 10 files give 11.
    	inputFileCount++;

    	File posDirectoryToUse = getPOSDirectoryToUse(inputDirAsFile, "Generating NGram Suggestion List", utilities);

    	currentTask = "Generating NGramSuggestion List:Generating NGram List";
    	outputDirectories.add(new DateFolder(outputDirAsFile, startTime));
        utilities.suggestNGramList(posDirectoryToUse.getPath(), outputDirAsFile.getPath());
	}

	// Processing command for identifying Acronyms
	private void processingIdentifyAcronyms(Element element, ProcessingUtilities utilities) {
        // Convert input and output directory names into File objects
        File inputDirAsFile = null;
        File outputDirAsFile = null;
        if (element.hasAttribute("inputDirectory"))
            inputDirAsFile = new File(element.getAttributeNode("inputDirectory").getValue().trim());
        if (element.hasAttribute("outputDirectory"))
            outputDirAsFile = new File(element.getAttributeNode("outputDirectory").getValue().trim());
        // With no inputDirectory attribute, the input falls back to textDirectory. An output
        // directory has no fallback and must be given.
        if (inputDirAsFile == null)
            inputDirAsFile = new File(textDirectory);
        if (outputDirAsFile == null)
			FatalTaskExit("Error: No output directory specified; please provide an output directory.");
        if (!outputDirAsFile.exists() && !outputDirAsFile.mkdirs())
			FatalTaskExit("Error: Unable to create specified directory \""+outputDirAsFile.getPath()+"\".");
        
        // Verify that the input directory isn't empty
        File[] textFiles = inputDirAsFile.listFiles(new FileExtensionFilter("txt"));
        if ((textFiles == null) || (textFiles.length == 0)) {
			FatalTaskExit("Error: Specified input directory \"" + inputDirAsFile.getPath() + "\" is empty.");
        }
        // Run Acronyms code
        inputFileCount = numInputFiles;
        currentTask = "Identifying Possible Acronyms";
        outputDirectories.add(new DateFolder(outputDirAsFile, startTime));
        utilities.identifyPossibleAcronyms(inputDirAsFile.getPath(), outputDirAsFile.getPath());
    }
	
	// Processing command for regex word list and union word list
	private void processingWordListViaRegex(Element element, ProcessingUtilities utilities) {
        // Setup File I/O strings
        File inputDirAsFile = null;
        File outputDirAsFile = null;
        File outputUnionDir = null;
        String regex = null;
        
        // Convert input and output directory names into File objects
        if (element.hasAttribute("inputDirectory"))
            inputDirAsFile = new File(element.getAttribute("inputDirectory").trim());
        if (element.hasAttribute("outputDirectory"))
            outputDirAsFile = new File(element.getAttribute("outputDirectory").trim());
        if (inputDirAsFile == null)
            inputDirAsFile = new File(inputDirectory(element));
        if (outputDirAsFile == null)
            outputDirAsFile = new File(outputDirectory(element));
        // The match is exact and case-sensitive, so only "true" asks for a union.
        if (element.hasAttribute("union") && element.getAttribute("union").equals("true"))
        	outputUnionDir = new File(outputDirAsFile, "union");
        if (element.hasAttribute("regex"))
        	regex = element.getAttribute("regex").trim();
        // Only a missing attribute stops here. An empty regex attribute comes through as an empty
        // string.
        if (regex == null) {
			FatalTaskExit("Error: No regular expression provided.");
        }

        // Verify that the input directory isn't empty
        File[] textFiles = inputDirAsFile.listFiles(new FileExtensionFilter("txt"));
        if ((textFiles == null) || (textFiles.length == 0)) {
			FatalTaskExit("Error: Specified input directory is empty.");
        }
        // Run word list via regular expression code
        inputFileCount = CountFiles(textFiles);
        outputDirectories.add(new DateFolder(outputDirAsFile, startTime));
        currentTask = "Creating Word List Via Regular Expressions";
        utilities.wordListViaRegex(inputDirAsFile.getPath(), outputDirAsFile.getPath(), regex);
        	
        // Also prints out union word list, if it was chosen to create one
        if (outputUnionDir != null) {
            // Now run union for that word list
            outputDirectories.add(new DateFolder(outputUnionDir, startTime));
            currentTask = "Creating Union of Word Lists";
			utilities.unionconcept(outputDirAsFile.getPath(), outputUnionDir.getPath());
        }
    }
    
//  Update the progress bar
  	private void updateProgress(String newTask, int newStep, int newMax) {
  		// Don't ever allow newStep to go above newMax
  		String oldTask = currentTask;
  		currentTask = newTask;
  		// A step past the maximum is shown as 100% rather than more.
  		if (newStep > newMax) {
  			newMax = newStep;
  		}
  		
  		logger.info (currentTask);
  		// Listeners get both the old and the new label so they can tell the task changed.
  		task.firePropertyChange("label", oldTask, currentTask);
  		// Integer percentage, such as step 3 of 25 giving 12. Because newMax was raised to
  		// newStep, the result never goes above 100.
  		task.firePropertyChange("progress", task.getProgress(), (newStep * 100) / newMax);
  	}
    
    /**
     * Processing run to generate Nubbi-LDA hybrid networks.
     *
     * @pre inputDirectory is a valid directory (must be checked by this method prior to calling other
     * 		functions that rely on a valid directory)
     * @param element  Element (with XML tags) containing the various properties that affect the processing
     */
    private void processingNubbi(Element element) {
    	// Set numSteps equal to some fixed amount (at first) + # iterations
    	int iterationStepSize = 20;
    	// Twenty progress steps are kept for the iteration loop and five for the fixed stages
    	// around it.
    	numSteps = iterationStepSize + 5;
    	
    	// Initializing Values
    	int step = 0;
    	// Every parameter update below uses step 0, so the bar stays at 0% until splitting starts.
    	updateProgress("NUBBI:Initializing Variables", step, numSteps);
    	String inputDir;
    	String entityList = "";
    	String outputDir;
    	String netPrefix = null;
    	
    	Integer indivContextBound = 10;
		Integer pairContextBoundInternal = 10;
		Integer pairContextBoundExternal = 10;
		
		Integer indivTopics = 12;
		Integer pairTopics = 6;
		
		Double alpha = 0.1;
		Double eta = 0.1;
		
		Double xi1 = 0.1;
		Double xi2 = 0.1;
		Double xi3 = 1.0;
		// This default list is kept only when the element has no xi attribute.
		ArrayList<Double> xi = new ArrayList<Double>();
		xi.add(xi1);
		xi.add(xi2);
		xi.add(xi3);
		
		Integer iterations = 5000;
		Integer maxWordsPerTopic = 10;
		
		// Note: can only be -1 for max words, or >= 0 for all other parameters
		
		// Setting Input File Directory:
		updateProgress("NUBBI:Setting inputDirectory...", step, numSteps);
		if (element.hasAttribute("inputDirectory"))
			inputDir = element.getAttribute("inputDirectory").trim();
		else
			inputDir = inputDirectory(element);
		
		updateProgress("NUBBI:Setting entityListPath...", step, numSteps);
		if (element.hasAttribute("entityListPath"))
			entityList = element.getAttribute("entityListPath");
		else
			FatalTaskExit("You must specify an Entity List in Master Thesaurus format.");
		
		updateProgress("NUBBI:Setting entityListPath (format)...", step, numSteps);
		if (!MasterThesaurus.isCorrectFormat(entityList, true))
			FatalTaskExit("The Entity List is not in Master Thesaurus format.");
		
		updateProgress("NUBBI:Setting indivContextWindow...", step, numSteps);
		indivContextBound = getIntegerFromAttribute(element, "indivContextWindow", 10);
		if (indivContextBound == null || indivContextBound < 0) {
			FatalTaskExit("The Individual Context Window must be an integer greater than or equal to 0 that" +
				" is less than or equal to the Internal Bound of the Pair Context Window");
		}
		
		updateProgress("NUBBI:Setting pairContextWindowInternal...", step, numSteps);
		pairContextBoundInternal = getIntegerFromAttribute(element, "pairContextWindowInternal", 10);
		// indivContextBound has to be read and checked first, because the internal pair bound may
		// not be smaller than it.
		if (pairContextBoundInternal == null || pairContextBoundInternal < 0 || pairContextBoundInternal < indivContextBound) {
			FatalTaskExit("The Internal Bound of the Pair Context Window must be an integer greater than or equal to zero" +
					" and greater than or equal to the Individual Context Window.");
		}
		
		updateProgress("NUBBI:Setting pairContextWindowExternal...", step, numSteps);
		pairContextBoundExternal = getIntegerFromAttribute(element, "pairContextWindowExternal", 10);
		if (pairContextBoundExternal == null || pairContextBoundExternal < 0) {
			FatalTaskExit("The External Bound of the Pair Context Window must be an integer greater than or equal to zero.");
		}
		
		updateProgress("NUBBI:Setting indivTopics...", step, numSteps);
		indivTopics = getIntegerFromAttribute(element, "indivTopics", 12);
		if (indivTopics == null || indivTopics < 1) {
			FatalTaskExit("The number of individual topics must be an integer greater than zero.");
		}
		
		updateProgress("NUBBI:Setting pairTopics...", step, numSteps);
		pairTopics = getIntegerFromAttribute(element, "pairTopics", 6);
		if (pairTopics == null || pairTopics < 1) {
			FatalTaskExit("The number of pair topics must be an integer greater than zero.");
		}
		
		updateProgress("NUBBI:Setting alpha...", step, numSteps);
		alpha = getDoubleFromAttribute(element, "alpha", 0.1);
		if (alpha == null || alpha < 0 || alpha > 1)
			FatalTaskExit("Alpha must be a real number between 0.0 and 1.0.");
		
		updateProgress("NUBBI:Setting eta...", step, numSteps);
		eta = getDoubleFromAttribute(element, "eta", 0.1);
		if (eta == null || eta < 0 || eta > 1)
			FatalTaskExit("Eta must be a real number between 0.0 and 1.0.");
		
		updateProgress("NUBBI:Setting xi...", step, numSteps);
		if (element.hasAttribute("xi"))
		{
			try
			{
				xi = new ArrayList<Double>();
				// Exactly three values, each in [0, 1]. A parse error, a wrong count or an
				// out-of-range value all end in the one fatal exit below.
				String[] xis = element.getAttribute("xi").trim().split(",");
				for (String xiString: xis) {
					xi.add(Double.parseDouble(xiString));
				}
				if (xi.size() != 3) {
					throw new IllegalArgumentException();
				}
				for (Double val: xi) {
					if (val < 0 || val > 1)
						throw new IllegalArgumentException();
				}
			}
			catch (Exception e) {
				FatalTaskExit("Xi must be a comma-separated list of three real numbers between 0.0 and 1.0.");
			}
		}
		
		updateProgress("NUBBI:Setting iterations...", step, numSteps);
		// The result of this call replaces the 5000 set above. When the attribute is absent, 100
		// is passed as the default.
		iterations = getIntegerFromAttribute(element, "iterations", 100);
		if (iterations == null || iterations < 1)
			FatalTaskExit("The number of iterations must be an integer greater than 0.");
		
		updateProgress("NUBBI:Setting maxWordsPerTopic...", step, numSteps);
		maxWordsPerTopic = getIntegerFromAttribute(element, "maxWordsPerTopic", 10);
		// -1 is accepted alongside values of 0 and up.
		if (maxWordsPerTopic == null || maxWordsPerTopic < -1)
			FatalTaskExit("The number of ranked words for each topic must be" +
					"an integer greater than or equal to -1. (Use -1 to get all rankings.)");
		
		updateProgress("NUBBI:Setting outputDirectory...", step, numSteps);
		File outputFile;
		if (element.hasAttribute("outputDirectory"))
			outputFile = new File(element.getAttribute("outputDirectory").trim());
		else
			outputFile = new File(outputDirectory(element));
		// Unlike the other runs, this one does not create the output directory, and it has to
		// exist already.
		if (!outputFile.isDirectory())
			FatalTaskExit("Output Directory does not exist: " + outputFile);
		outputDir = outputFile.toString();
		
		updateProgress("NUBBI:" + outputDir, step, numSteps);
		
		// Create a network prefix, making sure it does not interfere with existing networks
		int newDirCounter = 1;
		netPrefix = outputDir + File.separator + "NubbiNetworks" + Integer.toString(newDirCounter);
		File newDir = new File(netPrefix);
		boolean successful = newDir.mkdir();
		while (!successful && newDir.exists()) {
			newDirCounter++;
			netPrefix = outputDir + File.separator + "NubbiNetworks" + Integer.toString(newDirCounter);
			newDir = new File(netPrefix);
			successful = newDir.mkdir();
		}
		if (!successful)
			FatalTaskExit("Unable to create directory " + netPrefix);
		
		step++;
		updateProgress("NUBBI:Splitting text into contexts", step, numSteps);
		try
		{
    		NubbiText processed = new NubbiText(entityList, inputDir, indivContextBound,
    				pairContextBoundInternal, pairContextBoundExternal);
    		
    		step++;
    		updateProgress("NUBBI:Beginning topic iterations for networks", step, numSteps);
    		ArrayList models = processed.DumpTextToLDAVariant(netPrefix);
    		NubbiAlgorithm runner = new NubbiAlgorithm(models);
    		runner.initializeAlgorithmParameters(indivTopics, pairTopics, alpha, eta, xi);

    		step++;
    		updateProgress("NUBBI:Made all parameters, beginning iterations", step, numSteps);
    		runner.runNubbi(true, 1);
    		int remainingI = iterations - 1;	// Keep track of how many iterations are left to compute
    		// The bar gets about 20 updates whatever the iteration count: 5000 iterations give
    		// chunks of 250, the default 100 gives 5, and fewer than 20 give 1.
    		int iStepSize = Math.max(1, iterations / iterationStepSize);	// How many iterations to run between updating the progress bar
    		// Integer division, so 100 iterations with chunks of 5 show "<5%".
    		String newTaskLabel = "NUBBI:Finished <" + ((100 * iStepSize) / iterations) + "% of topic iterations...";
    		step++;
    		updateProgress(newTaskLabel, step, numSteps);
    		// The loop stops once remainingI is at most iStepSize. With 100 iterations and chunks
    		// of 5, remainingI goes 99, 94 … 4, so 19 loop updates take step from 4 to 23, leaving
    		// step 24 within numSteps of 25.
    		while (remainingI > iStepSize) {
    			runner.runNubbi(false, iStepSize);
    			remainingI -= iStepSize;
    			// The percentage is worked out in int arithmetic before Math.floor, so the label
    			// shows a whole number with ".0", such as "6.0%".
    			newTaskLabel = "NUBBI:Finished " + Math.floor((100 * (iterations - remainingI)) / iterations) +
    				"% of topic iterations...";
    			step++;
    			updateProgress(newTaskLabel, step, numSteps);
    		}
    		runner.runNubbi(false, remainingI);

    		step++;
    		updateProgress("NUBBI:Writing networks to file", step, numSteps);
    		String networkPrefix = netPrefix;
    		runner.convertNubbiRunToNetworksXML(networkPrefix, processed.getEntities(), entityList, maxWordsPerTopic);
    		
    		// Methods for printing topics;
    		runner.writeReturnValues(networkPrefix);
    		
		}
		catch (IllegalArgumentException e) {
			// Both exception types end the task with their own message. The final 100% update
			// after the try is reached only if FatalTaskExit returns.
			FatalTaskExit(e.getMessage());
		}
		catch (IOException e) {
			FatalTaskExit(e.getMessage());
		}
		
		// Finish Nubbi
		updateProgress("NUBBI:Execution completed", numSteps, numSteps);
		
    }

	// Processing command for automatic relation type tagging (POS model, chunking model, CRF directory)
	private void processingRelTypeTagger(Element element, ProcessingUtilities utilities) {
       
        // Setup File I/O strings
		File inputDirAsFile = null;
        File outputDirAsFile = null;
        
        if (element.hasAttribute("outputDirectory"))
            outputDirAsFile = new File(element.getAttribute("outputDirectory").trim());
        if (element.hasAttribute("inputDirectory"))
            inputDirAsFile = new File(element.getAttribute("inputDirectory").trim());
        if (inputDirAsFile == null)
            inputDirAsFile = new File(inputDirectory(element));
        if (outputDirAsFile == null)
        	outputDirAsFile = new File(outputDirectory(element));
        
        // Verify that the input directory isn't empty
        File[] textFiles = inputDirAsFile.listFiles(new FileExtensionFilter("txt"));
        if ((textFiles == null) || (textFiles.length == 0)) {
			FatalTaskExit("Error: Specified input directory is empty.");
        }
        // Element.getAttribute returns an empty string for an absent attribute, so missing models
        // arrive as empty strings, not null.
        String posModel = element.getAttribute("posModel").trim();
		String chunkingModel = element.getAttribute("chunkingModel").trim();
		String crfDir = element.getAttribute("crfDir").trim();
	
		// Run relation types code
		inputFileCount = 1;
		outputDirectories.add(new DateFolder(outputDirAsFile, startTime));
    	currentTask = "Relation Types: Tagging documents...";
		utilities.reltypesTagger(posModel, chunkingModel, crfDir, inputDirAsFile.getAbsolutePath(), outputDirAsFile.getAbsolutePath());
		logger.info("Relation Types: Tagging documents: finished.");
    }

    private void processingRelTypeExtractor(Element element, ProcessingUtilities processingUtilities) {
        File outputDirectory = null;
        // This local shadows the inputDirectory field, so the field is neither read nor changed
        // here.
        String inputDirectory = null;
        String thesaurus = null;
        String clusters = null;
        String networks = null;
        
        // This value is trimmed before use. Without the attribute, the command's default directory
        // is used instead.
        if (element.hasAttribute("outputDirectory")) {
            outputDirectory = new File(element.getAttribute("outputDirectory").trim());
        } 
        
        if (outputDirectory == null) {
            // Fall back to the command's default output directory
            outputDirectory = new File(outputDirectory(element));
        }
        
        if (element.hasAttribute("inputDirectory")) {
            inputDirectory = element.getAttribute("inputDirectory").trim();    
        } 
        // An attribute that is present but blank yields an empty string, not null, and passes this
        // check. The same holds for thesaurus, clusters and networks.
        if (inputDirectory == null) {
            FatalTaskExit("Error: No input directory file provided.");
        }
        
        if (element.hasAttribute("thesaurus")) {
            thesaurus = element.getAttribute("thesaurus").trim();    
        } 
        if (thesaurus == null) {
            FatalTaskExit("Error: No thesaurus provided.");
        }
        
        if (element.hasAttribute("clusters")) {
            clusters = element.getAttribute("clusters").trim();    
        } 
        if (clusters == null) {
            FatalTaskExit("Error: No clusters file provided.");
        }
        
        if (element.hasAttribute("networks")) {
            networks = element.getAttribute("networks").trim();    
        } 
        if (networks == null) {
            FatalTaskExit("Error: No list of networks provided.");
        }
        
        
        // The directory is registered before the extractor runs, so it is listed even if the
        // extraction does not complete.
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        currentTask = "Extracting relation types";
        
        processingUtilities.reltypesExtractor(inputDirectory, outputDirectory.getAbsolutePath(), thesaurus, clusters, networks);

        logger.info("Relation Types: Extract Relations : finished.");

    }

    /**
     * All the work happens inside the call. The loop keeps calling until the parser reports
     * nothing left to resume.
     */
    public void parseProcessing() {
        ParserPosition position = null;
        while ((position = parseProcessing(position)) != null) {
        }
    }

    /**
     * The value of position passed in will determine where the parsing process will resume. The 
     * new position of the parsing process will be returned each time until no more nodes to parse. 
     * @return parser position containing new position to start. 
     */
    public ParserPosition parseProcessing(ParserPosition position) {

        // The command file is loaded lazily, once, on the first call that finds no document.
        if (this.doc == null) {
            loadFile();
        }

        // A new instance is made on every call, so commands that return early are separated from
        // the ones after them.
        ProcessingUtilities processingUtilities = new ProcessingUtilities();

        NodeList nodes = this.doc.getElementsByTagName("Generate");

        if (nodes == null || nodes.getLength() == 0) {
            nodes = this.doc.getElementsByTagName("Processing");
        }

        if (nodes != null) {
            if (nodes.getLength() > 0) {
                // Generate takes precedence, and Processing is read only when no Generate element
                // exists.
                Node n = nodes.item(0); // Only the first Processing or Generate node is used
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) n;
                    NodeList childNodes = eElement.getChildNodes(); // Command elements, e.g., TextProperties

                    // The index counts every child node, including whitespace and text nodes, so a
                    // saved ParserPosition is only valid against the same parsed document.
                    int i = 0; // child node index for the outer vector of parsing commands
                    if (position != null) {
                        i = position.getIndex();
                    }
                    // When the task is cancelled the loop stops and the method returns null, which
                    // also ends the driving loop in parseProcessing().
                    for (; i < childNodes.getLength() && !task.isCancelled(); i++) {
                        Node child = childNodes.item(i);

                        if (child.getNodeType() == Node.ELEMENT_NODE) {
                            Element eidElement = (Element) child;

                            logger.info(eidElement.getNodeName());
                            // The timer is static and shared by all instances, so each start must
                            // be matched by an end before the next command starts it again.
                            timer.start();

                            if (eidElement.getNodeName().equals("TextProperties") && !task.isCancelled()) {
                                processingTextProperties(eidElement);
                            } else if (eidElement.getNodeName().equals("POSExtraction") && !task.isCancelled()) {
                                processingPOSExtraction(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("POSAttributeFile") && !task.isCancelled()) {
                                processingPOSAttributeFile(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("ConceptList") && !task.isCancelled()) {
                                processingConceptList(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("ConceptSourceList") && !task.isCancelled()) {
                                processingConceptSourceList(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("RulesParser") && !task.isCancelled()) {
                                processingRulesParser(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("Anaphora") && !task.isCancelled()) {
                                processingAnaphora(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("KeyWordInContext") && !task.isCancelled()) {
                                processingKeyWordInContext(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("UnionKeyWordInContext") && !task.isCancelled()) {
                                processingUnionKeyWordInContext(eidElement, processingUtilities);

                                timer.end();
                                timingLogger.info(new TimingXMLInfo(eidElement, timer));
                                // Returning here ends this call, so the next call builds a new
                                // ProcessingUtilities and resumes at the following child. This
                                // path skips the output log, the steps record and the clearing of
                                // outputDirectories below.
                                return new ParserPosition(i + 1);
                            } else if (eidElement.getNodeName().equals("PositiveThesauri") && !task.isCancelled()) {
                                processingPositiveThesauri(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("MetaNetText") && !task.isCancelled()) {
                                processingMetaNetText(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("CRFSuggestion") && !task.isCancelled()) {
                                processingCRFSuggestion(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("SuggestThesaurus") && !task.isCancelled()) {
                                processingSuggestThesaurus(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("MetaNetThesSuggestionNGram") && !task.isCancelled()) {
                                processingMetaNetThesSuggestionNGram(eidElement, processingUtilities);
                            } else if ((eidElement.getNodeName().equals("FeatureExtraction") || eidElement.getNodeName().equals("DataExtraction")) && !task.isCancelled()) {
                                processingDataExtraction(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("NamedEntityExtraction") && !task.isCancelled()) {
                                processingNamedEntityExtraction(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("UnionConceptList") && !task.isCancelled()) {
  
                                // Return right after this command so the next call resumes with a fresh pass.
                                processingUnionConceptList(eidElement, processingUtilities);
                                                               
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(eidElement, timer));
                                // Same early return as UnionKeyWordInContext. Resuming at i + 1
                                // keeps this command from running twice.
                                return new ParserPosition(i + 1);
                            } else if (eidElement.getNodeName().equals("SemanticNetwork") && !task.isCancelled()) {
                                processingSemanticNetwork(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("ConceptNetwork") && !task.isCancelled()) {
                                processingConceptNetwork(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("SemanticNetworkList") && !task.isCancelled()) {
                                processingSemanticNetworkList(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("NGramSourceList") && !task.isCancelled()) {
                                processingNGramSourceList(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("NGramModifierList") && !task.isCancelled()) {
                                processingNGramModifierList(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("MetaNetwork") && !task.isCancelled()) {
                                processingMetaNetwork(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("NGramExtraction") && !task.isCancelled()) {
                                String defaultOutputPath;

                                defaultOutputPath = outputDirectory(eidElement);
                                String outputDirectory = defaultOutputPath;

                                if (eidElement.hasAttribute("outputDirectory")) {
                                    // With an outputDirectory attribute, the concept lists and the
                                    // union go to the userDirectory field rather than the
                                    // attribute value. Text and WordList always stay under
                                    // defaultOutputPath.
                                    outputDirectory = userDirectory;
                                }

                                File textDir = new File(defaultOutputPath, "text");
                                File wordListDir = new File(defaultOutputPath, "WordList");
                                File unionDir = new File(outputDirectory, "union");

                                // mkdirs also creates defaultOutputPath, which WordList needs
                                // because mkdir creates only the last level. The union folder sits
                                // under outputDirectory, which can be userDirectory, so that mkdir
                                // succeeds only if that directory already exists.
                                textDir.mkdirs();
                                wordListDir.mkdir();
                                unionDir.mkdir();

                                // This defaults to bigrams when no ngram attribute is given. The
                                // value is passed on as text.
                                String number = "2";
                                if (eidElement.hasAttribute("ngram")) {
                                    number = eidElement.getAttributeNode("ngram").getValue();
                                }

                                File directory = new File(inputDirectory(eidElement));
                                File[] list = directory.listFiles();

                                inputFileCount = 0;

                                currentTask = "Generating N-Gram Extraction Files";
                                if (list == null) {
                                    FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                }
                                inputFileCount = CountFiles(list);
                                numSteps = 3;
                                // Each input file counts once for each of the three steps below.
                                // For example, 10 files give 30, and 31 once the union step adds
                                // one.
                                inputFileCount *= numSteps;

                                currentTask = "Generating N-Gram Extraction Files: Generating BiGram Text Files.";

                                
                                outputDirectories.add(new DateFolder(textDir, startTime));
                                // The steps must run in this order: bigram text feeds the word
                                // lists, which feed the concept lists.
                                processingUtilities.bigramtext(inputDirectory(eidElement), textDir.getAbsolutePath(), number);

                                currentTask = "Generating N-Gram Extraction Files: Generating Word Lists.";

                                outputDirectories.add(new DateFolder(wordListDir, startTime));
                                processingUtilities.wordList(textDir.getAbsolutePath(), wordListDir.getAbsolutePath());

                                currentTask = "Generating N-Gram Extraction Files: Generating Concept Lists.";

                                outputDirectories.add(new DateFolder(new File(outputDirectory), startTime));
                                processingUtilities.conceptList(wordListDir.getAbsolutePath(), outputDirectory, "ngram");

                                if (eidElement.hasAttribute("createUnion")) {
                                    if (eidElement.getAttributeNode("createUnion").getValue().equalsIgnoreCase("y")) {

                                        currentTask = "Generating N-Gram Extraction Files: Creating Union File.";

                                        inputFileCount++;

                                        outputDirectories.add(new DateFolder(unionDir, startTime));
                                        processingUtilities.unionconcept(outputDirectory, unionDir.getAbsolutePath());
                                        HashMap<String, String> parms = new HashMap<String, String>();

                                        NamedNodeMap nodeMap = eidElement.getAttributes();
                                        for (int j = 0; j < nodeMap.getLength(); j++) {
                                            Node m = nodeMap.item(j);
                                            parms.put(m.getNodeName(), m.getNodeValue());
                                        }
                                        parms.put("outputDirectory", outputDirectory);

                                        timer.end();
                                        timingLogger.info(new TimingXMLInfo(eidElement, timer));
                                        // The early return happens only when createUnion is "y" in
                                        // any case. Otherwise NGramExtraction falls through to the
                                        // shared timing, logging and steps record like any other
                                        // command.
                                        return new ParserPosition(i + 1);

                                    }
                                }

                            } else if (eidElement.getNodeName().equals("MetaNetworkList") && !task.isCancelled()) {
                                processingMetaNetworkList(eidElement, processingUtilities);
                            } else if ((eidElement.getNodeName().equals("VerbExtraction") || eidElement.getNodeName().equals("ActionExtraction")) && !task.isCancelled()) {
                                processingVerbExtraction(eidElement, processingUtilities);
                            } else if ((eidElement.getNodeName().equals("VerbExtractionUnion") || eidElement.getNodeName().equals("ActionExtractionUnion")) && !task.isCancelled()) {
                                processingVerbExtractionUnion(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("NounExtraction") && !task.isCancelled()) {
                                processingNounExtraction(eidElement, processingUtilities);
                            } else if ((eidElement.getNodeName().equals("ContextSensitiveStemmingThesauri") && !task.isCancelled()) || (eidElement.getNodeName().equals("DepluralThesauri") && !task.isCancelled())) {
                                processingContextSensitiveStemmingThesauri(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("NonContextStem") && !task.isCancelled()) {
                                processingNonContextStem(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("NameThesauri") && !task.isCancelled()) {
                                processingNameThesauri(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("UncategorizedThesauri")) {
                                processingUncategorizedThesauri(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("NGramSuggestion") && !task.isCancelled()) {
                                processingNGramSuggestion(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("IdentifyAcronyms") && !task.isCancelled()) {
                                processingIdentifyAcronyms(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("WordListViaRegex") && !task.isCancelled()) {
                                processingWordListViaRegex(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("Nubbi") && !task.isCancelled()) {
                                processingNubbi(eidElement);
                            } else if (eidElement.getNodeName().equals("RelTypeTagger") && !task.isCancelled()) {
                                processingRelTypeTagger(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("RelTypeExtract") && !task.isCancelled()) {
                                processingRelTypeExtractor(eidElement, processingUtilities);
                            } else {

                                // Any element name not matched above is handed to anywhereCommand.
                                this.anywhereCommand(eidElement);

                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(eidElement, timer));

                            // This logs the attribute as written, not the resolved output path.
                            Attr attnode = eidElement.getAttributeNode("outputDirectory");
                            if (attnode != null) {
                                logger.info("Wrote output to " + attnode.getValue());
                            }

                            // This builds one record per completed command, for example
                            // "Processing/NGramExtraction,ngram=3::".
                            stepsBuffer.append(n.getNodeName());
                            stepsBuffer.append('/');
                            stepsBuffer.append(eidElement.getNodeName());
                            NamedNodeMap nodeMap = eidElement.getAttributes();
                            for (int j = 0; j < nodeMap.getLength(); j++) {
                                stepsBuffer.append(',');
                                stepsBuffer.append(nodeMap.item(j).getNodeName());
                                stepsBuffer.append('=');
                                stepsBuffer.append(nodeMap.item(j).getNodeValue());
                            }
                            stepsBuffer.append("::");
                        }
                        // This runs for every child node, element or not, so outputDirectories
                        // only holds the directories of the command currently being run.
                        outputDirectories.clear();
                    }
                }
            }
        }
        return null;
    }

    /**
     * This uses the same resume loop as parseProcessing(), driven by parsePostProcessing(position)
     * until it returns null.
     */
    public void parsePostProcessing() {
        ParserPosition position = null;
        while ((position = parsePostProcessing(position)) != null) {
        }
    }

    /**
     * Runs the steps listed under the first PostProcessing element of the script document, loading
     * the document first if it is not loaded yet. A null position starts at the first child; a
     * non-null one resumes at its index. The method returns a position just after a UnionDynetml
     * or TimeUnion element. It returns null once every remaining child was handled or the task was
     * cancelled. task must be non-null, and progressMonitor must be set before any cancel path is
     * reached.
     */
    public ParserPosition parsePostProcessing(ParserPosition position) {
        if (doc == null) {
            loadFile();
        }

        String testInputDirectory = "";
        PostProcessingUtilities postProUtilities = new PostProcessingUtilities();
        // Only the first PostProcessing element is processed; any further ones are ignored.
        NodeList list = doc.getElementsByTagName("PostProcessing");
        String nextOutput = "";

        if (list != null && list.getLength() > 0) {
            Node node = list.item(0);//top node
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                NodeList childNodeList = element.getChildNodes();
                int index = 0;
                if (position != null) {
                    index = position.getIndex();
                }
                // The loop walks every child node, including whitespace text and comment nodes, so
                // ParserPosition indexes count those too. The cancel flag is tested again before
                // each node, so a step that cancels the task ends the loop after its own
                // bookkeeping. After every child node, element or not, outputDirectories is
                // cleared, so its entries only ever describe the step that is running.
                for (int i = index; i < childNodeList.getLength() && !task.isCancelled(); i++) {
                    Node childNode = childNodeList.item(i);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element) childNode;

                        if (childElement.getNodeName().equals("AddAttributes") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Attributes...");

                            // The workspace is requested before the network check, so it is
                            // created even when the step is cancelled just below. Its
                            // splitAttributes subfolder receives the extracted master-file
                            // attributes.
                            File workspace = createTempWorkSpace();

                            // Without networks from an earlier step or an inputDirectory there is
                            // nothing to add attributes to. The task is cancelled and the monitor
                            // closed, and the loop condition ends the run after this element.
                            if (metaNetworkDirectory == "" && !childElement.hasAttribute("inputDirectory")) {
                                logger.warn("No networks are available!");
                                task.cancel(true);
                                progressMonitor.close();
                            } else {
                                nextOutput = outputDirectory(childElement);

                                File userOutputFile = null;
                                String nodeClass = null;
                                String type = null;

                                if (!childElement.hasAttribute("nodeClass")) {
                                    FatalTaskExit("Please ensure that the AddAttributes tag includes a nodeClass tag.");
                                } else {
                                    nodeClass = childElement.getAttributeNode("nodeClass").getValue();
                                }
                                if (!childElement.hasAttribute("type")) {
                                    FatalTaskExit("Please ensure that the AddAttributes tag includes a type tag.");
                                } else {
                                    type = childElement.getAttributeNode("type").getValue();
                                }

                                // currentTask and inputFileCount describe the running step. The
                                // count is reset to 0 so the previous step's value is not carried
                                // over.
                                currentTask = "Adding Attributes to MetaNetwork Files";
                                inputFileCount = 0;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    userOutputFile = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                    String sourceDirectory;

                                    if (childElement.hasAttribute("inputDirectory")) {
                                        sourceDirectory = childElement.getAttributeNode("inputDirectory").getValue();
                                    } else {
                                        sourceDirectory = metaNetworkDirectory;
                                    }

                                    //If the user's desired ouput file is not the same as the input file
                                    if (!userOutputFile.getPath().equals(sourceDirectory)) {
                                        // Paths are compared as strings, so two spellings of one
                                        // directory count as different and the copy still runs.
                                        // The copy matters because listOfMetaNetworks and the
                                        // addAtts input switch to userOutputFile whenever it is
                                        // set.
                                        CopyFiles.copyFiles(sourceDirectory, userOutputFile.getPath());
                                    }
                                    // userDirectory becomes the step's output, and
                                    // metaNetworkDirectory follows it at the end of the step.
                                    nextOutput = userDirectory;
                                }
                                if (childElement.hasAttribute("inputDirectory")) {
                                    File userInput = new File(childElement.getAttributeNode("inputDirectory").getValue());

                                    File[] listOfMetaNetworks = null;
                                    if (userOutputFile != null) {
                                        listOfMetaNetworks = userOutputFile.listFiles();
                                    } else {
                                        listOfMetaNetworks = userInput.listFiles();
                                    }
                                    // listFiles returns null when the path is not a directory or
                                    // cannot be read, and an empty directory gives length 0. Both
                                    // cases are reported here.
                                    if (listOfMetaNetworks == null || listOfMetaNetworks.length == 0) {
                                        FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                    }

                                    inputFileCount = CountFiles(listOfMetaNetworks);

                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                    if (userOutputFile == null) {
                                        // extractThesAttributes must run before addAtts: it fills
                                        // copyDirectory from the master file, and addAtts then
                                        // reads the attributes from there. masterFile is required.
                                        // For a missing attribute, getAttributeNode returns null
                                        // and the getValue call throws a NullPointerException.
                                        String copyDirectory = workspace + File.separator + "splitAttributes";
                                        new File(copyDirectory).mkdir();

                                        postProUtilities.extractThesAttributes(childElement.getAttributeNode("masterFile").getValue(), copyDirectory);
                                        postProUtilities.addAtts(userInput.getPath(), nextOutput, copyDirectory, nodeClass, type);
                                    } else {
                                        String copyDirectory = workspace + File.separator + "splitAttributes";
                                        new File(copyDirectory).mkdir();

                                        postProUtilities.extractThesAttributes(childElement.getAttributeNode("masterFile").getValue(), copyDirectory);
                                        postProUtilities.addAtts(userOutputFile.getPath(), nextOutput, copyDirectory, nodeClass, type);
                                    }
                                } else {
                                    File inputFile = new File(metaNetworkDirectory);

                                    File[] listOfMetaNetworks = null;
                                    if (userOutputFile != null) {
                                        listOfMetaNetworks = userOutputFile.listFiles();
                                    } else {
                                        listOfMetaNetworks = inputFile.listFiles();
                                    }

                                    inputFileCount = CountFiles(listOfMetaNetworks);

                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                    if (userOutputFile == null) {
                                        String copyDirectory = workspace + File.separator + "splitAttributes";
                                        new File(copyDirectory).mkdir();

                                        postProUtilities.extractThesAttributes(childElement.getAttributeNode("masterFile").getValue(), copyDirectory);
                                        postProUtilities.addAtts(metaNetworkDirectory, nextOutput, copyDirectory, nodeClass, type);
                                    } else {
                                        String copyDirectory = workspace + File.separator + "splitAttributes";
                                        new File(copyDirectory).mkdir();

                                        postProUtilities.extractThesAttributes(childElement.getAttributeNode("masterFile").getValue(), copyDirectory);
                                        postProUtilities.addAtts(userOutputFile.getPath(), nextOutput, copyDirectory, nodeClass, type);
                                    }
                                }
                                // The result directory becomes the default input for later steps
                                // that have no inputDirectory attribute.
                                metaNetworkDirectory = nextOutput;

                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("AddAttributesConceptList") && !task.isCancelled()) {
                            timer.start();

                            if (!childElement.hasAttribute("inputDirectory")) {
                                FatalTaskExit("Please make sure AddAttributesConceptList has an inputDirectory attribute.");
                            }
                            if (!childElement.hasAttribute("outputDirectory")) {
                                FatalTaskExit("Please make sure AddAttributesConceptList has an outputDirectory attribute.");
                            }
                            if (!childElement.hasAttribute("masterFile")) {
                                FatalTaskExit("Please make sure AddAttributesConceptList has a masterFile attribute.");
                            }

                            File sourceDirectory = null;
                            File targetDirectory = null;
                            File masterFile = null;
                            if (childElement.hasAttribute("inputDirectory")) {
                                // Paths are trimmed here, so spaces around the attribute values
                                // are ignored.
                                sourceDirectory = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
                            }
                            if (childElement.hasAttribute("outputDirectory")) {
                                targetDirectory = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                                // An existing directory is reused. Otherwise mkdirs must succeed,
                                // and it creates any missing parents as well.
                                if (!(targetDirectory.isDirectory()) && !targetDirectory.mkdirs()) {
                                    FatalTaskExit("Error: Unable to create specified directory \"" + targetDirectory.getPath() + "\".");
                                }
                            } else {
                                FatalTaskExit("No output directory specified; please provide an output directory.");
                            }
                            if (childElement.hasAttribute("masterFile")) {
                                masterFile = new File(childElement.getAttributeNode("masterFile").getValue().trim());
                            }
                            if (sourceDirectory == null) {
                                FatalTaskExit("No input directory specified; please provide an input directory.");
                            }
                            if (masterFile == null) {
                                FatalTaskExit("No input master File specified; please provide a master File.");
                            }

                            if (!sourceDirectory.isDirectory()) {
                                FatalTaskExit("Specified input directory is not a valid directory; please use a valid directory.");
                            }
                            if (CountFiles(sourceDirectory.listFiles()) == 0) {
                                FatalTaskExit("Specified input directory is empty.");
                            }

                            // The concept list is read from masterFile and the attributes are
                            // added to the networks in sourceDirectory, writing to
                            // targetDirectory.
                            postProUtilities.addAttsConcept(sourceDirectory.getPath(), targetDirectory.getPath(), masterFile.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("AddAttributes3Col") && !task.isCancelled()) {

                            timer.start();
                            logger.info("Adding Attributes...");

                            // Same rule as AddAttributes: networks must come from an earlier step
                            // or from inputDirectory, otherwise the task is cancelled.
                            if (metaNetworkDirectory == "" && !childElement.hasAttribute("inputDirectory")) {
                                logger.warn("No networks to are available!");
                                task.cancel(true);
                                progressMonitor.close();
                            } else {
                                String nodeClass = null;
                                String type = null;

                                if (!childElement.hasAttribute("nodeClass")) {
                                    FatalTaskExit("Please ensure that the AddAttributes tag includes a nodeClass tag.");
                                } else {
                                    nodeClass = childElement.getAttributeNode("nodeClass").getValue();
                                }
                                if (!childElement.hasAttribute("type")) {
                                    FatalTaskExit("Please ensure that the AddAttributes tag includes a type tag.");
                                } else {
                                    type = childElement.getAttributeNode("type").getValue();
                                }

                                nextOutput = outputDirectory(childElement);

                                if (childElement.hasAttribute("outputDirectory")) {
                                    nextOutput = userDirectory;

                                    currentTask = "Adding Multiple Attributes to MetaNetwork Files";
                                    inputFileCount = 0;
                                }
                                if (childElement.hasAttribute("inputDirectory")) {
                                    File attributeInput = new File(childElement.getAttributeNode("inputDirectory").getValue());

                                    File[] listOfMetaNetworks = attributeInput.listFiles();
                                    // Only null is treated as an error here. An existing but empty
                                    // directory passes with a count of zero.
                                    if (listOfMetaNetworks == null) {
                                        FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                    }
                                    inputFileCount = CountFiles(listOfMetaNetworks);

                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                    // attributeFile is passed to addAtts as given, unlike
                                    // AddAttributes, which first extracts the attributes into a
                                    // temporary folder. attributeFile is required.
                                    postProUtilities.addAtts(childElement.getAttributeNode("inputDirectory").getValue(), nextOutput, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                } else {
                                    File inputFile = new File(metaNetworkDirectory);

                                    File[] listOfMetaNetworks = inputFile.listFiles();
                                    if (listOfMetaNetworks == null) {
                                        FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                    }
                                    inputFileCount = CountFiles(listOfMetaNetworks);

                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                    postProUtilities.addAtts(metaNetworkDirectory, nextOutput, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                }
                                // Later steps without inputDirectory read from this step's output.
                                metaNetworkDirectory = nextOutput;
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("BeliefEnhancement") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Beliefs...");

                            currentTask = "Enhancing Beliefs";
                            inputFileCount = 0;

                            // Beliefs need networks from an earlier step or an inputDirectory;
                            // with neither, the task is cancelled.
                            if (metaNetworkDirectory == "" && !childElement.hasAttribute("inputDirectory")) {
                                logger.warn("No networks to are available!");
                                task.cancel(true);
                                progressMonitor.close();
                            } else {
                                nextOutput = outputDirectory(childElement);
                                if (childElement.hasAttribute("outputDirectory")) {
                                    nextOutput = userDirectory;
                                }
                                if (childElement.hasAttribute("inputDirectory")) {
                                    File beliefsInput = new File(childElement.getAttributeNode("inputDirectory").getValue());

                                    File[] listOfMetaNetworks = beliefsInput.listFiles();
                                    if (listOfMetaNetworks == null) {
                                        FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                    }
                                    inputFileCount = CountFiles(listOfMetaNetworks);

                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                    // beliefFile is required in both branches.
                                    postProUtilities.addBeliefs(childElement.getAttributeNode("inputDirectory").getValue(), nextOutput, childElement.getAttributeNode("beliefFile").getValue());
                                } else {
                                    File inputFile = new File(metaNetworkDirectory);

                                    File[] listOfMetaNetworks = inputFile.listFiles();
                                    if (listOfMetaNetworks == null) {
                                        FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                    }
                                    inputFileCount = CountFiles(listOfMetaNetworks);

                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                    postProUtilities.addBeliefs(metaNetworkDirectory, nextOutput, childElement.getAttributeNode("beliefFile").getValue());
                                }

                                // The enhanced networks become the default input for later steps.
                                metaNetworkDirectory = nextOutput;
                            }
                            
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("UnionDynetml") && !task.isCancelled()) {
                            
                            timer.start();
                            logger.info("Union...");
                            // unionType is required. Only s, m and c are handled, in any case; any
                            // other value does nothing and the step falls through to the timing
                            // log.
                            String unionType = childElement.getAttributeNode("unionType").getValue();
                            if (unionType.equalsIgnoreCase("s")) {
                                currentTask = "Generating Semantic Network Union";
                                inputFileCount = 1;
                                // Semantic networks come either from an earlier step or from the
                                // inputDirectory attribute. With neither, the task is cancelled.
                                if (semanticNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                    // java.io.File accepts "/" as a separator on every platform,
                                    // so this path matches the File.separator form used for
                                    // concept unions.
                                    nextOutput = outputDirectory(childElement) + "/" + "unionSemanticNetwork";
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        nextOutput = userDirectory;
                                    }

                                    File outDir = new File(nextOutput);
                                    // mkdirs also creates any missing parent directories.
                                    outDir.mkdirs();

                                    if (childElement.hasAttribute("inputDirectory")) {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        postProUtilities.union(childElement.getAttributeNode("inputDirectory").getValue(), nextOutput, "union_semantic_network.xml", unionType);
                                    } else {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        postProUtilities.union(semanticNetworkDirectory, nextOutput, "union_semantic_network.xml", unionType);
                                    }

                                    HashMap params = new HashMap();

                                    NamedNodeMap nm = childElement.getAttributes();
                                    for (int j = 0; j < nm.getLength(); j++) {
                                        Node n = nm.item(j);

                                        params.put(n.getNodeName(), n.getNodeValue());
                                    }
                                    params.put("outputDirectory", nextOutput);

                                    // The returned position points just past this element, and
                                    // passing it back in resumes with the next child. This return
                                    // skips the timing log, the "Wrote output" message, the
                                    // stepsBuffer record and the clearing of outputDirectories at
                                    // the end of the loop body. The DateFolder added above is
                                    // therefore still in the list when the caller regains control.
                                    return new ParserPosition(i + 1);
                                } else {
                                    logger.warn("Please generate semantic Network");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }
                            } else if (unionType.equalsIgnoreCase("m")) {
                                currentTask = "Generating MetaNetwork Union File";
                                inputFileCount = 1;
                                // Meta-network unions use metaNetworkDirectory from an earlier
                                // step when inputDirectory is absent.
                                if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                    nextOutput = outputDirectory(childElement) + "/" + "unionMetaNetwork";
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        nextOutput = userDirectory;
                                    }
                                    File outDir = new File(nextOutput);
                                    outDir.mkdirs();
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        postProUtilities.union(childElement.getAttributeNode("inputDirectory").getValue(), nextOutput, "union_meta_network.xml", unionType);
                                    } else {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        postProUtilities.union(metaNetworkDirectory, nextOutput, "union_meta_network.xml", unionType);
                                    }

                                    HashMap params = new HashMap();
                                    String unionGraph = nextOutput;

                                    NamedNodeMap nm = childElement.getAttributes();
                                    for (int j = 0; j < nm.getLength(); j++) {
                                        Node n = nm.item(j);
                                        params.put(n.getNodeName(), n.getNodeValue());
                                    }
                                    params.put("outputDirectory", nextOutput);
                                    
                                    return new ParserPosition(i + 1);

                                } else {
                                    logger.warn("Please generate MetaNetwork");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    // On this cancel path, Vars.process is also destroyed when it
                                    // is non-null. The semantic-network branch does not do this.
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            } else if (unionType.equalsIgnoreCase("c")) {
                                currentTask = "Generating Concept Network Union File";
                                inputFileCount = 1;
                                // Concept-network unions read conceptNetworkDirectory when no
                                // inputDirectory is given.
                                if (conceptNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                    nextOutput = outputDirectory(childElement) + File.separator + "unionConceptNetwork";
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        nextOutput = userDirectory;
                                    }
                                    File outDir = new File(nextOutput);
                                    outDir.mkdirs();

                                    if (childElement.hasAttribute("inputDirectory")) {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        postProUtilities.union(childElement.getAttributeNode("inputDirectory").getValue(), nextOutput, "union_concept_network.xml", unionType);
                                    } else {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        postProUtilities.union(conceptNetworkDirectory, nextOutput, "union_concept_network.xml", unionType);
                                    }

                                    HashMap params = new HashMap();
                                    
                                    NamedNodeMap nm = childElement.getAttributes();
                                    for (int j = 0; j < nm.getLength(); j++) {
                                        Node n = nm.item(j);
                                        params.put(n.getNodeName(), n.getNodeValue());
                                    }
                                    params.put("outputDirectory", nextOutput);
                                    
                                    return new ParserPosition(i + 1);

                                } else {
                                    logger.warn("Please generate Concept Networks");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("TimeUnion") && !task.isCancelled()) {
                            timer.start();


                            TimeUtilities timeUtilities = new TimeUtilities();
                            logger.info("Union based on Time...");

                            currentTask = "Generating Union Based on Time";
                            inputFileCount = 1;

                            // All four attributes are required; getAttributeNode returns null for
                            // a missing one.
                            String unionType = childElement.getAttributeNode("unionType").getValue();
                            String startDate = childElement.getAttributeNode("startDate").getValue();
                            String endDate = childElement.getAttributeNode("endDate").getValue();
                            String timeInterval = childElement.getAttributeNode("timeInterval").getValue();
                            if (unionType.equalsIgnoreCase("s")) {
                                if (semanticNetworkDirectory == "" && !childElement.hasAttribute("inputDirectory")) {
                                    logger.warn("Please generate semantic Network");
                                    task.cancel(true);
                                    progressMonitor.close();
                                } else {
                                    String defaultOutput = outputDirectory(childElement) + "/" + "SemanticNetwork";
                                    nextOutput = defaultOutput;
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        nextOutput = userDirectory;
                                    }
                                    // The default directory is created even when a user
                                    // outputDirectory replaces it as nextOutput.
                                    File outDir = new File(defaultOutput);
                                    outDir.mkdirs();

                                    if (childElement.hasAttribute("inputDirectory")) {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        timeUtilities.createTimeUnion(childElement.getAttributeNode("inputDirectory").getValue(), startDate, endDate, timeInterval, nextOutput, unionType);
                                    } else {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        timeUtilities.createTimeUnion(semanticNetworkDirectory, startDate, endDate, timeInterval, nextOutput, unionType);
                                    }
                                }
                            } else if (unionType.equalsIgnoreCase("m")) {
                                // A meta-network time union needs networks from an earlier step or
                                // inputDirectory, otherwise the task is cancelled.
                                if ((metaNetworkDirectory == "") && (!childElement.hasAttribute("inputDirectory"))) {
                                    logger.warn("Please generate MetaNetwork");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                } else {
                                    String defaultOutput = outputDirectory(childElement) + "/" + "MetaNetwork";
                                    nextOutput = defaultOutput;
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        nextOutput = userDirectory;
                                    }
                                    // As in the semantic branch, the default directory is created
                                    // whichever output is used.
                                    File outDir = new File(defaultOutput);
                                    outDir.mkdirs();

                                    if (childElement.hasAttribute("inputDirectory")) {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        timeUtilities.createTimeUnion(childElement.getAttributeNode("inputDirectory").getValue(), startDate, endDate, timeInterval, nextOutput, unionType);
                                    } else {
                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        timeUtilities.createTimeUnion(metaNetworkDirectory, startDate, endDate, timeInterval, nextOutput, unionType);
                                    }
                                }
                            }

                            HashMap params = new HashMap();

                            NamedNodeMap nm = childElement.getAttributes();
                            for (int j = 0; j < nm.getLength(); j++) {
                                Node n = nm.item(j);
                                params.put(n.getNodeName(), n.getNodeValue());
                            }
                            params.put("outputDirectory", nextOutput);
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            // TimeUnion always returns after its element, even when unionType is
                            // neither s nor m or the task was cancelled above. The timer is ended
                            // and logged first. The "Wrote output" message, the stepsBuffer record
                            // and the clearing of outputDirectories below are skipped, as for
                            // UnionDynetml.
                            return new ParserPosition(i + 1);

                        } else if (childElement.getNodeName().equals("AddTimePeriod") && !task.isCancelled()) {
                            timer.start();

                            logger.info("Adding Time Period...");

                            currentTask = "Adding Time Period";
                            inputFileCount = 0;

                            if (childElement.hasAttribute("inputDirectory")) {
                                // addTime receives only this directory, and the same directory is
                                // recorded as the step's output.
                                File inputFile = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File[] listOfMetaNetworks = inputFile.listFiles();

                                if (listOfMetaNetworks == null) {
                                    FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                }
                                inputFileCount = CountFiles(listOfMetaNetworks);

                                //TIMESTAMP
                                outputDirectories.add(new DateFolder(inputFile, startTime));

                                postProUtilities.addTime(childElement.getAttributeNode("inputDirectory").getValue());
                            } else {
                                // Without inputDirectory, both the generated meta networks and the
                                // generated semantic networks are processed when present.
                                // inputFileCount ends up as the count of whichever was processed
                                // last.
                                if (metaNetworkDirectory != "") {
                                    File inputFile = new File(metaNetworkDirectory);
                                    File[] listOfMetaNetworks = inputFile.listFiles();
                                    if (listOfMetaNetworks == null) {
                                        FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                    }
                                    inputFileCount = CountFiles(listOfMetaNetworks);

                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(inputFile, startTime));

                                    postProUtilities.addTime(metaNetworkDirectory);
                                }
                                if (semanticNetworkDirectory != "") {
                                    File inputFile = new File(semanticNetworkDirectory);
                                    File[] listOfSemanticNetworks = inputFile.listFiles();
                                    if (listOfSemanticNetworks == null) {
                                        FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                    }
                                    inputFileCount = CountFiles(listOfSemanticNetworks);

                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(inputFile, startTime));

                                    postProUtilities.addTime(semanticNetworkDirectory);
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("RemoveSemanticNetwork") && !task.isCancelled()) {
                            timer.start();

                            logger.info("Removing Semantic Networks...");

                            inputFileCount = 0;
                            currentTask = "Removing Semantic Networks";

                            if ((metaNetworkDirectory != "") || (childElement.hasAttribute("inputDirectory"))) {

                                // Results go to a unionMetaNetwork subfolder, the same name the
                                // meta-network union uses. metaNetworkDirectory is not updated by
                                // this step.
                                nextOutput = outputDirectory(childElement) + "/" + "unionMetaNetwork";
                                if (childElement.hasAttribute("outputDirectory")) {
                                    nextOutput = userDirectory;
                                }
                                File outDir = new File(nextOutput);
                                outDir.mkdirs();

                                if (childElement.hasAttribute("inputDirectory")) {
                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                    postProUtilities.removeSemanticNetwork(childElement.getAttributeNode("inputDirectory").getValue(), nextOutput);
                                } else {
                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                    postProUtilities.removeSemanticNetwork(metaNetworkDirectory, nextOutput);
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("ClickIt") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Changing source locations...");

                            // All three attributes are required because they are read directly
                            // below.
                            if (!childElement.hasAttribute("networkFile") || !childElement.hasAttribute("outputFile") || !childElement.hasAttribute("location")) {
                                FatalTaskExit("Please verify that the config file includes networkFile, outputFile, and location attributes.");
                            }

                            inputFileCount = 1;
                            currentTask = "Relocating Source Material";

                            String inNetworkFile = childElement.getAttributeNode("networkFile").getValue();
                            String outNetworkFile = childElement.getAttributeNode("outputFile").getValue();
                            String outLocation = childElement.getAttributeNode("location").getValue();

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(new File(outNetworkFile).getParentFile(), startTime));

                            // The recorded directory is the parent of outputFile. For a bare file
                            // name getParentFile returns null, and that null is stored in the
                            // DateFolder.
                            postProUtilities.clickIt(inNetworkFile, outNetworkFile, outLocation);
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("PictureIt") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Changing images...");

                            if (!childElement.hasAttribute("networkFile") || !childElement.hasAttribute("outputFile") || !childElement.hasAttribute("imageDirectory") || !childElement.hasAttribute("preserveExistingImages")) {
                                FatalTaskExit("Please verify that the config file includes networkFile, outputFile, imageDir, and preserveExistingImages attributes.");
                            }

                            inputFileCount = 1;
                            currentTask = "Adding Icon References";

                            String inNetworkFile = childElement.getAttributeNode("networkFile").getValue();
                            String outNetworkFile = childElement.getAttributeNode("outputFile").getValue();
                            String imageDir = childElement.getAttributeNode("imageDirectory").getValue();
                            String preserveImages = childElement.getAttributeNode("preserveExistingImages").getValue();

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(new File(outNetworkFile).getParentFile(), startTime));

                            // preserveExistingImages is passed through as the raw attribute text.
                            postProUtilities.pictureIt(inNetworkFile, outNetworkFile, imageDir, preserveImages);
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("AddAlias") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Alias...");

                            nextOutput = outputDirectory(childElement);

                            currentTask = "Adding Alias";
                            inputFileCount = 0;

                            if (childElement.hasAttribute("outputDirectory")) {
                                nextOutput = userDirectory;
                            }

                            // aliasFile and nodeType are required; they are read without a
                            // presence check.
                            String aliasFile = childElement.getAttributeNode("aliasFile").getValue();
                            String nodeType = childElement.getAttributeNode("nodeType").getValue();

                            if (childElement.hasAttribute("inputDirectory")) {
                                File inputFile = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File[] listOfMetaNetworks = inputFile.listFiles();

                                if (listOfMetaNetworks == null) {
                                    FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                }
                                inputFileCount = CountFiles(listOfMetaNetworks);

                                //TIMESTAMP
                                outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                postProUtilities.addAlias(childElement.getAttributeNode("inputDirectory").getValue(), nextOutput, aliasFile, nodeType);
                            } else {
                                File inputFile = new File(metaNetworkDirectory);
                                File[] listOfMetaNetworks = inputFile.listFiles();

                                if (listOfMetaNetworks == null) {
                                    FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                }
                                inputFileCount = CountFiles(listOfMetaNetworks);

                                //TIMESTAMP
                                outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                postProUtilities.addAlias(metaNetworkDirectory, nextOutput, aliasFile, nodeType);
                            }

                            // The aliased networks become the default input for later steps.
                            metaNetworkDirectory = nextOutput;
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("InferredBeliefs") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Beliefs...");

                            String defaultOutput = outputDirectory(childElement);
                            nextOutput = defaultOutput;

                            currentTask = "Interring Beliefs";
                            inputFileCount = 0;

                            if (childElement.hasAttribute("outputDirectory")) {
                                nextOutput = userDirectory;
                            }
                            // beliefFile is required; it is read without a presence check.
                            String beliefFile = childElement.getAttributeNode("beliefFile").getValue();

                            if (childElement.hasAttribute("inputDirectory")) {
                                File inputFile = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File[] listOfMetaNetworks = inputFile.listFiles();

                                if (listOfMetaNetworks == null) {
                                    FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                }
                                inputFileCount = CountFiles(listOfMetaNetworks);

                                //TIMESTAMP
                                outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                postProUtilities.inferredLinks(childElement.getAttributeNode("inputDirectory").getValue(), nextOutput, beliefFile);
                            } else {
                                File inputFile = new File(metaNetworkDirectory);
                                File[] listOfMetaNetworks = inputFile.listFiles();

                                if (listOfMetaNetworks == null) {
                                    FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                }
                                inputFileCount = CountFiles(listOfMetaNetworks);

                                //TIMESTAMP
                                outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                postProUtilities.inferredLinks(metaNetworkDirectory, nextOutput, beliefFile);
                            }

                            // Later steps without an inputDirectory read the networks written here.
                            metaNetworkDirectory = nextOutput;
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("OraReports") && !task.isCancelled()) {
                            
                            timer.start();
                            logger.info("Reports...");

                            // Options that are not given are passed as the four-letter text
                            // "null", not as a Java null.
                            String nodeType = "null";
                            String nodeID = "null";
                            String soiFile = "null";
                            String reportFormat = "html";

                            // reportType and reportName are required. reportType also names the
                            // default output subfolder.
                            String reportType = childElement.getAttributeNode("reportType").getValue();
                            String fileName = childElement.getAttributeNode("reportName").getValue();
                            String defaultOutput = outputDirectory(childElement) + "/" + reportType;
                            nextOutput = defaultOutput;
                            if (childElement.hasAttribute("outputDirectory")) {
                                nextOutput = userDirectory;
                            }
                            if (childElement.hasAttribute("reportFormat")) {
                                reportFormat = childElement.getAttributeNode("reportFormat").getValue();
                            }
                            if (childElement.hasAttribute("nodeType")) {
                                nodeType = childElement.getAttributeNode("nodeType").getValue();
                            }
                            if (childElement.hasAttribute("nodeID")) {
                                nodeID = childElement.getAttributeNode("nodeID").getValue();
                            }
                            if (childElement.hasAttribute("soiFile")) {
                                soiFile = childElement.getAttributeNode("soiFile").getValue();
                            }
                            if (childElement.hasAttribute("inputFile")) {
                                // inputFile overwrites the inputDirectory field, and the new value
                                // stays after this step.
                                inputDirectory = childElement.getAttributeNode("inputFile").getValue();
                            }
                            File outDir = new File(defaultOutput);
                            // The default report folder is always created with mkdir, one level
                            // only, even when a user outputDirectory replaces it as nextOutput.
                            outDir.mkdir();

                            String inputReportDirectory = "";
                            if (childElement.hasAttribute("inputDirectory")) {
                                inputReportDirectory = childElement.getAttributeNode("inputDirectory").getValue();
                            }

                            // Over-time reports run only when overTime is "y" in any case, and
                            // they need inputDirectory; without it the task is cancelled.
                            if (childElement.hasAttribute("overTime") && childElement.getAttributeNode("overTime").getValue().equalsIgnoreCase("y")) {
                                if (inputReportDirectory != "") {
                                    File inputFile = new File(inputReportDirectory);
                                    File[] listOfMetaNetworks = inputFile.listFiles();

                                    if (listOfMetaNetworks == null) {
                                        FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                    }
                                    inputFileCount = CountFiles(listOfMetaNetworks);

                                    //TIMESTAMP
                                    outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                    postProUtilities.OverTimeReports(inputReportDirectory, nextOutput, fileName, reportType, nodeType, nodeID, reportFormat);
                                } else {
                                    logger.warn("Please verify that the config file includes an inputDirectory for OverTime Reports.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            } else {
                                if ((testInputDirectory != "") || (inputReportDirectory != "")) {
                                    if (inputReportDirectory != "") {
                                        File inputFile = new File(inputReportDirectory);
                                        File[] listOfMetaNetworks = inputFile.listFiles();

                                        if (listOfMetaNetworks == null) {
                                            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                        }
                                        inputFileCount = CountFiles(listOfMetaNetworks);

                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                        postProUtilities.reports(inputReportDirectory, nextOutput, fileName, reportType, nodeType, nodeID, soiFile, reportFormat);
                                    } else {
                                        File inputFile = new File(testInputDirectory);
                                        File[] listOfMetaNetworks = inputFile.listFiles();

                                        if (listOfMetaNetworks == null) {
                                            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                        }
                                        inputFileCount = CountFiles(listOfMetaNetworks);

                                        //TIMESTAMP
                                        outputDirectories.add(new DateFolder(new File(nextOutput), startTime));
                                        postProUtilities.reports(testInputDirectory, nextOutput, fileName, reportType, nodeType, nodeID, soiFile, reportFormat);
                                    }
                                }
                            }
                        
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("BeliefPropagationReport") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Belief Propagation Report...");
                            String reportFormat = "html";
                            if (childElement.hasAttribute("reportFormat")) {
                                reportFormat = childElement.getAttributeNode("reportFormat").getValue();
                            }

                            // beliefFile takes precedence: when both beliefFile and topRanked are
                            // present, topRanked is ignored. Exactly one of the two is passed and
                            // the other is null.
                            if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("beliefFile") && childElement.hasAttribute("reportName")) {
                                String inputFile = childElement.getAttributeNode("inputFile").getValue();
                                String beliefFile = childElement.getAttributeNode("beliefFile").getValue();
                                String reportName = childElement.getAttributeNode("reportName").getValue();
                                // The trailing separator lets nextOutput + reportName form the
                                // report path, e.g. "out/" + "bp" gives "out/bp".
                                nextOutput = outputDirectory(childElement) + File.separator;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    nextOutput = userDirectory + File.separator;
                                }

                                inputFileCount = 1;
                                currentTask = "Generating Belief Propagation Report";

                                //TIMESTAMP
                                outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                postProUtilities.beliefReports(inputFile, nextOutput + reportName, beliefFile, null, reportFormat);
                            } else if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("topRanked") && childElement.hasAttribute("reportName")) {
                                String inputFile = childElement.getAttributeNode("inputFile").getValue();
                                String topRanked = childElement.getAttributeNode("topRanked").getValue();
                                String reportName = childElement.getAttributeNode("reportName").getValue();
                                nextOutput = outputDirectory(childElement) + File.separator;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    nextOutput = userDirectory + File.separator;
                                }

                                inputFileCount = 1;
                                currentTask = "Generating Belief Propagation Report";

                                //TIMESTAMP
                                outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                postProUtilities.beliefReports(inputFile, nextOutput + reportName, null, topRanked, reportFormat);
                            } else {
                                logger.error("BeliefPropagation requires an inputFile and beliefFile to be set");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("ImmediateImpactReport") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Immediate Impact Report...");
                            String reportFormat = "html";
                            if (childElement.hasAttribute("reportFormat")) {
                                reportFormat = childElement.getAttributeNode("reportFormat").getValue();
                            }

                            // All three attributes are needed; otherwise the task is cancelled.
                            if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("nodeFile") && childElement.hasAttribute("reportName")) {
                                String inputFile = childElement.getAttributeNode("inputFile").getValue();
                                String nodeFile = childElement.getAttributeNode("nodeFile").getValue();
                                String reportName = childElement.getAttributeNode("reportName").getValue();
                                nextOutput = outputDirectory(childElement) + File.separator;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    nextOutput = userDirectory + File.separator;
                                }

                                inputFileCount = 1;
                                currentTask = "Generating Immediate Impact Report";

                                //TIMESTAMP
                                outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                postProUtilities.iIReports(inputFile, nextOutput + reportName, nodeFile, reportFormat);
                            } else {
                                logger.error("Immediate Impact Report requires an inputFile, reportName and nodeFile to be set");
                                task.cancel(true);
                                progressMonitor.close();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("MergeJudgementNodes") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Merging Nodes...");

                            // Defaults to the networks from an earlier step; an inputDirectory
                            // attribute overrides that.
                            String nodeNetwork = metaNetworkDirectory;
                            if (childElement.hasAttribute("inputDirectory")) {
                                nodeNetwork = childElement.getAttributeNode("inputDirectory").getValue();
                            }
                            if (childElement.hasAttribute("mergeList")) {
                                String mergeList = childElement.getAttributeNode("mergeList").getValue();
                                nextOutput = outputDirectory(childElement) + File.separator;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    nextOutput = userDirectory + File.separator;
                                }

                                inputFileCount = 1;
                                currentTask = "Generating Belief Propagation Report";

                                //TIMESTAMP
                                outputDirectories.add(new DateFolder(new File(nextOutput), startTime));

                                postProUtilities.mergeJWords(nodeNetwork, nextOutput, mergeList);
                                // metaNetworkDirectory keeps the trailing separator added above.
                                metaNetworkDirectory = nextOutput;
                            } else {
                                logger.error("Merge Nodes requires an mergeList to be set");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("ApplyDeleteListToConceptList") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Applying Delete List to Concept List...");

                            if (!childElement.hasAttribute("deleteListLocation")) {
                                FatalTaskExit("Please ensure that you provide a Delete List, a Concept List for input, and a Concept List for output.");
                            }

                            File deleteListLocation = null;
                            boolean useMasterFormat = false;

                            // Only "y" in any case, with surrounding spaces ignored, enables
                            // master format. Any other value leaves it off.
                            if (childElement.hasAttribute("useMasterFormat")) {
                                if (childElement.getAttributeNode("useMasterFormat").getValue().trim().equalsIgnoreCase("y")) {
                                    useMasterFormat = true;
                                }
                            }

                            if (childElement.hasAttribute("masterThesauriLocation")) {
                                String thesaurusFile = childElement.getAttributeNode("masterThesauriLocation").getValue().trim();

                                // A blank masterThesauriLocation is skipped, which leaves the
                                // fallbacks below.
                                if (!thesaurusFile.isEmpty()) {
                                    deleteListLocation = convertMasterThesToDeleteList(thesaurusFile);
                                }
                            }

                            // An explicit deleteListLocation is used only when
                            // masterThesauriLocation produced no list. With useMasterFormat set to
                            // "y", it is read as a master thesaurus and converted first.
                            if (deleteListLocation == null) {
                                if (useMasterFormat == false) {
                                    deleteListLocation = new File(childElement.getAttributeNode("deleteListLocation").getValue());
                                } else {
                                    deleteListLocation = convertMasterThesToDeleteList(childElement.getAttributeNode("deleteListLocation").getValue());
                                }
                            }

                            File inputConceptList = null;
                            File inputRefList = null;

                            currentTask = "Applying Delete List to Concept List";

                            // A name thesaurus from an earlier step wins outright. Otherwise the
                            // union list created more recently is used, judged by the two recorded
                            // times. On equal times the named-entity union is chosen because it is
                            // tested first. Example: concept union at 100 and named-entity union
                            // at 250 gives the named-entity union.csv; both at 300 also gives the
                            // named-entity one.
                            if (nameThesaurus != null) {
                                inputConceptList = nameThesaurus;
                                inputRefList = nameThesaurus;

                            } else if (unionNamedEntitiesCreated && timeNamedEntitiesCreated >= timeConceptListCreated) {
                                // Both union directories hold their list as union.csv.
                                inputConceptList = new File(unionNamedEntitiesDir + File.separator + "union.csv");
                                inputRefList = inputConceptList;
                            } else if (unionConceptListCreated && timeConceptListCreated >= timeNamedEntitiesCreated) {
                                inputConceptList = new File(unionConceptDir + File.separator + "union.csv");
                                inputRefList = inputConceptList;
                            } else {
                                FatalTaskExit("Please run UnionConceptList, or run Name Thesauri or run NamedEntityExtraction and create a union.");
                            }

                            // The delete list must be an existing regular file; a directory is
                            // rejected.
                            if (!deleteListLocation.exists() || !deleteListLocation.isFile()) {
                                FatalTaskExit("Invalid Delete List specified; please check the deleteListLocation tag.");
                            }
                            if (!inputConceptList.exists() || !inputConceptList.isFile()) {
                                FatalTaskExit("Invalid Concept List specified; please check the inputConceptList tag.");
                            }

                            if (childElement.hasAttribute("outputDirectory")) {
                                File outputDirectory = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                logger.info(outputDirectory.getPath());
                                // The whole directory holding the concept list is copied, not only
                                // the list. The delete list is then applied to the copy, which
                                // keeps the list's file name. inputRefList still points at the
                                // original, so the original is the reference.
                                CopyFiles.copyFiles(inputConceptList.getParent(), outputDirectory.getPath());

                                //CHANGE outputListLocation TO THE NEW DIRECTORY AND CONCATENATE THE FINAL CONCEPT LIST NAME
                                File outputListLocation = new File(outputDirectory, inputConceptList.getName());
                                // The second path is the list to write and the third is the
                                // reference list. In the branch without a copy, both arguments
                                // name the same file.
                                postProUtilities.applyDeleteListToConceptList(deleteListLocation.getPath(), outputListLocation.getPath(), inputRefList.getPath());

                            } else {
                                postProUtilities.applyDeleteListToConceptList(deleteListLocation.getPath(), inputConceptList.getPath(), inputRefList.getPath());
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("RemoveNumbersFromConceptList") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Removing Numbers From Concept List...");

                            if (!childElement.hasAttribute("inputConceptList") || !childElement.hasAttribute("outputConceptList")) {
                                FatalTaskExit("Please ensure that you provide a Concept List for input, and a Concept List for output.");
                            }

                            File inputConceptList = null;
                            File outputConceptList = null;

                            // Both attributes were required above. Only the input is checked for
                            // existence.
                            inputConceptList = new File(childElement.getAttributeNode("inputConceptList").getValue());
                            outputConceptList = new File(childElement.getAttributeNode("outputConceptList").getValue());

                            currentTask = "Removing Numbers from a Concept List";

                            if (!inputConceptList.exists() || !inputConceptList.isFile()) {
                                FatalTaskExit("Invalid concept list specified; please check the inputConceptList tag.");
                            }

                            postProUtilities.removeNumbersFromConceptList(inputConceptList.getPath(), outputConceptList.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("ConvertConceptToReview") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Converting Concept To Review...");

                            if (!childElement.hasAttribute("inputFile") || !childElement.hasAttribute("outputFile")) {
                                FatalTaskExit("Please ensure that the ConvertConceptToReview tag has an inputFile tag and an outputFile tag.");
                            }

                            // Both paths were required above; only the input must already exist as
                            // a file.
                            File inputFile = new File(childElement.getAttributeNode("inputFile").getValue());
                            File outputFile = new File(childElement.getAttributeNode("outputFile").getValue());

                            if (!inputFile.exists() || !inputFile.isFile()) {
                                FatalTaskExit("Invalid input Concept List specified; please check your inputFile tag.");
                            }

                            postProUtilities.convertConceptToReview(inputFile.getPath(), outputFile.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("DeroleThesaurus") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Derole...");
                            File thesaurusFile = null;

                            // A name thesaurus from an earlier step replaces the inputList
                            // attribute entirely. The attribute is read only when nameThesaurus is
                            // null, and a blank value counts as missing.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputList")) {
                                    String input = childElement.getAttributeNode("inputList").getValue();
                                    if (!input.trim().isEmpty()) {
                                        thesaurusFile = new File(input);
                                    }
                                    else{
                                        FatalTaskExit("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
                                    }
                                } 
                                else {
                                    FatalTaskExit("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
                                }
                            } else {
                                thesaurusFile = nameThesaurus;
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputList")) {
                                String output = childElement.getAttributeNode("outputList").getValue();
                                if (!output.trim().isEmpty()) {
                                    outputThesauri = new File(output).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output file specified for Derole Thesaurus; please provide an output file.");
                                }
                            } else {
                                FatalTaskExit("No valid output file specified for Derole Thesaurus; please provide an output file.");
                            }

                            File outputAttributes = null;
                            if (childElement.hasAttribute("outputAttributesFile")) {
                                String attributes = childElement.getAttributeNode("outputAttributesFile").getValue();
                                if (!attributes.trim().isEmpty()) {
                                    outputAttributes = new File(attributes);
                                } else {
                                    // Only the last extension is removed and the file sits beside
                                    // outputThesauri. "names.csv" gives "names_attributes.csv",
                                    // "a.b.csv" gives "a.b_attributes.csv", and "names" gives
                                    // "names_attributes.csv". A blank attribute is treated like a
                                    // missing one.
                                    String attrFileName = outputThesauri.getName();
                                    if (attrFileName.lastIndexOf('.') != -1) {
                                        attrFileName = attrFileName.substring(0, attrFileName.lastIndexOf('.'));
                                    }

                                    attrFileName += "_attributes.csv";
                                    outputAttributes = new File(outputThesauri.getParentFile(), attrFileName);
                                }
                            } else {
                                // Same naming rule as for a blank outputAttributesFile attribute
                                // above.
                                String attrFileName = outputThesauri.getName();
                                if (attrFileName.lastIndexOf('.') != -1) {
                                    attrFileName = attrFileName.substring(0, attrFileName.lastIndexOf('.'));
                                }

                                attrFileName += "_attributes.csv";
                                outputAttributes = new File(outputThesauri.getParentFile(), attrFileName);
                            }

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }

                            currentTask = "Deroling File:" + thesaurusFile.getName();
                            inputFileCount = 2;
                            numSteps = 1;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            // roles.aef is read from the data/namedEntity folder under Vars.etc.
                            File roleFile = new File(Vars.etc +File.separator + "data" + File.separator +  "namedEntity" + File.separator +  "roles.aef");
                            postProUtilities.derole(thesaurusFile.getPath(), outputThesauri.getPath(), outputAttributes.getPath(), roleFile.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("ThesaurusAsDelete") && !task.isCancelled()){
                            timer.start();
                            logger.info("Thesaurus As Delete...");

                            // generatedThesaurus is used only when inputThesaurus is absent. A
                            // blank inputThesaurus is an error even when a generated thesaurus
                            // exists.
                            File thesaurusFile = null;

                            //If a concept list is generated and there is no thesaurus specified for input then use the generated concept list thesaurus
                            if (generatedThesaurus != null && !childElement.hasAttribute("inputThesaurus")) {
                                thesaurusFile = generatedThesaurus;
                            }//Otherwise use the thesaurus specified
                            else if (childElement.hasAttribute("inputThesaurus")) {
                                String iT = childElement.getAttributeNode("inputThesaurus").getValue();
                                if (!iT.trim().isEmpty()) {
                                    thesaurusFile = new File(iT);
                                } else {
                                    FatalTaskExit("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
                                }
                            } //Error condition
                            else {
                                FatalTaskExit("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
                            }

                            File deleteThesauri = null;
                            if (childElement.hasAttribute("deleteThesaurus")) {
                                String dL = childElement.getAttributeNode("deleteThesaurus").getValue();
                                if (!dL.trim().isEmpty()) {
                                    deleteThesauri = new File(dL);
                                } else {
                                    FatalTaskExit("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
                                }
                            } else {
                                FatalTaskExit("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String oL = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
                                }
                            } else {
                                FatalTaskExit("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
                            }

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }

                            currentTask = "Thesaurus As Delete:" + deleteThesauri.getName();
                            inputFileCount = 1;
                            numSteps = 1;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            // The order is input thesaurus, output, then delete thesaurus.
                            // deleteListThesaurus below takes the delete list first.
                            postProUtilities.thesaurusAsDelete(thesaurusFile.getPath(), outputThesauri.getPath(), deleteThesauri.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("ApplyDeleteListToThesaurus") && !task.isCancelled()){
                            timer.start();
                            logger.info("Applying Delete List to Thesaurus...");

                            // Same input precedence as ThesaurusAsDelete: a generated thesaurus is
                            // used only when the attribute is absent.
                            File thesaurusFile = null;

                            //If a concept list is generated and there is no thesaurus specified for input then use the generated concept list thesaurus
                            if (generatedThesaurus != null && !childElement.hasAttribute("inputThesaurus")) {
                                thesaurusFile = generatedThesaurus;
                            }//Otherwise use the thesaurus specified
                            else if (childElement.hasAttribute("inputThesaurus")) {
                                String iT = childElement.getAttributeNode("inputThesaurus").getValue();
                                if (!iT.trim().isEmpty()) {
                                    thesaurusFile = new File(iT);
                                } else {
                                    FatalTaskExit("No valid input file specified for ApplyDeleteListToThesaurus; please provide an input file to use.");
                                }
                            } //Error condition
                            else {
                                FatalTaskExit("No valid input file specified for ApplyDeleteListToThesaurus; please provide an input file to use.");
                            }

                            File deleteList = null;
                            if (childElement.hasAttribute("deleteList")) {
                                String dL = childElement.getAttributeNode("deleteList").getValue();
                                if (!dL.trim().isEmpty()) {
                                    deleteList = new File(dL);
                                } else {
                                    FatalTaskExit("No valid delete list specified for ApplyDeleteListToThesaurus; please provide a delete list.");
                                }
                            } else {
                                FatalTaskExit("No valid delete list specified for ApplyDeleteListToThesaurus; please provide a delete list.");
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String oL = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output thesaurus specified for ApplyDeleteListToThesaurus; please provide a output thesaurus.");
                                }
                            } else {
                                FatalTaskExit("No valid output thesaurus specified for ApplyDeleteListToThesaurus; please provide a output thesaurus.");
                            }

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }

                            currentTask = "Applying Delete List: " + deleteList.getName();
                            inputFileCount = 1;
                            numSteps = 1;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            // The order is delete list, input thesaurus, then output, which
                            // differs from thesaurusAsDelete.
                            postProUtilities.deleteListThesaurus(deleteList.getPath(), thesaurusFile.getPath(), outputThesauri.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } 
                        else if (childElement.getNodeName().equals("ApplyRules") && !task.isCancelled()){
                            timer.start();
                            logger.info("Apply Front/Back Rules...");

                            File thesaurusFile = null;
                            // As for DeroleThesaurus, a non-null nameThesaurus overrides the
                            // inputThesaurus attribute.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String iT = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!iT.trim().isEmpty()) {
                                        thesaurusFile = new File(iT);
                                    }
                                    else{
                                        FatalTaskExit("No valid input file specified for ApplyRules; please provide an input file.");
                                    }
                                } else {
                                    FatalTaskExit("No valid input file specified for ApplyRules; please provide an input file.");
                                }
                            } else {
                                thesaurusFile = nameThesaurus;
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String oL = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output file specified for ApplyRules; please provide an output file.");
                                }
                            } else {
                                FatalTaskExit("No valid output file specified for ApplyRules; please provide an output file.");
                            }

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }

                            currentTask = "Applying Rules";
                            inputFileCount = 1;
                            numSteps = 1;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            // Uses rules.aef from the same data/namedEntity folder as the roles
                            // file.
                            File rulesFile = new File(Vars.etc + File.separator + "data" + File.separator +  "namedEntity" + File.separator + "rules.aef");
                            postProUtilities.applyRules(thesaurusFile.getPath(), outputThesauri.getPath(),rulesFile.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("RemovePatterns") && !task.isCancelled()){
                            timer.start();
                            logger.info("Remove Patterns...");

                            File thesaurusFile = null;
                            // A non-null nameThesaurus overrides the attribute here as well.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String iT = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!iT.trim().isEmpty()) {
                                        thesaurusFile = new File(iT);
                                    } else {
                                        FatalTaskExit("No valid input file specified for RemovePatterns; please provide an input file.");
                                    }
                                } else {
                                    FatalTaskExit("No valid input file specified for RemovePatterns; please provide an input file.");
                                }
                            } else {
                                thesaurusFile = nameThesaurus;
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String oL = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output file specified for RemovePatterns; please provide an output file.");
                                }
                            } else {
                                FatalTaskExit("No valid output file specified for RemovePatterns; please provide an output file.");
                            }

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }

                            currentTask = "Removing Patterns";
                            inputFileCount = 1;
                            numSteps = 1;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            postProUtilities.removePatterns(thesaurusFile.getPath(), outputThesauri.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("NumberSeparator") && !task.isCancelled()){
                            timer.start();
                            logger.info("Number Separator...");

                            File thesaurusFile = null;
                            // A non-null nameThesaurus overrides the attribute here as well.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String iT = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!iT.trim().isEmpty()) {
                                        thesaurusFile = new File(iT);
                                    } else {
                                        FatalTaskExit("No valid input file specified for NumberSeparator; please provide an input file to use.");
                                    }
                                } else {
                                    FatalTaskExit("No valid input file specified for NumberSeparator; please provide an input file to use.");
                                }
                            } else {
                                thesaurusFile = nameThesaurus;
                            }

                            // Both output files are required. Number entries go to
                            // outputNumberThesauri and the rest to outputThesauri.
                            File outputNumberThesauri = null;
                            if (childElement.hasAttribute("outputNumberThesaurus")) {
                                String oL = childElement.getAttributeNode("outputNumberThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputNumberThesauri = new File(oL);
                                } else {
                                    FatalTaskExit("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
                                }
                            } else {
                                FatalTaskExit("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String oL = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
                                }
                            } else {
                                FatalTaskExit("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
                            }

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }
                            currentTask = "Separating Numbers:" + thesaurusFile.getName();
                            inputFileCount = 1;
                            numSteps = 1;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            File rulesFile = new File(Vars.etc + File.separator + "data" + File.separator +  "namedEntity" + File.separator + "rules.aef");
                            postProUtilities.separateNumbers(thesaurusFile.getPath(), outputThesauri.getPath(), outputNumberThesauri.getPath(), rulesFile.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("NameResolution") && !task.isCancelled()){
                            timer.start();
                            logger.info("Name Resolution...");

                            File thesaurusFile = null;
                             // A non-null nameThesaurus overrides the attribute here as well.
                             if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String iT = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!iT.trim().isEmpty()) {
                                        thesaurusFile = new File(iT);
                                    } else {

                                        FatalTaskExit("No valid input file specified for NameResolution; please provide an input file.");
                                    }
                                } else {
                                    FatalTaskExit("No valid input file specified for NameResolution; please provide an input file.");
                                }
                            } else {
                                thesaurusFile = nameThesaurus;
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String oL = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output file specified for NameResolution; please provide an output file.");
                                }
                            } else {
                                FatalTaskExit("No valid output file specified for NameResolution; please provide an output file.");
                            }

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }
                            currentTask = "Resolving Names";
                            inputFileCount = 1;
                            numSteps = 1;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            postProUtilities.nameResolution(thesaurusFile.getPath(), outputThesauri.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("PrefixRemoval") && !task.isCancelled()){
                            timer.start();
                            logger.info("Prefix Removal...");

                            File thesaurusFile = null;
                            // A non-null nameThesaurus overrides the attribute here as well.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String iT = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!iT.trim().isEmpty()) {
                                        thesaurusFile = new File(iT);
                                    } else {

                                        FatalTaskExit("No valid input file specified for PrefixRemoval; please provide an input file.");
                                    }
                                } else {
                                    FatalTaskExit("No valid input file specified for PrefixRemoval; please provide an input file.");
                                }
                            } else {
                                thesaurusFile = nameThesaurus;
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String oL = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output file specified for PrefixRemoval; please provide an output file.");
                                }
                            } else {
                                FatalTaskExit("No valid output file specified for PrefixRemoval; please provide an output file.");
                            }

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }
                            currentTask = "Removing Prefixes";
                            inputFileCount = 1;
                            numSteps = 1;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            postProUtilities.prefixRemoval(thesaurusFile.getPath(), outputThesauri.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("ConvertReviewToMaster") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Convert Review To Master...");

                            File thesaurusFile = null;
                            // A non-null nameThesaurus overrides the inputFile attribute here as
                            // well.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputFile")) {
                                    String iT = childElement.getAttributeNode("inputFile").getValue();
                                    if (!iT.trim().isEmpty()) {
                                        thesaurusFile = new File(iT);
                                    } else {

                                        FatalTaskExit("No valid input file specified for ConvertReviewToMaster; please provide an input file.");
                                    }
                                } else {
                                    FatalTaskExit("No valid input file specified for ConvertReviewToMaster; please provide an input file.");
                                }
                            } else {
                                thesaurusFile = nameThesaurus;
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputFile")) {
                                String oL = childElement.getAttributeNode("outputFile").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output file specified for ConvertReviewToMaster; please provide an output file.");
                                }
                            } else {
                                FatalTaskExit("No valid output file specified for ConvertReviewToMaster; please provide an output file.");
                            }
                            
                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }
                            
                            currentTask = "Converting Review To Master";
                            inputFileCount = 1;
                            numSteps = 1;
                            
                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            postProUtilities.convertReviewToMaster(thesaurusFile.getPath(), outputThesauri.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("SplitCompoundConcepts") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Split Compound Concepts...");
                            
                            File thesaurusFile = null;
                            // A non-null nameThesaurus overrides the attribute here as well.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String iT = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!iT.trim().isEmpty()) {
                                        thesaurusFile = new File(iT);
                                    } else {

                                        FatalTaskExit("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
                                    }
                                } else {
                                    FatalTaskExit("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
                                }
                            } else {
                                thesaurusFile = nameThesaurus;
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String oL = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
                                }
                            } else {
                                FatalTaskExit("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
                            }

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }
                            currentTask = "Splitting Compound Concepts";
                            inputFileCount = 1;
                            numSteps = 1;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesauri.getParentFile(),startTime));

                            postProUtilities.splitConcepts(thesaurusFile.getPath(), outputThesauri.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("NameThesaurusRevision") && !task.isCancelled()){
                            timer.start();
                            logger.info("Name Thesaurus Revision...");

                            // Precedence here is the reverse of the single-stage thesaurus steps,
                            // where a non-null nameThesaurus always overrides the attribute. Here
                            // a non-blank inputThesaurus attribute wins. nameThesaurus is used
                            // only when the attribute is missing or blank.
                            File thesaurusFile = null;

                            //Use the name thesaurus when no input thesaurus is specified
                            if (nameThesaurus != null && (!childElement.hasAttribute("inputThesaurus") || (childElement.getAttributeNode("inputThesaurus").getValue().trim().isEmpty()))) {
                                thesaurusFile = nameThesaurus;
                            }//Otherwise use the thesaurus specified
                            else if (childElement.hasAttribute("inputThesaurus")) {
                                String iT = childElement.getAttributeNode("inputThesaurus").getValue();
                                if (!iT.trim().isEmpty()) {
                                    thesaurusFile = new File(iT);
                                } else {
                                    FatalTaskExit("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
                                }
                            } //Otherwise error
                            else {
                                FatalTaskExit("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
                            }

                            File outputThesauri = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String oL = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputThesauri = new File(oL).getAbsoluteFile();
                                } else {
                                    FatalTaskExit("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
                                }
                            } else {
                                FatalTaskExit("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
                            }

                            File deleteThesauri = null;
                            if (childElement.hasAttribute("deleteThesaurus")) {
                                String dL = childElement.getAttributeNode("deleteThesaurus").getValue();
                                if (!dL.trim().isEmpty()) {
                                    deleteThesauri = new File(dL);
                                } else {
                                    FatalTaskExit("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
                                }
                            } else {
                                FatalTaskExit("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
                            }

                            File outputAttributes = null;
                            if (childElement.hasAttribute("outputAttributesFile")) {
                                String attributes = childElement.getAttributeNode("outputAttributesFile").getValue();
                                if (!attributes.trim().isEmpty()) {
                                    outputAttributes = new File(attributes);
                                } else {
                                    // A blank outputAttributesFile falls back to a name derived
                                    // from outputThesauri, e.g. "rev.csv" gives
                                    // "rev_attributes.csv" in the same folder.
                                    String attrFileName = outputThesauri.getName();
                                    if (attrFileName.lastIndexOf('.') != -1) {
                                        attrFileName = attrFileName.substring(0, attrFileName.lastIndexOf('.'));
                                    }

                                    attrFileName += "_attributes.csv";
                                    outputAttributes = new File(outputThesauri.getParentFile(), attrFileName);
                                }
                            } else {
                                // Same rule when the attribute is missing altogether.
                                String attrFileName = outputThesauri.getName();
                                if (attrFileName.lastIndexOf('.') != -1) {
                                    attrFileName = attrFileName.substring(0, attrFileName.lastIndexOf('.'));
                                }

                                attrFileName += "_attributes.csv";
                                outputAttributes = new File(outputThesauri.getParentFile(), attrFileName);
                            }

                            File outputNumberThesauri = null;
                            if (childElement.hasAttribute("outputNumberThesaurus")) {
                                String oL = childElement.getAttributeNode("outputNumberThesaurus").getValue();
                                if (!oL.trim().isEmpty()) {
                                    outputNumberThesauri = new File(oL);
                                } else {
                                    // Derived the same way, e.g. "rev.csv" gives
                                    // "rev_numberThesaurus.csv" beside the output thesaurus.
                                    String oNT = outputThesauri.getName();
                                    if (oNT.lastIndexOf('.') != -1) {
                                        oNT = oNT.substring(0, oNT.lastIndexOf('.'));
                                    }

                                    oNT += "_numberThesaurus.csv";
                                    outputNumberThesauri = new File(outputThesauri.getParentFile(), oNT);
                                }
                            } else {
                                // Same naming rule when outputNumberThesaurus is missing.
                                String oNT = outputThesauri.getName();
                                if (oNT.lastIndexOf('.') != -1) {
                                    oNT = oNT.substring(0, oNT.lastIndexOf('.'));
                                }

                                oNT += "_numberThesaurus.csv";
                                outputNumberThesauri = new File(outputThesauri.getParentFile(), oNT);
                            }
                            // The scratch directory under tempWorkspace is deleted and recreated
                            // on every run, so files from an earlier revision are never read by
                            // this one. tempWorkspace must already be set when this element runs.
                            File emptyDir = new File(tempWorkspace, "NameThesaurusDelete");
                            if (emptyDir.exists()) {
                                deleteDir(emptyDir);
                            }
                            emptyDir.mkdirs();

                            inputFileCount = 12;
                            numSteps = 10;

                            if (!outputThesauri.getParentFile().exists()) {
                                outputThesauri.getParentFile().mkdirs();
                            }

                            // The stages below form a chain: each one writes a file in emptyDir
                            // that the next one reads, so they must stay in this order. Only
                            // outputAttributes, outputNumberThesauri and the final outputThesauri
                            // are written outside the scratch directory.
                            File numbersRemovedThesaurus = new File(emptyDir, "removeNumberThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Remove Numbers From Concept List";
                            postProUtilities.removeNumbersFromConceptList(thesaurusFile.getPath(), numbersRemovedThesaurus.getPath());

                            File deleteListAppliedThesaurus = new File(emptyDir, "applyDeleteListThesaurus.csv");
                            File namedEntDelete = new File(Vars.etc + File.separator + "data" + File.separator + "namedEntity" + File.separator + "namedEntityDelete.aef");
                            currentTask = "Name Thesaurus Revision:Apply Delete List to Concept List";
                            // The paths come in a different order from the three-argument calls
                            // above. numbersRemovedThesaurus, written by the previous stage, is second, and
                            // deleteListAppliedThesaurus, read by the next stage, is third.
                            postProUtilities.applyDeleteListToConceptList(namedEntDelete.getPath(), numbersRemovedThesaurus.getPath(), deleteListAppliedThesaurus.getPath(), true);
                            
                            File deleteThesaurusApplied = new File(emptyDir, "deleteThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Applying Thesaurus As Delete List";
                            postProUtilities.thesaurusAsDelete(deleteListAppliedThesaurus.getPath(), deleteThesaurusApplied.getPath(), deleteThesauri.getPath());

                            File deroledThesauri = new File(emptyDir, "deroleThesaurus.csv");
                            File rolesAEF = new File(Vars.etc + File.separator + "data" + File.separator + "namedEntity" + File.separator + "roles.aef");
                            File thesaurusAttributes = outputAttributes;
                            currentTask = "Name Thesaurus Revision:Derole Thesaurus";
                            // Only the scratch directory is recorded, and only at this stage. The
                            // parent directories of outputThesauri, outputAttributes and
                            // outputNumberThesauri are not added for this step.
                            outputDirectories.add(new DateFolder(emptyDir,startTime));
                            // The deroled entries stay in emptyDir, while the attribute file goes
                            // straight to outputAttributes.
                            postProUtilities.derole(deleteThesaurusApplied.getPath(), deroledThesauri.getPath(), thesaurusAttributes.getPath(), rolesAEF.getPath());

                            File frontBackThesaurus = new File(emptyDir, "frontBackThesaurus.csv");
                            File rulesAEF = new File(Vars.etc + File.separator + "data" + File.separator + "namedEntity" + File.separator + "rules.aef");
                            currentTask = "Name Thesaurus Revision:Applying Rules";
                            postProUtilities.applyRules(deroledThesauri.getPath(), frontBackThesaurus.getPath(), rulesAEF.getPath());

                            File patternThesaurus = new File(emptyDir, "patternStripThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Removing Patterns";
                            postProUtilities.removePatterns(frontBackThesaurus.getPath(), patternThesaurus.getPath());

                            currentTask = "Name Thesaurus Revision:Separating Numbers";
                            File numberThesaurus = new File(emptyDir, "numberSeparateThesaurus.csv");
                            // The number entries split off here go to outputNumberThesauri.
                            // rulesAEF is the same rules.aef file the apply-rules stage used.
                            postProUtilities.separateNumbers(patternThesaurus.getPath(), numberThesaurus.getPath(), outputNumberThesauri.getPath(), rulesAEF.getPath());

                            currentTask = "Name Thesaurus Revision:Resolving Names";
                            File resolvedThesaurus = new File(emptyDir, "nameResolutionThesaurus.csv");
                            postProUtilities.nameResolution(numberThesaurus.getPath(), resolvedThesaurus.getPath());

                            currentTask = "Name Thesaurus Revision:Removing Prefixes";
                            File prefixRemovedThesaurus = new File(emptyDir, "prefixRemoveThesaurus.csv");
                            postProUtilities.prefixRemoval(resolvedThesaurus.getPath(), prefixRemovedThesaurus.getPath());

                            currentTask = "Name Thesaurus Revision:Splitting Compound Prefixes";
                            // The last stage writes directly to outputThesauri, so nothing needs
                            // copying out of emptyDir afterwards.
                            postProUtilities.splitConcepts(prefixRemovedThesaurus.getPath(), outputThesauri.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("MasterThesaurusMerge") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Master Thesaurus Merge...");

                            File originalThesaurus = null;
                            File changeThesaurus = null;
                            File outputThesaurus = null;

                            String originalString = null, changeString = null, output;

                            if (childElement.hasAttribute("originalThesaurus")) {
                                originalString = childElement.getAttributeNode("originalThesaurus").getValue();
                                originalThesaurus = new File(originalString);
                            }
                            if (childElement.hasAttribute("changeThesaurus")) {
                                changeString = childElement.getAttributeNode("changeThesaurus").getValue();
                                changeThesaurus = new File(changeString);
                            }
                            if (childElement.hasAttribute("outputThesaurus")) {
                                output = childElement.getAttributeNode("outputThesaurus").getValue();
                                outputThesaurus = new File(output);
                            }

                            // Without an originalThesaurus attribute, a thesaurus generated
                            // earlier in the run is merged instead.
                            if (originalThesaurus == null) {
                                if (generatedThesaurus == null) {
                                    FatalTaskExit("Please ensure that the MasterThesaurusMerge tag has a valid originalThesaurus attribute.");
                                } else {
                                    originalThesaurus = generatedThesaurus;
                                }
                            }
                            if (changeThesaurus == null) {
                                FatalTaskExit("Please ensure that the MasterThesaurusMerge tag has a valid changeThesaurus attribute.");
                            }
                            if (outputThesaurus == null) {
                                FatalTaskExit("Please ensure that the MasterThesaurusMerge tag has a valid outputThesaurus attribute.");
                            }

                            // Both inputs must be existing regular files. The output only has to
                            // be named.
                            if (!originalThesaurus.isFile()) {
                                FatalTaskExit("originalThesaurus attribute does not point to a valid file:\n" + originalString);
                            }
                            if (!changeThesaurus.isFile()) {
                                FatalTaskExit("changeThesaurus attribute does not point to a valid file:\n" + changeString);
                            }

                            currentTask = "Merging Master Thesauri";
                            postProUtilities.masterThesaurusMerge(originalThesaurus, changeThesaurus, outputThesaurus);
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } 
                        else if (childElement.getNodeName().equals("ConvertUTFEntriesToASCIIEntries") && !task.isCancelled()){
                            timer.start();
                            logger.info("Convert UTF Entries to ASCII Entries...");

                            File inputThesaurus = null;
                            File outputThesaurus = null;
                            File unconvertedEntriesThesaurus = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThesaurus = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }
                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThesaurus = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }
                            if (childElement.hasAttribute("unconvertedEntriesThesaurus")) {
                                unconvertedEntriesThesaurus = new File(childElement.getAttributeNode("unconvertedEntriesThesaurus").getValue().trim());
                            }

                            // A blank attribute is not treated as missing: the trimmed empty path
                            // yields a File that fails the isFile check below.
                            if (inputThesaurus == null && generatedThesaurus == null) {
                                FatalTaskExit("Please provide an input thesaurus for UTFToASCII Conversion.");
                            } else if (inputThesaurus == null && generatedThesaurus != null) {
                                inputThesaurus = generatedThesaurus;
                            }

                            if (outputThesaurus == null) {
                                FatalTaskExit("Please provide an output thesaurus for UTFToASCII Conversion.");
                            }
                            if (unconvertedEntriesThesaurus == null) {
                                FatalTaskExit("Please provide an unconverted entries thesaurus for UTFToASCII Conversion.");
                            }

                            if (!inputThesaurus.isFile()) {
                                FatalTaskExit("Specified input thesaurus is not a valid file; please select a valid input thesaurus for UTFToASCII Conversion.");
                            }

                            inputFileCount = 2;
                            currentTask = "Converting UTF Entries to ASCII Entries";

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesaurus.getParentFile(), startTime));
                            postProUtilities.convertUTFEntries(inputThesaurus.getPath(), outputThesaurus.getPath(), unconvertedEntriesThesaurus.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            
                        } else if (childElement.getNodeName().equals("CloseNameApproximation") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Closeness of Names Approximation");

                            inputFileCount = 0;
                            numSteps = 6;

                            File inputThesaurus;
                            File outputThesaurus;
                            // 0 lies outside the accepted range, so an unparsed or missing value
                            // never passes as a valid threshold.
                            int nameDistanceThreshold = 0;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThesaurus = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }
                            else{
                                inputThesaurus = null;
                            }
                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThesaurus = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            } else {
                                outputThesaurus = null;
                            }
                            if (childElement.hasAttribute("nameDistanceThreshold")) {
                                String nDT = childElement.getAttributeNode("nameDistanceThreshold").getValue().trim();
                                try {
                                    nameDistanceThreshold = Integer.parseInt(nDT);
                                } catch (NumberFormatException e) {
                                    FatalTaskExit("Please provide a valid integer for the nameDistanceThreshold.");
                                }
                                // The accepted range is 1 to 100 inclusive, so "100" passes while
                                // "0" and "101" fail. After a parse failure the value is still 0,
                                // so this check rejects it as well.
                                if (nameDistanceThreshold <= 0 || nameDistanceThreshold > 100) {
                                    FatalTaskExit("Please provide a value of 1-100 for the nameDistanceThreshold.");
                                }
                            } else {
                                FatalTaskExit("Please provide a value of 1-100 for the nameDistanceThreshold");
                            }
                            // Falls back to a thesaurus generated earlier in the run when no
                            // inputThesaurus is given.
                            if (inputThesaurus == null && generatedThesaurus == null) {
                                FatalTaskExit("Please provide an input thesaurus for CloseNameApproxmiation.");
                            } else if (inputThesaurus == null && generatedThesaurus != null) {
                                inputThesaurus = generatedThesaurus;
                            }
                            if (outputThesaurus == null) {
                                FatalTaskExit("Please provide an output thesaurus for CloseNameApproximation");
                            }
                            if (!inputThesaurus.isFile()) {
                                FatalTaskExit("Specified input thesaurus is not a valid file; please select a valid input thesaurus for CloseNameApproxmiation.");
                            }

                            inputFileCount = 2;
                            currentTask = "Approximating Closeness of Names";

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesaurus.getParentFile(), startTime));

                            postProUtilities.closeNameApproximation(inputThesaurus.getPath(), outputThesaurus.getPath(), nameDistanceThreshold);
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("DateRemoval") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Date Removal...");

                            File inputThesaurus = null;
                            File outputThesaurus = null;
                            File removedEntries = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThesaurus = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }
                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThesaurus = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }
                            if (childElement.hasAttribute("removedEntriesThesaurus")) {
                                removedEntries = new File(childElement.getAttributeNode("removedEntriesThesaurus").getValue().trim());
                            }

                            if (inputThesaurus == null && generatedThesaurus == null) {
                                FatalTaskExit("Please provide an input thesaurus for DateRemoval.");
                            } else if (inputThesaurus == null && generatedThesaurus != null) {
                                inputThesaurus = generatedThesaurus;
                            }
                            if (outputThesaurus == null) {
                                FatalTaskExit("Please provide an output thesaurus for DateRemoval.");
                            }
                            if (removedEntries == null) {
                                // The default file sits beside the output, e.g. "out.csv" gives
                                // "out_removedEntries.csv". A name without a dot keeps its full
                                // name before the suffix.
                                String removedFile = outputThesaurus.getName();
                                if (removedFile.lastIndexOf('.') != -1) {
                                    removedFile = removedFile.substring(0, removedFile.lastIndexOf('.'));
                                }

                                removedFile += "_removedEntries.csv";
                                removedEntries = new File(outputThesaurus.getParentFile(), removedFile);
                            }

                            inputFileCount = 2;
                            currentTask = "Removing Date Entries";

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputThesaurus.getParentFile(), startTime));

                            postProUtilities.dateRemoval(inputThesaurus.getPath(), outputThesaurus.getPath(), removedEntries.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("ExtractThesaurusAttributes") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Extract Thesaurus Attributes...");

                            File inputThesaurus = null;
                            File outputDir = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThesaurus = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }
                            // Falls back to a thesaurus generated earlier in the run when no
                            // inputThesaurus is given.
                            if (inputThesaurus == null && generatedThesaurus == null) {
                                FatalTaskExit("Please provide a valid input thesaurus for Extract Thesaurus Attributes.");
                            } else if (inputThesaurus == null && generatedThesaurus != null) {
                                inputThesaurus = generatedThesaurus;
                            }
                            if (childElement.hasAttribute("outputDirectory")) {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                            } else {
                                FatalTaskExit("Please provide a valid output directory for Extract Thesaurus Attributes.");
                            }
                            if (!inputThesaurus.isFile()) {
                                FatalTaskExit("Please provide a valid input thesaurus for Extract Thesaurus Attributes.");
                            }
                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                FatalTaskExit("Unable to create specified output directory for Extract Thesaurus Attributes.");
                            }

                            inputFileCount = 7;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputDir, startTime));

                            postProUtilities.extractThesAttributes(inputThesaurus.getPath(), outputDir.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("IdentifyBadCharacters") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Identify Bad Characters...");

                            File inputThesaurus = null;
                            File outputFile = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThesaurus = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }
                            if (inputThesaurus == null && generatedThesaurus == null) {
                                FatalTaskExit("Please provide a valid input thesaurus for Identify Bad Characters.");
                            } else if (inputThesaurus == null && generatedThesaurus != null) {
                                inputThesaurus = generatedThesaurus;
                            }
                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputFile = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim()).getAbsoluteFile();
                            } else {
                                FatalTaskExit("Please provide a valid output thesaurus for Identify Bad Characters.");
                            }
                            if (!inputThesaurus.isFile()) {
                                FatalTaskExit("Please provide a valid input thesaurus for Identify Bad Characters.");
                            }
                            // The output's parent directory is created when it does not exist yet,
                            // and failing to create it is reported.
                            if (!outputFile.getParentFile().exists() && !outputFile.getParentFile().mkdirs()) {
                                FatalTaskExit("Unable to create output directory for Bad Character Identification.");
                            }

                            inputFileCount = 1;
                            currentTask = "Identify Bad Characters";

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));

                            postProUtilities.identifyBadCharacters(inputThesaurus.getPath(), outputFile.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        } else if (childElement.getNodeName().equals("InferKinshipLinks") && !task.isCancelled()){
                            timer.start();
                            logger.info("Infer Kinship Links...");

                            File inputDirectory = null;
                            File outputDirectory = null;

                            if (childElement.hasAttribute("inputDirectory")) {
                                inputDirectory = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
                            }
                            if (childElement.hasAttribute("outputDirectory")) {
                                outputDirectory = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                            }

                            // inputDirectory is required only when no networks were generated
                            // earlier.
                            if (inputDirectory == null && metaNetworkDirectory.isEmpty()) {
                                FatalTaskExit("Please provide an input directory containing meta network files or generate meta networks during the script.");
                            } else if (inputDirectory == null) {
                                // Without an inputDirectory attribute, the networks left by an
                                // earlier step are read.
                                inputDirectory = new File(metaNetworkDirectory);
                            }

                            if (!inputDirectory.isDirectory()) {
                                FatalTaskExit("Directory \"" + inputDirectory.getPath() + "\" is not a valid directory.");
                            }

                            // Without an outputDirectory attribute, the path comes from
                            // outputDirectory(childElement).
                            if (outputDirectory == null) {
                                String outDirPath = outputDirectory(childElement);
                                outputDirectory = new File(outDirPath);
                            }

                            if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
                                FatalTaskExit("Unable to create directory \"" + outputDirectory.getPath() + ".\"");
                            }

                            inputFileCount = 0;
                            // Only files accepted by the "xml" extension filter are counted and
                            // processed. A directory without any is rejected.
                            File[] metaNetworksToInfer = inputDirectory.listFiles(new FileExtensionFilter("xml"));
                            if (metaNetworksToInfer == null || metaNetworksToInfer.length == 0) {
                                FatalTaskExit("Directory \"" + inputDirectory.getPath() + "\" contains no valid .xml files.");
                            }
                            inputFileCount = CountFiles(metaNetworksToInfer);
                            currentTask = "Inferring Kinship Links";

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputDirectory, startTime));

                            postProUtilities.inferKinshipLinks(inputDirectory.getPath(), outputDirectory.getPath());
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else if (childElement.getNodeName().equals("AddWhy") && !task.isCancelled()){
                            timer.start();
                            logger.info("AddWhy...");

                            File input = null;
                            File output = null;
                            String explanation = null;
                            // Blank values count as missing. getAttribute returns an empty string
                            // for an absent attribute, so the trim test covers both cases.
                            if (childElement.hasAttribute("inputFile") && !childElement.getAttribute("inputFile").trim().isEmpty()) {
                                input = new File(childElement.getAttribute("inputFile").trim());
                            }
                            if (childElement.hasAttribute("outputFile") && !childElement.getAttribute("outputFile").trim().isEmpty()) {
                                output = new File(childElement.getAttribute("outputFile").trim());
                            }
                            if (childElement.hasAttribute("explanation") && !childElement.getAttribute("explanation").trim().isEmpty()) {
                                explanation = childElement.getAttribute("explanation").trim();
                            }
                            if (input == null) {
                                FatalTaskExit("Please include a valid input file.");
                            }
                            if (output == null) {
                                FatalTaskExit("Please include a valid output file.");
                            }
                            if (explanation == null) {
                                FatalTaskExit("Please include a valid explanation.");
                            }

                            currentTask = "Adding Why";
                            postProUtilities.addWhy(input.getPath(), output.getPath(), explanation);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        } else {
                            // Element names not matched by any branch above are handed to
                            // anywhereCommand.
                            anywhereCommand(childElement);
                        }

                        // Logs the attribute value as written in the script, not the resolved
                        // userDirectory, and only when the attribute exists.
                        Attr attribute = childElement.getAttributeNode("outputDirectory");
                        if (attribute != null) {
                            logger.info("Wrote output to " + attribute.getValue());
                        }
                        
                        
                        //add tag name to steps
                        stepsBuffer.append(node.getNodeName());
                        // Each step adds one record of the form parent/step,name=value,...:: for
                        // example "PostProcessing/AddAlias,aliasFile=a.csv,nodeType=agent::". The
                        // attributes appear in the order the NamedNodeMap returns them.
                        stepsBuffer.append('/');
                        stepsBuffer.append(childElement.getNodeName());

                        //add node attributes to steps
                        NamedNodeMap nm = childElement.getAttributes();
                        for (int j = 0; j < nm.getLength(); j++) {
                            stepsBuffer.append(',');
                            stepsBuffer.append(nm.item(j).getNodeName());
                            stepsBuffer.append('=');
                            stepsBuffer.append(nm.item(j).getNodeValue());
                        }

                        stepsBuffer.append("::");
                    }
                    //TIMESTAMP
                    outputDirectories.clear();
                }
            }
        }
        return null;
    }
	
	private void directorySetupPreProcessing(Element preProcessElement) {

		if (preProcessElement.hasAttribute("inputDirectory")
				&& !preProcessElement.getAttributeNode("inputDirectory")
						.getValue().isEmpty())

			textDirectory = preProcessElement
					.getAttributeNode("inputDirectory").getValue();

		if (preProcessElement.hasAttribute("outputDirectory")
				&& !preProcessElement.getAttributeNode("outputDirectory")
						.getValue().isEmpty()) {
			// Reuses the current suffix folderNumber without advancing it. An existing folder of that name is
			// cleared so output from an earlier run is not mixed in.
			destination = tempWorkspace + File.separator
					+ preProcessElement.getNodeName() + "_" + folderNumber;
			userDirectory = preProcessElement
					.getAttributeNode("outputDirectory").getValue();

			if (!new File(destination).exists()) {
				new File(destination).mkdirs();
			} else {
				deleteDir(new File(destination));
				new File(destination).mkdirs();
			}

			if (!new File(userDirectory).exists()) {
				logger.warn("The output directory " + userDirectory
						+ " does not exists and will be created!");
				new File(userDirectory).mkdirs();
			}

		} else if (tempWorkspace == null || tempWorkspace.isEmpty()) {
			FatalTaskExit("No output directory has been specified. Please either provide a tempWorkspace or provide an output directory");
		} else {
			destination = tempWorkspace + File.separator
					+ preProcessElement.getNodeName() + "_" + folderNumber;
			// Advances the suffix so the next stage without an outputDirectory gets a fresh
			// folder, e.g. preProcessing_1 then preProcessing_2.
			folderNumber++;
			new File(destination).mkdirs();
		}

	}

	/**
	 * Falls back to textDirectory when the element has no non-empty inputDirectory.
	 */
	public String inputDirectory(Element element) {		
		String inputDirectory = textDirectory;
		if (element.hasAttribute("inputDirectory") && !element.getAttributeNode("inputDirectory").getValue().isEmpty()) {
			inputDirectory = element.getAttributeNode("inputDirectory").getValue();
		}
		return inputDirectory;
	}
	
	public String propertiesDirectory(Element element) {
		// Falls back to originalTextDirectory, not to textDirectory.
		String propertiesDirectory = originalTextDirectory;
		if (element.hasAttribute("inputDirectory") && !element.getAttributeNode("inputDirectory").getValue().isEmpty()) {
			propertiesDirectory = element.getAttributeNode("inputDirectory").getValue();
		}
		return propertiesDirectory;
	}
	public String outputDirectory(Element element) {
		String outputDirectory = "";
		if (element.hasAttribute("outputDirectory") && !element.getAttributeNode("outputDirectory").getValue().isEmpty()) {
			userDirectory = element.getAttributeNode("outputDirectory").getValue();
			// A named output stage writes to a folder named after the element, with no number; any
			// existing copy is wiped first.
			outputDirectory = tempWorkspace + File.separator + element.getNodeName();
			
			if (!new File(outputDirectory).exists()) {
				new File(outputDirectory).mkdirs();
			} else {
				deleteDir(new File(outputDirectory));
				new File(outputDirectory).mkdirs();
			}
			
			if (!new File(userDirectory).exists()) {
				logger.warn("The output directory " + userDirectory + " does not exists and will be created!");
				new File(userDirectory).mkdirs();
			}

		} else if (tempWorkspace != null && !tempWorkspace.isEmpty()) {
			int index = 1;
			String stagePattern = null;
			File outputDir = null;
			// Pick the first numbered directory name that is not taken yet
			do{
				// Names carry no separator, e.g. processing1, processing2.
				outputDirectory = tempWorkspace + File.separator + element.getNodeName() + index;
				outputDir = new File(outputDirectory);
				index ++;
			} while (outputDir.exists());
			outputDir.mkdirs();
		} else {
			FatalTaskExit("No output directory has been specified. Please either provide a tempWorkspace or provide an output directory");
		}
		return outputDirectory;
	}
	
	/**
	 * dir must be an existing directory, because listFiles returns null otherwise and the loop
	 * would throw. The result reports only whether dir itself was removed.
	 */
	public static boolean deleteDir(File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				deleteDir(file);
			} else {
				file.delete();
			}
		}
		return dir.delete();
	}

	public static void main(String[] args) {

		// AUTOMAP_HOME overrides the working directory as the install root. lib and etc end with a
		// separator so file names can be appended directly.
		String home = System.getenv("AUTOMAP_HOME");
		if (home == null) {
			home = System.getProperty("user.dir");
		}
		Vars.AM3_HOME = home;
		Vars.lib = Vars.AM3_HOME + File.separator + "lib" + File.separator;
		Vars.etc = Vars.AM3_HOME + File.separator + "etc" + File.separator;

		String userConfigDir = System.getProperty("user.home");
		File configFolder = new File(userConfigDir + File.separator + "automap3"
				+ File.separator + "standardConfig");
		if (!configFolder.exists()) {
			configFolder.mkdirs();
		}

		// Default configs are copied only when the logging config is absent, and this has to
		// happen before logging is configured from that file.
		File loggingConfig = new File(configFolder, "loggingConfigScript.xml");
		if (!loggingConfig.exists()) {
			CopyFiles.copyFiles(Vars.etc + "standardConfig",
					configFolder.getPath());
		}

		// Configure logging
		Log4jWrapperDOMConfigurator.configure(loggingConfig.getPath());

		boolean showprog = false;

		// Change the look and feel of the progress bar to the system default
		try {
			// Set before the progress monitor is created so the monitor picks up this look and
			// feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			logger.warn("Could not change look and feel.");
		}

		for (int i = 0; i < args.length; i++) {
			if (args[i] != null && args[i].equals("-showprogress")) {
				showprog = true;
			}
		}

		progressMonitor = new ScriptProgressMonitor(null,
				"Preparing Text Files", " ", 0, 100);

		if (showprog) {
			progressMonitor.setVisible(true);
		}

		processTerminator = new ProcessTerminator();
		processTerminator.setProgressMonitor(progressMonitor);
		processTerminator.start();

		Main at = null;

		// Check the command line arguments for validity.

		if ((args.length >= 1) && (args.length <= 2) && !args[0].equals("-showprogress")) {
			at = new Main(args[0]);
			at.showProgress = showprog;
			at.execute();
			at.parseSettings();
			at.parseTools();
			at.parseCEMap();
			at.parseExtractors();
			at.parsePreProcessing();
			at.parseProcessing();
			at.parsePostProcessing();
			at.task.finish();
		}else if(args.length == 5){
			at = new Main(args[0]);
			at.showProgress = showprog;
			at.execute();
			at.parseSettings();
			if (args[1].equalsIgnoreCase("true")){
				//probably need to check that it is a readable file
				at.keepConcepts = true;
				at.thes = args[2];
			}
			// Only "l" or "u" in any case is taken; anything else leaves caseFormat null.
			if(args[3].equalsIgnoreCase("l")||args[3].equalsIgnoreCase("u"))
				at.caseFormat=args[3];
			at.parseProcessing();
			at.parsePostProcessing();
			at.task.finish();			
					
		}else if (new File("script.config").isFile()) {
			at = new Main("script.config");
			at.showProgress = showprog;
			at.execute();
			at.parseSettings();
			at.parseTools();
			at.parseCEMap();
			at.parseExtractors();
			at.parsePreProcessing();
			at.parseProcessing();
			at.parsePostProcessing();
			at.task.finish();
		} else {
			logger.info("No configuration file exists.  Please provide a valid configuration file. \nUsage: <script.config>");
		}
		
		logger.info("...script finished, exiting...");
		
		// A cancelled run exits with status 2 before the terminator is stopped.
		if (showprog && progressMonitor.isCanceled()) {
			System.exit(2);
		}

		processTerminator.Stop();

	}

	/**
	 * The array is changed in place and the same array is returned.
	 */
	public static String[] quoteArray(String[] args) {
		// Quote the filenames to avoid problems with spaces in pathnames.
		// Only do so on Windows computers, though.
		if (System.getProperty("os.name").startsWith("Windows")) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].endsWith("\\")) {
					// A trailing backslash is doubled so it does not escape the closing quote. For
					// example, C:\a b\ becomes "C:\a b\\".
					args[i] = '"' + args[i] + "\\\"";
				} else {
					args[i] = '"' + args[i] + '"';
				}
			}
		}
		return args;
	}

	public File createTempWorkSpace() {

		File workspace = null;

		try {
			// The unique temp file name is only reserved here; it is deleted and recreated as a
			// directory. Returns null if mkdir fails or the file cannot be created.
			workspace = File.createTempFile("Script", "TempWorkspace");
			workspace.delete();
			if (!workspace.mkdir()) {
				workspace = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return workspace;
	}

	/**
	 * Converts a master thesaurus to a delete list.
	 * 
	 * @param sourceThesaurus
	 * @return identifies if the conversion was successful and provides a link
	 *         to the temporary file.
	 */
	private File convertMasterThesToDeleteList(String sourceThesaurus) {
		File convertedDeleteList = null;
		try {
			convertedDeleteList = File.createTempFile("convertedDeleteList",
					".txt");
			// The converted file is removed when the JVM exits. Callers get null when creation or
			// conversion fails.
			convertedDeleteList.deleteOnExit();
			// Entries are joined with the platform path separator, ";" on Windows and ":"
			// elsewhere.
			String classpath = Vars.lib + "am3.jar" + File.pathSeparator + 
									Vars.lib + "opencsv-2.3.jar" + File.pathSeparator +
									Vars.lib + "log4j-1.2.17.jar" + File.pathSeparator +
									Vars.lib + "casos_messaging-1.0.0.jar";
			if (!RunCommand("edu.cmu.casos.automap.ConvertMasterThesToDeleteList",
					new String[] { sourceThesaurus, convertedDeleteList.getPath() },
					classpath,
					"ConvertMasterThesToDeleteList")) {
				convertedDeleteList = null;
			}
		} catch (IOException x) {
			logger.error("Unable to create temporary file for Master Thesauri Conversion.",x);
			convertedDeleteList = null;
		}
		return convertedDeleteList;
	}

	/**
	 * Converts a master thesaurus to a generalization thesaurus.
	 * 
	 * @param sourceThesaurus
	 * @return identifies if the conversion was successful and provides a link
	 *         to the temporary file.
	 */
	private File convertMasterThesToGenThes(String sourceThesaurus) {
		File convertedGenThesaurus = null;
		try {
			convertedGenThesaurus = File.createTempFile("convertedGenThes", ".csv");
			convertedGenThesaurus.deleteOnExit();
			String classpath = Vars.lib + "am3.jar" + File.pathSeparator + 
									Vars.lib + "opencsv-2.3.jar" + File.pathSeparator +
									Vars.lib + "log4j-1.2.17.jar" + File.pathSeparator +
									Vars.lib + "casos_messaging-1.0.0.jar";
			if (!RunCommand("edu.cmu.casos.automap.ConvertMasterThesToGenThes",
					new String[] { sourceThesaurus,
									convertedGenThesaurus.getPath() },
					classpath,
					"ConvertMasterThesToGenThes")) {
				logger.error("An error occurred when attempting to convert a Master Thesauri to a Generalization Thesaurus.");
				convertedGenThesaurus = null;
			}
		} catch (Exception x) {
			logger.error("Unable to create temporary file for Master Thesauri Conversion.", x);
			convertedGenThesaurus = null;
		}
		return convertedGenThesaurus;
	}

	/**
	 * Converts a master thesaurus to a meta network thesaurus.
	 * 
	 * @param sourceThesaurus
	 * @return identifies if the conversion was successful and provides a link
	 *         to the temporary file.
	 */
	private File convertMasterThesToMetaThesaurus(String sourceThesaurus) {
		File convertedMetaThesaurus = null;
		try {
			convertedMetaThesaurus = File.createTempFile("convertedMetaThes", ".csv");
			convertedMetaThesaurus.deleteOnExit();
			String classpath = Vars.lib + "am3.jar" + File.pathSeparator + 
					Vars.lib + "opencsv-2.3.jar" + File.pathSeparator +
					Vars.lib + "log4j-1.2.17.jar" + File.pathSeparator +
					Vars.lib + "casos_messaging-1.0.0.jar";
			if (!RunCommand("edu.cmu.casos.automap.ConvertMasterThesToMetaThesaurus",
					new String[] { sourceThesaurus,
									convertedMetaThesaurus.getPath() },
					classpath,
					"ConvertMasterThesToMetaThes")) {
				logger.error("An error occurred when attempting to convert a Master Thesauri to a Meta Network Thesaurus.");
				convertedMetaThesaurus = null;
			}
		} catch (Exception x) {
			logger.error("Unable to create temporary file for Master Thesauri Conversion.", x);
			convertedMetaThesaurus = null;
		}
		return convertedMetaThesaurus;
	}

	/**
	 * Converts a file to a master thesaurus.
	 * 
	 * @param sourceFile
	 * @param outputFile
	 * @param type
	 * @return identifies if the conversion was successful
	 */
	private boolean convertFileToMasterThesaurus(File sourceFile, File outputFile, int type) {
		boolean result = false;
		String[] arguments = new String[3];
		arguments[0] = sourceFile.getPath();
		arguments[1] = outputFile.getPath();
		// The type is passed to the converter as a decimal string.
		arguments[2] = type + "";
		result = RunCommand("edu.cmu.casos.automap.ConvertToMaster",
								arguments,
								Vars.lib + "am3.jar" + File.pathSeparator + 
								Vars.lib + "opencsv-2.3.jar" + File.pathSeparator +
								Vars.lib + "log4j-1.2.17.jar" + File.pathSeparator +
								Vars.lib + "casos_messaging-1.0.0.jar",
								"ConvertToMaster");

		return result;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A task text of the form "Stage: detail" is split at its first colon into the monitor's
		// two lines. currentTask must be non-null here.
		int colon = currentTask.indexOf(':');
		String leftMessage = null;
		String rightMessage = null;
		
		if( colon != -1)
		{
			leftMessage = currentTask.substring(0,colon);
			rightMessage = currentTask.substring(colon+1);
			
			if(progressMonitor != null)
				progressMonitor.setText(leftMessage.trim(), rightMessage.trim());
		}
		else 
		{
			if(currentTask.equals("Running"))
				progressMonitor.setText("Preparing Text Files", "");
			else
				progressMonitor.setText(currentTask, "");
		}
		
		if (evt.getPropertyName().equals("progress")) {

			int progress = (Integer) evt.getNewValue();

			progressMonitor.setProgress(progress);

			// Cancelling from the monitor kills the child process held in Vars.process and ends
			// the JVM with status 2, the same status main uses.
			if (progressMonitor.isCanceled()) {
				this.task.cancel(true);
				logger.info("The script will now abort!");
				if(Vars.process!= null)
					Vars.process.destroy();
				System.exit(2);
			}
		}
	} // End propertyChange

	/**
	 * A null array counts as 0. Only visible regular files are counted, never subdirectories.
	 */
	private static int CountFiles(File[] files) {
		int count = 0;

		if (files != null) {
			for (File aFile : files) {
				if (aFile.isFile() && !aFile.isHidden()) {
					count++;
				}
			} // End for aFile : files
		} // End if files != null

		return count;
	}
	
	class DateFilter implements FileFilter  {
		private long checkModifiedTime;
		
		public DateFilter(long lastModifiedTime) {
			this.checkModifiedTime = lastModifiedTime;
		}
		
		@Override
		public boolean accept(File thefile) {
			// The comparison uses >= so a file stamped exactly at the recorded time still counts.
			if (	(thefile.isFile())
					&& !thefile.isHidden() 
					&& (thefile.lastModified() >= checkModifiedTime)	) 
				{ return true;} 
			return false;
		}
		
	};
	
	public class Task extends SwingWorker<Void, Void> {
		private Main owner;
		
		public Task(Main owner) {
			this.owner = owner;
		}
		/**
		 * The task has been completed - final call into progress bar
		 */
		public void finish() {
			// Reaching 100 ends the polling loop in doInBackground.
			setProgress(100);
		}
		
    	/*
    	 * Main task. Executed in background thread.
    	 */
        @Override
        public Void doInBackground() {
        	
        	// Polls until cancelled or until progress reaches 100, which happens only through
        	// finish().
        	while (!isCancelled() && (owner.task.getProgress() < 100)) {
            	if((owner.inputFileCount > 0) && (!owner.outputDirectories.isEmpty())) {
            		int numOutputFiles = 0;
            		
            		for(int x = 0; x < owner.outputDirectories.size() && !isCancelled(); x++) {
            			DateFolder temp = outputDirectories.get(x);
            			// Counts only visible files modified at or after the folder's recorded
            			// time. Files already there before that time are not counted as output.
            			numOutputFiles += temp.getOutputDirectory().listFiles(new DateFilter(temp.getModifiedTime())).length;
            		}
            			
            		// The ratio is capped at 99 so polling alone never reaches 100 and ends the
            		// loop; only finish() does. For example, 3 output files for 4 inputs gives 75,
            		// and 5 for 4 gives 99.
            		double progress = Math.min(((double) numOutputFiles / owner.inputFileCount) * 100.0, 99.0);            
            		
                	if(owner.showProgress) {
                		// Progress is published only when showProgress is set, so without it the
                		// monitor stays at its initial value until finish().
                		setProgress((int) progress);
                	}
            	}
            	try {
            		Thread.sleep(800);
            	} catch (InterruptedException e) {
            		Thread.yield();
            	}
            }
            return null;
        }
 	        
    }
}
