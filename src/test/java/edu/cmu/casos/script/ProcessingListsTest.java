/*
 * Runs processing scripts over two fixed sample texts and checks the list files each job writes:
 * per-text property tables, part-of-speech output, concept lists with optional thesaurus columns
 * and unions, n-gram lists and key-word-in-context tables. Every test goes through process, which
 * writes both texts into texts/ and wraps the job XML in a script whose settings name that folder
 * and a temp workspace. run returns the exit status, and every test here expects 0. Jobs without
 * an outputDirectory write under work/ in a folder named after the job and numbered from 1, so two
 * POSExtraction jobs give POSExtraction1 and POSExtraction2.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

/** Processing jobs that write lists: properties, POS, concept lists and unions, n-grams, KWIC. */
public class ProcessingListsTest extends ScriptTestCase {
    /**
     * Two sentences with eight words in all, not counting periods; John and Paris occur twice and
     * the rest once, which fixes the counts the tests expect.
     */
    static final String A = "John met Mary in Paris. John likes Paris.";
    static final String B = "John likes Mary. The cat saw the dog.";
    /**
     * Expected concept list of A, shared by several tests: rows sort by frequency, highest first,
     * and ties sort in case-sensitive character order. That is why Mary comes before in, likes and
     * met, since capitals sort before lower-case letters.
     */
    static final String LIST_A = "concept,frequency,gram_type\nJohn,2,single\nParis,2,single\nMary,1,single\nin,1,single\n"
            + "likes,1,single\nmet,1,single\n";

    /**
     * The extra args are passed to run together with the script; the FormatCase tests use them to
     * pick case handling and a thesaurus.
     */
    private int process(String body, String... args) throws Exception {
        write("texts/a.txt", A);
        write("texts/b.txt", B);
        return run("<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\"/></Settings><Processing>"
                + body + "</Processing></Script>", args);
    }

    @Test
    public void textPropertiesDescribeEachText() throws Exception {
        // A has five words in its first sentence and three in its second, so words is 8 and
        // sentences is 2. B has 3 + 5 = 8 words.
        assertEquals(0, process("<TextProperties outputDirectory=\"props\"/>"));
        String a = read("props/a.csv");
        assertTrue(a, a.startsWith("name,a.txt\n") && a.contains("\nwords,8\n") && a.contains("\nsentences,2\n"));
        assertTrue(read("props/b.csv").contains("\nwords,8\n"));
    }

    @Test
    public void posExtractionWritesTaggedTextAndTables() throws Exception {
        assertEquals(0, process("<POSExtraction posType=\"ptb\" saveOutputAs=\"txt\"/><POSExtraction posType=\"ptb\" saveOutputAs=\"csv\"/>"));
        String text = read("work/POSExtraction1/a.txt");
        // The back-reference \1 makes John, Mary and Paris carry the same tag without naming it,
        // so the test does not depend on the symbol the tagger uses for proper nouns.
        assertTrue(text, text.matches("John/(\\S+) met/\\S+ Mary/\\1 in/\\S+ Paris/\\1 \\./\\S+\nJohn/\\1 likes/\\S+ Paris/\\1 \\./\\S+\n"));
        // The text starts with "John/", so the tag begins at index 5 and ends at the first space.
        String tag = text.substring(5, text.indexOf(' '));
        // The CSV form holds one word,tag row per token, and John must get the same tag in b as in
        // a.
        assertTrue(read("work/POSExtraction2/b.csv").startsWith("John," + tag + "\nlikes,"));
    }

    @Test
    public void posAttributeFilesListEachWordAndTagOnce() throws Exception {
        assertEquals(0, process("<POSAttributeFile outputDirectory=\"attr\"/>"));
        // John and Paris occur twice in A but get one row each, in order of first appearance, and
        // the period gets no row.
        assertTrue(read("attr/a.csv").matches("John,pos,(\\S+)\nmet,pos,\\S+\nMary,pos,\\1\nin,pos,\\S+\nParis,pos,\\1\nlikes,pos,\\S+\n"));
        // One attribute file is written per input text.
        assertEquals("[a.csv, b.csv]", list("attr").toString());
    }

    @Test
    public void conceptListCountsWords() throws Exception {
        assertEquals(0, process("<ConceptList/>"));
        assertEquals(LIST_A, read("work/ConceptList1/a.csv"));
        // Counting keeps case, so The and the in B are separate concepts and The has frequency 1.
        assertTrue(read("work/ConceptList1/b.csv").contains("\nThe,1,single\n"));
        // The word list keeps every token in text order, repeats included, with punctuation
        // dropped.
        assertEquals("John\nmet\nMary\nin\nParis\nJohn\nlikes\nParis\n", read("work/ConceptList1/wordlist/a.csv"));
    }

    @Test
    public void conceptListFromPosTablesLeavesPunctuationOut() throws Exception {
        assertEquals(0, process("<ConceptList runPOS=\"ptb\" outputDirectory=\"cl\"/>"));
        assertEquals(LIST_A, read("cl/a.csv"));
        // Once outputDirectory is given, the intermediate word list sits under work/ConceptList
        // with no number. Built from POS tables, its rows start with the word followed by a comma.
        assertTrue(read("work/ConceptList/wordlist/a.csv").startsWith("John,"));
    }

    @Test
    public void conceptListWithMetaThesaurusAndUnion() throws Exception {
        // The thesaurus entry is lower-case john, yet it tags the concept John, as the expected
        // meta_ontology column shows.
        write("meta.csv", "john,agent\nParis,location\n");
        assertEquals(0, process("<ConceptList outputDirectory=\"cl\" runMeta=\"meta.csv\" runUnion=\"y\"/>"));
        assertEquals("concept,frequency,gram_type,meta_ontology\nJohn,2,single,agent\nParis,2,single,location\n"
                + "Mary,1,single,\nin,1,single,\nlikes,1,single,\nmet,1,single,\n", read("cl/a.csv"));
        // The union adds frequencies over both texts: John 2 + 1 = 3, Mary 1 + 1 = 2, likes 1 + 1
        // = 2 and Paris 2 + 0 = 2, using the same sort as the per-text lists.
        String union = read("cl/union/union.csv");
        assertTrue(union, union.startsWith("concept,frequency,gram_type,meta_ontology\nJohn,3,single,agent\n"
                + "Mary,2,single,\nParis,2,single,location\nlikes,2,single,\n"));
    }

    @Test
    public void conceptListConvertsTheMasterThesaurusNotTheRunMetaValue() throws Exception {
        write("master.csv", "term,concept,node_class,delete\nParis,Paris,location,\n");
        // Here runMeta is only a switch; the meta_ontology value comes from the node_class column
        // of the master thesaurus.
        assertEquals(0, process("<ConceptList outputDirectory=\"cl\" runMeta=\"y\" masterThesauriLocation=\"master.csv\"/>"));
        assertTrue(read("cl/a.csv").contains("\nParis,2,single,location\n"));
    }

    @Test
    public void conceptListAfterFormatCaseMergesConcepts() throws Exception {
        // With "u" as the case argument, B's The and the merge into THE with frequency 2, and no
        // mixed-case form is left.
        assertEquals(0, process("<ConceptList outputDirectory=\"cl\"/>", "false", "none", "u", "x"));
        String b = read("cl/b.csv");
        assertTrue(b, b.startsWith("concept,frequency,gram_type\nTHE,2,single\nCAT,1,single\n"));
        assertFalse(b.contains("The"));
    }

    @Test
    public void keepConceptsKeepsThesaurusConceptsAfterLowercasing() throws Exception {
        write("thes.csv", "john,person\nMARY,person\n");
        write("exceptions.txt", "John\n");
        // Only concepts in the thesaurus survive. Lower-casing turns Mary into mary, while the
        // exception list keeps John as written, and Paris, in, likes and met are dropped.
        assertEquals(0, process("<ConceptList outputDirectory=\"cl\" exceptionLocation=\"exceptions.txt\"/>", "true", "thes.csv", "l", "x"));
        assertEquals("concept,frequency,gram_type\nJohn,2,single\nmary,1,single\n", read("cl/a.csv"));
        // The case step writes its own intermediate file under the ConceptList workspace folder.
        assertTrue(new File(dir, "work/ConceptList/FormatCase/a.csv").isFile());
    }

    @Test
    public void conceptSourceListNamesTheTextsOfEachConcept() throws Exception {
        assertEquals(0, process("<ConceptSourceList outputDirectory=\"src\"/>"));
        String list = read("src/conceptSourceList.csv");
        // One row per concept and text, with the source given as the file name without its
        // extension: John has 2 in a and 1 in b.
        assertTrue(list, list.startsWith("concept,source,frequency,gram_type\nJohn,a,2,single\nJohn,b,1,single\nMary,a,1,single\n"));
    }

    @Test
    public void unionConceptListBuildsListsFromTheTexts() throws Exception {
        assertEquals(0, process("<UnionConceptList outputDirectory=\"u\"/>"));
        // The union is built straight from the texts, with no concept list job before it.
        assertTrue(read("u/union.csv").startsWith("concept,frequency,gram_type\nJohn,3,single\nMary,2,single\nParis,2,single\n"));
    }

    @Test
    public void nGramExtractionJoinsWordsOfEachSentence() throws Exception {
        assertEquals(0, process("<NGramExtraction ngram=\"2\" createUnion=\"y\" outputDirectory=\"ng2\"/>"
                + "<NGramExtraction ngram=\"3\" outputDirectory=\"ng3\"/>"));
        // Bigrams never cross a sentence end: A gives 4 + 2 = 6 pairs and no Paris_John. Rows sort
        // in case-sensitive order because every frequency is 1.
        assertEquals("concept,frequency,gram_type\nJohn_likes,1,ngram\nJohn_met,1,ngram\nMary_in,1,ngram\nin_Paris,1,ngram\n"
                + "likes_Paris,1,ngram\nmet_Mary,1,ngram\n", read("ng2/a.csv"));
        // John_likes occurs once in each text, so its union frequency is 2.
        assertTrue(read("ng2/union/union.csv").startsWith("concept,frequency,gram_type\nJohn_likes,2,ngram\n"));
        // Trigrams: the five-word sentence gives 3 and the three-word one gives 1.
        assertEquals("concept,frequency,gram_type\nJohn_likes_Paris,1,ngram\nJohn_met_Mary,1,ngram\nMary_in_Paris,1,ngram\n"
                + "met_Mary_in,1,ngram\n", read("ng3/a.csv"));
    }

    @Test
    public void keyWordsInContextAndTheirUnion() throws Exception {
        assertEquals(0, process("<KeyWordInContext searchLength=\"1\" outputDirectory=\"kw\"/>"
                + "<UnionKeyWordInContext outputDirectory=\"ukw\"/>"));
        // searchLength 1 keeps one word on each side. The first word of a text has an empty left
        // context, and context runs across sentence ends, since Mary's right context is The.
        assertTrue(read("kw/b.csv").startsWith("keyword,left_context,right_context\nJohn,,likes\nlikes,John,Mary\nMary,likes,The\n"));
        String union = read("ukw/union.csv");
        // The union adds a frequency column and sorts by keyword, then by context.
        assertTrue(union, union.startsWith("keyword,left_context,right_context,frequency\nJohn,,likes,1\nJohn,,met,1\n"));
        assertTrue(union.contains("\nlikes,John,Mary,1\nlikes,John,Paris,1\n"));
    }
}
