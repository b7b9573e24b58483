package edu.cmu.casos.script;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Map XML commands to functions invoking them. 
 *
 */


public class Main implements PropertyChangeListener {

    private static Logger logger = Logger.getLogger(Main.class);
    private static final Logger timingLogger = Logger.getLogger("timingLogger");
    private static final ExecutionTimer timer = new ExecutionTimer();

    Document doc; // XML Document for the command file. 
    
    String inputDirectory;  // globally holds input directory path
    
    String userDirectory;  // user may have specified a custom output location
    
    /**
     * This accumulates across calls, with step records separated by "::".
     */
    StringBuilder stepsBuffer = new StringBuilder();

    private Task task;

    /**
     * Holds the total work units for the running command, used together with currentTask for
     * progress.
     */
    private int inputFileCount;

    /**
     * Stamped into every DateFolder created during this run.
     */
    private long startTime;

    private int numSteps;

    /**
     * Holds the directories written by the current command. It is emptied after each child node.
     */
    private ArrayList<DateFolder> outputDirectories;

    private String currentTask;
    
    // Tracking individual parse position information before and after processing. 
    class ParserPosition {
        private int index;
        public ParserPosition(int index) {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }
    }
    
    /**
     * This pairs a directory written by a command with the run's start time, not the time of the
     * individual step.
     */
    class DateFolder {
        private File outputDirectory;
        private long modifiedTime;
        public DateFolder(File directory, long time) {
            this.outputDirectory = directory;
            this.modifiedTime = time;
        }
        public File getOutputDirectory() {
            return outputDirectory;
        }
        public long getModifiedTime() {
            return modifiedTime;
        }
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
                                String svOutPutFilePath;

                                svOutPutFilePath = outputDirectory(eidElement);
                                String outputDirectory = svOutPutFilePath;

                                if (eidElement.hasAttribute("outputDirectory")) {
                                    // With an outputDirectory attribute, the concept lists and the
                                    // union go to the userDirectory field rather than the
                                    // attribute value. Text and WordList always stay under
                                    // svOutPutFilePath.
                                    outputDirectory = userDirectory;
                                }

                                File textDir = new File(svOutPutFilePath, "text");
                                File wordListDir = new File(svOutPutFilePath, "WordList");
                                File unionDir = new File(outputDirectory, "union");

                                // mkdirs also creates svOutPutFilePath, which WordList needs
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
                            } else if (eidElement.getNodeName().equals("VerbExtraction") || eidElement.getNodeName().equals("ActionExtraction") && !task.isCancelled()) {
                                processingVerbExtraction(eidElement, processingUtilities);
                            } else if (eidElement.getNodeName().equals("VerbExtractionUnion") || eidElement.getNodeName().equals("ActionExtractionUnion") && !task.isCancelled()) {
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
                                processingIdentfyAcronyms(eidElement, processingUtilities);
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

}
