package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.FrameworkLauncher;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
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
	int t = 1;
	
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
		currentTask = new String("Running");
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
	private String CommandParseAttribute(Element e, String a)
	{
		String v;
		
		if(!e.hasAttribute(a))
		{
			FatalTaskExit("Please make sure that " + e.getNodeName() + " contains a(n) " + a + " attribute.");
		}
		
		v = e.getAttribute(a);
		
		if(v == null || v.trim().isEmpty())
		{
			FatalTaskExit(e.getNodeName() +"'s " + a + " is not valid");
		}
		
		return v;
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
				File xmlSourceDir = new File(e.getAttributeNode("newTextDirectory").getValue());
				if(xmlSourceDir.exists())
				{
				File outputxml = null;
				try
				{
	                   // Names the file from System.nanoTime() and retries until createNewFile
	                   // succeeds, so each run gets a file that did not exist before.
	                   do
	                   {
	                       outputxml = new File(GlobalEventManager.TEMP_DIRECTORY + File.separator + new Long(System.nanoTime()).toString()+".aos");
	                       
	                   } while (!outputxml.createNewFile());

	           } catch (IOException ex)
	           {
	                     ex.printStackTrace();
	           }
				
				outputxml.deleteOnExit();
				String [] args = new String[3];
				args[0] = xmlSourceDir.getPath();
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
	
}
