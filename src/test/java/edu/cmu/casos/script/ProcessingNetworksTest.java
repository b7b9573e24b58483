/*
 * Runs processing scripts that build concept, semantic and meta networks plus semantic and meta
 * lists over the two sample texts shared with the list tests, and checks the results. XML networks
 * are parsed with MetaNetwork.read and compared against sets computed from the raw text by words
 * and neighbours. The list outputs are compared as CSV text. process also writes a lower-case meta
 * thesaurus that the meta jobs read, and the last test expects exit status 1 and a message when a
 * required attribute is missing.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

/** Processing jobs that write semantic lists and concept, semantic and meta networks. */
public class ProcessingNetworksTest extends ScriptTestCase {
    /**
     * Reusing the list tests' texts keeps the word counts the same in both classes.
     */
    private static final String A = ProcessingListsTest.A;
    private static final String B = ProcessingListsTest.B;

    private int process(String settings, String body) throws Exception {
        write("texts/a.txt", A);
        write("texts/b.txt", B);
        write("meta.csv", "john,agent\nmary,agent\nparis,location\n");
        return run("<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\" " + settings
                + "/></Settings><Processing>" + body + "</Processing></Script>");
    }

    /**
     * Parses a network file relative to the test folder.
     */
    private MetaNetwork network(String path) throws Exception {
        return MetaNetwork.read(new File(dir, path));
    }

    /** The distinct lowercased words of a text. */
    private static Set<String> words(String text) {
        // Splitting on runs of non-word characters drops the final period, because split discards
        // trailing empty strings, and the TreeSet removes repeats: A gives [in, john, likes, mary,
        // met, paris].
        return new TreeSet<String>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("\\W+")));
    }

    /** "source\ttarget" of each pair of neighbouring words inside a sentence. */
    private static Set<String> neighbours(String text) {
        Set<String> links = new TreeSet<String>();
        // Splitting on periods first keeps sentence ends from linking, so for A the pair paris
        // then john is never produced.
        for (String sentence : text.toLowerCase(Locale.ROOT).split("\\. *")) {
            String[] w = sentence.split("\\W+");
            // The bound i + 1 < w.length yields no pair for a one-word sentence.
            for (int i = 0; i + 1 < w.length; i++) {
                links.add(w[i] + "\t" + w[i + 1]);
            }
        }
        return links;
    }

    @Test
    public void conceptNetworkHasTheWordsAsNodes() throws Exception {
        assertEquals(0, process("", "<ConceptNetwork outputDirectory=\"cn\"/>"));
        MetaNetwork net = network("cn/a.xml");
        // Node ids are the lower-cased words, and frequency is kept as a string attribute.
        assertEquals(words(A), net.nodes.get("concept").keySet());
        assertEquals("2", net.nodes.get("concept").get("john").get("frequency"));
        assertEquals("a.txt", net.properties.get("name"));
        // A concept network carries nodes only; its single concept x concept network has no links.
        assertTrue(net.networks.get("concept x concept").links.isEmpty());
        assertEquals(words(B), network("cn/b.xml").nodes.get("concept").keySet());
    }

    @Test
    public void semanticNetworkLinksNeighboursOfEachSentence() throws Exception {
        // A window of 2 inside each sentence, directed, should link exactly the neighbouring word
        // pairs that neighbours computes.
        assertEquals(0, process("", "<SemanticNetwork windowSize=\"2\" directional=\"d\" resetNumber=\"1\" textUnit=\"S\" outputDirectory=\"sn\"/>"));
        for (String[] text : new String[][] {{"a", A}, {"b", B}}) {
            MetaNetwork net = network("sn/" + text[0] + ".xml");
            assertEquals(words(text[1]), net.nodes.get("concept").keySet());
            MetaNetwork.Network links = net.networks.get("concept x concept");
            assertEquals(neighbours(text[1]), new TreeSet<String>(links.links.keySet()));
            assertTrue(links.directed);
            // The window unit is recorded as the text unit and reset number joined by an equals
            // sign.
            assertEquals("S=1", net.properties.get("windowUnit"));
        }
    }

    @Test
    public void semanticListsWithUnion() throws Exception {
        assertEquals(0, process("", "<SemanticNetworkList windowSize=\"2\" directional=\"d\" resetNumber=\"1\" textUnit=\"S\""
                + " runUnion=\"y\" outputDirectory=\"sl\"/>"));
        // Rows follow the order in which pairs first appear, not a sorted order, and the words are
        // lower-cased.
        assertEquals("source,target,frequency\njohn,met,1\nmet,mary,1\nmary,in,1\nin,paris,1\njohn,likes,1\nlikes,paris,1\n",
                read("sl/a.csv"));
        assertTrue(read("sl/union/union.csv").contains("\njohn,likes,2\n"));
    }

    @Test
    public void windowUnitsAndTextDirection() throws Exception {
        // In the first job (RT direction, window 3, whole-text unit) the links point from a later
        // word back to an earlier one, and they cross the sentence end, giving john to in and john
        // to paris. In the second job (undirected, reset every 2 words) only the pairs (John met),
        // (Mary in), (Paris John) and (likes Paris) link, each written in alphabetical order.
        assertEquals(0, process("textDirection=\"RT\"", "<SemanticNetworkList windowSize=\"3\" directional=\"d\" resetNumber=\"0\""
                + " textUnit=\"A\" outputDirectory=\"all\"/><SemanticNetworkList windowSize=\"9\" directional=\"u\""
                + " resetNumber=\"2\" textUnit=\"W\" outputDirectory=\"words\"/>"));
        String all = read("all/a.csv");
        assertTrue(all, all.startsWith("source,target,frequency\nmet,john,1\nmary,john,1\nmary,met,1\n"));
        assertTrue(all.contains("\njohn,in,1\njohn,paris,1\n"));
        assertEquals("source,target,frequency\njohn,met,1\nin,mary,1\njohn,paris,1\nlikes,paris,1\n", read("words/a.csv"));
    }

    @Test
    public void metaNetworkTypesNodesByTheThesaurus() throws Exception {
        // The master thesaurus maps only two terms, so Mary gets no node in the second job.
        write("master.csv", "term,concept,node_class,delete\nJohn,john,agent,\nParis,paris,location,\n");
        assertEquals(0, process("", "<MetaNetwork windowSize=\"3\" directional=\"b\" resetNumber=\"1\" textUnit=\"S\""
                + " thesauriLocation=\"meta.csv\" outputDirectory=\"mn\"/><MetaNetwork windowSize=\"3\" directional=\"d\""
                + " resetNumber=\"1\" textUnit=\"S\" masterThesauriLocation=\"master.csv\" outputDirectory=\"mm\"/>"));
        MetaNetwork net = network("mn/a.xml");
        assertEquals("[john, mary]", net.nodes.get("agent").keySet().toString());
        assertEquals("[paris]", net.nodes.get("location").keySet().toString());
        // Directional b writes both directions between the two agents, which are within a window
        // of 3 in the first sentence.
        assertEquals("[john\tmary, mary\tjohn]", new TreeSet<String>(net.networks.get("agent x agent").links.keySet()).toString());
        assertEquals("[john\tparis, mary\tparis]", new TreeSet<String>(net.networks.get("agent x location").links.keySet()).toString());
        // This reverse network has the same two links as agent x location.
        assertEquals(2, net.networks.get("location x agent").links.size());
        MetaNetwork master = network("mm/a.xml");
        // With only mapped terms as nodes and direction d, the single link is the agent to paris
        // pair from the three-word second sentence. In the first sentence the same pair lies more
        // than 3 words apart.
        assertEquals("[agent, location]", master.nodes.keySet().toString());
        assertEquals("[agent x location]", master.networks.keySet().toString());
        assertEquals("[john\tparis]", master.networks.get("agent x location").links.keySet().toString());
    }

    @Test
    public void metaNetworkListsWithUnion() throws Exception {
        assertEquals(0, process("", "<MetaNetworkList thesauriLocation=\"meta.csv\" runUnion=\"y\" outputDirectory=\"ml\"/>"));
        // Concepts come out lower-cased and take their class from the thesaurus; ties keep
        // alphabetical order.
        assertEquals("concept,frequency,gram_type,meta_ontology\njohn,2,single,agent\nparis,2,single,location\n"
                + "in,1,single,\nlikes,1,single,\nmary,1,single,agent\nmet,1,single,\n", read("ml/a.csv"));
        assertTrue(read("ml/union/union.csv").contains("\njohn,3,single,agent\nlikes,2,single,\nmary,2,single,agent\n"));
    }

    @Test
    public void semanticNetworkWithoutWindowSizeIsFatal() throws Exception {
        // A missing windowSize makes the whole script fail with status 1 rather than skipping the
        // job.
        assertEquals(1, process("", "<SemanticNetwork directional=\"d\" resetNumber=\"1\" textUnit=\"S\"/>"));
        assertTrue(output.contains("Please verify that the config file includes windowSize, directional, resetNumber, and TextUnit attributes."));
    }
}
