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
import java.util.Collection;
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
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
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
import org.apache.lucene.analysis.en.EnglishMinimalStemmer;
import org.tartarus.snowball.ext.EnglishStemmer;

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
                            sb.append(MasterThesaurus.csvField(sentence[0][i])).append(',').append(MasterThesaurus.csvField(sentence[1][i])).append('\n');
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
                MasterThesaurus.write(new File(out, file.getName()).getPath(), rows);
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
        MasterThesaurus.write(file.getPath(), rows);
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
            MasterThesaurus.write(new File(out, "conceptSourceList.csv").getPath(), rows);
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
                MasterThesaurus.write(new File(out, file.getName()).getPath(), rows);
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
                MasterThesaurus.write(new File(out, baseName(file) + ".csv").getPath(), rows);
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
                    MasterThesaurus.write(new File(out, file.getName()).getPath(), result);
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
                MasterThesaurus.write(new File(out, baseName(file) + ".csv").getPath(), rows);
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
                MasterThesaurus.write(new File(out, baseName(file) + ".csv").getPath(), rows);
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
        MasterThesaurus.write(file.getPath(), rows);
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
            MasterThesaurus.write(new File(out, "union.csv").getPath(), rows);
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
                MasterThesaurus.write(new File(out, baseName(file) + ".csv").getPath(), rows);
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

    /** Writes a UTF-8 file, creating its folder; logs a failure. */
    private static void writeText(File file, String text) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.error("Could not write " + file + ": " + e.getMessage());
        }
    }

    /**
     * Reads a POS table (token,tag rows) as sentences of {tokens, tags}, as tag() gives them; a
     * "." tag ends a sentence.
     */
    private static String[][][] readPosCsv(File file) throws IOException {
        List<String[][]> sentences = new ArrayList<String[][]>();
        List<String> words = new ArrayList<String>();
        List<String> tags = new ArrayList<String>();
        for (String[] row : readCsv(file)) {
            if (row.length < 2 || row[0].isEmpty()) {
                continue;
            }
            words.add(row[0]);
            tags.add(row[1]);
            if (row[1].equals(".")) {
                sentences.add(new String[][] {words.toArray(new String[0]), tags.toArray(new String[0])});
                words.clear();
                tags.clear();
            }
        }
        if (!words.isEmpty()) {
            sentences.add(new String[][] {words.toArray(new String[0]), tags.toArray(new String[0])});
        }
        return sentences.toArray(new String[0][][]);
    }

    /** Reads POS text (one sentence a line of word/TAG tokens) as sentences of {tokens, tags}. */
    private static String[][][] readPosTxt(File file) throws IOException {
        List<String[][]> sentences = new ArrayList<String[][]>();
        for (String line : readText(file).split("\n")) {
            List<String> words = new ArrayList<String>();
            List<String> tags = new ArrayList<String>();
            for (String token : line.trim().split(" +")) {
                int slash = token.lastIndexOf('/');
                if (slash > 0) {
                    words.add(token.substring(0, slash));
                    tags.add(token.substring(slash + 1));
                }
            }
            if (!words.isEmpty()) {
                sentences.add(new String[][] {words.toArray(new String[0]), tags.toArray(new String[0])});
            }
        }
        return sentences.toArray(new String[0][][]);
    }

    /** Reads either form posProcessing writes: a POS table (.csv) or POS text. Every POS reader below takes both. */
    private static String[][][] readPos(File file) throws IOException {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".csv") ? readPosCsv(file) : readPosTxt(file);
    }

    private static boolean noun(String tag) {
        return tag.startsWith("NN");
    }

    private static boolean proper(String tag) {
        return tag.startsWith("NNP");
    }

    /** The spans {start, end} of the noun phrases: runs of adjectives and nouns ending in a noun. */
    private static List<int[]> nounPhrases(String[] tags) {
        List<int[]> spans = new ArrayList<int[]>();
        int i = 0;
        while (i < tags.length) {
            int start = i;
            while (i < tags.length && (tags[i].startsWith("JJ") || noun(tags[i]))) {
                i++;
            }
            int end = i;
            while (end > start && !noun(tags[end - 1])) {
                end--;
            }
            if (end > start) {
                spans.add(new int[] {start, end});
            }
            i = Math.max(i, start + 1);
        }
        return spans;
    }

    /** The spans {start, end} of the runs of proper-noun tags. */
    private static List<int[]> properRuns(String[] tags) {
        List<int[]> spans = new ArrayList<int[]>();
        for (int i = 0; i < tags.length; i++) {
            if (proper(tags[i])) {
                int start = i;
                while (i < tags.length && proper(tags[i])) {
                    i++;
                }
                spans.add(new int[] {start, i});
            }
        }
        return spans;
    }

    /** The words of a span joined by spaces; common-noun phrases lower-cased, names as found. */
    private static String spanText(String[] words, String[] tags, int[] span) {
        StringBuilder sb = new StringBuilder();
        for (int i = span[0]; i < span[1]; i++) {
            sb.append(i == span[0] ? "" : " ").append(words[i]);
        }
        return proper(tags[span[1] - 1]) ? sb.toString() : sb.toString().toLowerCase(Locale.ROOT);
    }

    private static Set<String> wordSet(String list) {
        return new HashSet<String>(Arrays.asList(list.split(" ")));
    }

    private static final Set<String> ORGANIZATION_HEADS = wordSet("inc corp corporation company co ltd llc university institute"
            + " ministry department agency bank party council committee association organization group army union foundation"
            + " court senate congress parliament school college church commission board");
    private static final Set<String> PLACE_HEADS = wordSet("city county state states river street mountain lake island province"
            + " republic kingdom valley sea ocean bay coast region");
    private static final Set<String> TITLES = wordSet("mr mrs ms dr prof president minister senator general king queen judge"
            + " governor mayor sir chairman director captain");
    private static final Set<String> PLACE_PREPOSITIONS = wordSet("in at near into across through throughout");

    /**
     * The node class a span's words suggest from their tags, capitalisation and context:
     * proper names by their head word, a title or a place preposition before them; common nouns
     * by their ending and whether they act as the subject of a verb.
     */
    private static String nodeClass(String[] words, String[] tags, int start, int end) {
        String head = words[end - 1].toLowerCase(Locale.ROOT).replace(".", "");
        String first = words[start].toLowerCase(Locale.ROOT).replace(".", "");
        String before = start > 0 ? words[start - 1].toLowerCase(Locale.ROOT).replace(".", "") : "";
        String after = end < tags.length ? tags[end] : "";
        if (proper(tags[end - 1])) {
            if (ORGANIZATION_HEADS.contains(head) || (end - start == 1 && words[start].matches("[A-Z][A-Z&]+"))) {
                return "organization";
            }
            if (TITLES.contains(first) || TITLES.contains(before)) {
                return "agent";
            }
            if (PLACE_HEADS.contains(head) || PLACE_PREPOSITIONS.contains(before)) {
                return "location";
            }
            return "agent";
        }
        if (head.matches(".*(ology|ologies|ics|ism|edge|ience)")) {
            return "knowledge";
        }
        if (head.matches(".*(er|or|ist|ian|ant|ent)s?") && (after.startsWith("VB") || after.equals("MD"))) {
            return "agent";
        }
        if (head.matches(".*ings?")) {
            return "event";
        }
        if (head.matches(".*[st]ions?")) {
            return "task";
        }
        return "resource";
    }

    /**
     * Writes a list in the concept-list layout: header concept,frequency,gram_type (and a
     * fourth column named extraHeader when it is given, taken from each key's second item),
     * rows by frequency, high first, then by concept. gram_type is "ngram" for several words.
     */
    private static void writeList(File file, String extraHeader, Map<List<String>, Integer> counts) {
        List<Map.Entry<List<String>, Integer>> rows = new ArrayList<Map.Entry<List<String>, Integer>>(counts.entrySet());
        rows.sort((a, b) -> a.getValue().equals(b.getValue())
                ? String.join("\u0000", a.getKey()).compareTo(String.join("\u0000", b.getKey())) : b.getValue() - a.getValue());
        StringBuilder sb = new StringBuilder("concept,frequency,gram_type").append(extraHeader == null ? "" : "," + extraHeader).append('\n');
        for (Map.Entry<List<String>, Integer> row : rows) {
            String concept = row.getKey().get(0);
            sb.append(MasterThesaurus.csvField(concept)).append(',').append(row.getValue()).append(',').append(concept.contains(" ") ? "ngram" : "single");
            if (extraHeader != null) {
                sb.append(',').append(MasterThesaurus.csvField(row.getKey().size() > 1 ? row.getKey().get(1) : ""));
            }
            sb.append('\n');
        }
        writeText(file, sb.toString());
    }

    /**
     * Adds the rows of a list in the concept-list layout to counts, keyed by the concept (and
     * the fourth column when withExtra); false when the file is not such a list.
     */
    private static boolean readList(File file, boolean withExtra, Map<List<String>, Integer> counts) {
        try {
            List<String[]> rows = readCsv(file);
            if (rows.isEmpty() || rows.get(0).length < 2 || !rows.get(0)[0].equals("concept") || !rows.get(0)[1].equals("frequency")) {
                return false;
            }
            for (String[] row : rows.subList(1, rows.size())) {
                if (row.length >= 2 && !row[0].isEmpty()) {
                    List<String> key = withExtra ? Arrays.asList(row[0], row.length > 3 ? row[3] : "") : Arrays.asList(row[0]);
                    counts.merge(key, Integer.parseInt(row[1].trim()), Integer::sum);
                }
            }
            return true;
        } catch (IOException | NumberFormatException e) {
            logger.error("Could not read the list " + file + ": " + e.getMessage());
            return false;
        }
    }

    private static <K> void count(Map<K, Integer> counts, K key) {
        counts.merge(key, 1, Integer::sum);
    }

    /** The actions of a sentence: the last verb of each verb group (auxiliaries dropped), as indexes. */
    private static List<Integer> actions(String[] tags) {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].startsWith("VB")) {
                int next = i + 1;
                while (next < tags.length && tags[next].startsWith("RB")) {
                    next++;
                }
                if (next >= tags.length || !tags[next].startsWith("VB")) {
                    result.add(i);
                }
            }
        }
        return result;
    }

    /** The text of the noun phrase nearest to index i in the sentence, before (step -1) or after it (step 1). */
    private static String nearestNoun(String[] words, String[] tags, int i, int step) {
        for (int[] span : step < 0 ? reversed(nounPhrases(tags)) : nounPhrases(tags)) {
            if (step < 0 ? span[1] <= i : span[0] > i) {
                return spanText(words, tags, span);
            }
        }
        return null;
    }

    private static List<int[]> reversed(List<int[]> list) {
        List<int[]> copy = new ArrayList<int[]>(list);
        Collections.reverse(copy);
        return copy;
    }

    /**
     * Lists the actions of each POS table of in: base.csv in the concept-list layout; with
     * nounPairs, base.txt with a source,action,target header and one row per action found
     * between two noun phrases of a sentence.
     */
    public void actionExtraction(String posDir, String outDir, boolean nounPairs) {
        new File(outDir).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(posDir)) {
            try {
                String[][][] sentences = readPos(file);
                Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
                StringBuilder pairs = new StringBuilder("source,action,target\n");
                for (String[][] sentence : sentences) {
                    for (int i : actions(sentence[1])) {
                        String action = sentence[0][i].toLowerCase(Locale.ROOT);
                        count(counts, Arrays.asList(action));
                        String source = nearestNoun(sentence[0], sentence[1], i, -1);
                        String target = nearestNoun(sentence[0], sentence[1], i, 1);
                        if (source != null && target != null) {
                            pairs.append(MasterThesaurus.csvField(source)).append(',').append(MasterThesaurus.csvField(action)).append(',').append(MasterThesaurus.csvField(target)).append('\n');
                        }
                    }
                }
                if (nounPairs) {
                    writeText(new File(outDir, baseName(file) + ".txt"), pairs.toString());
                } else {
                    writeList(new File(outDir, baseName(file) + ".csv"), null, counts);
                }
            } catch (IOException e) {
                logger.error("Could not extract the actions of " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes out/union.csv, the actions of every file of in with summed frequencies: action
     * lists in either form of actionExtraction, or plain texts, which are tagged first.
     */
    public void actionExtractionUnion(String listDir, String outDir) {
        Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
        for (File file : PreProcessingUtilities.inputFiles(listDir)) {
            if (readList(file, false, counts)) {
                continue;
            }
            try {
                String text = readText(file);
                if (text.startsWith("source,action,target\n")) {
                    List<String[]> rows = readCsv(file);
                    for (String[] row : rows.subList(1, rows.size())) {
                        if (row.length == 3) {
                            count(counts, Arrays.asList(row[1]));
                        }
                    }
                } else {
                    for (String[][] sentence : tag(text)) {
                        for (int i : actions(sentence[1])) {
                            count(counts, Arrays.asList(sentence[0][i].toLowerCase(Locale.ROOT)));
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        writeList(new File(outDir, "union.csv"), null, counts);
    }

    private static final Set<String> PERSON_PRONOUNS = wordSet("he him his himself she her hers herself");
    private static final Set<String> THING_PRONOUNS = wordSet("it its itself");
    private static final Set<String> PLURAL_PRONOUNS = wordSet("they them their theirs themselves");

    /**
     * Resolves the pronouns of each POS table of in and writes base.txt, one sentence a line:
     * he/she forms take the nearest preceding name of a person, it/its the nearest singular
     * thing, they/their the nearest plural noun phrase; possessive forms add 's. A pronoun with
     * no fitting antecedent stays.
     */
    public void anaphora(String posDir, String outDir) {
        new File(outDir).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(posDir)) {
            try {
                List<String[]> antecedents = new ArrayList<String[]>();
                StringBuilder sb = new StringBuilder();
                for (String[][] sentence : readPos(file)) {
                    String[] words = sentence[0];
                    String[] tags = sentence[1];
                    Map<Integer, int[]> phraseEnds = new HashMap<Integer, int[]>();
                    for (int[] span : nounPhrases(tags)) {
                        phraseEnds.put(span[1] - 1, span);
                    }
                    List<String> out = new ArrayList<String>();
                    for (int i = 0; i < words.length; i++) {
                        String word = words[i];
                        String lower = word.toLowerCase(Locale.ROOT);
                        if (tags[i].startsWith("PRP")) {
                            String kind = PERSON_PRONOUNS.contains(lower) ? "person" : THING_PRONOUNS.contains(lower) ? "thing"
                                    : PLURAL_PRONOUNS.contains(lower) ? "plural" : null;
                            for (int a = antecedents.size() - 1; kind != null && a >= 0; a--) {
                                if (antecedents.get(a)[1].equals(kind)) {
                                    boolean possessive = tags[i].equals("PRP$") || lower.equals("hers") || lower.equals("theirs");
                                    word = antecedents.get(a)[0] + (possessive ? "'s" : "");
                                    break;
                                }
                            }
                        }
                        out.add(word);
                        int[] span = phraseEnds.get(i);
                        if (span != null) {
                            String text = spanText(words, tags, span);
                            String kind = tags[i].endsWith("S") ? "plural"
                                    : nodeClass(words, tags, span[0], span[1]).equals("agent") ? "person" : "thing";
                            antecedents.add(new String[] {proper(tags[i]) ? text : "the " + text, kind});
                        }
                    }
                    sb.append(detokenize(out)).append('\n');
                }
                writeText(new File(outDir, baseName(file) + ".txt"), sb.toString());
            } catch (IOException e) {
                logger.error("Could not resolve the pronouns of " + file + ": " + e.getMessage());
            }
        }
    }

    /** Joins tokens with spaces, leaving none before closing punctuation and clitics. */
    private static String detokenize(List<String> tokens) {
        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            if (sb.length() > 0 && !token.matches("[.,;:!?)%]+|'.*|n't") && sb.charAt(sb.length() - 1) != '(') {
                sb.append(' ');
            }
            sb.append(token);
        }
        return sb.toString();
    }

    /** Tags the texts of a folder: one entry of sentences per file. */
    private static Map<File, String[][][]> tagTexts(String textDir) {
        Map<File, String[][][]> texts = new LinkedHashMap<File, String[][][]>();
        File[] files = PreProcessingUtilities.inputFiles(textDir);
        Arrays.sort(files);
        for (File file : files) {
            try {
                texts.put(file, tag(readText(file)));
            } catch (IOException e) {
                logger.error("Could not tag " + file + ": " + e.getMessage());
            }
        }
        return texts;
    }

    /**
     * Suggests a node class for each concept of the texts: the class most of its occurrences
     * get from nodeClass. With ngrams the concepts are whole noun phrases and names, otherwise
     * single nouns, each voting with the class of the phrase it stands in.
     */
    private static Map<String, String> suggestClasses(Collection<String[][][]> texts, boolean ngrams) {
        Map<String, Map<String, Integer>> votes = new TreeMap<String, Map<String, Integer>>(String.CASE_INSENSITIVE_ORDER);
        for (String[][][] text : texts) {
            for (String[][] sentence : text) {
                for (int[] span : nounPhrases(sentence[1])) {
                    String nodeClass = nodeClass(sentence[0], sentence[1], span[0], span[1]);
                    if (ngrams) {
                        count(votes.computeIfAbsent(spanText(sentence[0], sentence[1], span), k -> new LinkedHashMap<String, Integer>()), nodeClass);
                    }
                    for (int i = span[0]; i < span[1] && !ngrams; i++) {
                        if (noun(sentence[1][i])) {
                            count(votes.computeIfAbsent(spanText(sentence[0], sentence[1], new int[] {i, i + 1}),
                                    k -> new LinkedHashMap<String, Integer>()), nodeClass);
                        }
                    }
                }
            }
        }
        Map<String, String> classes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, Map<String, Integer>> entry : votes.entrySet()) {
            classes.put(entry.getKey(), Collections.max(entry.getValue().entrySet(), Map.Entry.comparingByValue()).getKey());
        }
        return classes;
    }

    /** Writes a meta-network thesaurus: concept,node_class rows, no header. */
    private static void writeMetaThesaurus(File file, Map<String, String> classes) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : classes.entrySet()) {
            sb.append(MasterThesaurus.csvField(entry.getKey())).append(',').append(MasterThesaurus.csvField(entry.getValue())).append('\n');
        }
        writeText(file, sb.toString());
    }

    /**
     * Writes out/metaNetworkThes_suggestion.csv, a meta-network thesaurus of the single nouns of
     * the texts with the node classes their contexts suggest.
     */
    public void crfSuggestion(String textDir, String outDir) {
        writeMetaThesaurus(new File(outDir, "metaNetworkThes_suggestion.csv"), suggestClasses(tagTexts(textDir).values(), false));
    }

    /**
     * Writes dataExtractionThesaurus.csv into out: a meta-network thesaurus giving each value
     * of the data extraction lists of in its feature type as node class.
     */
    public void dataExtractionThesauri(String listDir, String outDir) {
        Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
        for (File file : PreProcessingUtilities.inputFiles(listDir)) {
            if (file.getName().endsWith(".csv")) {
                readList(file, true, counts);
            }
        }
        Map<String, String> classes = new TreeMap<String, String>();
        for (List<String> key : counts.keySet()) {
            classes.put(key.get(0), key.get(1));
        }
        writeMetaThesaurus(new File(outDir, "dataExtractionThesaurus.csv"), classes);
    }

    /**
     * Writes out/contextStemmedThesauri.csv, a generalization thesaurus mapping each plural noun
     * of the POS texts (NNS, NNPS) to its singular: the form without "es" or "s" that the texts
     * use as a singular noun, else the minimal English stem.
     */
    public void depluralizedThesauri(String posDir, String outDir) {
        Set<String> singulars = new HashSet<String>();
        Set<String> plurals = new TreeSet<String>();
        for (File file : PreProcessingUtilities.inputFiles(posDir)) {
            try {
                for (String[][] sentence : readPos(file)) {
                    for (int i = 0; i < sentence[0].length; i++) {
                        String word = sentence[0][i].toLowerCase(Locale.ROOT);
                        if (sentence[1][i].equals("NNS") || sentence[1][i].equals("NNPS")) {
                            plurals.add(word);
                        } else if (noun(sentence[1][i])) {
                            singulars.add(word);
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        EnglishMinimalStemmer stemmer = new EnglishMinimalStemmer();
        StringBuilder sb = new StringBuilder();
        for (String plural : plurals) {
            char[] chars = plural.toCharArray();
            String stem = new String(chars, 0, stemmer.stem(chars, chars.length));
            if (plural.endsWith("es") && singulars.contains(plural.substring(0, plural.length() - 2))) {
                stem = plural.substring(0, plural.length() - 2);
            }
            if (!stem.equals(plural)) {
                sb.append(MasterThesaurus.csvField(plural)).append(',').append(MasterThesaurus.csvField(stem)).append('\n');
            }
        }
        writeText(new File(outDir, "contextStemmedThesauri.csv"), sb.toString());
    }

    private static final String MONTH = "(?:January|February|March|April|May|June|July|August|September|October|November|December)";
    /** Feature types and their patterns, in the order they are taken from a text. */
    private static final String[][] FEATURES = {
        {"email", "[\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)+"},
        {"url", "(?:https?://|www\\.)[^\\s]*[^\\s.,;:!?)]"},
        {"date", "\\d{1,2}/\\d{1,2}/\\d{2,4}|\\d{4}-\\d{2}-\\d{2}|" + MONTH + " \\d{1,2}(?:, \\d{4})?|\\d{1,2} " + MONTH + " \\d{4}"},
        {"time", "\\d{1,2}:\\d{2}(?: ?[ap]\\.?m\\.?)?"},
        {"phone", "\\(?\\d{3}\\)?[ .-]\\d{3}[.-]\\d{4}"},
        {"money", "[$\u20ac\u00a3] ?\\d[\\d,]*(?:\\.\\d+)?"},
        {"percent", "\\d+(?:\\.\\d+)? ?(?:%|percent)"},
        {"number", "\\d[\\d,]*(?:\\.\\d+)?"},
    };

    /** The data items of a text (e-mail addresses, links, dates, times, phone numbers, money, percentages, numbers) as {value, type} keys with counts. */
    private static Map<List<String>, Integer> features(String text) {
        Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
        for (String[] feature : FEATURES) {
            Matcher m = Pattern.compile("(?<![\\w@.])(?:" + feature[1] + ")(?![\\w@])").matcher(text);
            StringBuffer rest = new StringBuffer();
            while (m.find()) {
                count(counts, Arrays.asList(m.group(), feature[0]));
                m.appendReplacement(rest, " ");
            }
            m.appendTail(rest);
            text = rest.toString();
        }
        return counts;
    }

    /**
     * Writes base.csv into out for each text of in: its data items in the concept-list layout
     * with a feature_type column; with union also out/union/union.csv, the items of all texts.
     */
    public void featureExtraction(String textDir, String outDir, boolean union) {
        new File(outDir).mkdirs();
        Map<List<String>, Integer> all = new HashMap<List<String>, Integer>();
        for (File file : PreProcessingUtilities.inputFiles(textDir)) {
            try {
                Map<List<String>, Integer> counts = features(readText(file));
                writeList(new File(outDir, baseName(file) + ".csv"), "feature_type", counts);
                counts.forEach((key, n) -> all.merge(key, n, Integer::sum));
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        if (union) {
            writeList(new File(outDir, "union" + File.separator + "union.csv"), "feature_type", all);
        }
    }

    private static final Set<String> ACRONYM_GAPS = wordSet("of and the for in on to &");

    /**
     * Writes base.csv into out for each text of in: its possible acronyms (words of two or more
     * capitals) in the concept-list layout with an expansion column, filled where the text
     * writes the long form next to the acronym in brackets and its initials spell it.
     */
    public void identifyPossibleAcronyms(String textDir, String outDir) {
        new File(outDir).mkdirs();
        Pattern acronym = Pattern.compile("\\b[A-Z][A-Z0-9&]*[A-Z]s?\\b");
        for (File file : PreProcessingUtilities.inputFiles(textDir)) {
            try {
                String text = readText(file);
                Map<String, Integer> counts = new TreeMap<String, Integer>();
                Map<String, String> expansions = new HashMap<String, String>();
                Matcher m = acronym.matcher(text);
                while (m.find()) {
                    String found = m.group();
                    count(counts, found);
                    String expansion = null;
                    if (m.start() > 0 && text.charAt(m.start() - 1) == '(') {
                        expansion = longForm(text.substring(0, m.start() - 1).trim().split("\\s+"), found, true);
                    } else {
                        Matcher after = Pattern.compile("\\G\\s*\\(([^)]*)\\)").matcher(text);
                        if (after.find(m.end())) {
                            expansion = longForm(after.group(1).trim().split("\\s+"), found, false);
                        }
                    }
                    if (expansion != null) {
                        expansions.putIfAbsent(found, expansion);
                    }
                }
                Map<List<String>, Integer> rows = new HashMap<List<String>, Integer>();
                counts.forEach((found, n) -> rows.put(Arrays.asList(found, expansions.getOrDefault(found, "")), n));
                writeList(new File(outDir, baseName(file) + ".csv"), "expansion", rows);
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * The words (the last ones before an acronym when before, else all) whose initials, small
     * joining words aside, spell the acronym; null when they do not.
     */
    private static String longForm(String[] words, String acronym, boolean before) {
        String letters = acronym.replaceAll("[^A-Za-z]", "").replaceAll("s$", "").toLowerCase(Locale.ROOT);
        StringBuilder initials = new StringBuilder();
        int from = before ? words.length - 1 : 0;
        for (int i = from; i >= 0 && i < words.length && initials.length() < letters.length(); i += before ? -1 : 1) {
            String word = words[i].replaceAll("[^\\p{L}\\p{N}&-]", "");
            if (word.isEmpty()) {
                return null;
            }
            if (!ACRONYM_GAPS.contains(word.toLowerCase(Locale.ROOT))) {
                if (before) {
                    initials.insert(0, Character.toLowerCase(word.charAt(0)));
                } else {
                    initials.append(Character.toLowerCase(word.charAt(0)));
                }
            }
            if (initials.toString().equals(letters)) {
                String[] range = before ? Arrays.copyOfRange(words, i, words.length) : Arrays.copyOfRange(words, 0, i + 1);
                return String.join(" ", range).replaceAll("[,;:]+$", "");
            }
        }
        return null;
    }

    /** A thesaurus concept or a found phrase, lower-cased with its words split by single spaces. */
    private static String phraseKey(String phrase) {
        return phrase.trim().toLowerCase(Locale.ROOT).replaceAll("[\\s_]+", " ");
    }

    /**
     * Writes each text of in into out under its name with every concept of the meta-network
     * thesaurus found in it (a word or phrase, on word boundaries, ignoring case; longest first)
     * written as words_joined/node_class.
     */
    public void metanetText(String textDir, String outDir, String thesaurus) {
        Map<String, String> classes = new HashMap<String, String>();
        try {
            for (String[] row : readCsv(new File(thesaurus))) {
                if (row.length >= 2 && !row[0].trim().isEmpty() && !row[1].trim().isEmpty()) {
                    classes.put(phraseKey(row[0]), row[1].trim());
                }
            }
        } catch (IOException e) {
            logger.error("Could not read the thesaurus " + thesaurus + ": " + e.getMessage());
            return;
        }
        List<String> concepts = new ArrayList<String>(classes.keySet());
        concepts.sort((a, b) -> b.length() - a.length());
        StringBuilder alternatives = new StringBuilder();
        for (String concept : concepts) {
            List<String> parts = new ArrayList<String>();
            for (String part : concept.split(" ")) {
                parts.add(Pattern.quote(part));
            }
            alternatives.append(alternatives.length() == 0 ? "" : "|").append(String.join("[\\s_]+", parts));
        }
        Pattern pattern = Pattern.compile("(?<![\\p{L}\\p{N}_])(?:" + alternatives + ")(?![\\p{L}\\p{N}_])",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        PreProcessingUtilities.transformTexts(textDir, outDir, text -> {
            if (classes.isEmpty()) {
                return text;
            }
            Matcher m = pattern.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+", "_") + "/" + classes.get(phraseKey(m.group()))));
            }
            return m.appendTail(sb).toString();
        });
    }

    /** The POS texts of a folder, in name order; unreadable files are logged and left out. */
    private static Map<File, String[][][]> readPosTexts(String posDir) {
        Map<File, String[][][]> texts = new LinkedHashMap<File, String[][][]>();
        File[] files = PreProcessingUtilities.inputFiles(posDir);
        Arrays.sort(files);
        for (File file : files) {
            try {
                texts.put(file, readPos(file));
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        return texts;
    }

    /**
     * Writes out/nGramModifierList.csv: for the noun phrases of the POS texts, each word that
     * modifies a phrase's head, in the concept-list layout with a head column.
     */
    public void nGramModifierList(String posDir, String outDir) {
        Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
        for (String[][][] text : readPosTexts(posDir).values()) {
            for (String[][] sentence : text) {
                for (int[] span : nounPhrases(sentence[1])) {
                    String head = spanText(sentence[0], sentence[1], new int[] {span[1] - 1, span[1]});
                    for (int i = span[0]; i < span[1] - 1; i++) {
                        count(counts, Arrays.asList(spanText(sentence[0], sentence[1], new int[] {i, i + 1}), head));
                    }
                }
            }
        }
        writeList(new File(outDir, "nGramModifierList.csv"), "head", counts);
    }

    /**
     * Writes out/nGramSourceList.csv: the noun phrases of two or more words of the POS texts in
     * the concept-list layout with a sources column (the names of the texts, joined by ";").
     */
    public void nGramSourceList(String posDir, String outDir) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        Map<String, Set<String>> sources = new HashMap<String, Set<String>>();
        for (Map.Entry<File, String[][][]> text : readPosTexts(posDir).entrySet()) {
            for (String[][] sentence : text.getValue()) {
                for (int[] span : nounPhrases(sentence[1])) {
                    if (span[1] - span[0] > 1) {
                        String phrase = spanText(sentence[0], sentence[1], span);
                        count(counts, phrase);
                        sources.computeIfAbsent(phrase, k -> new TreeSet<String>()).add(text.getKey().getName());
                    }
                }
            }
        }
        Map<List<String>, Integer> rows = new HashMap<List<String>, Integer>();
        counts.forEach((phrase, n) -> rows.put(Arrays.asList(phrase, String.join(";", sources.get(phrase))), n));
        writeList(new File(outDir, "nGramSourceList.csv"), "sources", rows);
    }

    /** The named entities of lists in the concept-list layout with a class column: name to {frequency, class}. */
    private static Map<String, String[]> readEntities(String listDir) {
        Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
        for (File file : PreProcessingUtilities.inputFiles(listDir)) {
            readList(file, true, counts);
        }
        Map<String, String[]> entities = new TreeMap<String, String[]>();
        Map<String, Integer> best = new HashMap<String, Integer>();
        for (Map.Entry<List<String>, Integer> entry : counts.entrySet()) {
            String name = entry.getKey().get(0);
            String[] entity = entities.computeIfAbsent(name, k -> new String[] {"0", ""});
            entity[0] = String.valueOf(Integer.parseInt(entity[0]) + entry.getValue());
            if (entry.getValue() > best.getOrDefault(name, 0)) {
                best.put(name, entry.getValue());
                entity[1] = entry.getKey().get(1);
            }
        }
        return entities;
    }

    /**
     * Writes out/nameThesauri.csv from the named-entity union of in: rows name,concept,node_class
     * (no header). A name whose words begin or end exactly one longer name of the same class
     * (Smith, John Smith) takes that name's concept; concepts are lower-case with "_" between words.
     */
    public void nameThesauri(String unionDir, String outDir) {
        Map<String, String[]> entities = readEntities(unionDir);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String[]> entry : entities.entrySet()) {
            String name = entry.getKey();
            String nodeClass = entry.getValue()[1];
            List<String> longer = new ArrayList<String>();
            for (Map.Entry<String, String[]> other : entities.entrySet()) {
                String o = other.getKey();
                if (o.length() > name.length() && other.getValue()[1].equals(nodeClass)
                        && (o.startsWith(name + " ") || o.endsWith(" " + name))) {
                    longer.add(o);
                }
            }
            String canonical = longer.size() == 1 ? longer.get(0) : name;
            sb.append(MasterThesaurus.csvField(name)).append(',').append(MasterThesaurus.csvField(canonical.toLowerCase(Locale.ROOT).replace(' ', '_')))
                    .append(',').append(MasterThesaurus.csvField(nodeClass)).append('\n');
        }
        writeText(new File(outDir, "nameThesauri.csv"), sb.toString());
    }

    /**
     * Writes base.csv into out for each POS text of in: its named entities (runs of proper-noun
     * tags) in the concept-list layout with a meta_ontology column, the node class most of the
     * name's occurrences suggest.
     */
    public void namedEntity(String posDir, String outDir) {
        new File(outDir).mkdirs();
        for (Map.Entry<File, String[][][]> text : readPosTexts(posDir).entrySet()) {
            Map<String, Map<String, Integer>> votes = new HashMap<String, Map<String, Integer>>();
            for (String[][] sentence : text.getValue()) {
                for (int[] span : properRuns(sentence[1])) {
                    count(votes.computeIfAbsent(spanText(sentence[0], sentence[1], span), k -> new LinkedHashMap<String, Integer>()),
                            nodeClass(sentence[0], sentence[1], span[0], span[1]));
                }
            }
            Map<List<String>, Integer> rows = new HashMap<List<String>, Integer>();
            votes.forEach((name, classes) -> rows.put(Arrays.asList(name, Collections.max(classes.entrySet(), Map.Entry.comparingByValue()).getKey()),
                    classes.values().stream().mapToInt(Integer::intValue).sum()));
            writeList(new File(outDir, baseName(text.getKey()) + ".csv"), "meta_ontology", rows);
        }
    }

    /**
     * Writes out/nonContextStemThesauri.csv, a generalization thesaurus mapping each word of the
     * POS texts, whatever its tag, to its Snowball (Porter 2) English stem where that differs.
     */
    public void nonContextStem(String posDir, String outDir) {
        Map<String, String> stems = new TreeMap<String, String>();
        EnglishStemmer stemmer = new EnglishStemmer();
        for (String[][][] text : readPosTexts(posDir).values()) {
            for (String[][] sentence : text) {
                for (String word : sentence[0]) {
                    String lower = word.toLowerCase(Locale.ROOT);
                    if (lower.matches("\\p{L}+(['-]\\p{L}+)*")) {
                        stemmer.setCurrent(lower);
                        stemmer.stem();
                        if (!stemmer.getCurrent().equals(lower)) {
                            stems.put(lower, stemmer.getCurrent());
                        }
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        stems.forEach((word, stem) -> sb.append(MasterThesaurus.csvField(word)).append(',').append(MasterThesaurus.csvField(stem)).append('\n'));
        writeText(new File(outDir, "nonContextStemThesauri.csv"), sb.toString());
    }

    /**
     * Without union writes base.csv into out for each POS table of in: its nouns (NN* tags;
     * common nouns lower-cased) in the concept-list layout. With union writes out/union.csv,
     * the noun lists of in with summed frequencies.
     */
    public void nounExtraction(String dir, String outDir, boolean union) {
        new File(outDir).mkdirs();
        if (union) {
            Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
            for (File file : PreProcessingUtilities.inputFiles(dir)) {
                if (file.getName().toLowerCase(Locale.ROOT).endsWith(".csv")) {
                    readList(file, false, counts);
                }
            }
            writeList(new File(outDir, "union.csv"), null, counts);
            return;
        }
        for (File file : PreProcessingUtilities.inputFiles(dir)) {
            try {
                Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
                for (String[][] sentence : readPos(file)) {
                    for (int i = 0; i < sentence[0].length; i++) {
                        if (noun(sentence[1][i])) {
                            count(counts, Arrays.asList(spanText(sentence[0], sentence[1], new int[] {i, i + 1})));
                        }
                    }
                }
                writeList(new File(outDir, baseName(file) + ".csv"), null, counts);
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes out/union.csv: every token,tag pair of the POS tables of in with its frequency, in
     * the concept-list layout with a pos column.
     */
    public void posUnion(String posDir, String outDir) {
        Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
        for (File file : PreProcessingUtilities.inputFiles(posDir)) {
            try {
                for (String[][] sentence : readPos(file)) {
                    for (int i = 0; i < sentence[0].length; i++) {
                        count(counts, Arrays.asList(sentence[0][i], sentence[1][i]));
                    }
                }
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        writeList(new File(outDir, "union.csv"), "pos", counts);
    }

    /**
     * Writes out/positiveThesaurus.csv, a generalization thesaurus (term,concept) that keeps the
     * content words of the word lists or POS tables of in: nouns, verbs, adjectives and adverbs
     * where column 2 holds a tag, otherwise every word of letters; each maps to its lower case.
     */
    public void positiveThesauri(String listDir, String outDir) {
        Set<String> terms = new TreeSet<String>();
        for (File file : PreProcessingUtilities.inputFiles(listDir)) {
            try {
                for (String[] row : readCsv(file)) {
                    String term = row[0].trim();
                    boolean content = row.length > 1 && !row[1].isEmpty() ? row[1].matches("NN.*|VB.*|JJ.*|RB.*")
                            : term.matches("\\p{L}+(['-]\\p{L}+)*");
                    if (content && !term.isEmpty()) {
                        terms.add(term);
                    }
                }
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String term : terms) {
            sb.append(MasterThesaurus.csvField(term)).append(',').append(MasterThesaurus.csvField(term.toLowerCase(Locale.ROOT))).append('\n');
        }
        new File(outDir).mkdirs();
        writeText(new File(outDir, "positiveThesaurus.csv"), sb.toString());
    }

    /**
     * Writes base.csv into out for each POS text of in: the tag patterns of its noun phrases of
     * two or more words, with header rule,frequency,example (the first phrase found for it).
     */
    public void rulesParser(String posDir, String outDir) {
        new File(outDir).mkdirs();
        for (Map.Entry<File, String[][][]> text : readPosTexts(posDir).entrySet()) {
            Map<String, Integer> counts = new HashMap<String, Integer>();
            Map<String, String> examples = new HashMap<String, String>();
            for (String[][] sentence : text.getValue()) {
                for (int[] span : nounPhrases(sentence[1])) {
                    if (span[1] - span[0] > 1) {
                        String rule = String.join(" ", Arrays.copyOfRange(sentence[1], span[0], span[1]));
                        count(counts, rule);
                        examples.putIfAbsent(rule, spanText(sentence[0], sentence[1], span));
                    }
                }
            }
            List<String> rules = new ArrayList<String>(counts.keySet());
            rules.sort((a, b) -> counts.get(a).equals(counts.get(b)) ? a.compareTo(b) : counts.get(b) - counts.get(a));
            StringBuilder sb = new StringBuilder("rule,frequency,example\n");
            for (String rule : rules) {
                sb.append(rule).append(',').append(counts.get(rule)).append(',').append(MasterThesaurus.csvField(examples.get(rule))).append('\n');
            }
            writeText(new File(outDir, baseName(text.getKey()) + ".csv"), sb.toString());
        }
    }

    /**
     * Writes out/nGramSuggestionList.csv: the noun phrases of two or more words of the POS
     * texts (candidate n-grams), in the concept-list layout.
     */
    public void suggestNGramList(String posDir, String outDir) {
        Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
        for (String[][][] text : readPosTexts(posDir).values()) {
            for (String[][] sentence : text) {
                for (int[] span : nounPhrases(sentence[1])) {
                    if (span[1] - span[0] > 1) {
                        count(counts, Arrays.asList(spanText(sentence[0], sentence[1], span)));
                    }
                }
            }
        }
        new File(outDir).mkdirs();
        writeList(new File(outDir, "nGramSuggestionList.csv"), null, counts);
    }

    /**
     * Writes out/suggestedMetaNetThes.csv, a meta-network thesaurus of the noun phrases and
     * names of the texts (n-grams included) with the node classes their contexts suggest.
     */
    public void suggestNGramThes(String textDir, String outDir) {
        writeMetaThesaurus(new File(outDir, "suggestedMetaNetThes.csv"), suggestClasses(tagTexts(textDir).values(), true));
    }

    /**
     * Suggests a thesaurus of the noun phrases and names of the texts into
     * out/suggestedThesaurus.csv: with thesOptions "CAT_ONLY" a meta-network thesaurus
     * (concept,node_class), otherwise a master thesaurus whose concepts join the words with "_".
     * The node classes come from the contexts when useCategories is set, else stay empty. Writes
     * each text to out/cleanedFiles without punctuation, its phrases joined with "_".
     */
    public void suggestThesaurus(String textDir, String outDir, boolean useCategories, String thesOptions) {
        Map<File, String[][][]> texts = tagTexts(textDir);
        Map<String, String> classes = suggestClasses(texts.values(), true);
        for (Map.Entry<File, String[][][]> text : texts.entrySet()) {
            StringBuilder sb = new StringBuilder();
            for (String[][] sentence : text.getValue()) {
                List<String> tokens = new ArrayList<String>();
                Map<Integer, Integer> phraseEnds = new HashMap<Integer, Integer>();
                for (int[] span : nounPhrases(sentence[1])) {
                    phraseEnds.put(span[0], span[1]);
                }
                for (int i = 0; i < sentence[0].length; i++) {
                    int end = phraseEnds.getOrDefault(i, i + 1);
                    if (sentence[1][i].matches("[A-Z].*")) {
                        tokens.add(String.join("_", Arrays.copyOfRange(sentence[0], i, end)));
                    }
                    i = end - 1;
                }
                sb.append(String.join(" ", tokens)).append('\n');
            }
            writeText(new File(outDir, "cleanedFiles" + File.separator + text.getKey().getName()), sb.toString());
        }
        boolean meta = "CAT_ONLY".equalsIgnoreCase(thesOptions);
        StringBuilder sb = new StringBuilder(meta ? "" : String.join(",", MasterThesaurus.HEADER) + "\n");
        for (Map.Entry<String, String> entry : classes.entrySet()) {
            String nodeClass = useCategories ? MasterThesaurus.csvField(entry.getValue()) : "";
            String concept = MasterThesaurus.csvField(entry.getKey().toLowerCase(Locale.ROOT).replace(' ', '_'));
            sb.append(meta ? MasterThesaurus.csvField(entry.getKey()) + "," + nodeClass : MasterThesaurus.csvField(entry.getKey()) + "," + concept + "," + nodeClass + ",").append('\n');
        }
        writeText(new File(outDir, "suggestedThesaurus.csv"), sb.toString());
    }

    /**
     * Writes out/uncategorizedThesauri.csv, a meta-network thesaurus of the nouns of the POS
     * union of in (common nouns lower-cased), most frequent first, with the node class left
     * empty for the user to fill.
     */
    public void uncategorizedThesauri(String unionDir, String outDir) {
        Map<List<String>, Integer> pairs = new HashMap<List<String>, Integer>();
        for (File file : PreProcessingUtilities.inputFiles(unionDir)) {
            readList(file, true, pairs);
        }
        Map<String, Integer> nouns = new HashMap<String, Integer>();
        pairs.forEach((pair, n) -> {
            if (noun(pair.get(1))) {
                nouns.merge(proper(pair.get(1)) ? pair.get(0) : pair.get(0).toLowerCase(Locale.ROOT), n, Integer::sum);
            }
        });
        List<String> concepts = new ArrayList<String>(nouns.keySet());
        concepts.sort((a, b) -> nouns.get(a).equals(nouns.get(b)) ? a.compareTo(b) : nouns.get(b) - nouns.get(a));
        StringBuilder sb = new StringBuilder();
        for (String concept : concepts) {
            sb.append(MasterThesaurus.csvField(concept)).append(",\n");
        }
        new File(outDir).mkdirs();
        writeText(new File(outDir, "uncategorizedThesauri.csv"), sb.toString());
    }

    /**
     * Writes out/union.csv, the named entities of the lists in in with summed frequencies, each
     * with the node class of most of its occurrences.
     */
    public void unionNamedEntities(String listDir, String outDir) {
        Map<List<String>, Integer> rows = new HashMap<List<String>, Integer>();
        readEntities(listDir).forEach((name, entity) -> rows.put(Arrays.asList(name, entity[1]), Integer.parseInt(entity[0])));
        writeList(new File(outDir, "union.csv"), "meta_ontology", rows);
    }

    /**
     * Writes base.csv into out for each text of in: the non-empty matches of the Java regular
     * expression found in it, in the concept-list layout. A bad expression is logged and nothing
     * is written.
     */
    public void wordListViaRegex(String textDir, String outDir, String regex) {
        Pattern pattern;
        try {
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            logger.error("Invalid regular expression \"" + regex + "\": " + e.getDescription());
            return;
        }
        new File(outDir).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(textDir)) {
            try {
                Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
                Matcher m = pattern.matcher(readText(file));
                while (m.find()) {
                    if (!m.group().isEmpty()) {
                        count(counts, Arrays.asList(m.group()));
                    }
                }
                writeList(new File(outDir, baseName(file) + ".csv"), null, counts);
            } catch (IOException e) {
                logger.error("Could not read " + file + ": " + e.getMessage());
            }
        }
    }
}
