package edu.cmu.casos.script;

import edu.cmu.casos.automap.EditorKStem;
import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.gui.Vars;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.StandardCopyOption;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;
import org.mozilla.universalchardet.UniversalDetector;
import org.tartarus.snowball.SnowballStemmer;

/**
 * Text cleaning steps. Each (in, out) step reads the files directly in folder in and writes one
 * file of the same name into folder out.
 */
public class PreProcessingUtilities {
    private static final Logger logger = Logger.getLogger(PreProcessingUtilities.class);

    /** The regular, visible files directly in a folder; none when it is not a folder. */
    static File[] inputFiles(String in) {
        File[] files = new File(in).listFiles(f -> f.isFile() && !f.isHidden());
        return files == null ? new File[0] : files;
    }

    /** Writes op applied to each UTF-8 text of in into a file of the same name in out. */
    static void transformTexts(String in, String out, UnaryOperator<String> op) {
        new File(out).mkdirs();
        for (File file : inputFiles(in)) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                Files.write(new File(out, file.getName()).toPath(), op.apply(text).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not process " + file + ": " + e.getMessage());
            }
        }
    }

    public void filterText(String in, String out) {
        transformTexts(in, out, text -> text.replace("\uFEFF", "").replace("\r\n", "\n").replace('\r', '\n')
                .replaceAll("[\\p{Cntrl}&&[^\n\t]]", " "));
    }

    public void sentenceSplit(String in, String out) {
        transformTexts(in, out, text -> {
            StringBuilder sb = new StringBuilder();
            BreakIterator sentences = BreakIterator.getSentenceInstance(Locale.ENGLISH);
            for (String paragraph : text.split("\n\\s*\n")) {
                paragraph = paragraph.replaceAll("\\s+", " ").trim();
                sentences.setText(paragraph);
                for (int start = sentences.first(), end = sentences.next(); end != BreakIterator.DONE; start = end, end = sentences.next()) {
                    String sentence = paragraph.substring(start, end).trim();
                    if (!sentence.isEmpty()) {
                        sb.append(sentence).append('\n');
                    }
                }
            }
            return sb.toString();
        });
    }

    /** Converts the texts of in from the named charset to UTF-8. */
    public void convertCharsetEncoding(String in, String out, String charset) {
        convert(in, out, Charset.forName(charset));
    }

    /** Converts the texts of in to UTF-8 from the charset detected in each. */
    public void AutomaticCharsetEncoding(String in, String out) {
        convert(in, out, null);
    }

    private void convert(String in, String out, Charset charset) {
        new File(out).mkdirs();
        for (File file : inputFiles(in)) {
            convertFile(file, new File(out, file.getName()), charset);
        }
    }

    /** Writes a file in UTF-8 from charset, or from the charset detected in it when null. */
    static void convertFile(File file, File to, Charset charset) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            Charset from = charset;
            if (from == null) {
                UniversalDetector detector = new UniversalDetector();
                detector.handleData(bytes, 0, bytes.length);
                detector.dataEnd();
                String name = detector.getDetectedCharset();
                from = name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
                logger.info(file.getName() + ": " + from);
            }
            Files.write(to.toPath(), new String(bytes, from).replaceFirst("^\uFEFF", "").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.error("Could not convert " + file + ": " + e.getMessage());
        }
    }

    /**
     * Writes each text of in with the location names of etc/data/locations.aef (variants and
     * names of several words) replaced by one token each; scope "All" is the only scope.
     */
    public void consolidateLocations(String in, String out, String scope) {
        dGen(Vars.etc + File.separator + "data" + File.separator + "locations.aef", in, out);
    }

    /** deleteText without a log. */
    public void dDel(String in, String out, String deleteListPath, String adjacency) {
        deleteText(in, out, deleteListPath, adjacency, null);
    }

    /** generalization without a log. */
    public void dGen(String thesaurusPath, String in, String out) {
        generalization(thesaurusPath, in, out, null);
    }

    /** Copies the texts of in, in name order, leaving out each text whose words repeat an earlier one's. */
    public void dedupe(String in, String out) {
        new File(out).mkdirs();
        File[] files = inputFiles(in);
        Arrays.sort(files);
        Set<String> seen = new HashSet<String>();
        for (File file : files) {
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                if (seen.add(new String(bytes, StandardCharsets.UTF_8).replaceAll("\\s+", " ").trim())) {
                    Files.write(new File(out, file.getName()).toPath(), bytes);
                } else {
                    logger.info("Left out duplicate text " + file.getName());
                }
            } catch (IOException e) {
                logger.error("Could not copy " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Deletes the words and phrases of a delete list (one a line) from the texts of in. Adjacency
     * D(irect) closes the gap; R(hetorical) leaves the placeholder xxx in place of each, so the
     * deletion makes no new neighbours. A log file, when given, gets term,replacement,count rows.
     */
    public void deleteText(String in, String out, String deleteListPath, String adjacency, String logFile) {
        List<String> terms;
        try {
            terms = Files.readAllLines(new File(deleteListPath).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error("Could not read the delete list " + deleteListPath + ": " + e.getMessage());
            return;
        }
        boolean rhetorical = rhetorical(adjacency);
        Map<String, String> replacements = new LinkedHashMap<String, String>();
        for (String term : terms) {
            if (!key(term).isEmpty()) {
                replacements.put(key(term), rhetorical ? PLACEHOLDER : "");
            }
        }
        replaceTerms(in, out, replacements, logFile, !rhetorical);
    }

    private static final String PLACEHOLDER = "xxx";
    private static final String WORD = "[\\p{L}\\p{N}_]";
    private static final String JOINER = "['\u2019.-]";

    /** True for adjacency R or Rhetorical (any case); D or Direct, or anything else, is false. */
    private static boolean rhetorical(String adjacency) {
        return adjacency != null && adjacency.trim().toLowerCase(Locale.ROOT).startsWith("r");
    }

    /** A term as the lists key it: lower case, single spaces. */
    private static String key(String term) {
        return term.replace("\uFEFF", "").trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
    }

    /**
     * Matches any of the terms (keys) as a whole word or phrase, in any case, longest first. A
     * word is not matched inside another, nor as part of don't, x-ray or U.S., nor U.S. as part of
     * U.S.A.; a symbol such as &amp; matches anywhere.
     */
    private static Pattern termPattern(Collection<String> terms) {
        List<String> sorted = new ArrayList<String>(terms);
        sorted.sort(Comparator.comparingInt(String::length).reversed());
        StringBuilder sb = new StringBuilder();
        for (String term : sorted) {
            sb.append(sb.length() == 0 ? "" : "|");
            if (Character.isLetterOrDigit(term.charAt(0))) {
                sb.append("(?<!" + WORD + "|" + WORD + JOINER + ")");
            }
            String[] words = term.split(" ");
            for (int i = 0; i < words.length; i++) {
                sb.append(i == 0 ? "" : "[ \\t]+").append(Pattern.quote(words[i]));
            }
            if (Character.isLetterOrDigit(term.charAt(term.length() - 1))) {
                sb.append("(?!" + WORD + "|" + JOINER + WORD + ")");
            } else if (Character.isLetterOrDigit(term.charAt(0))) {
                sb.append("(?!" + WORD + ")");
            }
        }
        return Pattern.compile(sb.length() == 0 ? "(?!)" : sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /**
     * Replaces in each text of in every occurrence of a key of replacements by its value; tidy
     * closes the gaps. A log file, when given, gets a term,replacement,count row per term used, in
     * list order.
     */
    private static void replaceTerms(String in, String out, Map<String, String> replacements, String logFile, boolean tidy) {
        Pattern pattern = termPattern(replacements.keySet());
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        transformTexts(in, out, text -> {
            Matcher m = pattern.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String term = key(m.group());
                counts.merge(term, 1, Integer::sum);
                m.appendReplacement(sb, Matcher.quoteReplacement(replacements.getOrDefault(term, m.group())));
            }
            m.appendTail(sb);
            return tidy ? tidy(sb.toString()) : sb.toString();
        });
        if (logFile != null) {
            StringBuilder log = new StringBuilder();
            for (Map.Entry<String, String> replacement : replacements.entrySet()) {
                if (counts.containsKey(replacement.getKey())) {
                    log.append(MasterThesaurus.csvField(replacement.getKey())).append(',')
                            .append(MasterThesaurus.csvField(replacement.getValue())).append(',').append(counts.get(replacement.getKey())).append('\n');
                }
            }
            try {
                Files.write(new File(logFile).toPath(), log.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not write the log " + logFile + ": " + e.getMessage());
            }
        }
    }

    /** Collapses runs of spaces and trims each line. */
    private static String tidy(String text) {
        return text.replaceAll("[ \\t]{2,}", " ").replaceAll("(?m)^[ \\t]+|[ \\t]+$", "");
    }

    /** deleteText without a log. */
    public void deleteText(String in, String out, String deleteListPath, String adjacency) {
        deleteText(in, out, deleteListPath, adjacency, null);
    }

    /**
     * Writes each text of original with each one-word proper name (NNP) that is part of a longer
     * proper name of the same text replaced by that full name; the names are found in the text's
     * POS-tagged copy (word/TAG tokens) of the same name in tagged. The rest stays as it was.
     */
    public void deroleText(String original, String tagged, String out) {
        new File(out).mkdirs();
        for (File file : inputFiles(original)) {
            try {
                String text = derole(ProcessingUtilities.readText(file), ProcessingUtilities.readText(new File(tagged, file.getName())));
                Files.write(new File(out, file.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not process " + file + ": " + e.getMessage());
            }
        }
    }

    /** The text with the full names found in its tagged copy put in place of single names. */
    private static String derole(String text, String tagged) {
        List<List<String[]>> lines = new ArrayList<List<String[]>>();
        Map<String, String> fullNames = new HashMap<String, String>();
        for (String line : tagged.split("\n")) {
            List<String[]> tokens = new ArrayList<String[]>();
            for (String token : line.trim().split(" +")) {
                int slash = token.lastIndexOf('/');
                if (!token.isEmpty()) {
                    tokens.add(slash > 0 ? new String[] {token.substring(0, slash), token.substring(slash + 1)} : new String[] {token, ""});
                }
            }
            lines.add(tokens);
            for (List<String> name : names(tokens)) {
                for (String word : name.size() > 1 ? name : new ArrayList<String>()) {
                    fullNames.put(word, String.join(" ", name));
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        int done = 0, next = 0;
        for (List<String[]> tokens : lines) {
            for (int i = 0; i < tokens.size(); i++) {
                String word = tokens.get(i)[0], tag = tokens.get(i)[1];
                boolean single = tag.startsWith("NNP") && (i == 0 || !tokens.get(i - 1)[1].startsWith("NNP"))
                        && (i + 1 == tokens.size() || !tokens.get(i + 1)[1].startsWith("NNP"));
                int at = text.indexOf(word, next);
                next = at < 0 ? next : at + word.length();
                if (at >= 0 && single && fullNames.containsKey(word)) {
                    sb.append(text, done, at).append(fullNames.get(word));
                    done = next;
                }
            }
        }
        return sb.append(text.substring(done)).toString();
    }

    /** The runs of proper-noun (NNP, NNPS) tokens of a tagged line. */
    private static List<List<String>> names(List<String[]> tokens) {
        List<List<String>> names = new ArrayList<List<String>>();
        List<String> name = null;
        for (String[] token : tokens) {
            if (!token[1].startsWith("NNP")) {
                name = null;
            } else if (name == null) {
                name = new ArrayList<String>(Arrays.asList(token[0]));
                names.add(name);
            } else {
                name.add(token[0]);
            }
        }
        return names;
    }

    /** Joins hyphenated words into one n-gram token: well-known becomes well_known. */
    public void extractHyphenWords(String in, String out) {
        transformTexts(in, out, text -> text.replaceAll("(?<=[\\p{L}\\p{N}])-(?=[\\p{L}\\p{N}])", "_"));
    }

    /**
     * Copies the files of in whose names match filter: a glob when it holds * or ?, otherwise an
     * extension (with or without the dot, any case).
     */
    public void filterDirectory(String in, String out, String filter) {
        String extension = "." + filter.trim().replaceFirst("^\\.", "").toLowerCase(Locale.ROOT);
        PathMatcher glob = FileSystems.getDefault().getPathMatcher("glob:" + filter.trim());
        boolean isGlob = filter.contains("*") || filter.contains("?");
        copyFiles(in, out, file -> isGlob ? glob.matches(file.toPath().getFileName()) : file.getName().toLowerCase(Locale.ROOT).endsWith(extension));
    }

    /**
     * Replaces each term of a generalization thesaurus (rows term,concept) in the texts of in by
     * its concept. A log file, when given, gets a term,concept,count row per term replaced.
     */
    public void generalization(String thesaurusPath, String in, String out, String logFile) {
        Map<String, String> thesaurus = readThesaurus(thesaurusPath);
        if (thesaurus != null) {
            replaceTerms(in, out, thesaurus, logFile, false);
        }
    }

    /** The concepts of a generalization thesaurus keyed by term; null when it cannot be read. */
    private static Map<String, String> readThesaurus(String path) {
        try {
            Map<String, String> thesaurus = new LinkedHashMap<String, String>();
            for (String[] row : MasterThesaurus.read(path)) {
                if (row.length > 1 && !key(row[0]).isEmpty() && !row[1].isEmpty()) {
                    thesaurus.putIfAbsent(key(row[0]), row[1].trim().isEmpty() ? row[1] : row[1].trim());
                }
            }
            return thesaurus;
        } catch (IOException e) {
            logger.error("Could not read the thesaurus " + path + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Krovetz-stems the words of the texts of in. Words with a capital first letter are stemmed
     * only when kStemCapitalization is y or yes (any case).
     */
    public void kStemming(String in, String out, String kStemCapitalization) {
        boolean capitals = kStemCapitalization != null && kStemCapitalization.trim().toLowerCase(Locale.ROOT).matches("y|yes");
        stemWords(in, out, word -> capitals || !Character.isUpperCase(word.charAt(0)), EditorKStem::kstem);
    }

    /**
     * Replaces each word of the texts of in that wanted accepts by the stem of its lower case,
     * keeping the case of the letters the stem shares with the word.
     */
    private static void stemWords(String in, String out, Predicate<String> wanted, UnaryOperator<String> stemLower) {
        transformTexts(in, out, text -> {
            Matcher m = Pattern.compile("\\p{L}+").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String word = m.group(), lower = word.toLowerCase(Locale.ROOT), stem = word;
                if (wanted.test(word)) {
                    stem = stemLower.apply(lower);
                    if (lower.length() == word.length() && lower.startsWith(stem)) {
                        stem = word.substring(0, stem.length());
                    } else if (Character.isUpperCase(word.charAt(0)) && !stem.isEmpty()) {
                        stem = Character.toUpperCase(stem.charAt(0)) + stem.substring(1);
                    }
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(stem));
            }
            m.appendTail(sb);
            return sb.toString();
        });
    }

    /**
     * Keeps only the thesaurus concepts in the texts of in, a line a sentence: the other words are
     * dropped (adjacency D) or each left as the placeholder xxx (R); punctuation is dropped.
     */
    public void keepList(String in, String out, String thesaurusPath, String adjacency) {
        Map<String, String> thesaurus = readThesaurus(thesaurusPath);
        if (thesaurus == null) {
            return;
        }
        Set<String> concepts = new HashSet<String>();
        for (String concept : thesaurus.values()) {
            if (!key(concept).isEmpty()) {
                concepts.add(key(concept));
            }
        }
        Pattern pattern = termPattern(concepts);
        Pattern words = Pattern.compile(WORD + "+(?:" + JOINER + WORD + "+)*");
        boolean rhetorical = rhetorical(adjacency);
        transformTexts(in, out, text -> {
            StringBuilder sb = new StringBuilder();
            for (String line : text.split("\n")) {
                List<String> kept = new ArrayList<String>();
                Matcher m = pattern.matcher(line);
                for (int end = 0; end >= 0; ) {
                    boolean found = m.find();
                    Matcher gap = words.matcher(line.substring(end, found ? m.start() : line.length()));
                    while (rhetorical && gap.find()) {
                        kept.add(PLACEHOLDER);
                    }
                    if (found) {
                        kept.add(m.group());
                    }
                    end = found ? m.end() : -1;
                }
                if (!kept.isEmpty()) {
                    sb.append(String.join(" ", kept)).append('\n');
                }
            }
            return sb.toString();
        });
    }

    public void lowerCase(String in, String out) {
        transformTexts(in, out, text -> text.toLowerCase(Locale.ROOT));
    }

    /**
     * Stems the words of the texts of in with the Snowball stemmer of language (english, porter,
     * german, french, spanish, ...). suffixes (comma-separated) limits stemming to the words that
     * end with one of them; null stems every word.
     */
    public void porterStemming(String in, String out, String language, String suffixes) {
        String name = language.trim().toLowerCase(Locale.ROOT);
        SnowballStemmer stemmer;
        try {
            stemmer = (SnowballStemmer) Class.forName("org.tartarus.snowball.ext." + name.substring(0, 1).toUpperCase(Locale.ROOT)
                    + name.substring(1) + "Stemmer").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            logger.error("No Porter stemmer for the language " + language);
            return;
        }
        List<String> ends = suffixes == null ? null : Arrays.asList(suffixes.toLowerCase(Locale.ROOT).split("\\s*,\\s*"));
        stemWords(in, out, word -> ends == null || ends.stream().anyMatch(word.toLowerCase(Locale.ROOT)::endsWith), lower -> {
            stemmer.setCurrent(lower);
            stemmer.stem();
            return stemmer.getCurrent();
        });
    }

    /**
     * Replaces he, she, him and her (PRP) by the latest proper name (a run of NNP tokens not after
     * a preposition or determiner) before them in the text, and his, hers and her (PRP$) by that
     * name with 's.
     */
    public void pronounResolution(String in, String out) {
        try {
            ProcessingUtilities.tag("");
        } catch (IOException e) {
            logger.error("Could not load the tagger: " + e.getMessage());
            return;
        }
        transformTexts(in, out, text -> {
            List<String> result = new ArrayList<String>();
            String name = null;
            for (String line : text.split("\n", -1)) {
                StringBuilder sb = new StringBuilder();
                int cursor = 0;
                String run = null, previous = "";
                try {
                    for (String[][] sentence : ProcessingUtilities.tag(line)) {
                        for (int i = 0; i < sentence[0].length; i++) {
                            String token = sentence[0][i], tag = sentence[1][i], lower = token.toLowerCase(Locale.ROOT);
                            int at = line.indexOf(token, cursor);
                            if (at < 0) {
                                continue;
                            }
                            sb.append(line, cursor, at);
                            cursor = at + token.length();
                            if (!tag.startsWith("NNP")) {
                                run = null;
                            } else if (run != null || !previous.matches("IN|DT|TO|NNPS?")) {
                                run = run == null ? token : run + " " + token;
                                name = run;
                            }
                            previous = tag;
                            if (name != null && tag.equals("PRP") && lower.matches("he|she|him|her")) {
                                token = name;
                            } else if (name != null && (lower.matches("his|hers") || tag.equals("PRP$") && lower.equals("her"))) {
                                token = name + "'s";
                            }
                            sb.append(token);
                        }
                    }
                } catch (IOException e) {
                    logger.error("Could not tag: " + e.getMessage());
                }
                result.add(sb.append(line.substring(cursor)).toString());
            }
            return String.join("\n", result);
        });
    }

    /** Joins the pieces base_partN.ext of in, in order of N, into base.ext in out; other files are copied. */
    public void recombineTextFiles(String in, String out) {
        new File(out).mkdirs();
        Pattern piece = Pattern.compile("(.*)_part(\\d+)(\\.[^.]*)?");
        Map<String, TreeMap<Integer, File>> texts = new TreeMap<String, TreeMap<Integer, File>>();
        for (File file : inputFiles(in)) {
            Matcher m = piece.matcher(file.getName());
            boolean isPiece = m.matches();
            texts.computeIfAbsent(isPiece ? m.group(1) + Objects.toString(m.group(3), "") : file.getName(), name -> new TreeMap<Integer, File>())
                    .put(isPiece ? Integer.valueOf(m.group(2)) : 0, file);
        }
        for (Map.Entry<String, TreeMap<Integer, File>> text : texts.entrySet()) {
            try {
                StringBuilder sb = new StringBuilder();
                for (File file : text.getValue().values()) {
                    String part = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    sb.append(part).append(part.isEmpty() || part.endsWith("\n") ? "" : "\n");
                }
                Files.write(new File(out, text.getKey()).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not recombine " + text.getKey() + ": " + e.getMessage());
            }
        }
    }

    /** Deletes the numbers that stand as words (1984, 3.5, 10,000), not digits inside words. */
    public void removeCompleteNumbers(String in, String out) {
        transformTexts(in, out, text -> tidy(text.replaceAll("(?<![\\p{L}\\p{N}_])\\d+(?:[.,]\\d+)*(?![\\p{L}\\p{N}_])", "")));
    }

    /** Collapses runs of spaces and tabs into one space, trims each line and drops blank lines. */
    public void removeExtraWhite(String in, String out) {
        transformTexts(in, out, text -> text.replace("\r", "").replaceAll("[\\h\\x0B\\f]+", " ")
                .replaceAll("(?m)^ | $", "").replaceAll("\n{2,}", "\n").replaceAll("^\n", ""));
    }

    /** Writes the terms a thesaurus knows (its first column), one a line, as a delete list. */
    public void removeGenEntries(String thesaurusPath, String deleteListPath) {
        Map<String, String> thesaurus = readThesaurus(thesaurusPath);
        try {
            if (thesaurus != null) {
                Files.write(new File(deleteListPath).toPath(), thesaurus.keySet(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            logger.error("Could not write " + deleteListPath + ": " + e.getMessage());
        }
    }

    public void removeNumbers(String in, String out) {
        transformTexts(in, out, text -> text.replaceAll("\\p{Nd}", ""));
    }

    /** Removes the possessive 's and the ' after a plural s (not the 's of it's, he's, let's ...). */
    public void removePossessive(String in, String out) {
        Pattern possessive = Pattern.compile("(\\p{L}+)['\u2019]([sS])?(?![\\p{L}\\p{N}])");
        transformTexts(in, out, text -> possessive.matcher(text).replaceAll(m -> Matcher.quoteReplacement(
                m.group(2) == null ? (m.group(1).matches(".*[sS]") ? m.group(1) : m.group())
                        : m.group(1).toLowerCase(Locale.ROOT).matches("it|he|she|that|there|here|what|who|where|let") ? m.group() : m.group(1))));
    }

    public void removePunct(String in, String out) {
        transformTexts(in, out, text -> text.replaceAll(PUNCTUATION, ""));
    }

    /** Punctuation: Unicode punctuation but the marks SYMBOLS counts. */
    private static final String PUNCTUATION = "[\\p{P}&&[^#%&*@/\\\\_]]";

    /** Removes each occurrence of symbol; mode y, yes, w, white or whiteOut (any case) puts a space in its place. */
    public void removeSingleSym(String in, String out, String symbol, String mode) {
        String replacement = mode.trim().toLowerCase(Locale.ROOT).matches("y|yes|w|white|whiteout") ? " " : "";
        transformTexts(in, out, text -> symbol.isEmpty() ? text : text.replace(symbol, replacement));
    }

    public void removeSym(String in, String out) {
        transformTexts(in, out, text -> text.replaceAll(SYMBOLS, ""));
    }

    /** Symbols: Unicode symbols ($ + < = > ^ ` | ~ and the like) and # % & * @ / \ _. */
    private static final String SYMBOLS = "[\\p{S}#%&*@/\\\\_]";

    /** Removes the symbols listed in a file, one a line, from the texts of in. */
    public void removeUserSym(String in, String out, String symbolListPath) {
        List<String> symbols;
        try {
            symbols = Files.readAllLines(new File(symbolListPath).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error("Could not read the symbol list " + symbolListPath + ": " + e.getMessage());
            return;
        }
        transformTexts(in, out, text -> {
            for (String symbol : symbols) {
                text = symbol.trim().isEmpty() ? text : text.replace(symbol.trim(), "");
            }
            return text;
        });
    }

    public void saveIntermediateTexts(String in, String out) {
        copyFiles(in, out, file -> true);
    }

    public void savePreprocessedTexts(String in, String out) {
        copyFiles(in, out, file -> true);
    }

    /** Copies the files of in that wanted accepts into out, as they are. */
    private static void copyFiles(String in, String out, Predicate<File> wanted) {
        new File(out).mkdirs();
        for (File file : inputFiles(in)) {
            try {
                if (wanted.test(file)) {
                    Files.copy(file.toPath(), new File(out, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                logger.error("Could not copy " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Splits each text of in into pieces of paragraphsPerFile paragraphs (non-blank lines), named
     * base_partN.ext (N from 1) in out.
     */
    public void splitTextFiles(String in, String out, int paragraphsPerFile) {
        new File(out).mkdirs();
        for (File file : inputFiles(in)) {
            try {
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                lines.removeIf(line -> line.trim().isEmpty());
                String base = ProcessingUtilities.baseName(file), extension = file.getName().substring(base.length());
                for (int i = 0, n = 1; i == 0 || i < lines.size(); i += paragraphsPerFile, n++) {
                    Files.write(new File(out, base + "_part" + n + extension).toPath(),
                            lines.subList(i, Math.min(i + paragraphsPerFile, lines.size())), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                logger.error("Could not split " + file + ": " + e.getMessage());
            }
        }
    }

    public void upperCase(String in, String out) {
        transformTexts(in, out, text -> text.toUpperCase(Locale.ROOT));
    }

    public void whiteNumbers(String in, String out) {
        transformTexts(in, out, text -> text.replaceAll("\\p{Nd}", " "));
    }

    public void whiteOutSym(String in, String out) {
        transformTexts(in, out, text -> text.replaceAll(SYMBOLS, " "));
    }

    public void whitePunct(String in, String out) {
        transformTexts(in, out, text -> text.replaceAll(PUNCTUATION, " "));
    }

    /** Strips the bell character from every file of a folder, in place; false on failure. */
    public boolean removeBellCharacter(String dir) {
        for (File file : inputFiles(dir)) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                Files.write(file.toPath(), text.replace("\u0007", "").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not rewrite " + file + ": " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /** Copies each file old of inputDirectory named in a row old,new of inputFile to outputDirectory/new. */
    public void csvRename(String inputFile, String inputDirectory, String outputDirectory) {
        logger.info("Renaming All Files...");
        new File(outputDirectory).mkdirs();
        try {
            for (String[] row : MasterThesaurus.read(inputFile)) {
                File from = new File(inputDirectory, MasterThesaurus.cell(row, 0));
                if (row.length > 1 && from.isFile()) {
                    Files.copy(from.toPath(), new File(outputDirectory, MasterThesaurus.cell(row, 1)).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    logger.warn("Not renamed: " + String.join(",", row));
                }
            }
        } catch (IOException e) {
            logger.error("Could not rename the files of " + inputDirectory + ": " + e.getMessage());
        }
    }
}
