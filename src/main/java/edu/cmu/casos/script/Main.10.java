package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.automap.NubbiAlgorithm;
import edu.cmu.casos.automap.NubbiText;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Runs processing steps described by XML elements and reports label and progress changes through
 * the task's property-change events.
 */
public class Main implements PropertyChangeListener {
    private static Logger logger = Logger.getLogger(Main.class);

    String textDirectory = "";        // the default input directory
    String tempWorkspace;    // The workspace parent directory
    String inputDirectory;  // Current input directory to draw files from

    private File generatedThesaurus = null; // the path to the generated thesaurus file
    private File nameThesaurus = null;		// the path to the generated name thesaurus file

    private Task task;				// reference to task object
	private int inputFileCount;		// progress count for the current processing task, based on the input files
	private int numInputFiles;		// total number of input files
	private long startTime;			// time when a series of processing tasks started

	// Variables for the progress bar tasks
	private int numSteps;			// number of steps for current progress bar task
	private ArrayList<DateFolder> outputDirectories;	// list of directories for current progress bar task to store files in 
	private String currentTask;		// String label telling what the current progress bar task is (to indicate to user)

	// Output directory (File object) together with a timestamp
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
    	File[] inDir = inputDirAsFile.listFiles(new FileExtensionFilter("txt"));
    	// Unlike the checks above, an empty listing also stops the run here.
    	if ((inDir == null) || (inDir.length == 0)) {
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
	private void processingIdentfyAcronyms(Element element, ProcessingUtilities utilities) {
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
        File[] inDir = inputDirAsFile.listFiles(new FileExtensionFilter("txt"));
        if ((inDir == null) || (inDir.length == 0)) {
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
        File[] inDir = inputDirAsFile.listFiles(new FileExtensionFilter("txt"));
        if ((inDir == null) || (inDir.length == 0)) {
			FatalTaskExit("Error: Specified input directory is empty.");
        }
        // Run word list via regular expression code
        inputFileCount = CountFiles(inDir);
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
			FatalTaskExit("The number of pair topics must be an integer greater than zero.");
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
		while (!successful) {
			newDirCounter++;
			netPrefix = outputDir + File.separator + "NubbiNetworks" + Integer.toString(newDirCounter);
			newDir = new File(netPrefix);
			successful = newDir.mkdir();
		}
		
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
        File[] inDir = inputDirAsFile.listFiles(new FileExtensionFilter("txt"));
        if ((inDir == null) || (inDir.length == 0)) {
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

}
