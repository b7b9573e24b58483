/*
 * Runs PostProcessing steps on concept lists, review files and master files, and compares the CSV
 * text they write. Inputs are written under the test folder, and scripts are built with run or
 * with post from NameThesaurusTest. Each test checks the exit status, the output text or the
 * logged messages.
 */
package edu.cmu.casos.script;

import static edu.cmu.casos.script.NameThesaurusTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

/** The concept-list and review-file steps of PostProcessing. */
public class ConceptListToolsTest extends ScriptTestCase {
    /**
     * Every concept list starts with this header, followed by rows of concept, frequency and gram
     * type.
     */
    private static final String HEADER = "concept,frequency,gram_type\n";

    /** Needs Processing's UnionConceptList (unionconcept). */
    @Test
    public void deleteListFiltersTheUnionCopyOrTheUnionItself() throws Exception {
        write("lists/a.csv", HEADER + "smith,3,single\nthe,2,single\nbush,1,single\n");
        write("lists/b.csv", HEADER + "the,4,single\nof,1,single\n");
        write("del.txt", "the\nOF\n");
        write("master.csv", "term,concept,node_class,delete\nsmith,,,y\nbush,george_bush,agent,\n");
        // The first delete step writes a filtered copy; the second has no outputDirectory and
        // rewrites the union in place, which the last assertion reads.
        assertEquals(0, run("<Script><Settings><AutoMap tempWorkspace=\"work\"/></Settings>"
                + "<Processing><UnionConceptList inputDirectory=\"lists\" outputDirectory=\"union\"/></Processing><PostProcessing>"
                + "<ApplyDeleteListToConceptList deleteListLocation=\"del.txt\" outputDirectory=\"filtered\"/>"
                + "<ApplyDeleteListToConceptList deleteListLocation=\"master.csv\" useMasterFormat=\"Y\"/></PostProcessing></Script>"));
        // "OF" in the delete list still removes "of", so matching ignores case; the remaining
        // lines keep descending frequency.
        assertEquals(HEADER + "smith,3,single\nbush,1,single\n", read("filtered/union.csv"));
        // Frequencies add across lists, so "the" is 2 plus 4. smith goes because its master row
        // has "y" under delete, while bush's row has none.
        assertEquals(HEADER + "the,6,single\nbush,1,single\nof,1,single\n", read("union/union.csv"));
    }

    @Test
    public void numbersAreRemovedFromAList() throws Exception {
        write("in.csv", HEADER + "1999,4,single\n3rd,2,single\nbush,2,single\n12:30,1,single\n");
        assertEquals(0, run(post("<RemoveNumbersFromConceptList inputConceptList=\"in.csv\" outputConceptList=\"out/n.csv\"/>")));
        // Pure numbers and the time "12:30" are removed; "3rd" has letters and stays.
        assertEquals(HEADER + "3rd,2,single\nbush,2,single\n", read("out/n.csv"));
    }

    @Test
    public void conceptListBecomesReviewAndReviewBecomesMaster() throws Exception {
        write("in.csv", HEADER + "bush,3,single\nsmith,1,single\n");
        // The rows exercise trimming of " bush ", "Yes" under delete, a missing concept, a
        // duplicate term and an empty term.
        write("review.csv", "term,concept,node_class,delete\n bush ,george_bush,agent,\nthe,,,Yes\nsmith,,agent,\nbush,x,,\n,lost,,\n");
        assertEquals(0, run(post("<ConvertConceptToReview inputFile=\"in.csv\" outputFile=\"out/r.csv\"/>"
                + "<ConvertReviewToMaster inputFile=\"review.csv\" outputFile=\"out/m.csv\"/>")));
        // A concept list becomes review rows whose concept equals the term, with empty class and
        // delete.
        assertEquals("term,concept,node_class,delete\nbush,bush,,\nsmith,smith,,\n", read("out/r.csv"));
        // Terms are trimmed and "Yes" becomes "y"; smith's empty concept takes its term, while the
        // second bush row and the row with no term are dropped.
        assertEquals("term,concept,node_class,delete\nbush,george_bush,agent,\nthe,,,y\nsmith,smith,agent,\n", read("out/m.csv"));
    }

    /** Slip S1: the emptiness check counts the input directory, not a count left by an earlier step. */
    @Test
    public void addAttributesConceptListChecksItsOwnInput() throws Exception {
        write("t.csv", "bush,bush\n");
        write("in/a.csv", HEADER + "bush,3,single\n");
        write("master.csv", "term,concept,node_class,delete,title\nbush,bush,agent,,president\n");
        // The exit status of this first run is not checked; only its log and the created output
        // folder are.
        run(post("<CloseNameApproximation inputThesaurus=\"t.csv\" outputThesaurus=\"c.csv\" nameDistanceThreshold=\"90\"/>"
                + "<AddAttributesConceptList inputDirectory=\"in\" outputDirectory=\"out\" masterFile=\"master.csv\"/>"));
        assertFalse(output, output.contains("Specified input directory is empty."));
        assertTrue(new File(dir, "out").isDirectory());

        new File(dir, "empty").mkdirs();
        assertEquals(1, run(post("<AddAttributesConceptList inputDirectory=\"empty\" outputDirectory=\"out\" masterFile=\"master.csv\"/>")));
        assertTrue(output.contains("Specified input directory is empty."));
    }
}
