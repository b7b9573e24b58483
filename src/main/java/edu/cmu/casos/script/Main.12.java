package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.gui.CopyFiles;
import edu.cmu.casos.gui.Vars;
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
 * Runs the post-processing part of a script and carries state between steps in fields.
 * metaNetworkDirectory, semanticNetworkDirectory and conceptNetworkDirectory hold the latest
 * generated networks, and the empty string means there are none. generatedThesaurus and
 * nameThesaurus, when non-null, stand in for missing input thesaurus attributes.
 */
public class Main implements PropertyChangeListener {

    private static Logger logger = Logger.getLogger(Main.class);
    /**
     * The timing logger receives one TimingXMLInfo entry per completed step. Union steps that
     * return early are the exception.
     */
    private static final Logger timingLogger = Logger.getLogger("timingLogger");
    /**
     * One timer is shared by all instances. Each step brackets its own work with start and end
     * before logging the result.
     */
    private static final ExecutionTimer timer = new ExecutionTimer();

    Document doc;
    String metaNetworkDirectory = "";
    String semanticNetworkDirectory = "";
    String conceptNetworkDirectory = "";
    String tempWorkspace;
    String inputDirectory;
    String userDirectory;

    /**
     * Collects one record per processed step, separated by "::".
     */
    StringBuilder stepsBuffer = new StringBuilder();
    private File generatedThesaurus = null;
    private File nameThesaurus = null;
    private String unionConceptDir;
    private String unionNamedEntitiesDir;
    private boolean unionConceptListCreated;
    private boolean unionNamedEntitiesCreated;
    /**
     * The times of the two union lists are compared to decide which one
     * ApplyDeleteListToConceptList uses.
     */
    private long timeConceptListCreated;
    private long timeNamedEntitiesCreated;
    private Task task;
    /**
     * Static, so it is shared across instances. Cancel paths close it, so it must be set before
     * any of them can run.
     */
    private static ScriptProgressMonitor progressMonitor = null;

    private int inputFileCount;
    private long startTime;
    private int numSteps;
    /**
     * Directories written by the current step, each paired with the run's start time. The list is
     * cleared after every child node.
     */
    private ArrayList<DateFolder> outputDirectories;
    private String currentTask;

    /**
     * Position in the child node list of the PostProcessing element. The index counts every child
     * node, not only elements.
     */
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
     * Pairs a directory written by a step with a time. Every call site passes startTime, the run's
     * start, not the time the step ran.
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
     * Runs the steps listed under the first PostProcessing element of the script document, loading
     * the document first if it is not loaded yet. A null position starts at the first child; a
     * non-null one resumes at its index. The method returns a position just after a UnionDynetml
     * or TimeUnion element. It returns null once every remaining child was handled or the task was
     * cancelled. task must be non-null, and progressMonitor must be set before any cancel path is
     * reached.
     */
    public ParserPosition parsePostProcessing(ParserPosition sub_scriptParserPosition) {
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
                if (sub_scriptParserPosition != null) {
                    index = sub_scriptParserPosition.getIndex();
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
                            File splitFiles = createTempWorkSpace();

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
                                        String copyDirectory = splitFiles + File.separator + "splitAttributes";
                                        new File(copyDirectory).mkdir();

                                        postProUtilities.extractThesAttributes(childElement.getAttributeNode("masterFile").getValue(), copyDirectory);
                                        postProUtilities.addAtts(userInput.getPath(), nextOutput, copyDirectory, nodeClass, type);
                                    } else {
                                        String copyDirectory = splitFiles + File.separator + "splitAttributes";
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
                                        String copyDirectory = splitFiles + File.separator + "splitAttributes";
                                        new File(copyDirectory).mkdir();

                                        postProUtilities.extractThesAttributes(childElement.getAttributeNode("masterFile").getValue(), copyDirectory);
                                        postProUtilities.addAtts(metaNetworkDirectory, nextOutput, copyDirectory, nodeClass, type);
                                    } else {
                                        String copyDirectory = splitFiles + File.separator + "splitAttributes";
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
                            if (sourceDirectory.listFiles() == null || inputFileCount == 0) {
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

                                    HashMap obj = new HashMap();

                                    NamedNodeMap nm = childElement.getAttributes();
                                    for (int j = 0; j < nm.getLength(); j++) {
                                        Node n = nm.item(j);

                                        obj.put(n.getNodeName(), n.getNodeValue());
                                    }
                                    obj.put("outputDirectory", nextOutput);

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

                                    HashMap obj = new HashMap();
                                    String unionGraph = nextOutput;

                                    NamedNodeMap nm = childElement.getAttributes();
                                    for (int j = 0; j < nm.getLength(); j++) {
                                        Node n = nm.item(j);
                                        obj.put(n.getNodeName(), n.getNodeValue());
                                    }
                                    obj.put("outputDirectory", nextOutput);
                                    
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

                                    HashMap obj = new HashMap();
                                    
                                    NamedNodeMap nm = childElement.getAttributes();
                                    for (int j = 0; j < nm.getLength(); j++) {
                                        Node n = nm.item(j);
                                        obj.put(n.getNodeName(), n.getNodeValue());
                                    }
                                    obj.put("outputDirectory", nextOutput);
                                    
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

                            HashMap obj = new HashMap();

                            NamedNodeMap nm = childElement.getAttributes();
                            for (int j = 0; j < nm.getLength(); j++) {
                                Node n = nm.item(j);
                                obj.put(n.getNodeName(), n.getNodeValue());
                            }
                            obj.put("outputDirectory", nextOutput);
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
                                    File[] listOfMetaNetworks = inputFile.listFiles();
                                    if (listOfMetaNetworks == null) {
                                        FatalTaskExit("Specified input directory is empty -- please check your input directory.");
                                    }
                                    inputFileCount = CountFiles(listOfMetaNetworks);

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

                            // Unlike the other steps, this assigns defaultOutput, not nextOutput.
                            // When an outputDirectory attribute is given, the results go to
                            // userDirectory, but later steps without an inputDirectory still read
                            // from the default location.
                            metaNetworkDirectory = defaultOutput;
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
                            String next = outputDirectory(childElement) + "/" + reportType;
                            nextOutput = next;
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
                            File outDir = new File(next);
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
                                String authInput = childElement.getAttributeNode("inputFile").getValue();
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

                                postProUtilities.beliefReports(authInput, nextOutput + reportName, beliefFile, null, reportFormat);
                            } else if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("topRanked") && childElement.hasAttribute("reportName")) {
                                String authInput = childElement.getAttributeNode("inputFile").getValue();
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

                                postProUtilities.beliefReports(authInput, nextOutput + reportName, null, topRanked, reportFormat);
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
                                String authInput = childElement.getAttributeNode("inputFile").getValue();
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

                                postProUtilities.iIReports(authInput, nextOutput + reportName, nodeFile, reportFormat);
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
                            boolean mFileExists = false;

                            // Only "y" in any case, with surrounding spaces ignored, enables
                            // master format. Any other value leaves it off.
                            if (childElement.hasAttribute("useMasterFormat")) {
                                if (childElement.getAttributeNode("useMasterFormat").getValue().trim().equalsIgnoreCase("y")) {
                                    mFileExists = true;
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
                            // "y", the thesauriLocation attribute is converted instead and
                            // deleteListLocation is not read, even though its presence was
                            // required above.
                            if (deleteListLocation == null) {
                                if (mFileExists == false) {
                                    deleteListLocation = new File(childElement.getAttributeNode("deleteListLocation").getValue());
                                } else {
                                    deleteListLocation = convertMasterThesToDeleteList(childElement.getAttributeNode("thesauriLocation").getValue());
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
                                    outputThesauri = new File(output);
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

                            // outputThesauri needs a directory part: for a bare file name
                            // getParentFile returns null.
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
                                    outputThesauri = new File(oL);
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
                                    outputThesauri = new File(oL);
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
                                    outputThesauri = new File(oL);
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
                                    outputThesauri = new File(oL);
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
                                    outputThesauri = new File(oL);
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
                                    outputThesauri = new File(oL);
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
                                    outputThesauri = new File(oL);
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
                                    outputThesauri = new File(oL);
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
                                    outputThesauri = new File(oL);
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
                                    outputThesauri = new File(oL);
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
                            File deleteList1 = new File(emptyDir, "removeNumberThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Remove Numbers From Concept List";
                            postProUtilities.removeNumbersFromConceptList(thesaurusFile.getPath(), deleteList1.getPath());

                            File deleteList2 = new File(emptyDir, "applyDeleteListThesaurus.csv");
                            File namedEntDelete = new File(Vars.etc + File.separator + "data" + File.separator + "namedEntity" + File.separator + "namedEntityDelete.aef");
                            currentTask = "Name Thesaurus Revision:Apply Delete List to Concept List";
                            // The paths come in a different order from the three-argument calls
                            // above. deleteList1, written by the previous stage, is second, and
                            // deleteList2, read by the next stage, is third.
                            postProUtilities.applyDeleteListToConceptList(namedEntDelete.getPath(), deleteList1.getPath(), deleteList2.getPath(), true);
                            
                            File deleteList3 = new File(emptyDir, "deleteThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Applying Thesaurus As Delete List";
                            postProUtilities.thesaurusAsDelete(deleteList2.getPath(), deleteList3.getPath(), deleteThesauri.getPath());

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
                            postProUtilities.derole(deleteList3.getPath(), deroledThesauri.getPath(), thesaurusAttributes.getPath(), rolesAEF.getPath());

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
                            File outputFile = null;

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
                                outputFile = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                            } else {
                                FatalTaskExit("Please provide a valid output directory for Extract Thesaurus Attributes.");
                            }
                            if (!inputThesaurus.isFile()) {
                                FatalTaskExit("Please provide a valid input thesaurus for Extract Thesaurus Attributes.");
                            }
                            if (!outputFile.exists() && !outputFile.mkdirs()) {
                                FatalTaskExit("Unable to create specified output directory for Extract Thesaurus Attributes.");
                            }

                            inputFileCount = 7;

                            //TIMESTAMP
                            outputDirectories.add(new DateFolder(outputFile, startTime));

                            postProUtilities.extractThesAttributes(inputThesaurus.getPath(), outputFile.getPath());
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
                                outputFile = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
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
                            } else if (!metaNetworkDirectory.isEmpty()) {
                                // A metaNetworkDirectory left by an earlier step replaces any
                                // inputDirectory attribute. The attribute is used only when no
                                // networks were generated earlier in the run. For example, after
                                // an AddAlias step, inputDirectory="x" is ignored here.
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

}
