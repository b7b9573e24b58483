/*
 * Matches the surface forms of a thesaurus against the tokenized texts of a folder, then gathers
 * the non-stop-words around the mentions, both per entity and per pair of entities. The
 * constructor does all the work in four passes. It reads the list into a form-to-entity map, scans
 * every file for longest-first mentions, numbers only the entities that occur, and cuts the single
 * and pair contexts into entityWords, pairWords and pairContexts. DumpTextToLDAVariant reads that
 * state, so it can only run after construction. It turns the word lists into integer ids over one
 * shared vocabulary and writes contexts.csv.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.apache.lucene.analysis.en.EnglishAnalyzer;

/**
 * Finds the entities of a master thesaurus in the texts of a folder and cuts the contexts NubbiAlgorithm
 * samples: the words around each mention of an entity, and the words between and around two mentions of
 * different entities that stand close together.
 */
public class NubbiText {
    /**
     * Occurring entities in list order. An entity's position here is its id in entityWords, in the
     * pair keys and in the returned models.
     */
    private final ArrayList<String> entities = new ArrayList<String>();
    /**
     * Parallel to entities: entityWords.get(e) collects the context words of every mention of
     * entity e across all files. Duplicates are kept, so repeated words weigh more.
     */
    private final List<List<String>> entityWords = new ArrayList<List<String>>();
    /** "i\tj" (entity indices, i < j) to the words of the pair's contexts. */
    private final Map<String, List<String>> pairWords = new TreeMap<String, List<String>>();
    /**
     * Same keys as pairWords: the number of mention pairs that added a context. Example: mentions
     * A, B, A close together count 2 for A-B, because A with A is skipped.
     */
    private final Map<String, Integer> pairContexts = new TreeMap<String, Integer>();

    /**
     * Reads the entity list and the texts and cuts the contexts. Throws IllegalArgumentException when the
     * folder or the list cannot be read, when the texts are empty or when no entity occurs in them.
     */
    public NubbiText(String entityListPath, String inputDir, Integer indivContextBound, Integer pairContextBoundInternal,
            Integer pairContextBoundExternal) {
        // Keeps visible regular files only. listFiles returns null when inputDir is not a readable
        // folder, hence the check. An empty folder passes here and fails later at the token count.
        File[] files = new File(inputDir).listFiles(f -> f.isFile() && !f.isHidden());
        if (files == null) {
            throw new IllegalArgumentException("Input directory does not exist: " + inputDir);
        }
        // Sorting fixes the file order, and with it the order in which context words are appended,
        // whatever order the file system lists them in.
        Arrays.sort(files);
        // Surface form (its words joined by one space) to entity; an entity is the concept, or the term without one.
        Map<String, String> terms = new LinkedHashMap<String, String>();
        List<String> listed = new ArrayList<String>();
        int longest = 0;
        try {
            List<String[]> rows = MasterThesaurus.read(entityListPath);
            // The first row is skipped as a header. Math.min keeps subList valid when the list has
            // no rows at all.
            for (String[] row : rows.subList(Math.min(1, rows.size()), rows.size())) {
                // The term is tokenized exactly like the texts, so both match word by word. Column
                // 1, when non-empty, groups several terms under one entity.
                List<String> words = words(MasterThesaurus.cell(row, 0));
                String entity = MasterThesaurus.cell(row, 1).isEmpty() ? MasterThesaurus.cell(row, 0) : MasterThesaurus.cell(row, 1);
                // Terms without letters or digits are left out, as are rows whose column 3 holds y
                // in any case. A later row with the same surface form replaces the earlier row's
                // entity.
                if (!words.isEmpty() && !"y".equalsIgnoreCase(MasterThesaurus.cell(row, 3))) {
                    terms.put(String.join(" ", words), entity);
                    // longest bounds the widest window tried at each token position during
                    // matching.
                    longest = Math.max(longest, words.size());
                    // listed keeps first-appearance order without duplicates.
                    if (!listed.contains(entity)) {
                        listed.add(entity);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read the Entity List " + entityListPath + ": " + e.getMessage());
        }
        List<List<String>> docs = new ArrayList<List<String>>();
        List<List<int[]>> docMentions = new ArrayList<List<int[]>>();
        int tokenCount = 0;
        for (File file : files) {
            List<String> tokens;
            try {
                tokens = words(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot read " + file + ": " + e.getMessage());
            }
            tokenCount += tokens.size();
            // Mentions as {start, end (exclusive), index in listed}, longest surface form first.
            List<int[]> mentions = new ArrayList<int[]>();
            // Greedy longest match: each position tries the widest window first, down to one
            // token. On a hit the index jumps past the mention, so mentions never overlap.
            // Example: with forms "new york" and "york", "new york city" yields one mention over
            // tokens 0 and 1, not "york".
            for (int i = 0; i < tokens.size(); i++) {
                for (int n = Math.min(longest, tokens.size() - i); n > 0; n--) {
                    String entity = terms.get(String.join(" ", tokens.subList(i, i + n)));
                    if (entity != null) {
                        // The stored number is the position in listed, remapped to the
                        // occurring-entity id later.
                        mentions.add(new int[] {i, i + n, listed.indexOf(entity)});
                        i += n - 1;
                        break;
                    }
                }
            }
            docs.add(tokens);
            docMentions.add(mentions);
        }
        // Tokens are counted over all files, so one non-empty file is enough to go on.
        if (tokenCount == 0) {
            throw new IllegalArgumentException("There is no text to read in " + inputDir + ".");
        }
        // Entities are numbered in list order, keeping only those that occur.
        int[] index = new int[listed.size()];
        Arrays.fill(index, -1);
        for (List<int[]> mentions : docMentions) {
            for (int[] m : mentions) {
                index[m[2]] = 0;
            }
        }
        // Second pass: the marks become consecutive ids in list order. Example: listed A, B, C
        // with only A and C found gives index {0, -1, 1}.
        for (int e = 0; e < index.length; e++) {
            if (index[e] == 0) {
                index[e] = entities.size();
                entities.add(listed.get(e));
                entityWords.add(new ArrayList<String>());
            }
        }
        if (entities.isEmpty()) {
            throw new IllegalArgumentException("No entity of the Entity List " + entityListPath + " occurs in the texts of "
                    + inputDir + ".");
        }
        for (int d = 0; d < docs.size(); d++) {
            List<String> tokens = docs.get(d);
            List<int[]> mentions = docMentions.get(d);
            // Marks every token inside a mention, so that entity names never enter any context.
            boolean[] mentioned = new boolean[tokens.size()];
            for (int[] m : mentions) {
                Arrays.fill(mentioned, m[0], m[1], true);
            }
            for (int a = 0; a < mentions.size(); a++) {
                int[] m = mentions.get(a);
                List<String> words = entityWords.get(index[m[2]]);
                // Left and right windows of indivContextBound tokens each, clipped at the text's
                // ends. Mention tokens inside a window are skipped but still use up its width.
                addWords(words, tokens, mentioned, m[0] - indivContextBound, m[0]);
                addWords(words, tokens, mentioned, m[1], m[1] + indivContextBound);
                // Pairs with each later mention that starts at most pairContextBoundInternal
                // tokens after this mention ends. Mentions are in text order, so the loop stops at
                // the first one too far. Example: with bound 5 and m ending at 10, a mention
                // starting at 15 pairs and one starting at 16 ends the loop.
                for (int b = a + 1; b < mentions.size() && mentions.get(b)[0] - m[1] <= pairContextBoundInternal; b++) {
                    int[] n = mentions.get(b);
                    // The smaller id always comes first, so A-B and B-A share one entry. Two
                    // mentions of the same entity are skipped.
                    int e1 = Math.min(index[m[2]], index[n[2]]);
                    int e2 = Math.max(index[m[2]], index[n[2]]);
                    if (e1 != e2) {
                        String key = e1 + "\t" + e2;
                        // One span runs from pairContextBoundExternal tokens before the first
                        // mention to as many after the second, so the words between the two are
                        // included.
                        addWords(pairWords.computeIfAbsent(key, k -> new ArrayList<String>()), tokens, mentioned,
                                m[0] - pairContextBoundExternal, n[1] + pairContextBoundExternal);
                        pairContexts.merge(key, 1, Integer::sum);
                    }
                }
            }
        }
    }

    /** The lower-case words of a text: runs of letters and digits. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        // Lower-cases first, then splits on every run of characters that are neither letters nor
        // digits in any script. A leading separator leaves an empty first element, which is
        // dropped. Example: "It's A1-b!" gives it, s, a1, b.
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** Adds the tokens from..to (exclusive, clipped to the text) that are neither mentions nor stop words. */
    private static void addWords(List<String> words, List<String> tokens, boolean[] mentioned, int from, int to) {
        // Both bounds are clipped, so a negative from or a to past the end is fine. An empty or
        // inverted range adds nothing.
        for (int i = Math.max(0, from); i < Math.min(to, tokens.size()); i++) {
            // The stop-word test uses Lucene's English stop set on the already lower-cased token.
            if (!mentioned[i] && !EnglishAnalyzer.ENGLISH_STOP_WORDS_SET.contains(tokens.get(i))) {
                words.add(tokens.get(i));
            }
        }
    }

    /**
     * Numbers the words of the contexts and returns the models NubbiAlgorithm takes: the vocabulary
     * (ArrayList of String), the entity contexts (ArrayList of int[] word ids, one per entity), the pairs
     * (ArrayList of int[] {entity 1, entity 2, number of pair contexts}) and the pair contexts (ArrayList of
     * int[] word ids, one per pair). Also writes the contexts to netPrefix/contexts.csv (context,words).
     */
    public ArrayList DumpTextToLDAVariant(String netPrefix) throws IOException {
        // One vocabulary serves all contexts. Ids are dense from 0 in first-seen order, entity
        // contexts first, then pair contexts.
        Map<String, Integer> vocabulary = new LinkedHashMap<String, Integer>();
        ArrayList<int[]> entityDocs = new ArrayList<int[]>();
        ArrayList<int[]> pairs = new ArrayList<int[]>();
        ArrayList<int[]> pairDocs = new ArrayList<int[]>();
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] {"context", "words"});
        // Entity e's id array and CSV row sit at index e, matching the ids stored in the pairs.
        for (int e = 0; e < entities.size(); e++) {
            entityDocs.add(ids(entityWords.get(e), vocabulary));
            rows.add(new String[] {entities.get(e), String.join(" ", entityWords.get(e))});
        }
        // TreeMap iterates the keys as strings, so pairs come in lexicographic order (10 and 2
        // before 2 and 3), not numeric order. pairs and pairDocs stay aligned because both are
        // appended in this one loop.
        for (Map.Entry<String, List<String>> pair : pairWords.entrySet()) {
            String[] ends = pair.getKey().split("\t");
            int e1 = Integer.parseInt(ends[0]);
            int e2 = Integer.parseInt(ends[1]);
            // Each pair becomes {smaller id, larger id, number of contributing mention pairs}.
            pairs.add(new int[] {e1, e2, pairContexts.get(pair.getKey())});
            pairDocs.add(ids(pair.getValue(), vocabulary));
            rows.add(new String[] {entities.get(e1) + " & " + entities.get(e2), String.join(" ", pair.getValue())});
        }
        // The CSV holds a header row, then one row per entity and per pair. It is written before
        // the models are returned, and an IOException here propagates.
        MasterThesaurus.write(new File(netPrefix, "contexts.csv").getPath(), rows);
        // A raw list in the fixed order vocabulary, entity contexts, pairs, pair contexts; callers
        // read it by position.
        ArrayList models = new ArrayList();
        models.add(new ArrayList<String>(vocabulary.keySet()));
        models.add(entityDocs);
        models.add(pairs);
        models.add(pairDocs);
        return models;
    }

    private static int[] ids(List<String> words, Map<String, Integer> vocabulary) {
        int[] ids = new int[words.size()];
        for (int i = 0; i < ids.length; i++) {
            // A new word gets the map's current size as its id: the first word gets 0, the next
            // new word 1, and repeats reuse their id.
            ids[i] = vocabulary.computeIfAbsent(words.get(i), k -> vocabulary.size());
        }
        return ids;
    }

    /** The entities found in the texts, in the order of the entity list. */
    public ArrayList<String> getEntities() {
        // Returns the field itself, so changes made by a caller change what DumpTextToLDAVariant
        // writes.
        return entities;
    }
}
