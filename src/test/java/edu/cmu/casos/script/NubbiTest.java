/*
 * Tests the Nubbi topic step on two texts and an entity list. Each run writes its results into a
 * new numbered NubbiNetworks folder: contexts, parameters, proportions, topics and entity-topic
 * and pair-topic networks. checkedMistakesAreFatal shows that bad parameters, or an entity list
 * matching no text, make run return 1 with a message.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import org.junit.Test;

public class NubbiTest extends ScriptTestCase {
    private String script(String attributes) throws Exception {
        write("texts/a.txt", "John met Mary at the harbour. John and Mary sailed boats.\nAcme Corp builds engines and turbines.");
        write("texts/b.txt", "Mary works for Acme Corp building engines.");
        write("entities.csv", "term,concept,node_class,delete\nJohn,john,agent,\nMary,mary,,\nAcme Corp,acme,organization,\nboats,,,y\n");
        // Each run adds its own numbered NubbiNetworks folder inside out, so the second run in the
        // first test writes NubbiNetworks2.
        new File(dir, "out").mkdirs();
        return "<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\"/></Settings><Processing>"
                + "<Nubbi entityListPath=\"entities.csv\" inputDirectory=\"texts\" outputDirectory=\"out\" " + attributes
                + "/></Processing></Script>";
    }

    @Test
    public void writesTopicNetworksAfterEveryIteration() throws Exception {
        assertEquals(output, 0, run(script("indivContextWindow=\"3\" pairContextWindowInternal=\"3\" indivTopics=\"2\" "
                + "pairTopics=\"2\" iterations=\"7\" maxWordsPerTopic=\"3\"")));
        assertEquals(Arrays.asList("contexts.csv", "entityTopics.xml", "pairTopics.xml", "parameters.csv", "proportions.csv",
                "topics.csv"), list("out/NubbiNetworks1"));
        assertTrue(read("out/NubbiNetworks1/parameters.csv").contains("\niterations,7\n"));
        // Pairs within 3 words: john-mary three times in a.txt, mary-acme once in each text, john-acme never.
        MetaNetwork pairs = MetaNetwork.read(new File(dir, "out/NubbiNetworks1/pairTopics.xml"));
        // Pair links are keyed by the two entity concepts joined with a tab.
        assertEquals("{john\tmary=3.0}", pairs.networks.get("agent x agent").links.toString());
        assertEquals("{mary\tacme=2.0}", pairs.networks.get("agent x organization").links.toString());
        String contexts = read("out/NubbiNetworks1/contexts.csv");
        // A context row is the entity concept, a comma, then the space-separated window words.
        // Stop words, other entities and the deleted term are left out.
        assertTrue(contexts.contains("\njohn,met harbour sailed\n"));
        MetaNetwork entities = MetaNetwork.read(new File(dir, "out/NubbiNetworks1/entityTopics.xml"));
        assertEquals("[john, mary]", entities.nodes.get("agent").keySet().toString());
        assertEquals("[acme]", entities.nodes.get("organization").keySet().toString());
        for (String topic : entities.nodes.get("topic").keySet()) {
            // maxWordsPerTopic="3" caps each topic's word links at three.
            assertTrue(entities.networks.get("topic x word").links.keySet().stream().filter(k -> k.startsWith(topic + "\t")).count() <= 3);
        }
        // Every context word is counted once, in an entity topic or in a pair topic.
        double words = 0;
        // The header line is skipped, and the words after the first comma are counted for each
        // row.
        for (String row : contexts.substring(contexts.indexOf('\n') + 1).split("\n")) {
            words += row.substring(row.indexOf(',') + 1).split(" ").length;
        }
        for (MetaNetwork net : Arrays.asList(entities, pairs)) {
            for (String id : net.networks.keySet()) {
                // Only networks whose id ends in " x topic" hold word-to-topic counts. Subtracting
                // their summed weights must leave exactly zero.
                words -= id.endsWith(" x topic") ? net.networks.get(id).links.values().stream().mapToDouble(v -> v).sum() : 0;
            }
        }
        assertEquals(0, words, 0);
        // The default 100 iterations all run, in a fresh NubbiNetworks folder.
        assertEquals(output, 0, run(script("")));
        assertTrue(read("out/NubbiNetworks2/parameters.csv").contains("\niterations,100\n"));
    }

    @Test
    public void checkedMistakesAreFatal() throws Exception {
        // An alpha of 2 is outside the allowed 0.0 to 1.0 range, so the run fails with exit code
        // 1.
        assertEquals(1, run(script("alpha=\"2\"")));
        assertTrue(output.contains("Alpha must be a real number between 0.0 and 1.0."));
        assertEquals(1, run(script("indivTopics=\"0\"")));
        assertTrue(output.contains("The number of individual topics must be an integer greater than zero."));
        String script = script("");
        // The entity list is overwritten after script was built, so the script still points to it
        // but no entity occurs in the texts.
        write("entities.csv", "term,concept,node_class,delete\nZed,zed,agent,\n");
        assertEquals(1, run(script));
        assertTrue(output.contains("No entity of the Entity List"));
    }
}
