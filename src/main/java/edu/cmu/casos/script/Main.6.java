package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Runs script tasks given as DOM elements, tracking the current task name and a progress total for
 * each and recording every output directory written.
 */
public class Main implements PropertyChangeListener {
    private static Logger logger = Logger.getLogger(Main.class);
    private static final Logger timingLogger = Logger.getLogger("timingLogger");
    /**
     * One timer is shared by every instance; each task starts it on entry and ends it before
     * logging.
     */
    private static final ExecutionTimer timer = new ExecutionTimer();

    String conceptNetworkDirectory = "";

    String textDirectory = "";
    String tempWorkspace;
    String destination;
    String inputDirectory;
    String userDirectory;
    public String caseFormat = null;
    public boolean keepConcepts = false;
    PreProcessingUtilities ppu = new PreProcessingUtilities();

    boolean posRun = false;

    public String thes;

    /**
     * Read by the concept network task when its steps attribute is absent.
     */
    StringBuilder stepsBuffer = new StringBuilder();

    private String unionConceptDir;
    private boolean unionConceptListCreated;
    private long timeConceptListCreated;
    private int inputFileCount;
    private int numInputFiles;
    private long startTime;
    private int numSteps;
    /**
     * Each step appends the directory it writes to along with the current startTime.
     */
    private ArrayList<DateFolder> outputDirectories;
    private String currentTask;

    private String posDirectory = "";
    private String conceptListLocation = "";

    /**
     * An output directory paired with the time it was recorded.
     */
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
            Attr posFormatAttr = task.getAttributeNode("saveOutputAs");
            posParse = posFormatAttr.getValue();
            posFormatAttr = task.getAttributeNode("posType");
            posFormat = posFormatAttr.getValue();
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

        File inputFiles = new File(inputDirectory);
        File[] listOfInputFiles = inputFiles.listFiles();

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
            Attr posFormatExists = task.getAttributeNode("runPOS");
            posType = posFormatExists.getValue();
            if (!posType.equals("")) {
                runPOS = true;
                numSteps++;
            }
        }

        //check to see if metaThesuarus was selected

        metaOutPath = "";
        if (task.hasAttribute("runMeta")) {
            Attr metaExists = task.getAttributeNode("runMeta");
            metaOutPath = metaExists.getValue();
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
            String unionAlgo = task.getAttributeNode("runUnion").getValue();
            generateUnion = unionAlgo.equalsIgnoreCase("y");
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
                    masterList = convertMasterThesToMetaThesaurus(metaOutPath);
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

        File inputFiles = new File(inputDirectory);
        File[] listOfInputFiles = inputFiles.listFiles();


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

}
