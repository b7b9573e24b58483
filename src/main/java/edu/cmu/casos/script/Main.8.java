package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Takes in input from a script file and executes the script.
 */
public class Main implements PropertyChangeListener {
    String textDirectory = "";

    /**
     * Directory where AutoMap Data is stored so that old executions are easily
     * accessed and loaded. Also, within this directory, any temporary files
     * needed by this execution are stored.
     */
    String tempWorkspace;

    /**
     * Directory for temporary directory input files.
     */
    String inputDirectory;

    /**
     * Directory where all output files are stored after this execution.
     */
    String userDirectory;

    /**
     * This string lets you force the conversion of the case of the concept
     * list: "l" for lower case, "u" for upper case.
     */
    public String caseFormat = null;

    /**
     * If this value is changed to true then you can use specific concepts
     * within the concept list to create a new concept list.
     */
    public boolean keepConcepts = false;

    /**
     * This boolean checks to see if the positive thesaurus has been run yet or
     * not. If value true then positive thesaurus has been run once and does not
     * need to run again.
     */
    boolean posRun = false;

    /**
     * Current thesaurus file that is being created within the executing Script
     */
    public String thes;

    /**
     * Current Key Word In Context directory for the current workspace script
     * execution. This is necessary if Union Key Word In Context directory is to
     * function properly.
     */
    private static String keyWordContextDir = null;

    /**
     * Pointer to the most recent MetaNet Thesaurus CSV file output by the
     * script executed.
     */
    private File generatedThesaurus = null;

    /**
     * Directory where the union of the highest level concept list or union
     * concept list of suggested thesauri is stored.
     */
    private String unionConceptDir;
    /**
     * Directory where union of Named Entities is stored.
     */
    private String unionNamedEntitiesDir;
    /**
     * Boolean Value if union concept list file has been created.
     */
    private boolean unionConceptListCreated;
    /**
     * boolean value if union named entities has been created.
     */
    private boolean unionNamedEntitiesCreated;
    /**
     * Time union concept list file was created.
     */
    private long timeConceptListCreated;
    /**
     * Time union named entities was created.
     */
    private long timeNamedEntitiesCreated;

    /**
     * Pairs an output directory with a time; every use shown passes startTime, not the directory's
     * real modification time.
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
     * Figure out the number of files in the input directory so that we know how
     * many have been processed. This count is needed for the status bar display
     * on each script processing step.
     */
    private int inputFileCount;

    /**
     * The base count that SuggestThesaurus, DataExtraction and UnionConceptList start from.
     */
    private int numInputFiles;

    /**
     * Time when the process is start for tracking how long the process takes
     */
    private long startTime;

    /**
     * Total number of steps in the current script phase processing.
     */
    private int numSteps;

    /**
     * Output directories created during this run, together with their
     * creation times.
     */
    private ArrayList<DateFolder> outputDirectories;

    /**
     * Current processing task being executed
     */
    private String currentTask;

    /**
     * Directory holding the word lists generated for the current run.
     */
    private String posDirectory = "";

    /**
     * Directory holding the current concept lists.
     */
    private String conceptListLocation = "";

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
        String output1 = outputDirectory(element);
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
        File file = new File(output1);
        file.mkdirs();

        // With an outputDirectory attribute the union goes to userDirectory, although output1 is
        // still created.
        if (element.hasAttribute("outputDirectory")) {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            proc.unionKeyWordInContext(input, userDirectory);
        } else {
            outputDirectories.add(new DateFolder(new File(output1), startTime));
            proc.unionKeyWordInContext(input, output1);
        }

        // Recording tag
        HashMap allAttributes = new HashMap();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            allAttributes.put(a.getNodeName(), a.getNodeValue());
        }

        if (!allAttributes.containsKey("outputDirectory")) {
            allAttributes.put("outputDirectory", output1);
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
        String output1 = outputDirectory(element);
        String input = inputDirectory(element);
        inputFileCount = 0;
        inputFileCount++;
        currentTask = "Generating Positive Thesaurus";
        // Word lists are built only while posRun is false; otherwise positiveThesauri reads the
        // posDirectory left by an earlier step.
        if (!posRun) {
            File posField = new File(input);
            File[] textFiles = posField.listFiles();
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
            posDirectory = output1 + File.separator + "wordList";
            File file = new File(posDirectory);
            file.mkdirs();
            outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
            proc.wordList(input, posDirectory);
        }

        File file = new File(output1);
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
            outputDirectories.add(new DateFolder(new File(output1), startTime));
            proc.positiveThesauri(posDirectory, output1);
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
        File masterFormat = null;
        int trueOrFalse = 0;
        // The value is trimmed and compared without case, so " Y " counts as yes.
        if (element.hasAttribute("useMasterFormat") && element.getAttributeNode("useMasterFormat").getValue().trim().equalsIgnoreCase("y")) {
            trueOrFalse = 1;
        }
        // A non-blank masterThesauriLocation always wins and is always converted, whatever
        // useMasterFormat says.
        if (element.hasAttribute("masterThesauriLocation")) {

            String value = element.getAttributeNode("masterThesauriLocation").getValue().trim();
            if (!value.isEmpty()) {
                masterFormat = convertMasterThesToMetaThesaurus(value);
            }
        }
        // The fallback needs a thesauriLocation attribute; it is used as given unless
        // useMasterFormat is "y", in which case it is converted first.
        if (masterFormat == null) {
            if (trueOrFalse == 0) {
                masterFormat = new File(element.getAttributeNode("thesauriLocation").getValue());

            } else {
                masterFormat = convertMasterThesToMetaThesaurus(element.getAttributeNode("thesauriLocation").getValue());
            }
        }
        String absolutePath = masterFormat.getPath();
        currentTask = "Generating MetaNetwork Text Files";
        File in2 = new File(usingDirectory);
        File[] textFiles = in2.listFiles();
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
            util.metanetText(usingDirectory, userDirectory, absolutePath);
        } else {
            outputDirectories.add(new DateFolder(new File(output), startTime));
            util.metanetText(usingDirectory, output, absolutePath);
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
        String output1 = outputDirectory(element);
        String usingDirectory = inputDirectory(element);
        File createDirectory = new File(output1);
        createDirectory.mkdirs();
        // mkdirs reports failure only through its return value, so the isDirectory check is what
        // catches an output path that could not be created.
        if (!new File(output1).isDirectory()) {
            FatalTaskExit("Error: Specified outputDirectory \"" + output1 + "\" is not a valid directory.");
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
            outputDirectories.add(new DateFolder(new File(output1), startTime));

            util.crfSuggestion(usingDirectory, output1);
            suggestionCSV = new File(output1, "metaNetworkThes_suggestion.csv");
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
        String output1 = outputDirectory(element);
        File createDirectory = new File(output1);
        createDirectory.mkdirs();
        File suggestedMetaNetThes = null;
        if (!new File(output1).isDirectory()) {
            FatalTaskExit("Error: Specified outputDirectory \"" + output1 + "\" is not a valid directory.");
        }
        inputFileCount = 0;
        inputFileCount++;
        currentTask = "Generating Suggested MetaNetwork Thesaurus (NGrams Included)";
        if (element.hasAttribute("outputDirectory")) {
            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));

            proc.suggestNGramThes(usingDirectory, userDirectory);
            suggestedMetaNetThes = new File(userDirectory, "suggestedMetaNetThes.csv");
        } else {
            outputDirectories.add(new DateFolder(new File(output1), startTime));

            proc.suggestNGramThes(usingDirectory, output1);
            suggestedMetaNetThes = new File(output1, "suggestedMetaNetThes.csv");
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
        String output1 = outputDirectory(element);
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
        File in2 = new File(usingDirectory);
        File[] textFiles = in2.listFiles();

        // Unlike the other steps, an input directory with no entries is rejected as well as a
        // missing one.
        if (textFiles == null || textFiles.length == 0) {
            FatalTaskExit("Specified input directory is empty -- please check your input directory.");
        }
        // numInputFiles plus one unit for each optional pass; with 10 files and both union and
        // createThesauri set to "y" the count is 12.
        inputFileCount = numInputFiles;
        File file = new File(output1);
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
            outputDirectories.add(new DateFolder(new File(output1), startTime));
            File unionFiles = null;

            if (isUnion) {
                unionFiles = new File(new File(output1), "union");
                if (!unionFiles.exists()) {
                    unionFiles.mkdirs();
                }
                outputDirectories.add(new DateFolder(unionFiles, startTime));
            }
            proc.featureExtraction(usingDirectory, output1, isUnion);
            // Create Feature Extraction Thesauri as well if requested by user
            File[] csvFiles = new File(output1).listFiles(new FileExtensionFilter("csv"));
            if (createThesauri != 0 && csvFiles != null
                    && csvFiles.length != 0) {
                proc.dataExtractionThesauri(output1, output1);
            }

        }

    }

    /**
     * AutoMap scripting tag element named entity extraction.
     *
     * @param element <NamedEntityExtraction tag in main script file
     */
    private void processingNamedEntityExtraction(Element element, ProcessingUtilities proc) {
        String output1 = outputDirectory(element);
        String usingDirectory = inputDirectory(element);
        File createDirectory = new File(output1);
        createDirectory.mkdirs();
        int createUnion = 0;


        if (element.hasAttribute("createUnion") && element.getAttributeNode("createUnion").getValue().equalsIgnoreCase("y")) {
            createUnion = 1;
        }
        currentTask = "Generating Named Entity Extraction Files";
        inputFileCount = 0;
        File in2 = new File(usingDirectory);
        File[] textFiles = in2.listFiles();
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
            outputDirectories.add(new DateFolder(new File(output1), startTime));
            proc.namedEntity(file.getPath(), output1);
            if (createUnion != 0) {
                file = new File(new File(output1), "union");
                if (file.exists() && file.isDirectory()) {
                    deleteDir(file);
                }
                if (!file.mkdir()) {
                    FatalTaskExit("Unable to create temporary directory: " + file.getPath());
                }
                currentTask = "Generating Named Entity Extraction Files: Generating Named Entity Union";
                outputDirectories.add(new DateFolder(file, startTime));
                proc.unionNamedEntities(output1, file.getPath());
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
        String output1 = outputDirectory(element);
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
            File in2 = new File(textDirectory);
            File[] textFiles = in2.listFiles();
            if (textFiles == null) {
                FatalTaskExit("Specified input directory is empty -- please check your input directory.");
            }
            inputFileCount += numInputFiles;
            if (inputFileCount == 0) {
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
            outputDirectories.add(new DateFolder(new File(output1), startTime));
            proc.unionconcept(conceptListLocation, output1);
            unionConceptListCreated = true;
            unionConceptDir = output1;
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
            allAttributes.put("outputDirectory", output1);
        }
    }

}
