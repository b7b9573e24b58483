package edu.cmu.casos.script;
import edu.cmu.casos.gui.CopyFiles;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the script configuration document and runs the steps defined there.
 */

public class Main implements PropertyChangeListener {

    private static Logger logger = Logger.getLogger(Main.class); // reference to the log4j Logger
	/**
	 * Timing entries go to the logger named "timingLogger", one TimingXMLInfo per timed tag.
	 */
	private static final Logger timingLogger = Logger.getLogger("timingLogger");
    /**
     * Static, so one timer is shared by all Main instances. Each timed tag calls start before its
     * work and end before logging.
     */
    private static final ExecutionTimer timer = new ExecutionTimer();
    /**
     * parseTools parses this on first use and keeps it for later calls.
     */
    Document doc; //!< reference for the XML Document object parsed object

    /**
     * BeliefEnhancement, AddAttributes3Col and AddAttributes replace this with their output
     * folder, so later steps read the updated networks.
     */
    String metaNetworkDirectory=""; //metanetwork directory for data
    String semanticNetworkDirectory="";
    String conceptNetworkDirectory="";
    String textDirectory="";
    String tempWorkspace; //path to the tmp directory
    String userDirectory;
    /**
     * "l" or "u" in any case selects lower- or upper-casing of generated concept lists in
     * UnionConceptList; null leaves the case unchanged.
     */
    public String caseFormat=null;
    /**
     * When true, UnionConceptList filters the generated concept lists with thes.
     */
    public boolean keepConcepts=false;
    /**
     * Inside parseTools this field is shadowed by a local of another type and must be reached as
     * this.ppu.
     */
    PreProcessingUtilities ppu=new PreProcessingUtilities(); //reference to the PreProcessingUtilities object for running utilities
    /**
     * When false, UnionConceptList builds word lists before concept lists.
     */
    boolean posRun=false; //!< boolean used for configuration POS
    public String thes; //!< thes string
    /**
     * Record of the steps that have been run.
     */
    StringBuilder stepsBuffer=new StringBuilder();
    /**
     * Set by MergeThesauri, SortThesaurus, MasterThesaurusMerge and the three
     * Convert...ToMasterThes tags. ThesaurusAsDelete, CloseNameApproximation and
     * ConvertUTFEntriesToASCIIEntries read it as their default input.
     */
    private java.io.File generatedThesaurus=null; // Reference for the File object of the thesaurus generated in each run
    /**
     * When set, the single-step name thesaurus tags use it ahead of their input attribute.
     * NameThesaurusRevision uses it only when its inputThesaurus attribute is absent or blank.
     */
    private java.io.File nameThesaurus=null; // Reference for the File object of the name thesaurus used in other tags
    private String unionConceptDir; // Path of the union Concept List directory used in other tags
    /**
     * Set only by UnionConceptList, together with unionConceptDir and timeConceptListCreated.
     */
    private boolean unionConceptListCreated; // boolean noting whether the ConceptListUnion was run
    /**
     * A System.nanoTime reading, not wall-clock time.
     */
    private long timeConceptListCreated; // Time at which the union Concept List was created
    /**
     * Must be set before parseTools runs, because the loop and every tag check its cancellation
     * flag.
     */
    private Task task; //!< SwingWorker reference
    private static ScriptProgressMonitor progressMonitor = null; //!< progress monitor reference
    private int inputFileCount, // Number of input files to use
                numInputFiles; // total number of input files for a particular run
    private long startTime; // timestamp of the start of a particular run
    private int numSteps; // Number of steps run for a particular run
    /**
     * Must be non-null before parseTools runs. parseTools clears it after each child node.
     */
    private ArrayList<DateFolder> outputDirectories; // List containing references to the output directories for a particular run
    private String currentTask; // The progress title for a particular run
    /**
     * Passed to D2MProgress as "true" or "false".
     */
    private boolean filterText; // Parameter containing whether or not to filter text

    /**
     * Class holding the index of where the parser is in a run of the script
     */
    class ParserPosition {
        private int index;

        /**
         * Constructor to initialize the private variables
         * @param index
         */
        public ParserPosition( int index ) {
            this.index = index;
        }

        /**
         * Method to retrieve the private index variable for this class
         * @return
         */
        public int getIndex() {
            return index;
        }
    }

    /**
     * Class to hold a reference to an output directory and the timestamp of which it was created
     */
    class DateFolder {
        private File outputDirectory;
        private long modifiedTime;

        /**
         * Constructor to initialize the private variables
         * @param outputDirectory
         * @param modifiedTime
         */
        public DateFolder( File outputDirectory, long modifiedTime ) {
            this.outputDirectory = outputDirectory;
            this.modifiedTime = modifiedTime;
        }

        /**
         * Method to get the reference to the private variable for the output directory
         * @return
         */
        public File getOutputDirectory() {
            return outputDirectory;
        }

        /**
         * Method to retrieve the private variable containing the timestamp
         * @return
         */
        public long getModifiedTime() {
            return modifiedTime;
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
        String csb=""; //!<string for the Concept list directory
        ProcessingUtilities pu=new ProcessingUtilities(); //reference to the processing utilities object

        NodeList procedures=doc.getElementsByTagName("Procedures");
        if (procedures != null) {
            if (procedures.getLength() > 0) { //make sure list returns values
                // Only the first Procedures element is processed; any further Procedures elements
                // in the document are ignored.
                Node node1 = procedures.item(0); //!< get the first element in the procedures list

                if (node1.getNodeType() == Node.ELEMENT_NODE) { //!< look for the ElementNode type
                    Element element1 = (Element) node1; //!< cast node to an element
                    NodeList nodeList =  element1.getChildNodes(); //!< get a list of all the element sub nodes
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
                                        File beliefDirectory = new File(element.getAttributeNode("inputDirectory").getValue());
                                        File[] listOfFiles = beliefDirectory.listFiles();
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
                                        File beliefDirectory = new File(metaNetworkDirectory);
                                        File[] listOfFiles = beliefDirectory.listFiles();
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
                                        File beliefDirectory = new File(element.getAttributeNode("inputDirectory").getValue());
                                        File[] listOfFiles = beliefDirectory.listFiles();
										if ( listOfFiles == null) {
											FatalTaskExit("Specified input directory is empty -- please check your input directory.");
										}

                                        inputFileCount = CountFiles(listOfFiles);
                                        outputDirectories.add(new DateFolder(new File(temp), startTime));
                                        ppu.addAtts(element.getAttributeNode("inputDirectory").getValue(), temp, element.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                    else {
                                        File beliefDirectory = new File(metaNetworkDirectory);
                                        File[] listOfFiles = beliefDirectory.listFiles();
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

                                File graphLocation=null;
                                // The temporary workspace holds the splitAttributes folder, which
                                // extractThesAttributes fills before addAtts reads it.
                                graphLocation=createTempWorkSpace();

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
                                        String singleDirectory;
                                        if(element.hasAttribute("inputDirectory")) singleDirectory=element.getAttributeNode("inputDirectory").getValue();
                                        else singleDirectory = metaNetworkDirectory;
                                        if(!directoryLocation.getPath().equals(singleDirectory)) CopyFiles.copyFiles(singleDirectory, directoryLocation.getPath());
                                        
										location = userDirectory;
                                    }

                                    if(element.hasAttribute("inputDirectory")) {
                                        File beliefDirectory = new File(element.getAttributeNode("inputDirectory").getValue());
                                        File[] listOfFiles = null;
                                        if(directoryLocation!=null) listOfFiles=directoryLocation.listFiles();
                                        else listOfFiles=beliefDirectory.listFiles();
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
                                            // mkdir creates only the last level, so graphLocation
                                            // must already exist.
                                            File temp=new File(graphLocation+File.separator+"splitAttributes");
                                            temp.mkdir();
                                            ppu.extractThesAttributes(element.getAttributeNode("masterFile").getValue(), temp.getPath() );

                                            ppu.addAtts(beliefDirectory.getPath(), location, temp.getPath(), nodeClass, type);
                                        }
                                        else{
                                            File temp=new File(graphLocation+File.separator+"splitAttributes");
                                            temp.mkdir();
                                            ppu.extractThesAttributes(element.getAttributeNode("masterFile").getValue(), temp.getPath() );

                                            ppu.addAtts(directoryLocation.getPath(), location, temp.getPath(), nodeClass, type);
                                        }
                                    }
                                    else {
                                        File beliefDirectory = new File(metaNetworkDirectory);
                                        File[] listOfFiles =  null;
                                        if(directoryLocation!=null) listOfFiles=directoryLocation.listFiles();
                                        else  listOfFiles=beliefDirectory.listFiles();

                                        inputFileCount = CountFiles(listOfFiles);
                                        outputDirectories.add(new DateFolder(new File(location), startTime));
                                        if(directoryLocation==null){
                                            File temp=new File(graphLocation+File.separator+"splitAttributes");
                                            temp.mkdir();
                                            ppu.extractThesAttributes(element.getAttributeNode("masterFile").getValue(), temp.getPath() );

                                            ppu.addAtts(metaNetworkDirectory, location, temp.getPath(), nodeClass, type);
                                        }
                                        else{
                                            File temp=new File(graphLocation+File.separator+"splitAttributes");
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
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp);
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
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp);
                                    else FatalTaskExit("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
                                }
                                else FatalTaskExit("No valid output file specified for SplitCompoundConcepts; please provide an output file.");

                                // The output's parent folder is created if missing. getParentFile
                                // gives null for a bare file name, so outputThesaurus needs a
                                // directory part.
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
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp);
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
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp);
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
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp);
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
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp);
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
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp);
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
                                    if(!temp.trim().isEmpty()) outputFile=new File(temp);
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
								File thesLOne=null,
									 thesLTwo=null;
                                int dist=0;

                                // Here the attribute wins, and generatedThesaurus is used only
                                // when inputThesaurus is absent. Values are trimmed but not tested
                                // for blankness, so a blank input fails the isFile test below.
                                if(element.hasAttribute("inputThesaurus")) thesLOne=new File(element.getAttributeNode("inputThesaurus").getValue().trim());
                                
								if(element.hasAttribute("outputThesaurus")) thesLTwo=new File(element.getAttributeNode("outputThesaurus").getValue().trim());
                                
								if(element.hasAttribute("nameDistanceThreshold")) 
								{
                                    s=element.getAttributeNode("nameDistanceThreshold").getValue().trim();
                                    try{ dist=Integer.parseInt(s); } 
									catch(NumberFormatException b){ FatalTaskExit("Please provide a valid integer for the nameDistanceThreshold"); }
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
                                
                                if(thesLOne==null && generatedThesaurus!=null) 
								{
									// the generatedThesaurus is used as the input thesaurus
									thesLOne=generatedThesaurus;
                                }
								else if(thesLOne==null && generatedThesaurus==null)
								{
                                    FatalTaskExit("Please provide an input thesaurus for CloseNameApproxmiation.");
								}
                                
								// an output thesaurus is required
                                if(thesLTwo==null) 
								{
                                    FatalTaskExit("Please provide an output thesaurus for CloseNameApproximation");
                                }							
                                
								// Only an existing regular file passes; directories and missing
								// paths are rejected.
								if(!thesLOne.isFile()){
                                    FatalTaskExit("Specified input thesaurus is not a valid file; please select a valid input thesaurus for CloseNameApproxmiation.");
                                }
                                						
                                
								inputFileCount = 2;
                                currentTask = "Approximating Closeness of Names";
                                outputDirectories.add(new DateFolder(thesLTwo.getParentFile(), startTime));

                                ppu.closeNameApproximation(thesLOne.getPath(), thesLTwo.getPath(), dist);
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
                                    if(!s.trim().isEmpty()) outputFile=new File(s);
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
                                
								File thesLOne=null,
									 thesLTwo=null;
                                File thesErrFile=null;

                                if(element.hasAttribute("inputThesaurus")) thesLOne=new File(element.getAttributeNode("inputThesaurus").getValue().trim());
                                
								if(element.hasAttribute("outputThesaurus")) thesLTwo=new File(element.getAttributeNode("outputThesaurus").getValue().trim());
								
                                
								if(element.hasAttribute("unconvertedEntriesThesaurus")) thesErrFile=new File(element.getAttributeNode("unconvertedEntriesThesaurus").getValue().trim());
                                
								// The precedence matches CloseNameApproximation: the attribute
								// comes first, with generatedThesaurus as the fallback.
								if(thesLOne==null && generatedThesaurus!=null)
								{
                                    // the generatedThesaurus is the input thesaurus
                                    thesLOne=generatedThesaurus;
                                }
								else if(thesLOne==null && generatedThesaurus==null)
								{
                                    FatalTaskExit("Please provide an input thesaurus for UTFToASCII Conversion");
                                }

                               
								// an output thesaurus is required
                                if(thesLTwo==null) 
								{
                                    FatalTaskExit("Please provide an output thesaurus for UTFToASCII Conversion");
                                }
                                
								// All three files are required, and the unconverted entries
								// thesaurus is passed as the third path.
								if(thesErrFile==null) 
								{
                                    FatalTaskExit("Please provide an unconverted entries thesaurus for UTFToASCII Conversion");
                                }
								if(!thesLOne.isFile())
								{
                                    FatalTaskExit("Specified input thesaurus is not a valid file; please select a valid input thesaurus for UTFToASCII Conversion.");
                                }
                                								
                                inputFileCount = 2;
                                currentTask = "Converting UTF Entries to ASCII Entries";
                                outputDirectories.add(new DateFolder(thesLTwo.getParentFile(), startTime));

                                ppu.convertUTFEntries(thesLOne.getPath(), thesLTwo.getPath(), thesErrFile.getPath());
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

								RunCommand("edu.cmu.casos.automap.ConvertMasterThesToMetaThesaurus", new String[]{masterThesaurus,deleteList}, classpath, "ConvertMasterThesToMetaThesaurus");
								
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

								if (p<=0 && p>100)
								{
									FatalTaskExit("ConceptListTrimmer's percentage must be an integer between 1 and 100 inclusive");
								}

								// The percentage is turned into a fraction string: "25" gives
								// "0.25" and "100" gives "1.0".
								String p2 = Double.toString(((double)p)/100.0);	

								RunCommand(trimmerClass, new String[]{inputFile, outputFile, p2}, Vars.lib+"am3.jar", trimmerClass);
								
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

                                // An inputDirectory attribute supplies existing concept lists. csb
                                // starts empty on every call, so without that attribute the lists
                                // are first generated from textDirectory.
                                if (element.hasAttribute("inputDirectory")) {

                                    csb=element.getAttributeNode("inputDirectory").getValue();
                                }
                                else if(csb==null && !element.hasAttribute("inputDirectory")) {
									
										System.out.println("WARNING: No Concept Lists or Meta Network Lists have been generated, and thus the behavior of this tag cannot be guarenteed to function properly.");							
										System.out.println("WARNING: Please generate Concept Lists or Meta Network Lists first to guarentee proper output.");
                                        csb="";
                                }

                                // An empty csb means no concept lists are available yet, so they
                                // are built here from textDirectory.
                                if(csb.equals("")){ //the concept list does not exist, so it must be created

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

                                    csb=temp+File.separator+"conceptList";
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
                                        wordLst = csb+File.separator+"wordlist";
                                        // Word lists go in a wordlist subfolder of the concept
                                        // list folder.
                                        new File(wordLst).mkdirs();
										outputDirectories.add(new DateFolder(new File(wordLst), startTime));
                                        pu.wordList(textDirectory,wordLst);
                                    }
                                    currentTask = "Generating Concept List Union File: Generating Concept Lists.";
                                    
                                    
                                    outputDirectories.add(new DateFolder(new File(csb), startTime));
                                    pu.conceptList(wordLst,csb,"single");
                                    
                                    String temp3=null;
                                    
                                    // A caseFormat of "l" or "u" (any case) writes converted lists
                                    // into a FormatCase subfolder, and csb then points there. Any
                                    // other value creates the folder but leaves csb unchanged.
                                    if(caseFormat!=null){
                                        temp3=csb+File.separator+"FormatCase";
                                        new File(temp3).mkdirs();
                                        if(caseFormat.equalsIgnoreCase("l")){
                                            pu.lowerCaseConcept(csb,temp3);
                                            csb=temp3;
                                        }
                                        if(caseFormat.equalsIgnoreCase("u")){
                                            pu.upperCaseConcept(csb,temp3);
                                            csb=temp3;
                                        }
                                    }
                                    // keepConcepts filters with thes into KeepConcepts under the
                                    // current csb. With both options set, the union reads from
                                    // conceptList/FormatCase/KeepConcepts.
                                    if(keepConcepts){
                                        temp3=csb+File.separator+"KeepConcepts";
                                        new File(temp3).mkdirs();
                                        pu.keepConcepts(csb,temp3,thes);
                                        csb=temp3;
                                    }                                    

								}
								
								// The union goes to userDirectory when the tag has an
								// outputDirectory attribute, and to the derived location
								// otherwise. Both branches record the folder, its path and the
								// creation time.
								if ( element.hasAttribute("outputDirectory") ) {

									currentTask = "Generating Concept List Union File: Creating Union.";
									outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
									pu.unionconcept(csb, userDirectory);									
										
									unionConceptListCreated = true;
									unionConceptDir = userDirectory;
									// A System.nanoTime reading can only be compared with other
									// nanoTime readings in the same JVM; it is not wall-clock
									// time.
									timeConceptListCreated = System.nanoTime();
								}
								else {
									outputDirectories.add(new DateFolder(new File(outputLoc), startTime));
									pu.unionconcept(csb, outputLoc);									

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
								RunCommand("edu.cmu.casos.gui.D2MProgress", new String[]{projectDirectory, dataTextDirectory, standardThesaurus, userThesaurus, attributes, Vars.lib, Vars.workSpace, Vars.textDirection, new Boolean(filterText).toString(), numThreads}, Vars.lib+"am3.jar", "D2MProgress");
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

								if(element.hasAttribute("inputFile")) {
	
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
									FatalTaskExit("Please make sure that ConvertFileEncoding contains the inputFile attribute");	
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

                                boolean masterThesaurus;
								
								// The delete list, input concept list and output concept list are
								// all read below.
								if(!element.hasAttribute("deleteListLocation") && element.hasAttribute("inputConceptList") && element.hasAttribute("outputConceptList"))
								{
									FatalTaskExit("Please ensure that you provide a Delete List, a Concept List for input, and a Concept List for output.");
								}


                                // A useMasterFormat of "y" (trimmed, any case) makes
                                // deleteListLocation be read as a master thesaurus and converted
                                // before use.
                                masterThesaurus=false;
								if (element.hasAttribute("useMasterFormat"))
                                {
									if (element.getAttributeNode("useMasterFormat").getValue().trim().equalsIgnoreCase("y"))
									{
										masterThesaurus=true;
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
									if(masterThesaurus)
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
                            stepsBuffer.append(node1.getNodeName());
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

}
