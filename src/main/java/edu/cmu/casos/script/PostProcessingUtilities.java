/*
 * Post-processing steps of a script run, in three families. Network steps read each MetaNetwork
 * file of a folder, apply an edit and write a file of the same name to the output folder through
 * eachNetwork and editNetwork, which log and skip any file that fails. Thesaurus steps read one
 * CSV into a Table (optional header, key in column 0, and concept in column 1 for a thesaurus),
 * rewrite or filter its rows, usually collapse repeated keys with unique, and write the result;
 * guard turns an IOException into a log entry. Report steps only pass key=value arguments to the
 * report engine. Lookup files are read once per call, before any network is touched, and nothing
 * is kept between calls.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.gui.Vars;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;
import org.apache.commons.text.similarity.LevenshteinDistance;
import org.apache.log4j.Logger;

public class PostProcessingUtilities {
    private static final Logger logger = Logger.getLogger(PostProcessingUtilities.class);

    /** Runs the report engine stand-in (stubs/ReportEngine) in a child JVM kept in Vars.process; true when it succeeds. */
    private static boolean runReportEngine(String... args) {
        // Heap size and library path come from Vars, so they must be set before a report step
        // runs.
        ScriptRunHelper.Command command = new ScriptRunHelper.Command();
        command.heapSize = Vars.heapSize;
        command.clazz = "edu.cmu.casos.stubs.ReportEngine";
        command.args = args;
        command.libs = Vars.lib + "script.jar";
        command.operationName = "Report engine";
        // Any non-zero exit code counts as failure and is logged with the full argument list.
        if (command.runCommand() != 0) {
            logger.error("The report engine failed on " + String.join(" ", args));
            return false;
        }
        return true;
    }

    /** One report comparing the networks of in as a time series, written to out/reportName. */
    public void OverTimeReports(String in, String out, String reportName, String reportType, String nodeType, String nodeID, String reportFormat) {
        // The out argument is the file reportName inside folder out.
        runReportEngine("kind=overtime", "in=" + in, "out=" + new File(out, reportName), "title=" + reportType,
                "nodeType=" + nodeType, "nodeID=" + nodeID, "format=" + reportFormat);
    }

    /** Writes op applied to one network file into out; a file that is not a network is logged and skipped. */
    private static void editNetwork(File in, File out, BiConsumer<File, MetaNetwork> op) {
        // One catch covers reading, editing and writing, so a non-network file, a bad value met by
        // op or an unwritable output only skips that file and the run goes on.
        try {
            MetaNetwork net = MetaNetwork.read(in);
            // op also gets the source file, which networkDate needs for the file date.
            op.accept(in, net);
            net.write(out);
        } catch (Exception e) {
            logger.error("Could not process the network " + in + ": " + e.getMessage());
        }
    }

    /** Writes op applied to each network of folder in into a file of the same name in folder out. */
    private static void eachNetwork(String in, String out, BiConsumer<File, MetaNetwork> op) {
        // The output folder is made first; in and out may be the same folder, as in addTime,
        // because each file is parsed completely before it is written back.
        new File(out).mkdirs();
        // Every file inputFiles yields is tried; files that are not networks are logged by
        // editNetwork and not copied.
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            editNetwork(file, new File(out, file.getName()), op);
        }
    }

    /** The rows of a CSV file, or of every file of a folder. */
    private static List<String[]> csvRows(String source) throws IOException {
        // A path that is not a folder is read as one CSV; a folder yields the rows of all its
        // files in the order inputFiles gives.
        if (!new File(source).isDirectory()) {
            return MasterThesaurus.read(source);
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (File file : PreProcessingUtilities.inputFiles(source)) {
            rows.addAll(MasterThesaurus.read(file.getPath()));
        }
        return rows;
    }

    private static String key(String id) {
        // The ROOT locale keeps lower-casing independent of the machine's language settings; all
        // id matching in the network steps goes through this.
        return id.trim().toLowerCase(Locale.ROOT);
    }

    /** Adds the aliases of the alias file (rows node_id,alias[,alias...]) to the nodes of class nodeType as property alias. */
    public void addAlias(String in, String out, String aliasFile, String nodeType) {
        Map<String, List<String>> aliases = new HashMap<String, List<String>>();
        try {
            for (String[] row : csvRows(aliasFile)) {
                // Cells after the first are aliases of the id in column 0; blank cells are
                // skipped, and rows with the same id add to one list.
                for (int i = 1; i < row.length; i++) {
                    if (!row[i].trim().isEmpty()) {
                        aliases.computeIfAbsent(key(row[0]), k -> new ArrayList<String>()).add(row[i].trim());
                    }
                }
            }
        } catch (IOException e) {
            logger.error("Cannot read the alias file " + aliasFile + ": " + e.getMessage());
            return;
        }
        // Matching by key ignores case and surrounding spaces, so alias-file id " JOHN SMITH"
        // reaches node "John Smith".
        eachNetwork(in, out, (file, net) -> net.nodes.forEach((nodeClass, nodes) -> {
            if (nodeClass.equalsIgnoreCase(nodeType)) {
                nodes.forEach((id, properties) -> {
                    List<String> list = new ArrayList<String>();
                    // An existing alias value stays in front: "JS" plus file aliases "J. Smith"
                    // and "Smith J" gives "JS;J. Smith;Smith J", so each run appends the file's
                    // aliases again.
                    if (properties.containsKey("alias")) {
                        list.add(properties.get("alias"));
                    }
                    list.addAll(aliases.getOrDefault(key(id), Collections.<String>emptyList()));
                    // Nodes with neither an old alias nor a listed one get no alias property.
                    if (!list.isEmpty()) {
                        properties.put("alias", String.join(";", list));
                    }
                });
            }
        }));
    }

    /**
     * Adds the attributes of an attribute file, or of every attribute file of a folder (rows
     * node_id,attribute,value), to the nodes of the class named nodeClass or type.
     */
    public void addAtts(String in, String out, String attributeSource, String nodeClass, String type) {
        Map<String, Map<String, String>> attributes = new HashMap<String, Map<String, String>>();
        try {
            for (String[] row : csvRows(attributeSource)) {
                // Rows with fewer than three cells or a blank id are skipped; a later row for the
                // same id and attribute name replaces the earlier value.
                if (row.length >= 3 && !row[0].trim().isEmpty()) {
                    attributes.computeIfAbsent(key(row[0]), k -> new LinkedHashMap<String, String>()).put(row[1].trim(), row[2].trim());
                }
            }
        } catch (IOException e) {
            logger.error("Cannot read the attributes " + attributeSource + ": " + e.getMessage());
            return;
        }
        eachNetwork(in, out, (file, net) -> net.nodes.forEach((nodeClassName, nodes) -> {
            // A node class is chosen when it equals either nodeClass or type, ignoring case.
            if (nodeClassName.equalsIgnoreCase(nodeClass) || nodeClassName.equalsIgnoreCase(type)) {
                // putAll overwrites properties the node already has under the same names; ids
                // without attributes are left as they are.
                nodes.forEach((id, properties) -> properties.putAll(attributes.getOrDefault(key(id), Collections.<String, String>emptyMap())));
            }
        }));
    }

    /** Adds to every node whose id is a concept of the master thesaurus its node class and attribute columns. */
    public void addAttsConcept(String in, String out, String masterFile) {
        // A master thesaurus that fails the format check ends the step without writing any output.
        if (!MasterThesaurus.isCorrectFormat(masterFile, true)) {
            return;
        }
        Map<String, Map<String, String>> attributes = new HashMap<String, Map<String, String>>();
        try {
            List<String[]> rows = MasterThesaurus.read(masterFile);
            // Row 0 is taken as the header; its names become the property names.
            String[] header = rows.get(0);
            for (String[] row : rows.subList(1, rows.size())) {
                // A row's node is its concept, or its term when the concept cell is empty, so
                // terms that share a concept pool their attributes, with later rows winning.
                String concept = MasterThesaurus.cell(row, 1).isEmpty() ? MasterThesaurus.cell(row, 0) : MasterThesaurus.cell(row, 1);
                Map<String, String> values = attributes.computeIfAbsent(key(concept), k -> new LinkedHashMap<String, String>());
                // Columns 0 and 1 are the term and concept, and column 3 is skipped as the delete
                // column of the master layout, so column 2 (the node class) and the attribute
                // columns become properties.
                for (int i = 2; i < header.length; i++) {
                    if (i != 3 && !MasterThesaurus.cell(row, i).isEmpty()) {
                        values.put(header[i].trim(), MasterThesaurus.cell(row, i));
                    }
                }
            }
        } catch (IOException e) {
            logger.error("Cannot read the master thesaurus " + masterFile + ": " + e.getMessage());
            return;
        }
        // Unlike addAtts, this reaches nodes of every class.
        eachNetwork(in, out, (file, net) -> net.nodes.values().forEach(nodes -> nodes.forEach(
                (id, properties) -> properties.putAll(attributes.getOrDefault(key(id), Collections.<String, String>emptyMap())))));
    }

    /**
     * Links each belief of the belief file (rows belief,node,value; value 1 when left out) to the
     * nodes of the network it names, from a node of class belief; returns the holders found.
     */
    private static Map<String, Map<String, Double>> linkBeliefs(MetaNetwork net, List<String[]> beliefs) {
        Map<String, Map<String, Double>> holders = new LinkedHashMap<String, Map<String, Double>>();
        for (String[] row : beliefs) {
            // Rows need a belief name and a node id; rows without a value count 1, and a value
            // that is not a number throws, which makes editNetwork skip the whole network.
            if (row.length < 2 || row[0].trim().isEmpty()) {
                continue;
            }
            double value = row.length > 2 && !row[2].trim().isEmpty() ? Double.parseDouble(row[2].trim()) : 1;
            // The class and id lists are copied because addLink adds the belief class and its
            // nodes to net.nodes during the loop, which would otherwise fail with
            // ConcurrentModificationException.
            for (Map.Entry<String, Map<String, Map<String, String>>> c : new ArrayList<>(net.nodes.entrySet())) {
                for (String id : new ArrayList<String>(c.getValue().keySet())) {
                    // Nodes of class belief are never linked, and an id found in several classes
                    // is linked in each. Example: row "peace,John Smith,0.4" and agent node "john
                    // smith" add 0.4 to "peace\tjohn smith" in network "belief x agent".
                    if (!c.getKey().equals("belief") && key(id).equals(key(row[1]))) {
                        net.addLink("belief", row[0].trim(), c.getKey(), id, value);
                        // Holder keys are "class\tid", the form inferredLinks builds from link
                        // ends; a repeated row sums the link value but replaces the holder value.
                        holders.computeIfAbsent(row[0].trim(), k -> new LinkedHashMap<String, Double>()).put(c.getKey() + "\t" + id, value);
                    }
                }
            }
        }
        return holders;
    }

    /** Adds the beliefs of the belief file to each network of in. */
    public void addBeliefs(String in, String out, String beliefFile) {
        try {
            List<String[]> beliefs = csvRows(beliefFile);
            // The belief file is read once and applied to every network; the holder map is not
            // needed here.
            eachNetwork(in, out, (file, net) -> linkBeliefs(net, beliefs));
        } catch (IOException e) {
            logger.error("Cannot read the belief file " + beliefFile + ": " + e.getMessage());
        }
    }

    /** A date written yyyy-MM-dd or M/d/yyyy, or null. */
    static LocalDate parseDate(String text) {
        // The ISO form is tried first: "2020-03-05" parses at once, "3/5/2020" only with the
        // second pattern (March 5), and anything else, a time of day included, gives null.
        for (String pattern : new String[] {"yyyy-MM-dd", "M/d/yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /** The date of a network: its timePeriod or date property, else the day its file was last changed. */
    static LocalDate networkDate(File file, MetaNetwork net) {
        for (String name : new String[] {"timePeriod", "date"}) {
            // timePeriod is preferred; an unparseable value falls through to date and then to the
            // file time.
            LocalDate date = net.properties.containsKey(name) ? parseDate(net.properties.get(name)) : null;
            if (date != null) {
                return date;
            }
        }
        // The file's modification time becomes a day in the machine's time zone, so the same file
        // may get another day on a machine set to another zone.
        return Instant.ofEpochMilli(file.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Stamps each network of dir, in place, with property timePeriod, its date (yyyy-MM-dd). */
    public void addTime(String dir) {
        // Rewrites every network of dir in place with the date in ISO form, so "3/5/2020" becomes
        // "2020-03-05" and a second run keeps it.
        eachNetwork(dir, dir, (file, net) -> net.properties.put("timePeriod", networkDate(file, net).toString()));
    }

    /** Writes a copy of a network carrying the explanation as its property why. */
    public void addWhy(String inputFile, String outputFile, String explanation) {
        // An earlier why property is replaced.
        editNetwork(new File(inputFile), new File(outputFile), (file, net) -> net.properties.put("why", explanation));
    }

    /** A belief propagation report of one network, from a belief file or for the topRanked beliefs. */
    public void beliefReports(String inputFile, String outputPrefix, String beliefFile, String topRanked, String reportFormat) {
        runReportEngine("kind=belief", "in=" + inputFile, "out=" + outputPrefix, "beliefs=" + beliefFile, "top=" + topRanked,
                "title=Belief Propagation", "format=" + reportFormat);
    }

    /** Moves the source paths of a network (property source of the network and its nodes) into location. */
    public void clickIt(String networkFile, String outputFile, String location) {
        editNetwork(new File(networkFile), new File(outputFile), (file, net) -> {
            // Only the file name of the old source is kept: source "data/docs/a.txt" and location
            // "web" give web/a.txt with the platform's separator; a network without a source gets
            // <id>.txt.
            net.properties.put("source", new File(location, new File(net.properties.getOrDefault("source", net.id + ".txt")).getName()).getPath());
            // Node sources are moved only where a node already has one.
            net.nodes.values().forEach(nodes -> nodes.values().forEach(properties -> properties.computeIfPresent("source",
                    (name, source) -> new File(location, new File(source).getName()).getPath())));
        });
    }

    /** An immediate impact report: the direct links of each node the node file lists (one id a line). */
    public void iIReports(String inputFile, String outputPrefix, String nodeFile, String reportFormat) {
        runReportEngine("kind=impact", "in=" + inputFile, "out=" + outputPrefix, "nodes=" + nodeFile,
                "title=Immediate Impact", "format=" + reportFormat);
    }

    /** Links, in network kinship (undirected), the agents whose ids of two words or more end in the same family name. */
    public void inferKinshipLinks(String in, String out) {
        eachNetwork(in, out, (file, net) -> net.nodes.forEach((nodeClass, nodes) -> {
            if (!nodeClass.equalsIgnoreCase("agent")) {
                return;
            }
            // Agents are grouped by their last word, lower-cased; one-word ids have no family and
            // are left out.
            Map<String, List<String>> families = new LinkedHashMap<String, List<String>>();
            for (String id : nodes.keySet()) {
                // Ids split on runs of spaces and underscores, so "ann_lee" and "Bob Lee" both
                // fall under "lee".
                String[] words = id.trim().split("[\\s_]+");
                if (words.length > 1) {
                    families.computeIfAbsent(key(words[words.length - 1]), k -> new ArrayList<String>()).add(id);
                }
            }
            MetaNetwork.Network kinship = new MetaNetwork.Network();
            kinship.sourceType = nodeClass;
            kinship.targetType = nodeClass;
            kinship.directed = false;
            // Each pair is linked once, the earlier id first: three Lees give the pairs 1-2, 1-3
            // and 2-3.
            for (List<String> family : families.values()) {
                for (int i = 0; i < family.size(); i++) {
                    for (int j = i + 1; j < family.size(); j++) {
                        kinship.links.put(family.get(i) + "\t" + family.get(j), 1.0);
                    }
                }
            }
            // Only families of two or more add links; when any exist, they replace a network
            // already named kinship.
            if (!kinship.links.isEmpty()) {
                net.networks.put("kinship", kinship);
            }
        }));
    }

    /**
     * Adds the beliefs of the belief file as addBeliefs does, then infers them for the nodes
     * linked to a holder (network "inferred belief x class", value the mean of the holders' values).
     */
    public void inferredLinks(String in, String out, String beliefFile) {
        List<String[]> beliefs;
        try {
            beliefs = csvRows(beliefFile);
        } catch (IOException e) {
            logger.error("Cannot read the belief file " + beliefFile + ": " + e.getMessage());
            return;
        }
        eachNetwork(in, out, (file, net) -> {
            // The networks are copied before the beliefs are linked, so the new belief networks
            // are not walked and beliefs spread only over links the file already had.
            List<MetaNetwork.Network> networks = new ArrayList<MetaNetwork.Network>(net.networks.values());
            linkBeliefs(net, beliefs).forEach((belief, holders) -> {
                Map<String, double[]> inferred = new LinkedHashMap<String, double[]>();
                for (MetaNetwork.Network n : networks) {
                    for (String link : n.links.keySet()) {
                        String[] ends = link.split("\t", 2);
                        String source = n.sourceType + "\t" + ends[0];
                        String target = n.targetType + "\t" + ends[1];
                        // Both directions of every link are tried, so direction is ignored, and a
                        // node that already holds the belief never gets an inferred one.
                        for (String[] pair : new String[][] {{source, target}, {target, source}}) {
                            if (holders.containsKey(pair[0]) && !holders.containsKey(pair[1])) {
                                // sum holds the total of the holder values and the number of links
                                // counted; a holder linked to the node in two networks counts
                                // twice.
                                double[] sum = inferred.computeIfAbsent(pair[1], k -> new double[2]);
                                sum[0] += holders.get(pair[0]);
                                sum[1]++;
                            }
                        }
                    }
                }
                inferred.forEach((node, sum) -> {
                    String[] classAndId = node.split("\t", 2);
                    // Example: holders at 0.4 and 0.8 both linked to agent C give sum {1.2, 2} and
                    // link belief-C 0.6 in network "inferred belief x agent"; the network's types
                    // are set again on each use and it stays directed.
                    MetaNetwork.Network n = net.networks.computeIfAbsent("inferred belief x " + classAndId[0], k -> new MetaNetwork.Network());
                    n.sourceType = "belief";
                    n.targetType = classAndId[0];
                    n.links.put(belief + "\t" + classAndId[1], sum[0] / sum[1]);
                });
            });
        });
    }

    /** Merges, in each network, the nodes of each merge-list row (kept,merged[,merged...]) into the first one, whose own properties win. */
    public void mergeJWords(String in, String out, String mergeList) {
        Map<String, String> keptOf = new HashMap<String, String>();
        try {
            for (String[] row : csvRows(mergeList)) {
                // Every id of a row, the first included, maps to the first cell as written; an id
                // that appears in several rows follows the last of them.
                for (String id : row) {
                    if (!id.trim().isEmpty()) {
                        keptOf.put(key(id), row[0].trim());
                    }
                }
            }
        } catch (IOException e) {
            logger.error("Cannot read the merge list " + mergeList + ": " + e.getMessage());
            return;
        }
        // Ids not in the list map to themselves.
        UnaryOperator<String> kept = id -> keptOf.getOrDefault(key(id), id);
        eachNetwork(in, out, (file, net) -> {
            for (Map.Entry<String, Map<String, Map<String, String>>> c : net.nodes.entrySet()) {
                Map<String, Map<String, String>> merged = new LinkedHashMap<String, Map<String, String>>();
                c.getValue().forEach((id, properties) -> {
                    String keptId = kept.apply(id);
                    Map<String, String> node = merged.computeIfAbsent(keptId, k -> new LinkedHashMap<String, String>());
                    // The kept node copies its own properties over any already gathered, while
                    // merged nodes only fill names still missing, whatever the order of the nodes.
                    // Example: list row "John Smith,J. Smith" turns nodes "john smith" and "J.
                    // Smith" into one node "John Smith".
                    properties.forEach(key(keptId).equals(key(id)) ? node::put : node::putIfAbsent);
                });
                // Merging happens within one class only; nodes are never moved between classes.
                c.setValue(merged);
            }
            for (MetaNetwork.Network n : net.networks.values()) {
                Map<String, Double> links = new LinkedHashMap<String, Double>(n.links);
                // Links are rebuilt from a copy so that two links landing on one pair sum: "J.
                // Smith\tX" 1 and "John Smith\tX" 2 become "John Smith\tX" 3; a link between two
                // merged ids becomes a self-link.
                n.links.clear();
                links.forEach((link, value) -> {
                    String[] ends = link.split("\t", 2);
                    n.links.merge(kept.apply(ends[0]) + "\t" + kept.apply(ends[1]), value, Double::sum);
                });
            }
        });
    }

    /**
     * Sets property image of each node to the file of imageDirectory named after the node id, or
     * else after its class; existing images stay when preserveExistingImages is y/yes/true.
     */
    public void pictureIt(String networkFile, String outputFile, String imageDirectory, String preserveExistingImages) {
        // Case is ignored, so "Y" and "TRUE" also preserve.
        boolean preserve = preserveExistingImages.trim().matches("(?i)y|yes|true");
        Map<String, File> images = new HashMap<String, File>();
        for (File image : PreProcessingUtilities.inputFiles(imageDirectory)) {
            // Images are keyed by base name ignoring case; of two files with one base name, the
            // later in the list wins.
            images.put(key(ProcessingUtilities.baseName(image)), image);
        }
        editNetwork(new File(networkFile), new File(outputFile), (file, net) -> net.nodes.forEach((nodeClass, nodes) -> nodes.forEach((id, properties) -> {
            // The id's image wins over the class's: node "ann lee" of class agent takes ann
            // lee.png when present, else agent.png, else nothing.
            File image = images.getOrDefault(key(id), images.get(key(nodeClass)));
            if (image != null && !(preserve && properties.containsKey("image"))) {
                properties.put("image", image.getPath());
            }
        })));
    }

    /** Copies each network without its concept x concept (semantic) networks and, when unused then, its concept nodes. */
    public void removeSemanticNetwork(String in, String out) {
        eachNetwork(in, out, (file, net) -> {
            // removeIf on the values view deletes the map entries themselves.
            net.networks.values().removeIf(n -> n.sourceType.equals("concept") && n.targetType.equals("concept"));
            // Concept nodes stay while another network, such as concept x agent, still uses them.
            if (net.networks.values().stream().noneMatch(n -> n.sourceType.equals("concept") || n.targetType.equals("concept"))) {
                net.nodes.remove("concept");
            }
        });
    }

    /** One report per network of in, written to out/reportName_network; nodeType, nodeID and soiFile (node ids) focus it. */
    public void reports(String in, String out, String reportName, String reportType, String nodeType, String nodeID, String soiFile, String reportFormat) {
        runReportEngine("kind=report", "in=" + in, "out=" + new File(out, reportName), "title=" + reportType, "nodeType=" + nodeType,
                "nodeID=" + nodeID, "nodes=" + soiFile, "format=" + reportFormat);
    }

    /** Merges the networks of in (s, m or c kind) into one file out/fileName, summing link values. */
    public void union(String in, String out, String fileName, String unionType) {
        // The union's id is the output file's base name.
        MetaNetwork union = new MetaNetwork(ProcessingUtilities.baseName(new File(fileName)));
        int count = 0;
        File[] files = PreProcessingUtilities.inputFiles(in);
        // Sorting fixes the merge order, so when several files give a node the same property, the
        // last file by name wins; link values are summed whatever the order.
        Arrays.sort(files);
        for (File file : files) {
            try {
                union.merge(MetaNetwork.read(file));
                count++;
            } catch (Exception e) {
                // A file that fails to read is left out with a warning; the union is still
                // written, and is empty when no file was read.
                logger.warn("Left out of the union, not a network: " + file + " (" + e.getMessage() + ")");
            }
        }
        // unionType is only logged; all kinds are merged alike.
        logger.info("Union of " + count + " networks, type " + unionType);
        try {
            union.write(new File(out, fileName));
        } catch (Exception e) {
            logger.error("Could not write the union " + new File(out, fileName) + ": " + e.getMessage());
        }
    }

    /**
     * A thesaurus or list CSV as the thesaurus steps read it: an optional header row (first cell
     * "term" or "concept", as in a master thesaurus or a concept list), then data rows whose
     * column 1 is the key. The other columns are kept as they are.
     */
    private static final class Table {
        /**
         * Null when the first kept row is not a header; the file is then written back without one.
         */
        String[] header;
        List<String[]> rows = new ArrayList<String[]>();

        static Table read(String path) throws IOException {
            Table table = new Table();
            for (String[] row : MasterThesaurus.read(path)) {
                // Empty rows are dropped before header detection, so they are also gone from the
                // output.
                if (row.length == 0 || (row.length == 1 && row[0].trim().isEmpty())) {
                    continue;
                }
                String first = row[0].trim();
                // Only the first kept row can be the header; a later row starting "term" is data.
                if (table.header == null && table.rows.isEmpty() && (first.equalsIgnoreCase("term") || first.equalsIgnoreCase("concept"))) {
                    table.header = row;
                } else {
                    table.rows.add(row);
                }
            }
            return table;
        }

        /** A table with this header and no rows. */
        Table empty() {
            Table table = new Table();
            // The header array is shared, not copied.
            table.header = header;
            return table;
        }

        /** 1 when column 2 holds the concept (a thesaurus), -1 for a list (e.g. concept,frequency). */
        int conceptColumn() {
            // Examples: a header term,concept,... or no header gives 1; concept,frequency gives -1
            // because its second name is frequency; a one-column header gives 1.
            return header == null || header.length < 2 || header[1].trim().equalsIgnoreCase("concept") ? 1 : -1;
        }

        /** Writes the header and rows as UTF-8 CSV, creating the parent folder. */
        void write(String path) throws IOException {
            File parent = new File(path).getAbsoluteFile().getParentFile();
            parent.mkdirs();
            List<String[]> all = new ArrayList<String[]>();
            if (header != null) {
                all.add(header);
            }
            all.addAll(rows);
            // The header goes first, then the rows in their current order.
            MasterThesaurus.write(path, all);
        }
    }

    /** A job that may fail on input or output. */
    private interface Job {
        void run() throws IOException;
    }

    /** Runs a job, logging a failure instead of throwing. */
    private static void guard(String what, Job job) {
        // Only IOException is caught; a runtime exception, such as a bad index, still reaches the
        // caller.
        try {
            job.run();
        } catch (IOException e) {
            logger.error("Could not " + what + ": " + e.getMessage());
        }
    }

    /** An entry as it is compared: trimmed and lower case. */
    private static String norm(String entry) {
        // Same normalisation as key, used for thesaurus keys.
        return entry.trim().toLowerCase(Locale.ROOT);
    }

    /** The non-blank trimmed lines of a UTF-8 list file (delete lists and the .aef files). */
    private static List<String> readList(String path) throws IOException {
        List<String> list = new ArrayList<String>();
        // Lines are trimmed and blank ones dropped, so indentation and empty lines in list files
        // have no effect.
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                list.add(line.trim());
            }
        }
        return list;
    }

    /** Writes the rows of in whose key is not in the delete list to out; keys match ignoring case when ignoreCase is set. */
    private static void deleteRows(String deleteList, String in, String out, boolean ignoreCase) {
        guard("apply the delete list " + deleteList + " to " + in, () -> {
            Set<String> delete = new HashSet<String>();
            // With ignoreCase off, a term must equal the trimmed key exactly: "NATO" removes key
            // "NATO" but not "nato".
            for (String term : readList(deleteList)) {
                delete.add(ignoreCase ? norm(term) : term);
            }
            // Table.read keeps the header out of rows, so it is never deleted and is written back.
            Table table = Table.read(in);
            table.rows.removeIf(row -> delete.contains(ignoreCase ? norm(row[0]) : row[0].trim()));
            table.write(out);
        });
    }

    /**
     * Applies a delete list to the thesaurus or concept list in and writes out (in the
     * revision chain, a thesaurus). ignoreCase makes the terms match keys in any case.
     */
    public void applyDeleteListToConceptList(String deleteList, String in, String out, boolean ignoreCase) {
        deleteRows(deleteList, in, out, ignoreCase);
    }

    /**
     * Writes to target the rows of the concept list reference whose concept is not in the
     * delete list (ignoring case). Note the order: the list written comes before the one read.
     */
    public void applyDeleteListToConceptList(String deleteList, String target, String reference) {
        deleteRows(deleteList, reference, target, true);
    }

    /** Normalised words of the key (split on spaces and underscores, trailing dot dropped). */
    private static List<String> words(String entry) {
        List<String> words = new ArrayList<String>();
        // Words keep their case and dots, since normWord makes the matching form; a leading
        // underscore yields an empty piece, which is dropped.
        for (String word : entry.trim().split("[\\s_]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static String normWord(String word) {
        String w = norm(word);
        // Only words longer than one character lose a trailing dot: "Dr." gives "dr", while a lone
        // "." stays.
        return w.length() > 1 && w.endsWith(".") ? w.substring(0, w.length() - 1) : w;
    }

    /**
     * Applies op to the words of an entry: words are split on spaces, or on underscores when the
     * entry has no space (a concept like john_smith), and joined back the same way.
     */
    private static UnaryOperator<String> byWords(UnaryOperator<List<String>> op) {
        return entry -> {
            String trimmed = entry.trim();
            // The joiner follows the entry: "john_smith" is rejoined with underscores and "John
            // Smith" with spaces, while a mixed entry like "a b_c" comes back as "a b c" because
            // words splits on both.
            String sep = trimmed.contains(" ") || !trimmed.contains("_") ? " " : "_";
            return String.join(sep, op.apply(words(trimmed)));
        };
    }

    /** The row with f applied to its key and, in a thesaurus, to its non-empty concept. */
    private static String[] rewrite(Table table, String[] row, UnaryOperator<String> f) {
        // The row is cloned so the caller's row is untouched; only column 0 and, for a thesaurus,
        // column 1 change.
        String[] copy = row.clone();
        copy[0] = f.apply(copy[0]);
        int c = table.conceptColumn();
        // For a list (conceptColumn -1), a row too short to hold a concept, or a blank concept
        // cell, the concept stays as it was.
        if (c > 0 && c < copy.length && !copy[c].trim().isEmpty()) {
            copy[c] = f.apply(copy[c]);
        }
        return copy;
    }

    /** The rows whose key was not seen before (ignoring case): the first row of a key wins. */
    private static List<String[]> unique(List<String[]> rows) {
        Map<String, String[]> byKey = new LinkedHashMap<String, String[]>();
        for (String[] row : rows) {
            // Rows with a blank key are dropped entirely.
            if (!row[0].trim().isEmpty()) {
                // Keys collide ignoring case and surrounding spaces, so "NATO" after "nato" is
                // dropped.
                byKey.putIfAbsent(norm(row[0]), row);
            }
        }
        return new ArrayList<String[]>(byKey.values());
    }

    /**
     * Removes phrases of the set from the front (or back) of words while at least one word is
     * left, longest phrase first; the removed phrases are added to removed as written.
     */
    private static List<String> strip(List<String> words, Set<String> phrases, boolean front, List<String> removed) {
        List<String> left = new ArrayList<String>(words);
        boolean hit = true;
        while (hit) {
            hit = false;
            // n stops at 1 and never covers the whole list, so at least one word always stays; n
            // counts down so the longest phrase wins.
            for (int n = left.size() - 1; n >= 1 && !hit; n--) {
                List<String> part = front ? left.subList(0, n) : left.subList(left.size() - n, left.size());
                StringBuilder phrase = new StringBuilder();
                for (String word : part) {
                    phrase.append(phrase.length() == 0 ? "" : " ").append(normWord(word));
                }
                // Example: words [Dr., John, Smith] with front phrases {dr}: "dr john" misses,
                // "dr" hits, "Dr." goes to removed, and the scan restarts on [John, Smith], where
                // nothing hits.
                if (phrases.contains(phrase.toString())) {
                    removed.add(String.join(" ", part));
                    // Clearing the sublist view removes those words from left itself.
                    part.clear();
                    hit = true;
                }
            }
        }
        return left;
    }

    /** The phrases of a list file, each word normalised. */
    private static Set<String> phrases(List<String> lines) {
        Set<String> set = new HashSet<String>();
        for (String line : lines) {
            StringBuilder phrase = new StringBuilder();
            // List phrases get the same word normalisation and single spaces as strip builds, so a
            // listed "Dr." matches a key's "dr".
            for (String word : words(line)) {
                phrase.append(phrase.length() == 0 ? "" : " ").append(normWord(word));
            }
            set.add(phrase.toString());
        }
        return set;
    }

    /**
     * Rules of rules.aef: lines "front PHRASE", "back PHRASE" and "number WORD"; returns the
     * phrases of one kind.
     */
    private static Set<String> rules(String rulesFile, String kind) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : readList(rulesFile)) {
            // The first word is the kind, matched ignoring case, and the rest is the phrase:
            // "front the" adds "the" to the front set; lines with no phrase are ignored.
            String[] parts = line.split("\\s+", 2);
            if (parts.length == 2 && parts[0].equalsIgnoreCase(kind)) {
                lines.add(parts[1]);
            }
        }
        return phrases(lines);
    }

    /**
     * Applies the front and back rules of rulesFile: the listed phrases are removed from the
     * start (front) and end (back) of each key and concept, as long as a word is left.
     */
    public void applyRules(String in, String out, String rulesFile) {
        guard("apply the rules " + rulesFile + " to " + in, () -> {
            Set<String> front = rules(rulesFile, "front");
            Set<String> back = rules(rulesFile, "back");
            Table table = Table.read(in);
            List<String[]> rows = new ArrayList<String[]>();
            for (String[] row : table.rows) {
                // Back phrases are stripped from the result of the front pass; the lists of
                // removed phrases are discarded.
                rows.add(rewrite(table, row, byWords(w -> strip(strip(w, front, true, new ArrayList<String>()), back, false, new ArrayList<String>()))));
            }
            // Stripping can make keys equal, as "The Senate" and "Senate" do with front "the"; the
            // first such row is kept.
            table.rows = unique(rows);
            table.write(out);
        });
    }

    /**
     * Groups names whose keys are at least threshold percent alike (100 * (1 - Levenshtein
     * distance / longer length), ignoring case): each row gets the concept of the first row of
     * its group.
     */
    public void closeNameApproximation(String in, String out, int threshold) {
        guard("approximate close names of " + in, () -> {
            Table table = Table.read(in);
            int c = table.conceptColumn();
            // Lists have no concept to rewrite, so they are copied unchanged.
            if (c < 0) {
                logger.warn(in + " has no concept column; it is copied unchanged.");
            } else {
                LevenshteinDistance distance = LevenshteinDistance.getDefaultInstance();
                List<String> firstKeys = new ArrayList<String>();
                List<String> concepts = new ArrayList<String>();
                for (int r = 0; r < table.rows.size(); r++) {
                    String[] row = table.rows.get(r);
                    String key = norm(row[0]);
                    int best = -1;
                    double bestScore = -1;
                    // A row is compared only with the first key of each group, not with every
                    // member.
                    for (int g = 0; g < firstKeys.size(); g++) {
                        String other = firstKeys.get(g);
                        int longer = Math.max(key.length(), other.length());
                        // Example: "jon smith" against "john smith" has distance 1 and longer
                        // length 10, so it scores 90 and joins at any threshold up to 90; two
                        // empty keys score 100.
                        double score = longer == 0 ? 100 : 100.0 * (longer - distance.apply(key, other)) / longer;
                        // Strict > keeps the earlier group on a tie.
                        if (score >= threshold && score > bestScore) {
                            best = g;
                            bestScore = score;
                        }
                    }
                    if (best < 0) {
                        firstKeys.add(key);
                        // A new group takes the row's concept, or its key when that is empty; the
                        // row itself stays as it is.
                        concepts.add(MasterThesaurus.cell(row, c).isEmpty() ? row[0].trim() : MasterThesaurus.cell(row, c));
                    } else {
                        // Joined rows get the group's concept, and their keys are kept.
                        table.rows.set(r, withCell(row, c, concepts.get(best)));
                    }
                }
            }
            table.write(out);
        });
    }

    /** A copy of row with cell i set, padded with empty cells as needed. */
    private static String[] withCell(String[] row, int i, String value) {
        // Example: row [a] with i 1 gives [a, value]; a longer row keeps its other cells.
        String[] copy = Arrays.copyOf(row, Math.max(row.length, i + 1));
        for (int k = row.length; k < copy.length; k++) {
            copy[k] = "";
        }
        copy[i] = value;
        return copy;
    }

    /**
     * Writes a review file (master layout term,concept,node_class,delete) for a concept list or
     * thesaurus: one row per key, the concept being the key (or a thesaurus's concept).
     */
    public void convertConceptToReview(String in, String out) {
        guard("convert " + in + " to a review file", () -> {
            Table table = Table.read(in);
            // A file already in master layout (header starting with term) is copied unchanged.
            if (table.header == null || !table.header[0].trim().equalsIgnoreCase("term")) {
                int c = table.conceptColumn();
                List<String[]> rows = new ArrayList<String[]>();
                for (String[] row : table.rows) {
                    // For a thesaurus the existing concept is kept when set; for a concept list or
                    // a headerless file, the key is its own concept.
                    String concept = c > 0 && !MasterThesaurus.cell(row, c).isEmpty() ? MasterThesaurus.cell(row, c) : row[0].trim();
                    // Node class and delete start empty, for the reviewer to fill.
                    rows.add(new String[] {row[0].trim(), concept, "", ""});
                }
                // HEADER is cloned so later changes to table.header cannot reach the shared
                // constant.
                table.header = MasterThesaurus.HEADER.clone();
                // One row per key, ignoring case.
                table.rows = unique(rows);
            }
            table.write(out);
        });
    }

    /**
     * Turns an edited review file into a master thesaurus: cells trimmed, a delete mark of
     * y/yes/x/true written y, an empty concept of a kept row set to the term, rows without a
     * term dropped, one row per term. Input without the master header is read as
     * term,concept,node_class,delete.
     */
    public void convertReviewToMaster(String in, String out) {
        guard("convert the review file " + in + " to a master thesaurus", () -> {
            Table table = Table.read(in);
            // A file without the master header gets HEADER, and its columns are read by position.
            if (table.header == null || !table.header[0].trim().equalsIgnoreCase("term")) {
                table.header = MasterThesaurus.HEADER.clone();
            }
            List<String[]> rows = new ArrayList<String[]>();
            for (String[] row : table.rows) {
                // Each row is brought to the header's width, so short rows gain empty cells and
                // extra cells are dropped.
                String[] master = new String[table.header.length];
                for (int i = 0; i < master.length; i++) {
                    master[i] = MasterThesaurus.cell(row, i);
                }
                // Example: a delete cell "X" or "Yes" becomes "y"; "no" or empty becomes empty.
                master[3] = master[3].toLowerCase(Locale.ROOT).matches("y|yes|x|true") ? "y" : "";
                // Deleted rows keep an empty concept, while a kept row "NATO,,organization," gets
                // concept "NATO".
                if (master[1].isEmpty() && master[3].isEmpty()) {
                    master[1] = master[0];
                }
                rows.add(master);
            }
            // Rows with an empty term are dropped here, and the first row of a term wins.
            table.rows = unique(rows);
            table.write(out);
        });
    }

    /** ASCII forms of letters that have no decomposition. */
    private static final String[][] ASCII = {{"\u00df", "ss"}, {"\u00e6", "ae"}, {"\u00c6", "AE"}, {"\u0153", "oe"}, {"\u0152", "OE"},
        {"\u00f8", "o"}, {"\u00d8", "O"}, {"\u0142", "l"}, {"\u0141", "L"}, {"\u0111", "d"}, {"\u0110", "D"}, {"\u00f0", "d"},
        {"\u00d0", "D"}, {"\u00fe", "th"}, {"\u00de", "Th"}, {"\u0131", "i"}, {"\u2018", "'"}, {"\u2019", "'"}, {"\u201c", "\""},
        {"\u201d", "\""}, {"\u2013", "-"}, {"\u2014", "-"}};

    /**
     * Converts the entries of a thesaurus to ASCII (accents dropped, compatibility forms and a few
     * letters spelled out); rows that still hold other characters go unchanged to unconverted.
     */
    public void convertUTFEntries(String in, String out, String unconverted) {
        guard("convert the entries of " + in + " to ASCII", () -> {
            Table table = Table.read(in);
            Table converted = table.empty();
            Table left = table.empty();
            for (String[] row : table.rows) {
                String[] ascii = new String[row.length];
                boolean ok = true;
                for (int i = 0; i < row.length; i++) {
                    // NFKD splits accented letters into a base letter plus combining marks, which
                    // are then removed, and spells compatibility forms out: "café" becomes "cafe".
                    String s = Normalizer.normalize(row[i], Normalizer.Form.NFKD).replaceAll("\\p{M}+", "");
                    // The table handles characters that NFKD leaves whole; it runs after
                    // normalisation, pair by pair in order.
                    for (String[] pair : ASCII) {
                        s = s.replace(pair[0], pair[1]);
                    }
                    ascii[i] = s;
                    // A row counts as converted only when every cell ends up ASCII; otherwise the
                    // original row, not a partly converted one, goes to unconverted.
                    ok &= s.matches("\\p{ASCII}*");
                }
                (ok ? converted : left).rows.add(ok ? ascii : row);
            }
            // Both outputs carry the input's header, even when one gets no rows.
            converted.write(out);
            left.write(unconverted);
        });
    }

    /**
     * Month names, full or short, with an optional dot: "sept.", "jun" and "june" all match.
     */
    private static final String MONTH = "(jan(uary)?|feb(ruary)?|mar(ch)?|apr(il)?|may|june?|july?|aug(ust)?|sept?(ember)?|oct(ober)?"
            + "|nov(ember)?|dec(ember)?)\\.?";
    /**
     * A day number with an optional suffix: "5", "05th" and "21st" all match.
     */
    private static final String DAY = "\\d{1,2}(st|nd|rd|th)?";
    /**
     * Weekday names in full only; in DATE they may stand alone or lead any of its date forms.
     */
    private static final String WEEKDAY = "(monday|tuesday|wednesday|thursday|friday|saturday|sunday)";
    /** A whole entry that is a date: a weekday, a month with an optional day and year, or a numeric date. */
    private static final Pattern DATE = Pattern.compile("(" + WEEKDAY + " ?)?(" + MONTH + "( " + DAY + ")?( \\d{4})?|" + DAY + " (of )?"
            + MONTH + "( \\d{4})?|\\d{1,4}[-/.]\\d{1,2}[-/.]\\d{1,4})|" + WEEKDAY);

    /** Moves the rows whose key is a date (see DATE; commas and underscores read as spaces) to removed. */
    public void dateRemoval(String in, String out, String removed) {
        guard("remove the dates of " + in, () -> {
            Table table = Table.read(in);
            Table kept = table.empty();
            Table dates = table.empty();
            for (String[] row : table.rows) {
                // The key is lower-cased and its commas, underscores and spaces become single
                // spaces, so "Monday, March 5th, 2020" is read as "monday march 5th 2020" and
                // matches; "5 of march", "2020-03-05" and a bare "may" match too.
                String key = norm(row[0]).replaceAll("[,_\\s]+", " ").trim();
                (DATE.matcher(key).matches() ? dates : kept).rows.add(row);
            }
            // Both files keep the input's header.
            kept.write(out);
            dates.write(removed);
        });
    }

    /** Applies a delete list (one term a line) to a thesaurus: rows whose key is listed, in any case, are dropped. */
    public void deleteListThesaurus(String deleteList, String in, String out) {
        deleteRows(deleteList, in, out, true);
    }

    /**
     * Removes the role words and titles of rolesFile (one a line) from the front of each key and
     * concept, and writes the removed roles to attributesOut as node_id,role,value rows, the node
     * id being the deroled concept (or key).
     */
    public void derole(String in, String out, String attributesOut, String rolesFile) {
        guard("derole " + in, () -> {
            // Role lines get strip's normalisation, so a listed "Dr." matches "dr", and multi-word
            // roles such as "vice president" are removed whole.
            Set<String> roles = phrases(readList(rolesFile));
            Table table = Table.read(in);
            Table attributes = new Table();
            List<String[]> rows = new ArrayList<String[]>();
            for (String[] row : table.rows) {
                List<String> found = new ArrayList<String>();
                // This first pass only collects the roles found in the key; its rewritten key is
                // discarded, and roles in the concept are never recorded.
                byWords(w -> strip(w, roles, true, found)).apply(row[0]);
                // The second pass strips roles from the key and, in a thesaurus, from the concept.
                String[] deroled = rewrite(table, row, byWords(w -> strip(w, roles, true, new ArrayList<String>())));
                int c = table.conceptColumn();
                // Example: key "President John Smith" with concept "President_John_Smith" and role
                // "president" gives key "John Smith", concept "John_Smith" and attribute row
                // John_Smith,role,President.
                String node = c > 0 && !MasterThesaurus.cell(deroled, c).isEmpty() ? MasterThesaurus.cell(deroled, c) : deroled[0];
                for (String role : found) {
                    attributes.rows.add(new String[] {node, "role", role});
                }
                rows.add(deroled);
            }
            table.rows = unique(rows);
            table.write(out);
            // The attribute file has no header; repeated node-role pairs are written once.
            attributes.rows = new ArrayList<String[]>(uniqueRows(attributes.rows));
            attributes.write(attributesOut);
        });
    }

    /** Rows without repeats (all cells equal). */
    private static Collection<String[]> uniqueRows(List<String[]> rows) {
        Map<List<String>, String[]> seen = new LinkedHashMap<List<String>, String[]>();
        for (String[] row : rows) {
            // Arrays.asList gives a list view whose equals compares the cells, so equal rows
            // collide; the first is kept, in order.
            seen.putIfAbsent(Arrays.asList(row), row);
        }
        return seen.values();
    }

    /**
     * Writes one attribute file per node class of a master thesaurus into outDir, named
     * <node_class>.csv, rows node_id,attribute,value: each non-empty attribute cell of a kept
     * row of that class, the node id being its concept (or term).
     */
    public void extractThesAttributes(String masterThesaurus, String outDir) {
        guard("extract the attributes of " + masterThesaurus, () -> {
            // This check runs inside guard, so a bad format ends the step with nothing written.
            if (!MasterThesaurus.isCorrectFormat(masterThesaurus, true)) {
                return;
            }
            new File(outDir).mkdirs();
            Table table = Table.read(masterThesaurus);
            Map<String, List<String[]>> byClass = new LinkedHashMap<String, List<String[]>>();
            for (String[] row : table.rows) {
                String nodeClass = MasterThesaurus.cell(row, 2);
                // Rows without a node class, or marked y in any case in the delete column, are
                // skipped.
                if (nodeClass.isEmpty() || MasterThesaurus.cell(row, 3).equalsIgnoreCase("y")) {
                    continue;
                }
                // The class list is made before its cells are looked at, so a class with no
                // attribute cells still gets an empty file.
                List<String[]> attributes = byClass.computeIfAbsent(nodeClass, k -> new ArrayList<String[]>());
                String node = MasterThesaurus.cell(row, 1).isEmpty() ? MasterThesaurus.cell(row, 0) : MasterThesaurus.cell(row, 1);
                // Columns from 4 on are the attributes, and their header names become the
                // attribute names.
                for (int i = 4; i < table.header.length; i++) {
                    if (!MasterThesaurus.cell(row, i).isEmpty()) {
                        attributes.add(new String[] {node, table.header[i].trim(), MasterThesaurus.cell(row, i)});
                    }
                }
            }
            for (Map.Entry<String, List<String[]>> entry : byClass.entrySet()) {
                Table file = new Table();
                // Files carry no header, and exact repeated rows are dropped.
                file.rows.addAll(uniqueRows(entry.getValue()));
                // Characters other than ASCII letters, digits, underscore and hyphen become
                // underscores: class "agent/org" gives agent_org.csv.
                file.write(new File(outDir, entry.getKey().replaceAll("[^\\w-]", "_") + ".csv").getPath());
            }
        });
    }

    /** True for characters that should not be in an entry: controls, format, private-use, unassigned, lone surrogates, U+FFFD. */
    private static boolean bad(int cp) {
        int type = Character.getType(cp);
        // cp is a full code point, so a properly paired surrogate arrives as one supplementary
        // character and only unpaired halves report SURROGATE.
        return cp == 0xFFFD || type == Character.CONTROL || type == Character.FORMAT || type == Character.PRIVATE_USE
                || type == Character.SURROGATE || type == Character.UNASSIGNED;
    }

    /** Writes the rows of a thesaurus (header kept) that hold a bad character in any cell. */
    public void identifyBadCharacters(String in, String out) {
        guard("identify bad characters in " + in, () -> {
            Table table = Table.read(in);
            // Only rows with a bad code point in some cell stay; the header is written back with
            // them.
            table.rows.removeIf(row -> Arrays.stream(row).noneMatch(cell -> cell.codePoints().anyMatch(PostProcessingUtilities::bad)));
            table.write(out);
        });
    }

    /**
     * Merges two master thesauri: a row of change replaces, in the columns change has, the cells
     * of the original's row of the same term (ignoring case); new terms are added at the end. The
     * header is the original's plus the attribute columns only change has.
     */
    public void masterThesaurusMerge(File original, File change, File out) {
        guard("merge " + change + " into " + original, () -> {
            if (!MasterThesaurus.isCorrectFormat(original.getPath(), true) || !MasterThesaurus.isCorrectFormat(change.getPath(), true)) {
                return;
            }
            Table base = Table.read(original.getPath());
            Table edits = Table.read(change.getPath());
            List<String> header = new ArrayList<String>();
            for (String cell : base.header) {
                header.add(cell.trim());
            }
            int[] target = new int[edits.header.length];
            for (int i = 0; i < target.length; i++) {
                String name = edits.header[i].trim();
                // The first HEADER.length columns of change match by position, whatever their
                // names; later ones match by trimmed name, and new names are appended. Example: a
                // base header ending in age and a change header ending in gender,age map gender to
                // a new last column and age to the base's age column.
                int at = i < MasterThesaurus.HEADER.length ? i : header.indexOf(name);
                if (at < 0) {
                    header.add(name);
                    at = header.size() - 1;
                }
                target[i] = at;
            }
            // The header must be complete before any row is padded, which is why the mapping loop
            // runs first.
            Map<String, String[]> rows = new LinkedHashMap<String, String[]>();
            for (String[] row : base.rows) {
                // Rows are keyed by term ignoring case; of two base rows with one term, the first
                // stays.
                rows.putIfAbsent(norm(row[0]), padded(row, header.size()));
            }
            for (String[] row : edits.rows) {
                // A new term gets an all-empty row, appended after the base rows.
                String[] merged = rows.computeIfAbsent(norm(row[0]), k -> padded(new String[0], header.size()));
                // An existing row keeps its own term spelling by starting at column 1, while a new
                // one takes the change's term; every mapped column is overwritten, even with an
                // empty cell.
                for (int i = merged[0].isEmpty() ? 0 : 1; i < target.length; i++) {
                    merged[target[i]] = MasterThesaurus.cell(row, i);
                }
            }
            Table result = new Table();
            result.header = header.toArray(new String[0]);
            result.rows.addAll(rows.values());
            result.write(out.getPath());
        });
    }

    /** The row's trimmed cells, padded or cut to n cells. */
    private static String[] padded(String[] row, int n) {
        String[] copy = new String[n];
        for (int i = 0; i < n; i++) {
            copy[i] = MasterThesaurus.cell(row, i);
        }
        return copy;
    }

    /** A word that is an initial: one letter, with or without a dot. */
    private static boolean initial(String word) {
        // Examples: "J", "J." and "é" are initials; "Jo" is not.
        return word.matches("\\p{L}\\.?");
    }

    /**
     * Resolves short forms of names: a key that is one word (a surname) or an initial and a
     * surname gets the concept of the full name (two or more words) ending in that surname, with
     * a matching first initial, when exactly one such concept exists.
     */
    public void nameResolution(String in, String out) {
        guard("resolve the names of " + in, () -> {
            Table table = Table.read(in);
            int c = table.conceptColumn();
            if (c < 0) {
                logger.warn(in + " has no concept column; it is copied unchanged.");
                table.write(out);
                return;
            }
            // Full names have at least two words and do not start with an initial; they are
            // grouped by their normalised last word.
            Map<String, List<String[]>> fullNames = new HashMap<String, List<String[]>>();
            for (String[] row : table.rows) {
                List<String> words = words(row[0]);
                if (words.size() >= 2 && !initial(words.get(0))) {
                    fullNames.computeIfAbsent(normWord(words.get(words.size() - 1)), k -> new ArrayList<String[]>()).add(row);
                }
            }
            for (int r = 0; r < table.rows.size(); r++) {
                String[] row = table.rows.get(r);
                List<String> words = words(row[0]);
                // A short form is one word, or an initial plus one more word; a blank key has no
                // words and is skipped.
                boolean shortForm = words.size() == 1 || (words.size() == 2 && initial(words.get(0)));
                List<String[]> candidates = shortForm ? fullNames.get(normWord(words.get(words.size() - 1))) : null;
                if (candidates == null) {
                    continue;
                }
                Set<String> concepts = new LinkedHashSet<String>();
                for (String[] full : candidates) {
                    // With an initial, the full key must start with the same letter, ignoring
                    // case; a lone surname takes every full name that ends in it.
                    if (words.size() == 1 || norm(full[0]).charAt(0) == norm(words.get(0)).charAt(0)) {
                        concepts.add(MasterThesaurus.cell(full, c).isEmpty() ? full[0].trim() : MasterThesaurus.cell(full, c));
                    }
                }
                // Example: full names John Smith and Jane Smith leave "Smith" and "J. Smith"
                // unchanged (two concepts), while with only John Smith both get its concept; two
                // full-name rows sharing one concept count once.
                if (concepts.size() == 1) {
                    table.rows.set(r, withCell(row, c, concepts.iterator().next()));
                }
            }
            table.write(out);
        });
    }

    /** Hyphenated prefixes that prefixRemoval drops, e.g. pro-assad, ex-president. */
    private static final Pattern PREFIX = Pattern.compile("(?i)^(anti|ex|mid|neo|non|pan|post|pre|pro)-(?=\\p{L})");

    /** Removes the built-in hyphenated prefixes (anti-, ex-, mid-, neo-, non-, pan-, post-, pre-, pro-) from the words of each key and concept. */
    public void prefixRemoval(String in, String out) {
        guard("remove the prefixes of " + in, () -> {
            Table table = Table.read(in);
            List<String[]> rows = new ArrayList<String[]>();
            for (String[] row : table.rows) {
                rows.add(rewrite(table, row, byWords(w -> {
                    // Each word loses at most one prefix, and only when a letter follows the
                    // hyphen: "pro-Assad" gives "Assad", "pre-2000" stays, and "ex-pro-war" gives
                    // "pro-war".
                    w.replaceAll(word -> PREFIX.matcher(word).replaceFirst(""));
                    return w;
                })));
            }
            // Keys made equal by the removal collapse to the first row.
            table.rows = unique(rows);
            table.write(out);
        });
    }

    /** Drops the rows whose key consists mainly of numbers: digits make at least half of its letters and digits. */
    public void removeNumbersFromConceptList(String in, String out) {
        guard("remove the numbers of " + in, () -> {
            Table table = Table.read(in);
            table.rows.removeIf(row -> {
                // Counts are over UTF-16 chars: "2020" and "F16" go because their digits are at
                // least their letters, "Route 66" stays, and a key with no digit always stays.
                long digits = row[0].chars().filter(Character::isDigit).count();
                long letters = row[0].chars().filter(Character::isLetter).count();
                return digits > 0 && digits >= letters;
            });
            table.write(out);
        });
    }

    /**
     * Removes the built-in patterns from each key and concept: bracketed parts, a possessive 's,
     * leading characters other than letters and digits, trailing ones other than a dot, and
     * repeated spaces. Rows whose key has no letter or digit left are dropped.
     */
    public void removePatterns(String in, String out) {
        guard("remove the patterns of " + in, () -> {
            Table table = Table.read(in);
            List<String[]> rows = new ArrayList<String[]>();
            for (String[] row : table.rows) {
                // The steps run in order: bracketed parts become spaces, a straight or curly
                // apostrophe-s ending a word goes, leading non-alphanumerics and trailing ones
                // other than dots are cut, and space runs become one. Example: "Smith's (UK)
                // office!" becomes "Smith office".
                String[] clean = rewrite(table, row, s -> s.replaceAll("\\([^)]*\\)|\\[[^\\]]*\\]|\\{[^}]*\\}", " ")
                        .replaceAll("['\u2019]s\\b", "").replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}.]+$", "").replaceAll("\\s+", " "));
                // Rows whose key is left without a letter or digit are dropped; the concept is not
                // checked.
                if (clean[0].matches(".*[\\p{L}\\p{N}].*")) {
                    rows.add(clean);
                }
            }
            table.rows = unique(rows);
            table.write(out);
        });
    }

    /**
     * Moves the rows whose key holds a number (a word with a digit, or a "number" word of
     * rulesFile) to numberOut; the rest go to out.
     */
    public void separateNumbers(String in, String out, String numberOut, String rulesFile) {
        guard("separate the numbers of " + in, () -> {
            // Number words come from the "number WORD" lines of the rules file and are normalised
            // like the words of keys.
            Set<String> numberWords = rules(rulesFile, "number");
            Table table = Table.read(in);
            Table names = table.empty();
            Table numbers = table.empty();
            for (String[] row : table.rows) {
                boolean number = false;
                for (String word : words(row[0])) {
                    // Any word with a digit, or listed as a number word, moves the row: with
                    // "number five", both "Five Guys" and "Route 66" go to numberOut.
                    number |= word.matches(".*\\d.*") || numberWords.contains(normWord(word));
                }
                (number ? numbers : names).rows.add(row);
            }
            names.write(out);
            numbers.write(numberOut);
        });
    }

    /**
     * Splits compound keys joined by "and", "&amp;", "/" or ";" into one row per part; the other
     * columns are copied, a thesaurus concept becoming the part (underscored when the concept was).
     */
    public void splitConcepts(String in, String out) {
        guard("split the compound concepts of " + in, () -> {
            Table table = Table.read(in);
            int c = table.conceptColumn();
            List<String[]> rows = new ArrayList<String[]>();
            for (String[] row : table.rows) {
                // Splits on "and" or "&" between spaces, in any case, or on "/" or ";" with
                // optional spaces: "Smith and Jones" and "US/UK" split, while "R&D" and "Brandon"
                // do not.
                String[] parts = row[0].trim().split("(?i)\\s+(and|&)\\s+|\\s*[/;]\\s*");
                if (parts.length < 2) {
                    rows.add(row);
                    continue;
                }
                for (String part : parts) {
                    // Empty parts, such as the one a leading "/" makes, are skipped.
                    if (part.isEmpty()) {
                        continue;
                    }
                    String[] split = row.clone();
                    split[0] = part;
                    String concept = c > 0 ? MasterThesaurus.cell(row, c) : "";
                    if (!concept.isEmpty()) {
                        // A concept joined by underscores, like "Smith_and_Jones", gives parts
                        // with spaces turned into underscores, so part "Ann Lee" becomes
                        // "Ann_Lee"; an empty concept stays empty.
                        split[c] = concept.contains("_") && !concept.contains(" ") ? part.replaceAll("\\s+", "_") : part;
                    }
                    rows.add(split);
                }
            }
            // Parts equal to an earlier key, ignoring case, are dropped in favour of the first
            // row.
            table.rows = unique(rows);
            table.write(out);
        });
    }

    /** Drops the rows of in whose key is a key of the delete thesaurus (ignoring case). */
    public void thesaurusAsDelete(String in, String out, String deleteThesaurus) {
        guard("apply the delete thesaurus " + deleteThesaurus + " to " + in, () -> {
            Set<String> delete = new HashSet<String>();
            // Only column 0 of the delete thesaurus matters, and its header row is not taken as a
            // key.
            for (String[] row : Table.read(deleteThesaurus).rows) {
                delete.add(norm(row[0]));
            }
            Table table = Table.read(in);
            // Keys match ignoring case and surrounding spaces.
            table.rows.removeIf(row -> delete.contains(norm(row[0])));
            table.write(out);
        });
    }
}
