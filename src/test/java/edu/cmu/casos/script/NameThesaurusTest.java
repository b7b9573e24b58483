/*
 * Tests PostProcessing's thesaurus-cleaning steps on small key,concept CSV files, first one by one
 * and then as the NameThesaurusRevision chain. Each test writes its inputs, runs a script built by
 * post and compares the output CSVs text for text. Output rows keep the order of the input rows.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The name-thesaurus steps of PostProcessing, one by one and as the NameThesaurusRevision chain. */
public class NameThesaurusTest extends ScriptTestCase {
    /** A script with a tempWorkspace and these PostProcessing steps. */
    static String post(String steps) {
        return "<Script><Settings><AutoMap tempWorkspace=\"work\"/></Settings><PostProcessing>" + steps + "</PostProcessing></Script>";
    }

    @Test
    public void deroleStripsLeadingRolesAndWritesThemAsAttributes() throws Exception {
        // The bare role key has nothing left after its role, so it is kept unchanged and gets no
        // attribute row. Both a capitalised title and an abbreviation with a period count as
        // roles.
        write("in.csv", "President John Smith,president_john_smith\nGen. Tommy Franks,tommy_franks\npresident,president\n");
        assertEquals(0, run(post("<DeroleThesaurus inputList=\"in.csv\" outputList=\"out/d.csv\"/>")));
        assertEquals("John Smith,john_smith\nTommy Franks,tommy_franks\npresident,president\n", read("out/d.csv"));
        // Role attributes go to a sibling file named after the output with _attributes appended,
        // keyed by the stripped concept.
        assertEquals("john_smith,role,President\ntommy_franks,role,Gen.\n", read("out/d_attributes.csv"));
    }

    @Test
    public void deleteThesaurusAndDeleteListDropKeysInAnyCase() throws Exception {
        // The delete thesaurus's upper-case key removes the lower-case key, and the delete list's
        // lower-case line removes the capitalised key. This shows that both steps match keys
        // ignoring case.
        write("in.csv", "bush,george_bush\nthe,the\nSmith,smith\n");
        write("del.csv", "THE,x\n");
        write("del.txt", "smith\n");
        assertEquals(0, run(post("<ThesaurusAsDelete inputThesaurus=\"in.csv\" deleteThesaurus=\"del.csv\" outputThesaurus=\"out/a.csv\"/>"
                + "<ApplyDeleteListToThesaurus inputThesaurus=\"in.csv\" deleteList=\"del.txt\" outputThesaurus=\"out/b.csv\"/>")));
        assertEquals("bush,george_bush\nSmith,smith\n", read("out/a.csv"));
        assertEquals("bush,george_bush\nthe,the\n", read("out/b.csv"));
    }

    @Test
    public void rulesPatternsAndPrefixesCleanKeysAndConcepts() throws Exception {
        // ApplyRules drops a leading article, a trailing company or suffix word and a detached 's
        // from keys and concepts alike. The bare article row stays as it is.
        write("rules.csv", "The White House,the_white_house\nAcme Inc,acme_inc\nJohn Smith Jr,john smith jr\nBush 's,bush\nthe,the\n");
        // The first key is CSV-quoted with doubled quotes. RemovePatterns strips the quotes, the
        // parenthesised part and an attached 's. It drops a key made only of dashes and keeps
        // dotted abbreviations.
        write("patterns.csv", "\"\"\"Acme\"\" (NYSE)\",acme\nBush's,bush\n--,dash\nU.S.,u.s.\n");
        write("prefix.csv", "pro-Assad,pro-assad\nex-president,ex-president\nassad,assad\n");
        assertEquals(0, run(post("<ApplyRules inputThesaurus=\"rules.csv\" outputThesaurus=\"out/rules.csv\"/>"
                + "<RemovePatterns inputThesaurus=\"patterns.csv\" outputThesaurus=\"out/patterns.csv\"/>"
                + "<PrefixRemoval inputThesaurus=\"prefix.csv\" outputThesaurus=\"prefixes.csv\"/>")));
        assertEquals("White House,white_house\nAcme,acme\nJohn Smith,john smith\nBush,bush\nthe,the\n", read("out/rules.csv"));
        assertEquals("Acme,acme\nBush,bush\nU.S.,u.s.\n", read("out/patterns.csv"));
        assertEquals("Assad,assad\npresident,president\n", read("prefixes.csv"));
    }

    @Test
    public void numbersNamesAndCompoundsAreSeparatedResolvedAndSplit() throws Exception {
        // NumberSeparator moves every key holding a number word or digits into
        // outputNumberThesaurus. Only rows without numbers stay in the main output.
        write("numbers.csv", "john smith,john_smith\n5 million,5_million\nthree,three\nboeing 747,boeing_747\n");
        // NameResolution maps a lone surname, or an initial plus surname, to the one full name it
        // fits. An initial that fits no full name keeps its row. A surname shared by two full
        // names stays unresolved.
        write("names.csv", "john smith,john_smith\nsmith,smith\nj. smith,j._smith\nk. smith,k_smith\n"
                + "mary jones,mary_jones\nbob jones,bob_jones\njones,jones\n");
        // SplitCompoundConcepts splits on "and" and on "/", copying the third-column class to each
        // part. A key joined by "&" is left whole.
        write("compound.csv", "smith and jones,smith_and_jones,agent\nat&t,at&t,organization\nac/dc,ac/dc,organization\n");
        assertEquals(0, run(post("<NumberSeparator inputThesaurus=\"numbers.csv\" outputThesaurus=\"out/n.csv\" outputNumberThesaurus=\"out/num.csv\"/>"
                + "<NameResolution inputThesaurus=\"names.csv\" outputThesaurus=\"out/names.csv\"/>"
                + "<SplitCompoundConcepts inputThesaurus=\"compound.csv\" outputThesaurus=\"out/split.csv\"/>")));
        assertEquals("john smith,john_smith\n", read("out/n.csv"));
        assertEquals("5 million,5_million\nthree,three\nboeing 747,boeing_747\n", read("out/num.csv"));
        assertEquals("john smith,john_smith\nsmith,john_smith\nj. smith,john_smith\nk. smith,k_smith\n"
                + "mary jones,mary_jones\nbob jones,bob_jones\njones,jones\n", read("out/names.csv"));
        assertEquals("smith,smith,agent\njones,jones,agent\nat&t,at&t,organization\nac,ac,organization\ndc,dc,organization\n",
                read("out/split.csv"));
    }

    @Test
    public void revisionRunsTheWholeChain() throws Exception {
        // Across the chain, the year, the pronoun and the key in the delete thesaurus vanish. The
        // role is stripped to the attributes file and the number key moves to the number
        // thesaurus. Rules, patterns, name resolution, prefix removal and compound splitting are
        // all applied in one pass.
        write("names.csv", "1999,1999\nthey,they\nbush,bush\nPresident John Smith,president_john_smith\nThe White House,white_house\n"
                + "Acme (NYSE),acme\nBoeing 747,boeing_747\nsmith,smith\npro-Assad,assad\nmary and bob,mary_and_bob\n");
        write("del.csv", "bush,bush\n");
        assertEquals(0, run(post("<NameThesaurusRevision inputThesaurus=\"names.csv\" deleteThesaurus=\"del.csv\" outputThesaurus=\"out/rev.csv\"/>")));
        assertEquals("John Smith,john_smith\nWhite House,white_house\nAcme,acme\nsmith,john_smith\nAssad,assad\nmary,mary\nbob,bob\n",
                read("out/rev.csv"));
        assertEquals("john_smith,role,President\n", read("out/rev_attributes.csv"));
        assertEquals("Boeing 747,boeing_747\n", read("out/rev_numberThesaurus.csv"));
        // The chain leaves nine intermediate entries in its NameThesaurusDelete workspace folder.
        assertEquals(9, list("work/NameThesaurusDelete").size());
    }
}
