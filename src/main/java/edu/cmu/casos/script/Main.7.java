package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Runs the configured text-processing tasks: semantic lists, n-gram lists,
 * meta-networks, rule lists, anaphora resolution and key-word-in-context output.
 */
public class Main implements PropertyChangeListener
{
    private static Logger logger = Logger.getLogger(Main.class);

    private static final Logger timingLogger = Logger.getLogger("timingLogger");

    /**
     * Static, so all instances share it. Only the semantic-list task starts and ends it.
     */
    private static final ExecutionTimer timer = new ExecutionTimer();

    /**
     * Folder for metaNetWork datafiles produced during execution of Script
     */
    String metaNetworkDirectory = "";

    /**
     * Temporary workspace directory
     */
    String tempWorkspace;

    String inputDirectory;

    /**
     * Output directory named by the user
     */
    String userDirectory;

    /**
     * Object containing file utilities
     */
    PreProcessingUtilities ppu = new PreProcessingUtilities();

    /**
     * Boolean used to indicate if there was a previously run, valid POS
     * directory
     */
    boolean posRun = false;

    /**
     * Buffer containing the executed steps of sequential tasks, each followed
     * by ", ".
     */
    StringBuilder stepsBuffer = new StringBuilder();

    /**
     * Parameter for aspects of processing that communicates whether the
     * semantic net is read from left to right or right to left. The default is
     * "LT".
     */
    String textDirection = "LT";

    /**
     * Contains the parent directory containing the Keywords in context files.
     */
    private static String keyWordContextDir = null;
    /**
     * Progress counter of input files times steps
     */
    private int inputFileCount;
    /**
     * Number of input files
     */
    private int numInputFiles;

    /**
     * Start time for the current block of tasks
     */
    private long startTime;

    /**
     * Expected number of steps to be performed per input file
     */
    private int numSteps;

    /**
     * ArrayList keeping track of all created Directories
     */
    private ArrayList<DateFolder> outputDirectories;

    /**
     * String representing the currently executing task
     */
    private String currentTask;

    /**
     * String representing the POS Directory
     */
    private String posDirectory =  "";

   
    /**
     * Pairs an output directory with the task's start time. Every step adds one to
     * outputDirectories, so the same folder can appear more than once.
     */
    class DateFolder
    {
        private File outputDirectory;
        private long  modifiedTime;

        public DateFolder(File directory, long myModifiedTime)
        {
            this.outputDirectory = directory;
            this.modifiedTime = myModifiedTime;
        }

        public File getOutputDirectory()
        {
            return outputDirectory;
        }

        public long getModifiedTime()
        {
            return modifiedTime;
        }

    }

    private void processingSemanticNetworkList(Element st1,
            ProcessingUtilities utilities)
    {
        timer.start();
        logger.info("Semantic Network List...");
        String tempOutputDir = outputDirectory(st1);
        String wordListStorage = tempOutputDir + File.separator + "wordList";
        String conceptListStorage = tempOutputDir + File.separator
                + "conceptList";
        String semanticListStorage = tempOutputDir + File.separator + "semanticList";
        boolean unionNetworks = false;
        String lowerCaseTextStorage = tempOutputDir + File.separator + "lowerCaseText";

        File oD1 = new File(wordListStorage);
        // mkdirs creates tempOutputDir and any missing parents along with wordList. The three
        // sibling folders below use mkdir, which succeeds only because their parent now exists, so
        // this call must stay first.
        oD1.mkdirs();
        File oD2 = new File(conceptListStorage);
        oD2.mkdir();
        File oD3 = new File(semanticListStorage);
        oD3.mkdir();
        File oD4 = new File(lowerCaseTextStorage);
        oD4.mkdir();

        String outputDirectory = tempOutputDir;
        int WS = 1;
        String directional = "";
        String reset = "";
        String TU = "";
        String WU = "";

        if (st1.hasAttribute("windowSize") && st1.hasAttribute("directional")
                && st1.hasAttribute("resetNumber")
                && st1.hasAttribute("textUnit"))
        {
            // A non-numeric windowSize throws NumberFormatException here. Unlike searchLength, it
            // is not caught.
            WS = Integer.parseInt(st1.getAttributeNode("windowSize").getValue());
            directional = st1.getAttributeNode("directional").getValue();
            reset = st1.getAttributeNode("resetNumber").getValue();
            TU = st1.getAttributeNode("textUnit").getValue();

            if (st1.hasAttribute("useAllWordsAsWindowSize"))
            {
                String useAll = st1.getAttributeNode("useAllWordsAsWindowSize").getValue();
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

                
        if (st1.hasAttribute("outputDirectory"))
        {
            // Only the attribute's presence counts; its value is not read. Final semantic lists go
            // to userDirectory, while the intermediate lists stay under tempOutputDir.
            outputDirectory = userDirectory;
        }
        if (st1.hasAttribute("runUnion"))
        {
            // Only "y", in any case, enables the union step. Surrounding spaces are not trimmed
            // here.
            unionNetworks = st1.getAttribute("runUnion").toLowerCase().equals("y");
        }

        String network = inputDirectory(st1);
        File fil = new File(network);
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

        if (st1.hasAttribute("posAttributeList"))
        {
            String posListSettings = st1.getAttributeNode("posAttributeList").getValue();
            currentTask = "Generating Semantic Lists: Lowercasing Concepts.";
            outputDirectories.add(new DateFolder(new File(wordListStorage), startTime));
            utilities.lowerCaseConcept(posListSettings, wordListStorage);
            currentTask = "Generating Semantic Lists: Lowercasing Text.";
            outputDirectories.add(new DateFolder(new File(lowerCaseTextStorage), startTime));
            ppu.lowerCase(network, lowerCaseTextStorage);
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
                ppu.lowerCase(network, lowerCaseTextStorage);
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
                ppu.lowerCase(network, lowerCaseTextStorage);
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
        timingLogger.info(new TimingXMLInfo(st1, timer));

    }

    /**
     * POS-tags the .txt files of the input directory into a fixed temporary folder, then builds
     * the n-gram source list from those tags. When the inputDirectory and outputDirectory
     * attributes are present, their trimmed values are used as paths; otherwise the helper methods
     * supply them.
     */
    private void processingNGramSourceList(Element st1,
            ProcessingUtilities utilities)
    {
        File network = null;
        File outputDirectory = null;
        File fil = null;
        if (!st1.hasAttribute("inputDirectory"))
        {
            network = new File(inputDirectory(st1));
        }
        else
        {
            network = new File(st1.getAttributeNode("inputDirectory").getValue().trim());
        }

        if (!st1.hasAttribute("outputDirectory"))
        {
            outputDirectory = new File(outputDirectory(st1));
        }
        else
        {
            outputDirectory = new File(st1.getAttributeNode("outputDirectory").getValue().trim());
        }

        if (!network.isDirectory())
        {
            FatalTaskExit("Error: Specified input directory \"" + network.getPath() + "\" is not a valid directory. Please choose another directory.");
                        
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
        File[] list = network.listFiles(new FileExtensionFilter("txt"));

        if (list == null || list.length == 0)
        {
            FatalTaskExit("Error: Specified input directory \"" + network.getPath() + "\" contains no text files.");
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
        utilities.posProcessing(network.getPath(), fil.getPath(), "Standard", "txt");

        currentTask = "Generating NGram Source List:Generating NGramSource List";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        utilities.nGramSourceList(fil.getPath(), outputDirectory.getPath());
    }

    /**
     * Same flow as processingNGramSourceList, but it tags into "POSNGramModifier" and builds the
     * modifier list.
     */
    private void processingNGramModifierList(Element st1,
            ProcessingUtilities utilities)
    {
        File network = null;
        File outputDirectory = null;
        File fil = null;
        if (!st1.hasAttribute("inputDirectory"))
        {
            network = new File(inputDirectory(st1));
        }
        else
        {
            network = new File(st1.getAttributeNode("inputDirectory").getValue().trim());
        }

        if (!st1.hasAttribute("outputDirectory"))
        {
            outputDirectory = new File(outputDirectory(st1));
        }
        else
        {
            outputDirectory = new File(st1.getAttributeNode("outputDirectory").getValue().trim());
        }

        if (!network.isDirectory())
        {
            FatalTaskExit("Error: Specified input directory \"" + network.getPath() + "\" is not a valid directory. Please choose another directory.");
                        
        }
        if (!outputDirectory.exists())
        {
            if (!outputDirectory.mkdirs())
            {
                FatalTaskExit("Unable to create the output directory \"" + outputDirectory.getPath() + ".\"");
                        
            }
        }

        File[] list = network.listFiles(new FileExtensionFilter("txt"));

        if (list == null || list.length == 0)
        {
            FatalTaskExit("Error: Specified input directory \"" + network.getPath() + "\" contains no text files.");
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
        utilities.posProcessing(network.getPath(), fil.getPath(), "Standard", "txt");

        currentTask = "Generating NGram Modifier List:Generating NGram Modifier List";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        utilities.nGramModifierList(fil.getPath(), outputDirectory.getPath());
    }

    /**
     * Builds meta-networks in this order: word, concept and semantic lists, property files,
     * augmented properties, meta lists, then the networks. Each step reads folders written by
     * earlier ones, so the order must hold.
     */
    private void processingMetaNetwork(Element st1, ProcessingUtilities utilities)
    {
        inputFileCount = 0;
        boolean bothFlag = false;
        String outputDirectory = outputDirectory(st1);
        String wordListStorage = outputDirectory + File.separator + "wordList";
        String conceptListStorage = outputDirectory + File.separator
                + "conceptList";
        String semanticListStorage = outputDirectory + File.separator + "semanticList";
        String metaListStorage = outputDirectory + File.separator + "metaList";
        String propStorage = outputDirectory + File.separator + "properties";
        String lowerCaseTextStorage = outputDirectory + File.separator + "lowerCaseText";

        // wordList is made with mkdirs so the shared parent exists before the five sibling mkdir
        // calls. Moving any of those above it would leave that folder uncreated.
        File oD1 = new File(wordListStorage);
        oD1.mkdirs();
        File oD2 = new File(conceptListStorage);
        oD2.mkdir();
        File oD3 = new File(semanticListStorage);
        oD3.mkdir();
        File oD4 = new File(metaListStorage);
        oD4.mkdir();
        File oD5 = new File(propStorage);
        oD5.mkdir();
        File oD6 = new File(lowerCaseTextStorage);
        oD6.mkdir();

        String outputDirectory1 = outputDirectory;
        int WS = 1;
        String directional = "";
        String reset = "";
        String TU = "";
        String WU = "";
        String thesauri = "";
        String posEngine = "";
        String steps = "";

        if (st1.hasAttribute("windowSize") && st1.hasAttribute("directional")
                && st1.hasAttribute("resetNumber")
                && st1.hasAttribute("textUnit")
                && (st1.hasAttribute("thesauriLocation") || st1.hasAttribute(
                "masterThesauriLocation")))
        {
            WS = Integer.parseInt(st1.getAttributeNode("windowSize").getValue());
            directional = st1.getAttributeNode("directional").getValue();
            reset = st1.getAttributeNode("resetNumber").getValue();
            TU = st1.getAttributeNode("textUnit").getValue();
            if (st1.hasAttribute("useAllWordsAsWindowSize"))
            {
                String useAll = st1.getAttributeNode("useAllWordsAsWindowSize").getValue();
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
            if (st1.hasAttribute("useMasterFormat"))
            {
                useMasterFormat = st1.getAttributeNode("useMasterFormat").getValue().trim().equalsIgnoreCase("y");
            }
          
            // A non-blank masterThesauriLocation takes precedence over thesauriLocation and is
            // converted to the meta-thesaurus form.
            if (st1.hasAttribute("masterThesauriLocation"))
            {
                String masterFormPath = st1.getAttributeNode("masterThesauriLocation").getValue().trim();
              
                if (!masterFormPath.isEmpty())
                {
                    thesaur = convertMasterThesToMetaThesaurus(masterFormPath);
                }  
            }
            // Falls back to thesauriLocation. It is converted only when useMasterFormat is "y";
            // otherwise it is used as a path as given.
            if (thesaur == null)
            {
                if (useMasterFormat)
                {
                    String masterFormPath = st1.getAttributeNode("thesauriLocation").getValue();
                    thesaur = convertMasterThesToMetaThesaurus(masterFormPath);
                    
                }
                else
                {   
                    thesaur = new File(st1.getAttributeNode("thesauriLocation").getValue());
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
        if (st1.hasAttribute("outputDirectory"))
        {
            outputDirectory1 = userDirectory;
        }
       
        String network = inputDirectory(st1);
        File fil = new File(network);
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
        if (st1.hasAttribute("steps"))
        {
            steps = st1.getAttributeNode("steps").getValue();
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
        if (st1.hasAttribute("posAttributeList")
                && !st1.getAttributeNode("posAttributeList").getValue().trim().equals(""))
        {
            String posListSettings = st1.getAttributeNode("posAttributeList").getValue();
            currentTask = "Generating MetaNetworks: Lowercasing Concepts.";
            outputDirectories.add(new DateFolder(new File(wordListStorage), startTime));
            utilities.lowerCaseConcept(posListSettings, wordListStorage);
            currentTask = "Generating MetaNetworks: Lowercasing Text.";
            outputDirectories.add(new DateFolder(new File(lowerCaseTextStorage), startTime));
            ppu.lowerCase(network, lowerCaseTextStorage);
        }
        else
        {
            // Same posRun rule as in semantic lists: without a prior POS run, lowercase the text
            // before building word lists from it.
            if (!posRun)
            {
                currentTask = "Generating MetaNetworks: Lowercasing Text.";
                outputDirectories.add(new DateFolder(new File(lowerCaseTextStorage), startTime));
                ppu.lowerCase(network, lowerCaseTextStorage);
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
                ppu.lowerCase(network, lowerCaseTextStorage);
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

        // network is reused to hold the properties source directory. From here on it no longer
        // names the text input.
        network = propertiesDirectory(st1);
        currentTask = "Generating MetaNetworks: Generating Properties Files.";
        outputDirectories.add(new DateFolder(new File(propStorage), startTime));
        utilities.properties(network, propStorage);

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
        outputDirectories.add(new DateFolder(new File(outputDirectory1), startTime));
        // Combines the meta, semantic and augmented property folders, so all three steps must have
        // run first.
        utilities.metanet(metaListStorage, semanticListStorage, propStorage,
                outputDirectory1, bothFlag);
            
        // Records where the networks were written. It stays "" until a meta-network run reaches
        // this point.
        metaNetworkDirectory = outputDirectory1;
    }

    /**
     * Tags the .txt input into tempWorkspace/POSRulesParser, then parses rules from the tagged
     * text.
     */
    private void processingRulesParser(Element st1, ProcessingUtilities utilities)
    {
        inputFileCount = 0;
        numSteps = 2;        
        currentTask = "Generating Rule List";
        File network = null;
        File outputDirectory = null;
        File fil = null;
        if (!st1.hasAttribute("inputDirectory"))
        {
            network = new File(inputDirectory(st1));
        }
        else
        {
            network = new File(st1.getAttributeNode("inputDirectory").getValue().trim());
        }

        if (!st1.hasAttribute("outputDirectory"))
        {
            outputDirectory = new File(outputDirectory(st1));
        }
        else
        {
            outputDirectory = new File(st1.getAttributeNode("outputDirectory").getValue().trim());
        }

        if (!network.isDirectory())
        {
            FatalTaskExit("Error: Specified input directory \"" + network.getPath() + "\" is not a valid directory.");
                        
        }
        if (!outputDirectory.exists())
        {
            if (!outputDirectory.mkdirs())
            {
                FatalTaskExit("Unable to create the output directory \"" + outputDirectory.getPath() + ".\"");
                        
            }
        }

        File[] list = network.listFiles(new FileExtensionFilter("txt"));

        if (list == null || list.length == 0)
        {
            FatalTaskExit("Error: Specified input directory \"" + network.getPath() + "\" contains no text files.");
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
        utilities.posProcessing(network.getPath(), fil.getPath(), "Standard", "txt");

        currentTask = "Generating Rules List:Generating List";
        outputDirectories.add(new DateFolder(outputDirectory, startTime));
        utilities.rulesParser(fil.getPath(), outputDirectory.getPath());
    }

    /**
     * Pronoun resolution. Without a prior POS run, the input is tagged as "ptb"/"csv" into
     * outputDirectory/POS, and posDirectory points there. With posRun, the existing posDirectory
     * is reused and no tagging happens.
     */
    private void processingAnaphora(Element st1, ProcessingUtilities utilities)
    {
        String network = inputDirectory(st1);
        String outputDirectory = outputDirectory(st1);
        File oD = new File(outputDirectory);
        oD.mkdirs();
        File fil = new File(network);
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
            utilities.posProcessing(network, posDirectory, "ptb", "csv");
        }
        // Results go to userDirectory when the outputDirectory attribute is present, otherwise to
        // the computed directory.
        if (st1.hasAttribute("outputDirectory"))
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
    private void processingKeyWordInContext(Element message, ProcessingUtilities utilities)
    {
        String outputDirectory = outputDirectory(message);
        String network = inputDirectory(message);
       
        File fil = new File(network);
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
        int SL = 1;
        if (message.hasAttribute("searchLength"))
        {
            try
            {
                SL = Integer.parseInt(message.getAttributeNode("searchLength").getValue());
            }
            catch (NumberFormatException n)
            {
                SL = 1;
            }
        }
        // The computed directory is created even when results go to userDirectory.
        File oD = new File(outputDirectory);
        oD.mkdirs();
        if (message.hasAttribute("outputDirectory"))
        {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            utilities.keyWordInContext(network, userDirectory, SL);
            // keyWordContextDir is static, so it holds the last run's directory across all
            // instances.
            keyWordContextDir = userDirectory;
           
        }
        else
        {
            outputDirectories.add(new DateFolder(new File(outputDirectory), startTime));
            utilities.keyWordInContext(network, outputDirectory, SL);
            keyWordContextDir = outputDirectory;
            
        }
    }

}
