package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import org.w3c.dom.Element;

public class Main implements PropertyChangeListener
{
    String semanticNetworkDirectory = "";
    String tempWorkspace;
    String inputDirectory;
    String userDirectory;
    PreProcessingUtilities ppu = new PreProcessingUtilities();

    boolean posRun = false;
    String conceptListLocationRun = "";
    StringBuilder stepsBuffer = new StringBuilder();

    /**
     * Passed unchanged to semanticlist.
     */
    String textDirection = "LT";
    
    private File generatedThesaurus = null;
    private String unionConceptDir;
    private boolean unionConceptListCreated;
    private long timeConceptListCreated;
    
    private int inputFileCount;
    private int numInputFiles;
    private long startTime;
    
    private int numSteps;
    
    private ArrayList<DateFolder> outputDirectories;
    private String currentTask;
    private String posDirectory = "";
    private String actionExtractionDir = null;
    private String conceptListLocation = "";
    
    /**
     * Pairs an output directory with the startTime in effect when the step writing it was
     * registered.
     */
    class DateFolder
    {
        private File outputDirectory;
        private long modifiedTime;
        
        public DateFolder(File outputDir, long time)
        {
            this.outputDirectory = outputDir;
            this.modifiedTime = time;
        }

        public File getOutputDirectory() {
            return outputDirectory;
        }
        
        public long getModifiedTime() {
            return modifiedTime;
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
        boolean createPOSFiles = false;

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
                // createPOSFiles becomes true when existing POS files are to be used; while it
                // stays false, POS files are generated below.
                createPOSFiles = true;
            }
            
        }
        
        if (!createPOSFiles)
        {
        
            //Here we have to create the POS files
            posDirectory = new File(new File(tempWorkspace), "TempPOS");
            // Unlike the noun and non-context paths, an existing TempPOS directory is reused here
            // without being emptied first.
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
        boolean createPOSfiles = false;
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
                    createPOSfiles = true;
                }
            }               

            if (!createPOSfiles)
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
}
