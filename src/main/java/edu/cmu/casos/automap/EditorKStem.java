/*
 * Rewrites the first column of a delete list or thesaurus word by word through a stemmer and
 * writes the rows out. The Krovetz stemmer here runs each word through a one-word Lucene token
 * stream, and stemFile also serves other stemmers passed in as a function.
 */
package edu.cmu.casos.automap;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.function.UnaryOperator;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.en.KStemFilter;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * Child-JVM command: writes the delete list or thesaurus args[0] to args[1] with each word of
 * its terms Krovetz-stemmed. args[2] "n" leaves capitalized words as they are.
 */
public class EditorKStem {
    public static void main(String[] args) throws IOException {
        // Any third argument other than n, in any case, stems capitalized words too.
        stemFile(args[0], args[1], "n".equalsIgnoreCase(args[2]), EditorKStem::kstem);
    }

    /** The Krovetz stem of a word, in lower case. */
    public static String kstem(String word) {
        try (TokenStream stream = new KStemFilter(tokenizer(word.toLowerCase()))) {
            CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
            // Lucene requires reset before the first incrementToken, and end before the stream is
            // closed.
            stream.reset();
            // If the tokenizer yields no token, the word is returned as given.
            String stem = stream.incrementToken() ? term.toString() : word;
            stream.end();
            return stem;
        } catch (IOException e) {
            return word;
        }
    }

    private static WhitespaceTokenizer tokenizer(String word) {
        WhitespaceTokenizer tokenizer = new WhitespaceTokenizer();
        tokenizer.setReader(new StringReader(word));
        return tokenizer;
    }

    /**
     * Stems each word of the terms (column 1) of a delete list or thesaurus, keeping a master
     * header and the other columns.
     */
    static void stemFile(String in, String out, boolean keepCapitalized, UnaryOperator<String> stemmer) throws IOException {
        List<String[]> rows = MasterThesaurus.read(in);
        // Row 0 is skipped only when the file has the master header. Otherwise every row is
        // stemmed.
        for (String[] row : rows.subList(MasterThesaurus.isCorrectFormat(in, false) ? 1 : 0, rows.size())) {
            StringBuilder sb = new StringBuilder();
            // Words are split on runs of whitespace and joined by single spaces. With
            // keepCapitalized, "Running shoes" keeps "Running" and stems only "shoes".
            for (String word : MasterThesaurus.cell(row, 0).split("\\s+")) {
                boolean capitalized = !word.isEmpty() && Character.isUpperCase(word.charAt(0));
                sb.append(sb.length() > 0 ? " " : "").append(keepCapitalized && capitalized ? word : stemmer.apply(word));
            }
            // The row array is changed in place, so the rows list written next carries the new
            // terms.
            row[0] = sb.toString();
        }
        MasterThesaurus.write(out, rows);
    }
}
