package edu.cmu.casos.script;

import static edu.cmu.casos.script.NameThesaurusTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Merging, conversion and checks of thesauri in PostProcessing. */
public class ThesaurusToolsTest extends ScriptTestCase {
    @Test
    public void masterMergeAppliesChangesAndAddsColumns() throws Exception {
        write("orig.csv", "term,concept,node_class,delete,title\nbush,george_bush,agent,,president\nthe,,,y,\n");
        write("change.csv", "term,concept,node_class,delete,party\nBUSH,george_w_bush,agent,,republican\nsmith,smith,agent,,\n");
        assertEquals(0, run(post("<MasterThesaurusMerge originalThesaurus=\"orig.csv\" changeThesaurus=\"change.csv\" outputThesaurus=\"out/m.csv\"/>")));
        assertEquals("term,concept,node_class,delete,title,party\nbush,george_w_bush,agent,,president,republican\nthe,,,y,,\n"
                + "smith,smith,agent,,,\n", read("out/m.csv"));
    }

    @Test
    public void utfEntriesBecomeAsciiOrGoToUnconverted() throws Exception {
        write("in.csv", "Jos\u00e9 Mart\u00ednez,jos\u00e9_mart\u00ednez\nStra\u00dfe,stra\u00dfe\n\u6bdb\u6cfd\u4e1c,mao\nbush,bush\n");
        assertEquals(0, run(post("<ConvertUTFEntriesToASCIIEntries inputThesaurus=\"in.csv\" outputThesaurus=\"out/a.csv\" "
                + "unconvertedEntriesThesaurus=\"out/u.csv\"/>")));
        assertEquals("Jose Martinez,jose_martinez\nStrasse,strasse\nbush,bush\n", read("out/a.csv"));
        assertEquals("\u6bdb\u6cfd\u4e1c,mao\n", read("out/u.csv"));
    }

    @Test
    public void closeNamesShareTheFirstConceptAndTheThresholdIsChecked() throws Exception {
        write("in.csv", "john smith,john_smith\njon smith,jon_smith\njohn smyth,john_smyth\nmary jones,mary_jones\n");
        assertEquals(0, run(post("<CloseNameApproximation inputThesaurus=\"in.csv\" outputThesaurus=\"out/c.csv\" nameDistanceThreshold=\"80\"/>")));
        assertEquals("john smith,john_smith\njon smith,john_smith\njohn smyth,john_smith\nmary jones,mary_jones\n", read("out/c.csv"));

        assertEquals(1, run(post("<CloseNameApproximation inputThesaurus=\"in.csv\" outputThesaurus=\"out/c.csv\" nameDistanceThreshold=\"0\"/>")));
        assertTrue(output.contains("Please provide a value of 1-100 for the nameDistanceThreshold."));
    }

    @Test
    public void datesGoToTheRemovedEntries() throws Exception {
        write("in.csv", "\"January 5, 2004\",d1\nmonday,monday\n2004-01-05,d2\n12 march,d3\nbush,bush\nmayor smith,smith\n");
        assertEquals(0, run(post("<DateRemoval inputThesaurus=\"in.csv\" outputThesaurus=\"out/x.csv\"/>")));
        assertEquals("bush,bush\nmayor smith,smith\n", read("out/x.csv"));
        assertEquals("\"January 5, 2004\",d1\nmonday,monday\n2004-01-05,d2\n12 march,d3\n", read("out/x_removedEntries.csv"));
    }

    @Test
    public void attributesAreExtractedPerNodeClass() throws Exception {
        write("master.csv", "term,concept,node_class,delete,title,party\nbush,george_bush,agent,,president,republican\n"
                + "george bush,george_bush,agent,,president,republican\nnato,nato,organization,,,\nthe,,agent,y,x,\npeace,peace,,,,\n");
        assertEquals(0, run(post("<ExtractThesaurusAttributes inputThesaurus=\"master.csv\" outputDirectory=\"atts\"/>")));
        assertEquals("[agent.csv, organization.csv]", list("atts").toString());
        assertEquals("george_bush,title,president\ngeorge_bush,party,republican\n", read("atts/agent.csv"));
        assertEquals("", read("atts/organization.csv"));
    }

    @Test
    public void badCharactersAreListed() throws Exception {
        write("in.csv", "term,concept,node_class,delete\nbush,bush,agent,\nsm\u0007ith,smith,agent,\nj\ufffdrg,jorg,,\n");
        assertEquals(0, run(post("<IdentifyBadCharacters inputThesaurus=\"in.csv\" outputThesaurus=\"out/bad.csv\"/>")));
        assertEquals("term,concept,node_class,delete\nsm\u0007ith,smith,agent,\nj\ufffdrg,jorg,,\n", read("out/bad.csv"));
    }
}
