/*
 * Tests the steps that generalise text through a thesaurus and delete words through a list, using
 * files each test writes itself. The shared setup writes a two-column thesaurus, a plain delete
 * list, and a master thesaurus whose header has term, concept, node_class and a delete flag. It
 * then runs the template script with the given step tags. Outputs are compared as whole files,
 * including the trailing newline.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Generalization, delete lists and their special forms, from thesauri the tests write. */
public class PreProcessingThesaurusTest extends ScriptTestCase {
    /**
     * The capitalised 'Big Apple' and 'New York' let the tests show which steps match regardless
     * of case.
     */
    private static final String A = "The Big Apple is in New York.";
    /**
     * The double space in 'big  apple' and the plural 'apples' show two things: spacing is
     * normalised before matching, and 'apple' is not matched inside a longer word.
     */
    private static final String B = "NYC and the big  apple, not apples.";

    private int steps(String steps) throws Exception {
        write("texts/a.txt", A);
        write("texts/b.txt", B);
        // Both 'apple' and 'big apple' are terms, yet 'big apple' becomes new_york rather than
        // 'big fruit', so the longer phrase wins.
        write("thes.csv", "apple,fruit\nbig apple,new_york\nnew york,new_york\nnyc,new_york\n");
        write("delete.txt", "the\nbig apple\n");
        // Only nyc has a concept in the master file. 'the' has an empty concept and is flagged y
        // for deletion.
        write("master.csv", "term,concept,node_class,delete\nnyc,new_york,location,\nthe,,,y\n");
        return run(String.format(PreProcessingCleaningTest.SCRIPT, steps));
    }

    private void check(String a, String b, String folder) throws Exception {
        assertEquals(a, read(folder + "/a.txt"));
        assertEquals(b, read(folder + "/b.txt"));
    }

    @Test
    public void generalizesWithAThesaurusAndLogs() throws Exception {
        assertEquals(0, steps("<Generalization thesauriLocation=\"thes.csv\" logFile=\"gen.log\" outputDirectory=\"g\"/>"));
        check("The new_york is in new_york.\n", "new_york and the new_york, not apples.\n", "g");
        // The log lists each replaced term, its concept and its total count over both texts. 'big
        // apple' counts 2, and 'apple' never appears because no bare 'apple' was replaced.
        assertEquals("big apple,new_york,2\nnew york,new_york,1\nnyc,new_york,1\n", read("gen.log"));
    }

    @Test
    public void generalizesWithAMasterThesaurus() throws Exception {
        assertEquals(0, steps("<Generalization masterThesauriLocation=\"master.csv\" outputDirectory=\"g\"/>"));
        // With the master file only nyc is known, so text b changes and text a stays exactly as
        // written.
        check("The Big Apple is in New York.\n", "new_york and the big apple, not apples.\n", "g");
    }

    @Test
    public void keepsOnlyThesaurusContentByAdjacency() throws Exception {
        // The Rhetorical run keeps a slot for every non-thesaurus word as xxx, while the D run
        // drops those words entirely. The second step reads the sentence-split folder, not the
        // first step's output.
        assertEquals(0, steps("<Generalization thesauriLocation=\"thes.csv\" useThesauriContentOnly=\"y\" adjacency=\"Rhetorical\" outputDirectory=\"r\"/>"
                + "<Generalization thesauriLocation=\"thes.csv\" useThesauriContentOnly=\"Y\" adjacency=\"D\" inputDirectory=\"work/sentSplitText\" outputDirectory=\"d\"/>"));
        // Punctuation is gone in both forms. In text a, 'The', 'is' and 'in' become three xxx
        // around the two concepts.
        check("xxx new_york xxx xxx new_york\n", "new_york xxx xxx new_york xxx xxx\n", "r");
        check("new_york new_york\n", "new_york new_york\n", "d");
        // Asking for thesaurus content only without an adjacency is fatal, giving status 1.
        assertEquals(1, run(String.format(PreProcessingCleaningTest.SCRIPT, "<Generalization thesauriLocation=\"thes.csv\" useThesauriContentOnly=\"y\"/>")));
        assertTrue(output.contains("No adjacency specified; please update the Generalization tag to include an adjacency type."));
    }

    @Test
    public void specialGenAppliesAThesaurus() throws Exception {
        assertEquals(0, steps("<SpecialGen inputDirectory=\"work/sentSplitText\" thesauriLocation=\"thes.csv\" outputDirectory=\"s\"/>"));
        check("The new_york is in new_york.\n", "new_york and the new_york, not apples.\n", "s");
        // A thesaurus path that names no existing file also ends the run with status 1.
        assertEquals(1, run(String.format(PreProcessingCleaningTest.SCRIPT, "<SpecialGen inputDirectory=\"texts\" thesauriLocation=\"none.csv\"/>")));
        assertTrue(output.contains("Specified thesaurus file is not a file."));
    }

    @Test
    public void deletesAListAndPassesItOn() throws Exception {
        // SaveIntermediateFiles copies the current working text, so the next folder matches the
        // delete step's output.
        assertEquals(0, steps("<DeleteList deleteListLocation=\"delete.txt\" adjacency=\"D\" logFile=\"del.log\" outputDirectory=\"d\"/>"
                + "<SaveIntermediateFiles outputDirectory=\"next\"/>"));
        // In D mode deleted words leave no placeholder, so text b keeps 'and ,'. 'The' is matched
        // despite its capital.
        check("is in New York.\n", "NYC and , not apples.\n", "d");
        check("is in New York.\n", "NYC and , not apples.\n", "next");
        // 'the' and 'big apple' were each deleted twice across the two texts. The middle column is
        // empty because a delete list has no concept.
        assertEquals("the,,2\nbig apple,,2\n", read("del.log"));
    }

    @Test
    public void deletesTheTermsAMasterThesaurusMarks() throws Exception {
        // With a master thesaurus given, only the term flagged there is deleted. 'the' becomes
        // xxx, and 'big apple' from the plain list is kept.
        assertEquals(0, steps("<DeleteList deleteListLocation=\"delete.txt\" masterThesauriLocation=\"master.csv\" adjacency=\"R\" outputDirectory=\"d\"/>"));
        check("xxx Big Apple is in New York.\n", "NYC and xxx big apple, not apples.\n", "d");
    }

    @Test
    public void specialDelLeavesPlaceholders() throws Exception {
        // Each matched entry becomes one xxx, whether it is a single word or a phrase, so 'The Big
        // Apple' gives two.
        assertEquals(0, steps("<SpecialDel inputDirectory=\"work/sentSplitText\" deleteListLocation=\"delete.txt\" adjacencyType=\"Rhetorical\" outputDirectory=\"s\"/>"));
        check("xxx xxx is in New York.\n", "NYC and xxx xxx, not apples.\n", "s");
    }

    @Test
    public void hidesKnownEntries() throws Exception {
        assertEquals(0, steps("<HideKnownEntries thesauriLocation=\"thes.csv\" outputDirectory=\"h\"/>"));
        // Every thesaurus term is removed outright, leaving the surrounding spaces and
        // punctuation. 'The' stays because only the delete list holds it.
        check("The is in .\n", "and the , not apples.\n", "h");
        assertEquals(1, run(String.format(PreProcessingCleaningTest.SCRIPT, "<HideKnownEntries thesauriLocation=\"none.csv\"/>")));
        assertTrue(output.contains("Error: Invalid thesaurus (\"none.csv\") specified."));
    }
}
