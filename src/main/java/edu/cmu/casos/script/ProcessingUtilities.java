package edu.cmu.casos.script;

import au.com.bytecode.opencsv.CSVReader;
import edu.cmu.casos.automap.MasterThesaurus;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagFormat;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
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

    public void augmentProperties(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
        throw new UnsupportedOperationException("ProcessingUtilities.augmentProperties");
    }

    public void bigramtext(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.bigramtext");
    }

    public void conceptList(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.conceptList");
    }

    public void conceptNetwork(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.conceptNetwork");
    }

    public void conceptSourceList(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.conceptSourceList");
    }

    public void keepConcepts(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.keepConcepts");
    }

    public void keyWordInContext(String arg0, String arg1, int arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.keyWordInContext");
    }

    public void lowerCaseConcept(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.lowerCaseConcept");
    }

    public void lowerCaseConcept(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.lowerCaseConcept");
    }

    public void metalist(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("ProcessingUtilities.metalist");
    }

    public void metanet(String arg0, String arg1, String arg2, String arg3, boolean arg4) {
        throw new UnsupportedOperationException("ProcessingUtilities.metanet");
    }

    public void posAttributes(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.posAttributes");
    }

    public void properties(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.properties");
    }

    public void semanticlist(String arg0, String arg1, int arg2, String arg3, String arg4, String arg5) {
        throw new UnsupportedOperationException("ProcessingUtilities.semanticlist");
    }

    public void semanticnet(String arg0, String arg1, String arg2, String arg3, boolean arg4) {
        throw new UnsupportedOperationException("ProcessingUtilities.semanticnet");
    }

    public void unionKeyWordInContext(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.unionKeyWordInContext");
    }

    public void unionSemanticList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.unionSemanticList");
    }

    public void unionconcept(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.unionconcept");
    }

    public void upperCaseConcept(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.upperCaseConcept");
    }

    public void wordList(String arg0, String arg1) {
        throw new UnsupportedOperationException("ProcessingUtilities.wordList");
    }

    public void reltypesExtractor(String arg0, String arg1, String arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("ProcessingUtilities.reltypesExtractor");
    }

    public void reltypesTagger(String arg0, String arg1, String arg2, String arg3, String arg4) {
        throw new UnsupportedOperationException("ProcessingUtilities.reltypesTagger");
    }

    /** Reads a UTF-8 file whole. */
    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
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

    /** Reads the rows of a CSV file. */
    private static List<String[]> readCsv(File file) throws IOException {
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            return reader.readAll();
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

    private static Set<String> words(String list) {
        return new HashSet<String>(Arrays.asList(list.split(" ")));
    }

    private static final Set<String> ORGANIZATION_HEADS = words("inc corp corporation company co ltd llc university institute"
            + " ministry department agency bank party council committee association organization group army union foundation"
            + " court senate congress parliament school college church commission board");
    private static final Set<String> PLACE_HEADS = words("city county state states river street mountain lake island province"
            + " republic kingdom valley sea ocean bay coast region");
    private static final Set<String> TITLES = words("mr mrs ms dr prof president minister senator general king queen judge"
            + " governor mayor sir chairman director captain");
    private static final Set<String> PLACE_PREPOSITIONS = words("in at near into across through throughout");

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
            sb.append(csvField(concept)).append(',').append(row.getValue()).append(',').append(concept.contains(" ") ? "ngram" : "single");
            if (extraHeader != null) {
                sb.append(',').append(csvField(row.getKey().size() > 1 ? row.getKey().get(1) : ""));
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
                            pairs.append(csvField(source)).append(',').append(csvField(action)).append(',').append(csvField(target)).append('\n');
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

    private static final Set<String> PERSON_PRONOUNS = words("he him his himself she her hers herself");
    private static final Set<String> THING_PRONOUNS = words("it its itself");
    private static final Set<String> PLURAL_PRONOUNS = words("they them their theirs themselves");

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
            sb.append(csvField(entry.getKey())).append(',').append(csvField(entry.getValue())).append('\n');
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
                sb.append(csvField(plural)).append(',').append(csvField(stem)).append('\n');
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

    private static final Set<String> ACRONYM_GAPS = words("of and the for in on to &");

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
            sb.append(csvField(name)).append(',').append(csvField(canonical.toLowerCase(Locale.ROOT).replace(' ', '_')))
                    .append(',').append(csvField(nodeClass)).append('\n');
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
        stems.forEach((word, stem) -> sb.append(csvField(word)).append(',').append(csvField(stem)).append('\n'));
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
            sb.append(csvField(term)).append(',').append(csvField(term.toLowerCase(Locale.ROOT))).append('\n');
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
                sb.append(rule).append(',').append(counts.get(rule)).append(',').append(csvField(examples.get(rule))).append('\n');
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
            String nodeClass = useCategories ? csvField(entry.getValue()) : "";
            String concept = csvField(entry.getKey().toLowerCase(Locale.ROOT).replace(' ', '_'));
            sb.append(meta ? csvField(entry.getKey()) + "," + nodeClass : csvField(entry.getKey()) + "," + concept + "," + nodeClass + ",").append('\n');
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
            sb.append(csvField(concept)).append(",\n");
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
