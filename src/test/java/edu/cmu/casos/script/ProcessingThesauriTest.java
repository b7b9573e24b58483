/*
 * Runs processing jobs that derive thesauri from two fixed texts and checks the files they write:
 * content-word, class-suggestion, stemming, uncategorized and n-gram lists, plus texts annotated
 * or cleaned against a thesaurus. texts runs before every test and writes both inputs; process
 * wraps one or more jobs in a script whose settings name the text folder and workspace. Each
 * exit-status check passes the captured output as its failure message, so a failing run shows its
 * log.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Processing jobs that write thesauri: positive, suggested, stemming, name-free and annotated texts. */
public class ProcessingThesauriTest extends ScriptTestCase {

    @Before
    public void texts() throws Exception {
        write("texts/a.txt", "John Smith visited the old museum in Paris. He bought two red cars from Acme Corporation. The glass broke.");
        write("texts/b.txt", "Mary Jones works for Acme Corporation. The teacher said the theories were wrong. Two glasses fell.");
    }

    private int process(String body) throws Exception {
        return run("<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\"/></Settings><Processing>"
                + body + "</Processing></Script>");
    }

    @Test
    public void positiveThesauriKeepsContentWordsOfTheTaggedTexts() throws Exception {
        // POSExtraction runs first in the same script and writes the tagged tables that
        // PositiveThesauri reads from the workspace.
        assertEquals(output, 0, process("<POSExtraction posType=\"ptb\" saveOutputAs=\"csv\"/><PositiveThesauri outputDirectory=\"out\"/>"));
        String thesaurus = read("out/positiveThesaurus.csv");
        // Rows map each term to its lower-case form and sort in case-sensitive order, so
        // capitalized terms come first.
        assertTrue(thesaurus, thesaurus.startsWith("Acme,acme\nCorporation,corporation\n"));
        assertTrue(thesaurus, thesaurus.contains("\ncars,cars\n") && thesaurus.contains("\nold,old\n") && thesaurus.contains("\nvisited,visited\n"));
        // Determiners, pronouns and punctuation get no row.
        assertFalse(thesaurus, thesaurus.contains("the,") || thesaurus.contains("He,") || thesaurus.contains(".,"));
    }

    @Test
    public void metaNetTextMarksThesaurusConcepts() throws Exception {
        // Thesaurus terms may be written with a space or an underscore and still match the text
        // regardless of case.
        write("meta.csv", "john smith,agent\nacme_corporation,organization\nparis,location\n");
        assertEquals(output, 0, process("<MetaNetText thesauriLocation=\"meta.csv\" outputDirectory=\"out\"/>"));
        // Matched phrases are joined with underscores and suffixed with their class, unmatched
        // names stay as written, and each sentence ends up on its own line.
        assertEquals("John_Smith/agent visited the old museum in Paris/location.\n"
                + "He bought two red cars from Acme_Corporation/organization.\nThe glass broke.\n", read("out/a.txt"));
        assertTrue(read("out/b.txt").startsWith("Mary Jones works for Acme_Corporation/organization.\n"));
    }

    @Test
    public void crfSuggestionClassesSingleNounsByContext() throws Exception {
        assertEquals(output, 0, process("<CRFSuggestion outputDirectory=\"out\"/>"));
        String thesaurus = read("out/metaNetworkThes_suggestion.csv");
        for (String row : new String[] {"Acme,organization", "Corporation,organization", "John,agent", "Paris,location",
            "teacher,agent", "cars,resource", "theories,resource"}) {
            assertTrue(thesaurus, thesaurus.contains(row + "\n"));
        }
        // Only single tokens are classed; the two-word name never appears as one term.
        assertFalse(thesaurus, thesaurus.contains("John Smith"));
    }

    @Test
    public void metaNetThesSuggestionNGramKeepsPhrases() throws Exception {
        assertEquals(output, 0, process("<MetaNetThesSuggestionNGram outputDirectory=\"out\"/>"));
        String thesaurus = read("out/suggestedMetaNetThes.csv");
        for (String row : new String[] {"Acme Corporation,organization", "John Smith,agent", "Mary Jones,agent", "Paris,location",
            "red cars,resource", "old museum,resource"}) {
            assertTrue(thesaurus, thesaurus.contains(row + "\n"));
        }
    }

    @Test
    public void suggestThesaurusWritesCleanedTextsAndEitherForm() throws Exception {
        // The leading space in " TRUE" still switches categories on. thesOptions ALL gives the
        // four-column master form instead.
        assertEquals(output, 0, process("<SuggestThesaurus outputDirectory=\"meta\" useCategories=\" TRUE\"/>"
                + "<SuggestThesaurus outputDirectory=\"master\" thesOptions=\"ALL\"/>"));
        // Cleaned texts drop sentence periods, join suggested phrases with underscores and put one
        // sentence per line.
        assertEquals("John_Smith visited the old_museum in Paris\nHe bought two red_cars from Acme_Corporation\nThe glass broke\n",
                read("meta/cleanedFiles/a.txt"));
        assertTrue(read("meta/suggestedThesaurus.csv").contains("\nJohn Smith,agent\n"));
        String master = read("master/suggestedThesaurus.csv");
        // Master rows keep the phrase as the term, use its lower-case underscored form as the
        // concept, and leave node_class and delete empty.
        assertTrue(master, master.startsWith("term,concept,node_class,delete\nAcme Corporation,acme_corporation,,\n"));
        assertTrue(master, master.contains("\nred cars,red_cars,,\n"));
    }

    @Test
    public void depluralThesauriPreferSingularsTheTextsUse() throws Exception {
        assertEquals(output, 0, process("<DepluralThesauri outputDirectory=\"out\"/><ContextSensitiveStemmingThesauri outputDirectory=\"out2\"/>"));
        // Only plural nouns get a row, mapped to their singular and sorted; both job kinds are
        // expected to write the same file.
        assertEquals("cars,car\nglasses,glass\ntheories,theory\n", read("out/contextStemmedThesauri.csv"));
        assertEquals(read("out/contextStemmedThesauri.csv"), read("out2/contextStemmedThesauri.csv"));
    }

    @Test
    public void nonContextStemStemsEveryWord() throws Exception {
        assertEquals(output, 0, process("<NonContextStem outputDirectory=\"out\"/>"));
        String thesaurus = read("out/nonContextStemThesauri.csv");
        // Verbs are stemmed as well as nouns.
        assertTrue(thesaurus, thesaurus.contains("\ncars,car\n") && thesaurus.contains("\nvisited,visit\n") && thesaurus.contains("\nworks,work\n"));
        // A word that has no shorter stem gets no row.
        assertFalse(thesaurus, thesaurus.contains("old,"));
    }

    @Test
    public void uncategorizedThesauriListsNounsWithoutClass() throws Exception {
        assertEquals(output, 0, process("<UncategorizedThesauri outputDirectory=\"out\"/>"));
        String thesaurus = read("out/uncategorizedThesauri.csv");
        // Nouns are listed with an empty class, capitalized ones first.
        assertTrue(thesaurus, thesaurus.startsWith("Acme,\nCorporation,\n"));
        assertTrue(thesaurus, thesaurus.contains("\nglasses,\n") && thesaurus.contains("\nteacher,\n"));
        assertFalse(thesaurus, thesaurus.contains("the,") || thesaurus.contains("visited,"));
    }

    @Test
    public void nGramSuggestionListsPhrasesOfAllTexts() throws Exception {
        assertEquals(output, 0, process("<NGramSuggestion outputDirectory=\"out\"/>"));
        // The company phrase occurs once in each text, so its count is 2; every other phrase
        // occurs once.
        assertEquals("concept,frequency,gram_type\nAcme Corporation,2,ngram\nJohn Smith,1,ngram\nMary Jones,1,ngram\n"
                + "old museum,1,ngram\nred cars,1,ngram\n", read("out/nGramSuggestionList.csv"));
    }
}
