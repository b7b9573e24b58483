package edu.cmu.casos.script;

import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.gui.Vars;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;
import org.apache.log4j.Logger;

public class PostProcessingUtilities {
    private static final Logger logger = Logger.getLogger(PostProcessingUtilities.class);

    /** Runs the report engine stand-in (stubs/ReportEngine) in a child JVM kept in Vars.process; true when it succeeds. */
    private static boolean runReportEngine(String... args) {
        ScriptRunHelper.Command command = new ScriptRunHelper.Command();
        command.heapSize = Vars.heapSize;
        command.clazz = "edu.cmu.casos.stubs.ReportEngine";
        command.args = args;
        command.libs = Vars.lib + "script.jar";
        command.operationName = "Report engine";
        if (command.runCommand() != 0) {
            logger.error("The report engine failed on " + String.join(" ", args));
            return false;
        }
        return true;
    }

    /** One report comparing the networks of in as a time series, written to out/reportName. */
    public void OverTimeReports(String in, String out, String reportName, String reportType, String nodeType, String nodeID, String reportFormat) {
        runReportEngine("kind=overtime", "in=" + in, "out=" + new File(out, reportName), "title=" + reportType,
                "nodeType=" + nodeType, "nodeID=" + nodeID, "format=" + reportFormat);
    }

    /** Writes op applied to one network file into out; a file that is not a network is logged and skipped. */
    private static void editNetwork(File in, File out, BiConsumer<File, MetaNetwork> op) {
        try {
            MetaNetwork net = MetaNetwork.read(in);
            op.accept(in, net);
            net.write(out);
        } catch (Exception e) {
            logger.error("Could not process the network " + in + ": " + e.getMessage());
        }
    }

    /** Writes op applied to each network of folder in into a file of the same name in folder out. */
    private static void eachNetwork(String in, String out, BiConsumer<File, MetaNetwork> op) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            editNetwork(file, new File(out, file.getName()), op);
        }
    }

    /** The rows of a CSV file, or of every file of a folder. */
    private static List<String[]> csvRows(String source) throws IOException {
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
        return id.trim().toLowerCase(Locale.ROOT);
    }

    /** Adds the aliases of the alias file (rows node_id,alias[,alias...]) to the nodes of class nodeType as property alias. */
    public void addAlias(String in, String out, String aliasFile, String nodeType) {
        Map<String, List<String>> aliases = new HashMap<String, List<String>>();
        try {
            for (String[] row : csvRows(aliasFile)) {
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
        eachNetwork(in, out, (file, net) -> net.nodes.forEach((nodeClass, nodes) -> {
            if (nodeClass.equalsIgnoreCase(nodeType)) {
                nodes.forEach((id, properties) -> {
                    List<String> list = new ArrayList<String>();
                    if (properties.containsKey("alias")) {
                        list.add(properties.get("alias"));
                    }
                    list.addAll(aliases.getOrDefault(key(id), Collections.<String>emptyList()));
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
                if (row.length >= 3 && !row[0].trim().isEmpty()) {
                    attributes.computeIfAbsent(key(row[0]), k -> new LinkedHashMap<String, String>()).put(row[1].trim(), row[2].trim());
                }
            }
        } catch (IOException e) {
            logger.error("Cannot read the attributes " + attributeSource + ": " + e.getMessage());
            return;
        }
        eachNetwork(in, out, (file, net) -> net.nodes.forEach((nodeClassName, nodes) -> {
            if (nodeClassName.equalsIgnoreCase(nodeClass) || nodeClassName.equalsIgnoreCase(type)) {
                nodes.forEach((id, properties) -> properties.putAll(attributes.getOrDefault(key(id), Collections.<String, String>emptyMap())));
            }
        }));
    }

    /** Adds to every node whose id is a concept of the master thesaurus its node class and attribute columns. */
    public void addAttsConcept(String in, String out, String masterFile) {
        if (!MasterThesaurus.isCorrectFormat(masterFile, true)) {
            return;
        }
        Map<String, Map<String, String>> attributes = new HashMap<String, Map<String, String>>();
        try {
            List<String[]> rows = MasterThesaurus.read(masterFile);
            String[] header = rows.get(0);
            for (String[] row : rows.subList(1, rows.size())) {
                String concept = MasterThesaurus.cell(row, 1).isEmpty() ? MasterThesaurus.cell(row, 0) : MasterThesaurus.cell(row, 1);
                Map<String, String> values = attributes.computeIfAbsent(key(concept), k -> new LinkedHashMap<String, String>());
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
            if (row.length < 2 || row[0].trim().isEmpty()) {
                continue;
            }
            double value = row.length > 2 && !row[2].trim().isEmpty() ? Double.parseDouble(row[2].trim()) : 1;
            for (Map.Entry<String, Map<String, Map<String, String>>> c : new ArrayList<>(net.nodes.entrySet())) {
                for (String id : new ArrayList<String>(c.getValue().keySet())) {
                    if (!c.getKey().equals("belief") && key(id).equals(key(row[1]))) {
                        net.addLink("belief", row[0].trim(), c.getKey(), id, value);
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
            eachNetwork(in, out, (file, net) -> linkBeliefs(net, beliefs));
        } catch (IOException e) {
            logger.error("Cannot read the belief file " + beliefFile + ": " + e.getMessage());
        }
    }

    /** A date written yyyy-MM-dd or M/d/yyyy, or null. */
    static LocalDate parseDate(String text) {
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
            LocalDate date = net.properties.containsKey(name) ? parseDate(net.properties.get(name)) : null;
            if (date != null) {
                return date;
            }
        }
        return Instant.ofEpochMilli(file.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Stamps each network of dir, in place, with property timePeriod, its date (yyyy-MM-dd). */
    public void addTime(String dir) {
        eachNetwork(dir, dir, (file, net) -> net.properties.put("timePeriod", networkDate(file, net).toString()));
    }

    /** Writes a copy of a network carrying the explanation as its property why. */
    public void addWhy(String inputFile, String outputFile, String explanation) {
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
            net.properties.put("source", new File(location, new File(net.properties.getOrDefault("source", net.id + ".txt")).getName()).getPath());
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
            Map<String, List<String>> families = new LinkedHashMap<String, List<String>>();
            for (String id : nodes.keySet()) {
                String[] words = id.trim().split("[\\s_]+");
                if (words.length > 1) {
                    families.computeIfAbsent(key(words[words.length - 1]), k -> new ArrayList<String>()).add(id);
                }
            }
            MetaNetwork.Network kinship = new MetaNetwork.Network();
            kinship.sourceType = nodeClass;
            kinship.targetType = nodeClass;
            kinship.directed = false;
            for (List<String> family : families.values()) {
                for (int i = 0; i < family.size(); i++) {
                    for (int j = i + 1; j < family.size(); j++) {
                        kinship.links.put(family.get(i) + "\t" + family.get(j), 1.0);
                    }
                }
            }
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
            List<MetaNetwork.Network> networks = new ArrayList<MetaNetwork.Network>(net.networks.values());
            linkBeliefs(net, beliefs).forEach((belief, holders) -> {
                Map<String, double[]> inferred = new LinkedHashMap<String, double[]>();
                for (MetaNetwork.Network n : networks) {
                    for (String link : n.links.keySet()) {
                        String[] ends = link.split("\t", 2);
                        String source = n.sourceType + "\t" + ends[0];
                        String target = n.targetType + "\t" + ends[1];
                        for (String[] pair : new String[][] {{source, target}, {target, source}}) {
                            if (holders.containsKey(pair[0]) && !holders.containsKey(pair[1])) {
                                double[] sum = inferred.computeIfAbsent(pair[1], k -> new double[2]);
                                sum[0] += holders.get(pair[0]);
                                sum[1]++;
                            }
                        }
                    }
                }
                inferred.forEach((node, sum) -> {
                    String[] classAndId = node.split("\t", 2);
                    MetaNetwork.Network n = net.networks.computeIfAbsent("inferred belief x " + classAndId[0], k -> new MetaNetwork.Network());
                    n.sourceType = "belief";
                    n.targetType = classAndId[0];
                    n.links.put(belief + "\t" + classAndId[1], sum[0] / sum[1]);
                });
            });
        });
    }

    /** Merges, in each network, the nodes of each merge-list row (kept,merged[,merged...]) into the first one. */
    public void mergeJWords(String in, String out, String mergeList) {
        Map<String, String> keptOf = new HashMap<String, String>();
        try {
            for (String[] row : csvRows(mergeList)) {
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
        UnaryOperator<String> kept = id -> keptOf.getOrDefault(key(id), id);
        eachNetwork(in, out, (file, net) -> {
            for (Map.Entry<String, Map<String, Map<String, String>>> c : net.nodes.entrySet()) {
                Map<String, Map<String, String>> merged = new LinkedHashMap<String, Map<String, String>>();
                c.getValue().forEach((id, properties) -> properties.forEach(
                        merged.computeIfAbsent(kept.apply(id), k -> new LinkedHashMap<String, String>())::putIfAbsent));
                c.setValue(merged);
            }
            for (MetaNetwork.Network n : net.networks.values()) {
                Map<String, Double> links = new LinkedHashMap<String, Double>(n.links);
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
        boolean preserve = preserveExistingImages.trim().matches("(?i)y|yes|true");
        Map<String, File> images = new HashMap<String, File>();
        for (File image : PreProcessingUtilities.inputFiles(imageDirectory)) {
            images.put(key(ProcessingUtilities.baseName(image)), image);
        }
        editNetwork(new File(networkFile), new File(outputFile), (file, net) -> net.nodes.forEach((nodeClass, nodes) -> nodes.forEach((id, properties) -> {
            File image = images.getOrDefault(key(id), images.get(key(nodeClass)));
            if (image != null && !(preserve && properties.containsKey("image"))) {
                properties.put("image", image.getPath());
            }
        })));
    }

    /** Copies each network without its concept x concept (semantic) networks and, when unused then, its concept nodes. */
    public void removeSemanticNetwork(String in, String out) {
        eachNetwork(in, out, (file, net) -> {
            net.networks.values().removeIf(n -> n.sourceType.equals("concept") && n.targetType.equals("concept"));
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
        MetaNetwork union = new MetaNetwork(ProcessingUtilities.baseName(new File(fileName)));
        int count = 0;
        File[] files = PreProcessingUtilities.inputFiles(in);
        Arrays.sort(files);
        for (File file : files) {
            try {
                union.merge(MetaNetwork.read(file));
                count++;
            } catch (Exception e) {
                logger.warn("Left out of the union, not a network: " + file + " (" + e.getMessage() + ")");
            }
        }
        logger.info("Union of " + count + " networks, type " + unionType);
        try {
            union.write(new File(out, fileName));
        } catch (Exception e) {
            logger.error("Could not write the union " + new File(out, fileName) + ": " + e.getMessage());
        }
    }

    public void applyDeleteListToConceptList(String arg0, String arg1, String arg2, boolean arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.applyDeleteListToConceptList");
    }

    public void applyDeleteListToConceptList(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.applyDeleteListToConceptList");
    }

    public void applyRules(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.applyRules");
    }

    public void closeNameApproximation(String arg0, String arg1, int arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.closeNameApproximation");
    }

    public void convertConceptToReview(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.convertConceptToReview");
    }

    public void convertReviewToMaster(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.convertReviewToMaster");
    }

    public void convertUTFEntries(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.convertUTFEntries");
    }

    public void dateRemoval(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.dateRemoval");
    }

    public void deleteListThesaurus(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.deleteListThesaurus");
    }

    public void derole(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.derole");
    }

    public void extractThesAttributes(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.extractThesAttributes");
    }

    public void identifyBadCharacters(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.identifyBadCharacters");
    }

    public void masterThesaurusMerge(File arg0, File arg1, File arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.masterThesaurusMerge");
    }

    public void nameResolution(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.nameResolution");
    }

    public void prefixRemoval(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.prefixRemoval");
    }

    public void removeNumbersFromConceptList(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.removeNumbersFromConceptList");
    }

    public void removePatterns(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.removePatterns");
    }

    public void separateNumbers(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("PostProcessingUtilities.separateNumbers");
    }

    public void splitConcepts(String arg0, String arg1) {
        throw new UnsupportedOperationException("PostProcessingUtilities.splitConcepts");
    }

    public void thesaurusAsDelete(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("PostProcessingUtilities.thesaurusAsDelete");
    }
}
