package edu.cmu.casos.script;
import edu.cmu.casos.gui.CopyFiles;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.Log4jWrapperDOMConfigurator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Main implements PropertyChangeListener {
	private static Logger logger = Logger.getLogger(Main.class);
		
	String textDirectory = "";
	String originalTextDirectory;
	String tempWorkspace;
	String destination;
	String inputDirectory;
	String userDirectory;
	public String caseFormat = null; 
	public boolean keepConcepts = false;
	public String thes;
	
	private boolean showProgress;
	private Task task;
	private static ScriptProgressMonitor progressMonitor = null;
	private static ProcessTerminator processTerminator = null;
	private int inputFileCount;
	private ArrayList<DateFolder> outputDirectories;
	private String currentTask;
	int t = 1; 
	
	private void directorySetupPreProcessing(Element preProcessElement) {

		if (preProcessElement.hasAttribute("inputDirectory")
				&& !preProcessElement.getAttributeNode("inputDirectory")
						.getValue().isEmpty())

			textDirectory = preProcessElement
					.getAttributeNode("inputDirectory").getValue();

		if (preProcessElement.hasAttribute("outputDirectory")
				&& !preProcessElement.getAttributeNode("outputDirectory")
						.getValue().isEmpty()) {
			// Reuses the current suffix t without advancing it. An existing folder of that name is
			// cleared so output from an earlier run is not mixed in.
			destination = tempWorkspace + File.separator
					+ preProcessElement.getNodeName() + "_" + t;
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
					+ preProcessElement.getNodeName() + "_" + t;
			// Advances the suffix so the next stage without an outputDirectory gets a fresh
			// folder, e.g. preProcessing_1 then preProcessing_2.
			t++;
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
		File configFloder = new File(userConfigDir + File.separator + "automap3"
				+ File.separator + "standardConfig");
		if (!configFloder.exists()) {
			configFloder.mkdirs();
		}

		// Default configs are copied only when the logging config is absent, and this has to
		// happen before logging is configured from that file.
		File loggingConfig = new File(configFloder, "loggingConfigScript.xml");
		if (!loggingConfig.exists()) {
			CopyFiles.copyFiles(Vars.etc + "standardConfig",
					configFloder.getPath());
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

		if ((args.length >= 1) && (args.length <= 2)) {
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
	class ParserPosition{
		private int index;
		
		public ParserPosition(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
		
	}
	
	class DateFolder {
		private File outputDirectory;
		private long modifiedTime;
		
		public DateFolder(File outputDirectory, long modifiedTime) {
			this.outputDirectory = outputDirectory;
			this.modifiedTime = modifiedTime;
		}
		
		public File getOutputDirectory() {
			return outputDirectory;
		}
		
		public long getModifiedTime() {
			return modifiedTime;
		}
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
            		double progress = Math.min((((double) numOutputFiles + 0.0) / ((double) owner.inputFileCount + 0.0)) * 100.0, 99.0);            
            		
                	if(owner.showProgress) {
                		// Progress is published only when showProgress is set, so without it the
                		// monitor stays at its initial value until finish().
                		setProgress((int) progress);
                	}
                	
                	try {
                		Thread.sleep(800);
                	} catch (InterruptedException e) {
                		Thread.yield();
                	}            
            	}
            }
            return null;
        }
 	        
    }

}
