package edu.cmu.casos.script;

import au.com.bytecode.opencsv.CSVReader;
import cc.mallet.fst.CRF;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.Instance;
import cc.mallet.types.Sequence;
import edu.cmu.casos.automap.MasterThesaurus;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.BreakIterator;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagFormat;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.tokenize.SimpleTokenizer;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import org.apache.log4j.Logger;

/**
 * Processing steps: tagging, lists and networks built from the texts.
 */
public class ProcessingUtilities {
    private static final Logger logger = Logger.getLogger(ProcessingUtilities.class);
    private static SentenceModel sentenceModel;
    private static TokenizerModel tokenizerModel;
    private static POSModel posModel;

    /** Loads a model that ships on the classpath once per run. */
    static InputStream model(String name) {
        return ProcessingUtilities.class.getResourceAsStream("/" + name);
    }

    private static synchronized void loadModels() throws IOException {
        if (posModel == null) {
            try (InputStream s = model("en-sent.bin"); InputStream t = model("en-token.bin"); InputStream p = model("en-pos-maxent.bin")) {
                sentenceModel = new SentenceModel(s);
                tokenizerModel = new TokenizerModel(t);
                posModel = new POSModel(p);
            }
        }
    }

    /**
     * Tags the tokens of a text with Penn Treebank tags: one array of word/TAG pairs a sentence,
     * as {tokens, tags}.
     */
    static String[][][] tag(String text) throws IOException {
        loadModels();
        SentenceDetectorME sentences = new SentenceDetectorME(sentenceModel);
        TokenizerME tokenizer = new TokenizerME(tokenizerModel);
        POSTaggerME tagger = new POSTaggerME(posModel, POSTagFormat.PENN);
        List<String[][]> result = new ArrayList<String[][]>();
        for (String line : text.split("\n")) {
            for (String sentence : sentences.sentDetect(line)) {
                String[] tokens = tokenizer.tokenize(sentence);
                if (tokens.length > 0) {
                    result.add(new String[][] {tokens, tagger.tag(tokens)});
                }
            }
        }
        return result.toArray(new String[0][][]);
    }

    /**
     * POS-tags each text of in. "txt" writes name.txt with one sentence a line as word/TAG
     * tokens; "csv" writes base.csv with a token,tag row per token. Every tag style gives Penn
     * Treebank tags.
     */
    public void posProcessing(String in, String out, String posType, String saveAs) {
        new File(out).mkdirs();
        boolean csv = "csv".equalsIgnoreCase(saveAs);
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                StringBuilder sb = new StringBuilder();
                for (String[][] sentence : tag(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) {
                    for (int i = 0; i < sentence[0].length; i++) {
                        if (csv) {
                            sb.append(csvField(sentence[0][i])).append(',').append(csvField(sentence[1][i])).append('\n');
                        } else {
                            sb.append(i == 0 ? "" : " ").append(sentence[0][i]).append('/').append(sentence[1][i]);
                        }
                    }
                    if (!csv) {
                        sb.append('\n');
                    }
                }
                String name = csv ? baseName(file) + ".csv" : file.getName();
                Files.write(new File(out, name).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not tag " + file + ": " + e.getMessage());
            }
        }
    }

    /** A file's name without its extension. */
    static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Quotes a CSV field when it holds a comma, a quote or a line break. */
    static String csvField(String value) {
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    /**
     * Adds the run parameters (a value "null" is left out) and the steps to each properties file
     * of in, written to out.
     */
    public void augmentProperties(String in, String out, String windowSize, String directional, String windowUnit, String steps) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                Map<String, String> values = new LinkedHashMap<String, String>();
                for (String[] row : readCsv(file)) {
                    values.put(row[0], row.length > 1 ? row[1] : "");
                }
                String[][] added = {{"windowSize", windowSize}, {"directional", directional}, {"windowUnit", windowUnit}, {"steps", steps}};
                for (String[] pair : added) {
                    if (pair[1] != null && !pair[1].equals("null")) {
                        values.put(pair[0], pair[1]);
                    }
                }
                List<String[]> rows = new ArrayList<String[]>();
                values.forEach((name, value) -> rows.add(new String[] {name, value}));
                writeCsv(new File(out, file.getName()), rows);
            } catch (IOException e) {
                logger.error("Could not augment " + file + ": " + e.getMessage());
            }
        }
    }

    /** Rewrites each sentence (line) of each text as its n-grams, each joined by "_" into one token. */
    public void bigramtext(String in, String out, String n) {
        int size;
        try {
            size = Integer.parseInt(n.trim());
        } catch (NumberFormatException e) {
            size = 0;
        }
        if (size < 1) {
            logger.error("The ngram value \"" + n + "\" is not a whole number of at least 1.");
            return;
        }
        final int gram = size;
        PreProcessingUtilities.transformTexts(in, out, text -> {
            StringBuilder sb = new StringBuilder();
            for (String line : text.split("\n")) {
                List<String> words = words(line);
                for (int i = 0; i + gram <= words.size(); i++) {
                    sb.append(i == 0 ? "" : " ").append(String.join("_", words.subList(i, i + gram)));
                }
                sb.append('\n');
            }
            return sb.toString();
        });
    }

    /**
     * Counts the words (column 1) of each word list of in into a concept list
     * concept,frequency,gram_type; tokens without a letter or digit are left out.
     */
    public void conceptList(String in, String out, String mode) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                for (String[] row : readCsv(file)) {
                    if (WORD_CHAR.matcher(row[0]).find()) {
                        counts.merge(row[0], 1, Integer::sum);
                    }
                }
                List<String[]> rows = new ArrayList<String[]>();
                counts.forEach((concept, count) -> rows.add(new String[] {concept, String.valueOf(count), mode}));
                writeConceptList(new File(out, baseName(file) + ".csv"), rows, CONCEPT_HEADER);
            } catch (IOException e) {
                logger.error("Could not make the concept list of " + file + ": " + e.getMessage());
            }
        }
    }

    private static final Pattern WORD_CHAR = Pattern.compile("[\\p{L}\\p{N}]");
    private static final String[] CONCEPT_HEADER = {"concept", "frequency", "gram_type"};

    /** Writes a concept list: the header, then rows by frequency, high first, then by concept. */
    static void writeConceptList(File file, List<String[]> rows, String[] header) throws IOException {
        rows.sort(Comparator.comparingInt((String[] r) -> -frequency(r)).thenComparing(r -> r[0]));
        rows.add(0, header);
        writeCsv(file, rows);
    }

    /** Column 2 of a list row as a number, 1 when it is missing or not a number. */
    static int frequency(String[] row) {
        return row.length > 1 ? number(row[1]) : 1;
    }

    /** A count as written in a list, 1 when it is not a number. */
    static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Writes a network per concept list: its concepts as nodes of class concept with their
     * frequency, the text's properties, and an empty concept x concept network (a concept list
     * holds no co-occurrence).
     */
    public void conceptNetwork(String conceptLists, String propertiesDir, String out) {
        for (File file : PreProcessingUtilities.inputFiles(conceptLists)) {
            MetaNetwork net = new MetaNetwork(baseName(file));
            try {
                readProperties(net, propertiesDir);
                for (String[] row : listRows(file)) {
                    net.node("concept", row[0]).put("frequency", String.valueOf(frequency(row)));
                }
                network(net, "concept", "concept");
                net.write(new File(out, net.id + ".xml"));
            } catch (Exception e) {
                logger.error("Could not write the concept network of " + file + ": " + e.getMessage());
            }
        }
    }

    /** Adds the rows of propertiesDir/id.csv, when there, as the network's properties. */
    private static void readProperties(MetaNetwork net, String propertiesDir) throws IOException {
        File file = new File(propertiesDir, net.id + ".csv");
        if (file.isFile()) {
            for (String[] row : readCsv(file)) {
                net.properties.put(row[0], row.length > 1 ? row[1] : "");
            }
        }
    }

    /** The network between two node classes, added when missing. */
    private static MetaNetwork.Network network(MetaNetwork net, String sourceClass, String targetClass) {
        return net.networks.computeIfAbsent(sourceClass + " x " + targetClass, k -> {
            MetaNetwork.Network n = new MetaNetwork.Network();
            n.sourceType = sourceClass;
            n.targetType = targetClass;
            return n;
        });
    }

    /**
     * Writes conceptSourceList.csv: for each concept (column 1 of the lists of in), each list it
     * comes from, by base name, with its frequency there.
     */
    public void conceptSourceList(String in, String out, String mode) {
        new File(out).mkdirs();
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                for (String[] row : readCsv(file)) {
                    if (WORD_CHAR.matcher(row[0]).find()) {
                        counts.merge(row[0] + "\t" + baseName(file), 1, Integer::sum);
                    }
                }
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] {"concept", "source", "frequency", "gram_type"});
        counts.forEach((key, count) -> {
            String[] ends = key.split("\t", 2);
            rows.add(new String[] {ends[0], ends[1], String.valueOf(count), mode});
        });
        try {
            writeCsv(new File(out, "conceptSourceList.csv"), rows);
        } catch (IOException e) {
            logger.error("Could not write the concept source list: " + e.getMessage());
        }
    }

    /**
     * Keeps the rows of each concept list whose concept the thesaurus knows, as a term or a
     * concept (columns 1 and 2), ignoring case.
     */
    public void keepConcepts(String conceptLists, String out, String thesaurus) {
        Set<String> known = new HashSet<String>();
        try {
            for (String[] row : MasterThesaurus.read(thesaurus)) {
                for (int i = 0; i < 2; i++) {
                    known.add(MasterThesaurus.cell(row, i).toLowerCase(Locale.ROOT));
                }
            }
        } catch (IOException | RuntimeException e) {
            logger.error("Cannot read the thesaurus " + thesaurus + ": " + e.getMessage());
            return;
        }
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(conceptLists)) {
            try {
                List<String[]> rows = readCsv(file);
                rows.removeIf(row -> !isHeader(row) && !known.contains(row[0].toLowerCase(Locale.ROOT)));
                writeCsv(new File(out, file.getName()), rows);
            } catch (IOException e) {
                logger.error("Could not filter " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes for each text base.csv: keyword,left_context,right_context, a row per word with the
     * searchLength words before and after it.
     */
    public void keyWordInContext(String in, String out, int searchLength) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                List<String> words = words(readText(file));
                List<String[]> rows = new ArrayList<String[]>();
                rows.add(KWIC_HEADER);
                for (int i = 0; i < words.size(); i++) {
                    rows.add(new String[] {words.get(i), String.join(" ", words.subList(Math.max(0, i - searchLength), i)),
                            String.join(" ", words.subList(i + 1, Math.min(words.size(), i + 1 + searchLength)))});
                }
                writeCsv(new File(out, baseName(file) + ".csv"), rows);
            } catch (IOException e) {
                logger.error("Could not make the key words in context of " + file + ": " + e.getMessage());
            }
        }
    }

    private static final String[] KWIC_HEADER = {"keyword", "left_context", "right_context"};

    /** Lowercases column 1 of each word or concept list of in (see changeCase). */
    public void lowerCaseConcept(String in, String out) {
        changeCase(in, out, false, Collections.<String>emptySet());
    }

    /** Lowercases column 1 like the two-argument form, keeping the case of the concepts listed in exceptionFile. */
    public void lowerCaseConcept(String in, String out, String exceptionFile) {
        Set<String> exceptions = new HashSet<String>();
        try {
            for (String line : readText(new File(exceptionFile)).split("\n")) {
                if (!line.trim().isEmpty()) {
                    exceptions.add(line.split(",", 2)[0].trim());
                }
            }
        } catch (IOException e) {
            logger.error("Cannot read the exception list " + exceptionFile + ": " + e.getMessage());
            return;
        }
        changeCase(in, out, false, exceptions);
    }

    /**
     * Writes each list of in with column 1 in upper or lower case (except the listed concepts),
     * keeping the other columns; a concept list's rows that meet are merged, frequencies summed.
     */
    private static void changeCase(String in, String out, boolean upper, Set<String> exceptions) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                List<String[]> rows = readCsv(file);
                boolean conceptList = !rows.isEmpty() && isHeader(rows.get(0));
                String[] header = conceptList ? rows.remove(0) : null;
                Map<String, String[]> merged = new LinkedHashMap<String, String[]>();
                List<String[]> result = new ArrayList<String[]>();
                for (String[] row : rows) {
                    if (!exceptions.contains(row[0])) {
                        row[0] = upper ? row[0].toUpperCase(Locale.ROOT) : row[0].toLowerCase(Locale.ROOT);
                    }
                    String[] first = conceptList ? merged.putIfAbsent(row[0], row) : null;
                    if (first == null) {
                        result.add(row);
                    } else {
                        first[1] = String.valueOf(frequency(first) + frequency(row));
                    }
                }
                if (conceptList) {
                    writeConceptList(new File(out, file.getName()), result, header);
                } else {
                    writeCsv(new File(out, file.getName()), result);
                }
            } catch (IOException e) {
                logger.error("Could not change the case of " + file + ": " + e.getMessage());
            }
        }
    }

    /** True for the header row of a concept list. */
    private static boolean isHeader(String[] row) {
        return row.length > 1 && row[0].equals("concept") && row[1].equals("frequency");
    }

    /**
     * Writes each concept list of in with a fourth column meta_ontology: the node class the
     * meta-network thesaurus (concept,node_class) gives the concept, ignoring case; empty if none.
     */
    public void metalist(String thesaurus, String in, String out) {
        Map<String, String> classes = new HashMap<String, String>();
        try {
            for (String[] row : MasterThesaurus.read(thesaurus)) {
                if (!MasterThesaurus.cell(row, 1).isEmpty()) {
                    classes.putIfAbsent(MasterThesaurus.cell(row, 0).toLowerCase(Locale.ROOT), MasterThesaurus.cell(row, 1));
                }
            }
        } catch (IOException | RuntimeException e) {
            logger.error("Cannot read the meta-network thesaurus " + thesaurus + ": " + e.getMessage());
            return;
        }
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                List<String[]> rows = new ArrayList<String[]>();
                for (String[] row : listRows(file)) {
                    String nodeClass = classes.get(row[0].toLowerCase(Locale.ROOT));
                    rows.add(new String[] {row[0], String.valueOf(frequency(row)), row.length > 2 ? row[2] : "single",
                            nodeClass == null ? "" : nodeClass});
                }
                writeConceptList(new File(out, file.getName()), rows, META_HEADER);
            } catch (IOException e) {
                logger.error("Could not make the meta list of " + file + ": " + e.getMessage());
            }
        }
    }

    private static final String[] META_HEADER = {"concept", "frequency", "gram_type", "meta_ontology"};

    /**
     * Writes a meta network per meta list: the concepts that have a class as nodes of that class,
     * and links between them from the text's semantic list (also reversed when bothDirections).
     */
    public void metanet(String metaLists, String semanticLists, String propertiesDir, String out, boolean bothDirections) {
        for (File file : PreProcessingUtilities.inputFiles(metaLists)) {
            MetaNetwork net = new MetaNetwork(baseName(file));
            try {
                readProperties(net, propertiesDir);
                Map<String, String> classes = new HashMap<String, String>();
                for (String[] row : listRows(file)) {
                    if (row.length > 3 && !row[3].isEmpty()) {
                        classes.put(row[0], row[3]);
                        net.node(row[3], row[0]).put("frequency", String.valueOf(frequency(row)));
                    }
                }
                addLinks(net, new File(semanticLists, file.getName()), classes, bothDirections);
                net.write(new File(out, net.id + ".xml"));
            } catch (Exception e) {
                logger.error("Could not write the meta network of " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Adds the links of a semantic list between nodes that have a class (classes null: class
     * concept for all), reversed too when both; undirected when the properties' directional says so.
     */
    private static void addLinks(MetaNetwork net, File semanticList, Map<String, String> classes, boolean both) throws IOException {
        if (semanticList.isFile()) {
            for (String[] row : listRows(semanticList)) {
                String source = classes == null ? "concept" : classes.get(row[0]);
                String target = classes == null ? "concept" : row.length > 1 ? classes.get(row[1]) : null;
                if (source != null && target != null) {
                    int value = row.length > 2 ? number(row[2]) : 1;
                    net.addLink(source, row[0], target, row[1], value);
                    if (both) {
                        net.addLink(target, row[1], source, row[0], value);
                    }
                }
            }
        }
        String directional = net.properties.get("directional");
        for (MetaNetwork.Network network : net.networks.values()) {
            network.directed = both || directional == null || isDirectional(directional);
        }
    }

    /**
     * Writes for each POS table (token,tag) of in an attribute file base.csv with rows
     * word,pos,tag, one per distinct word and tag; tokens without a letter or digit are left out.
     */
    public void posAttributes(String in, String out) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                Set<String> seen = new HashSet<String>();
                List<String[]> rows = new ArrayList<String[]>();
                for (String[] row : readCsv(file)) {
                    if (row.length > 1 && WORD_CHAR.matcher(row[0]).find() && seen.add(row[0] + "\t" + row[1])) {
                        rows.add(new String[] {row[0], "pos", row[1]});
                    }
                }
                writeCsv(new File(out, baseName(file) + ".csv"), rows);
            } catch (IOException e) {
                logger.error("Could not make the POS attributes of " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes for each text of in base.csv with rows name,value: name, size (bytes), lastModified,
     * characters, words and sentences.
     */
    public void properties(String in, String out) {
        if (in == null) {
            logger.error("No text directory for the properties.");
            return;
        }
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                String text = readText(file);
                BreakIterator sentences = BreakIterator.getSentenceInstance(Locale.ENGLISH);
                sentences.setText(text);
                int count = 0;
                for (int start = sentences.first(), end = sentences.next(); end != BreakIterator.DONE; start = end, end = sentences.next()) {
                    if (WORD_CHAR.matcher(text.substring(start, end)).find()) {
                        count++;
                    }
                }
                List<String[]> rows = new ArrayList<String[]>();
                rows.add(new String[] {"name", file.getName()});
                rows.add(new String[] {"size", String.valueOf(file.length())});
                rows.add(new String[] {"lastModified", Instant.ofEpochMilli(file.lastModified()).toString()});
                rows.add(new String[] {"characters", String.valueOf(text.length())});
                rows.add(new String[] {"words", String.valueOf(words(text).size())});
                rows.add(new String[] {"sentences", String.valueOf(count)});
                writeCsv(new File(out, baseName(file) + ".csv"), rows);
            } catch (IOException e) {
                logger.error("Could not make the properties of " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes for each text base.csv: source,target,frequency of the word pairs that share a window
     * of windowSize words inside one text unit. windowUnit "A" is the whole text; "S=n", "P=n"
     * and "W=n" start a new unit every n sentences (lines), paragraphs or words. directional "d",
     * "y" or "b" orders pairs by textDirection ("LT", or right to left for a value starting with
     * "R"); any other value gives undirected pairs (source before target alphabetically).
     */
    public void semanticlist(String in, String out, int windowSize, String directional, String windowUnit, String textDirection) {
        String unit = "A";
        int reset = 1;
        if (windowUnit != null && windowUnit.contains("=")) {
            unit = windowUnit.substring(0, windowUnit.indexOf('=')).trim().toUpperCase(Locale.ROOT);
            try {
                reset = Math.max(1, Integer.parseInt(windowUnit.substring(windowUnit.indexOf('=') + 1).trim()));
            } catch (NumberFormatException e) {
                logger.warn("Reset number in \"" + windowUnit + "\" is not a number; 1 is used.");
            }
        }
        if (!unit.matches("[ASPW]")) {
            logger.warn("Unknown text unit \"" + unit + "\"; the whole text is one unit.");
            unit = "A";
        }
        boolean directed = isDirectional(directional);
        boolean rightToLeft = textDirection != null && textDirection.toUpperCase(Locale.ROOT).startsWith("R");
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                Map<String, Integer> pairs = new LinkedHashMap<String, Integer>();
                for (List<String> words : units(readText(file), unit, reset)) {
                    for (int i = 0; i < words.size(); i++) {
                        int last = (int) Math.min((long) i + windowSize - 1, words.size() - 1);
                        for (int j = i + 1; j <= last; j++) {
                            String a = words.get(i);
                            String b = words.get(j);
                            if (a.equals(b)) {
                                continue;
                            }
                            String key = !directed ? (a.compareTo(b) <= 0 ? a + "\t" + b : b + "\t" + a)
                                    : rightToLeft ? b + "\t" + a : a + "\t" + b;
                            pairs.merge(key, 1, Integer::sum);
                        }
                    }
                }
                writePairs(new File(out, baseName(file) + ".csv"), pairs);
            } catch (IOException e) {
                logger.error("Could not make the semantic list of " + file + ": " + e.getMessage());
            }
        }
    }

    /** True for a directional value that orders pairs: "d", "y" or "b", any case. */
    static boolean isDirectional(String directional) {
        return directional != null && directional.trim().toLowerCase(Locale.ROOT).matches("[dyb]");
    }

    /** The words of a text grouped in units of reset sentences (lines), paragraphs or words, or all. */
    private static List<List<String>> units(String text, String unit, int reset) {
        List<List<String>> units = new ArrayList<List<String>>();
        List<String> parts = new ArrayList<String>();
        if (unit.equals("S")) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    parts.add(line);
                }
            }
        } else if (unit.equals("P")) {
            parts.addAll(Arrays.asList(text.split("\n\\s*\n")));
        } else if (unit.equals("W")) {
            parts.addAll(words(text));
        } else {
            parts.add(text);
            reset = 1;
        }
        for (int i = 0; i < parts.size(); i += reset) {
            units.add(words(String.join("\n", parts.subList(i, Math.min(parts.size(), i + reset)))));
        }
        return units;
    }

    /** Writes source,target,frequency rows, pairs keyed "source\ttarget". */
    private static void writePairs(File file, Map<String, Integer> pairs) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] {"source", "target", "frequency"});
        pairs.forEach((key, count) -> {
            String[] ends = key.split("\t", 2);
            rows.add(new String[] {ends[0], ends[1], String.valueOf(count)});
        });
        writeCsv(file, rows);
    }

    /**
     * Writes a network per concept list: its concepts as nodes of class concept with their
     * frequency, links from the text's semantic list (also reversed when bothDirections), and
     * the text's properties.
     */
    public void semanticnet(String conceptLists, String semanticLists, String propertiesDir, String out, boolean bothDirections) {
        for (File file : PreProcessingUtilities.inputFiles(conceptLists)) {
            MetaNetwork net = new MetaNetwork(baseName(file));
            try {
                readProperties(net, propertiesDir);
                for (String[] row : listRows(file)) {
                    net.node("concept", row[0]).put("frequency", String.valueOf(frequency(row)));
                }
                network(net, "concept", "concept");
                addLinks(net, new File(semanticLists, file.getName()), null, bothDirections);
                net.write(new File(out, net.id + ".xml"));
            } catch (Exception e) {
                logger.error("Could not write the semantic network of " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes union.csv: keyword,left_context,right_context,frequency over the KWIC files of in,
     * identical contexts counted together, sorted by keyword.
     */
    public void unionKeyWordInContext(String in, String out) {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                for (String[] row : readCsv(file)) {
                    if (row.length > 2 && !Arrays.equals(row, KWIC_HEADER)) {
                        counts.merge(row[0] + "\t" + row[1] + "\t" + row[2], 1, Integer::sum);
                    }
                }
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] {"keyword", "left_context", "right_context", "frequency"});
        counts.forEach((key, count) -> {
            String[] cells = key.split("\t", 3);
            rows.add(new String[] {cells[0], cells[1], cells[2], String.valueOf(count)});
        });
        new File(out).mkdirs();
        try {
            writeCsv(new File(out, "union.csv"), rows);
        } catch (IOException e) {
            logger.error("Could not write the key word in context union: " + e.getMessage());
        }
    }

    /** Writes union.csv: the pairs of the semantic lists of in, frequencies summed. */
    public void unionSemanticList(String in, String out) {
        Map<String, Integer> pairs = new LinkedHashMap<String, Integer>();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                for (String[] row : listRows(file)) {
                    if (row.length > 1) {
                        pairs.merge(row[0] + "\t" + row[1], row.length > 2 ? number(row[2]) : 1, Integer::sum);
                    }
                }
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        new File(out).mkdirs();
        try {
            writePairs(new File(out, "union.csv"), pairs);
        } catch (IOException e) {
            logger.error("Could not write the semantic list union: " + e.getMessage());
        }
    }

    /**
     * Writes union.csv: the concepts of the concept or meta lists of in, frequencies summed; with
     * meta lists the class column is kept.
     */
    public void unionconcept(String in, String out) {
        Map<String, String[]> union = new LinkedHashMap<String, String[]>();
        boolean meta = false;
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                for (String[] row : readCsv(file)) {
                    if (isHeader(row)) {
                        meta |= row.length > 3;
                        continue;
                    }
                    String[] cells = {row[0], String.valueOf(frequency(row)), row.length > 2 ? row[2] : "single", row.length > 3 ? row[3] : ""};
                    String[] first = union.putIfAbsent(row[0], cells);
                    if (first != null) {
                        first[1] = String.valueOf(frequency(first) + frequency(cells));
                        if (first[3].isEmpty()) {
                            first[3] = cells[3];
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] row : union.values()) {
            rows.add(meta ? row : Arrays.copyOf(row, 3));
        }
        new File(out).mkdirs();
        try {
            writeConceptList(new File(out, "union.csv"), rows, meta ? META_HEADER : CONCEPT_HEADER);
        } catch (IOException e) {
            logger.error("Could not write the concept union: " + e.getMessage());
        }
    }

    /** Uppercases column 1 of each word or concept list of in (see changeCase). */
    public void upperCaseConcept(String in, String out) {
        changeCase(in, out, true, Collections.<String>emptySet());
    }

    /** Writes for each text base.csv with its words in text order, one a row. */
    public void wordList(String in, String out) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                List<String[]> rows = new ArrayList<String[]>();
                for (String word : words(readText(file))) {
                    rows.add(new String[] {word});
                }
                writeCsv(new File(out, baseName(file) + ".csv"), rows);
            } catch (IOException e) {
                logger.error("Could not make the word list of " + file + ": " + e.getMessage());
            }
        }
    }

    /** Words: letters and digits, joined inside by ' _ or - (so an n-gram "a_b" stays one word). */
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+(?:['\u2019_-][\\p{L}\\p{N}]+)*");

    /** The words of a text in order. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            words.add(m.group());
        }
        return words;
    }

    static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The rows of a UTF-8 CSV file, blank lines left out. */
    static List<String[]> readCsv(File file) throws IOException {
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), ',', '"', '\0')) {
            List<String[]> rows = reader.readAll();
            rows.removeIf(row -> row.length == 0 || row.length == 1 && row[0].trim().isEmpty());
            return rows;
        }
    }

    /** The rows of a list without its header row. */
    static List<String[]> listRows(File file) throws IOException {
        List<String[]> rows = readCsv(file);
        if (!rows.isEmpty() && (isHeader(rows.get(0)) || rows.get(0)[0].equals("source") && rows.get(0).length > 1 && rows.get(0)[1].equals("target"))) {
            rows.remove(0);
        }
        return rows;
    }

    static void writeCsv(File file, List<String[]> rows) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                sb.append(i == 0 ? "" : ",").append(csvField(row[i]));
            }
            sb.append('\n');
        }
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds relation networks from the documents reltypesTagger wrote into in. In each sentence a run of
     * tokens labelled other than "O" (a "B-" label starts a new run) is a relation phrase; clusters (CSV, no
     * header, rows phrase,relation_type) gives its relation type; the nearest entity before the phrase is linked
     * to the nearest entity after it. Entities are the terms of thesaurus, a master thesaurus (entity = the
     * concept, or the term; node class from node_class, else "agent"). networks lists the relation types to
     * write, separated by commas. Writes base.xml per document with one network "source x target (type)" per
     * relation type and node class pair, link values counting the relations.
     */
    public void reltypesExtractor(String in, String out, String thesaurus, String clusters, String networks) {
        List<String> types = new ArrayList<String>();
        for (String type : networks.split(",")) {
            if (!type.trim().isEmpty()) {
                types.add(type.trim());
            }
        }
        if (types.isEmpty()) {
            logger.error("Relation Types: the networks attribute lists no relation type.");
            return;
        }
        if (!MasterThesaurus.isCorrectFormat(thesaurus, true)) {
            logger.error("Relation Types: the thesaurus " + thesaurus + " is not a master thesaurus.");
            return;
        }
        Map<String, String[]> entities = new HashMap<String, String[]>();
        Map<String, String> phrases = new HashMap<String, String>();
        int longest = 0;
        try {
            List<String[]> rows = MasterThesaurus.read(thesaurus);
            for (String[] row : rows.subList(1, rows.size())) {
                String term = phrase(MasterThesaurus.cell(row, 0));
                if (!term.isEmpty() && !"y".equalsIgnoreCase(MasterThesaurus.cell(row, 3))) {
                    String concept = MasterThesaurus.cell(row, 1).isEmpty() ? MasterThesaurus.cell(row, 0) : MasterThesaurus.cell(row, 1);
                    String nodeClass = MasterThesaurus.cell(row, 2).isEmpty() ? "agent" : MasterThesaurus.cell(row, 2);
                    entities.put(term, new String[] {concept, nodeClass});
                    longest = Math.max(longest, term.split(" ").length);
                }
            }
            for (String[] row : MasterThesaurus.read(clusters)) {
                phrases.put(phrase(MasterThesaurus.cell(row, 0)), MasterThesaurus.cell(row, 1));
            }
        } catch (IOException e) {
            logger.error("Relation Types: cannot read " + e.getMessage());
            return;
        }
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                MetaNetwork net = new MetaNetwork(baseName(file));
                for (String sentence : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n\\s*\n")) {
                    List<String> tokens = new ArrayList<String>();
                    List<String> labels = new ArrayList<String>();
                    for (String line : sentence.split("\n")) {
                        String[] columns = line.split("\t");
                        if (columns.length >= 4) {
                            tokens.add(columns[0].toLowerCase());
                            labels.add(columns[3]);
                        }
                    }
                    // Entity mentions as {start, end} with the entity, longest term first.
                    List<int[]> spans = new ArrayList<int[]>();
                    List<String[]> found = new ArrayList<String[]>();
                    for (int i = 0; i < tokens.size(); i++) {
                        for (int n = Math.min(longest, tokens.size() - i); n > 0; n--) {
                            String[] entity = entities.get(String.join(" ", tokens.subList(i, i + n)));
                            if (entity != null) {
                                spans.add(new int[] {i, i + n});
                                found.add(entity);
                                i += n - 1;
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < tokens.size(); i++) {
                        if ("O".equals(labels.get(i))) {
                            continue;
                        }
                        int end = i + 1;
                        while (end < tokens.size() && !"O".equals(labels.get(end)) && !labels.get(end).startsWith("B-")) {
                            end++;
                        }
                        String type = phrases.get(String.join(" ", tokens.subList(i, end)));
                        int before = -1;
                        int after = -1;
                        for (int m = 0; m < spans.size(); m++) {
                            if (spans.get(m)[1] <= i) {
                                before = m;
                            } else if (after < 0 && spans.get(m)[0] >= end) {
                                after = m;
                            }
                        }
                        if (type != null && types.contains(type) && before >= 0 && after >= 0) {
                            String[] source = found.get(before);
                            String[] target = found.get(after);
                            net.node(source[1], source[0]);
                            net.node(target[1], target[0]);
                            net.networks.computeIfAbsent(source[1] + " x " + target[1] + " (" + type + ")", k -> {
                                MetaNetwork.Network network = new MetaNetwork.Network();
                                network.sourceType = source[1];
                                network.targetType = target[1];
                                return network;
                            }).links.merge(source[0] + "\t" + target[0], 1.0, Double::sum);
                        }
                        i = end - 1;
                    }
                }
                net.write(new File(out, baseName(file) + ".xml"));
            } catch (Exception e) {
                logger.error("Relation Types: could not extract from " + file + ": " + e.getMessage());
            }
        }
    }

    /** A phrase as the relation type steps compare it: its tokens in lower case, joined by one space. */
    private static String phrase(String text) {
        return String.join(" ", SimpleTokenizer.INSTANCE.tokenize(text.toLowerCase()));
    }

    /**
     * Tags each text of in (one sentence a line) for relation types: tokens (OpenNLP SimpleTokenizer), Penn
     * tags from the posModel file, chunks from the chunkingModel file, and labels from every crfDir/*.crf, a
     * serialized MALLET CRF (as SimpleTagger saves it) over the feature rows "w=word p=tag c=chunk" (word in
     * lower case). For each token the first model by file name that does not say "O" gives the label.
     * Writes name.txt: a line "token TAB tag TAB chunk TAB label" per token, a blank line after each sentence.
     */
    public void reltypesTagger(String posModel, String chunkingModel, String crfDir, String in, String out) {
        String[][] given = {{"posModel", posModel, "an OpenNLP POS model file"}, {"chunkingModel", chunkingModel,
            "an OpenNLP chunker model file"}, {"crfDir", crfDir, "a folder of CRF models (*.crf)"}};
        for (String[] attribute : given) {
            if (attribute[1].isEmpty() || !new File(attribute[1]).exists()) {
                logger.error("Relation Types: the " + attribute[0] + " attribute must name " + attribute[2] + "; got \""
                        + attribute[1] + "\". No document was tagged.");
                return;
            }
        }
        File[] models = new File(crfDir).listFiles((folder, name) -> name.endsWith(".crf"));
        if (models == null || models.length == 0) {
            logger.error("Relation Types: there is no CRF model (*.crf) in " + crfDir + ". No document was tagged.");
            return;
        }
        Arrays.sort(models);
        POSTaggerME tagger;
        ChunkerME chunker;
        List<CRF> crfs = new ArrayList<CRF>();
        try {
            tagger = new POSTaggerME(new POSModel(new File(posModel)), POSTagFormat.PENN);
            chunker = new ChunkerME(new ChunkerModel(new File(chunkingModel)));
            for (File model : models) {
                try (ObjectInputStream stream = new ObjectInputStream(new FileInputStream(model))) {
                    crfs.add((CRF) stream.readObject());
                }
            }
        } catch (Exception e) {
            logger.error("Relation Types: cannot load the models: " + e + ". No document was tagged.");
            return;
        }
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                StringBuilder sb = new StringBuilder();
                for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n")) {
                    String[] tokens = SimpleTokenizer.INSTANCE.tokenize(line);
                    if (tokens.length == 0) {
                        continue;
                    }
                    String[] tags = tagger.tag(tokens);
                    String[] chunks = chunker.chunk(tokens, tags);
                    String[] labels = new String[tokens.length];
                    Arrays.fill(labels, "O");
                    for (CRF crf : crfs) {
                        // Only features the model knows: unknown ones would grow its alphabet past its weights.
                        String[][] rows = new String[tokens.length][];
                        for (int i = 0; i < tokens.length; i++) {
                            List<String> row = new ArrayList<String>();
                            for (String feature : new String[] {"w=" + tokens[i].toLowerCase(), "p=" + tags[i], "c=" + chunks[i]}) {
                                if (crf.getInputAlphabet().contains(feature)) {
                                    row.add(feature);
                                }
                            }
                            rows[i] = row.toArray(new String[0]);
                        }
                        Pipe pipe = crf.getInputPipe();
                        pipe.setTargetProcessing(false);
                        Sequence output = crf.transduce((Sequence) pipe.instanceFrom(new Instance(rows, null, file.getName(), null)).getData());
                        for (int i = 0; i < tokens.length; i++) {
                            if ("O".equals(labels[i])) {
                                labels[i] = output.get(i).toString();
                            }
                        }
                    }
                    for (int i = 0; i < tokens.length; i++) {
                        sb.append(tokens[i]).append('\t').append(tags[i]).append('\t').append(chunks[i]).append('\t').append(labels[i]).append('\n');
                    }
                    sb.append('\n');
                }
                Files.write(new File(out, file.getName()).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                logger.error("Relation Types: could not tag " + file + ": " + e.getMessage());
            }
        }
    }

    public void actionExtraction(String arg0, String arg1, boolean arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.actionExtraction");
    }

    public void actionExtractionUnion(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.actionExtractionUnion");
    }

    public void anaphora(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.anaphora");
    }

    public void crfSuggestion(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.crfSuggestion");
    }

    public void dataExtractionThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.dataExtractionThesauri");
    }

    public void depluralizedThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.depluralizedThesauri");
    }

    public void featureExtraction(String arg0, String arg1, boolean arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.featureExtraction");
    }

    public void identifyPossibleAcronyms(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.identifyPossibleAcronyms");
    }

    public void metanetText(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.metanetText");
    }

    public void nGramModifierList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.nGramModifierList");
    }

    public void nGramSourceList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.nGramSourceList");
    }

    public void nameThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.nameThesauri");
    }

    public void namedEntity(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.namedEntity");
    }

    public void nonContextStem(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.nonContextStem");
    }

    public void nounExtraction(String arg0, String arg1, boolean arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.nounExtraction");
    }

    public void posUnion(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.posUnion");
    }

    public void positiveThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.positiveThesauri");
    }

    public void rulesParser(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.rulesParser");
    }

    public void suggestNGramList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.suggestNGramList");
    }

    public void suggestNGramThes(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.suggestNGramThes");
    }

    public void suggestThesaurus(String arg0, String arg1, boolean arg2, String arg3) {
        throw new UnsupportedOperationException("ProcessingUtilities.suggestThesaurus");
    }

    public void uncategorizedThesauri(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.uncategorizedThesauri");
    }

    public void unionNamedEntities(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.unionNamedEntities");
    }

    public void wordListViaRegex(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.wordListViaRegex");
    }
}
