/*
 * Tests PostProcessing steps that read, change and rewrite meta networks. The script helper writes
 * one text and two small networks into nets, next to a config.xml that is not a network, then
 * wraps the steps in a script. net reads a result file back as a MetaNetwork, and link looks up
 * one link weight. The tests check node sets, link weights and properties of the rewritten files.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import org.junit.Test;

public class NetworkPostProcessingTest extends ScriptTestCase {
    /** The meta networks of "John Smith met Mary Smith in Paris." and "Mary Smith called Bob Jones from Paris.". */
    static void networks(File folder) throws Exception {
        MetaNetwork a = new MetaNetwork("a");
        a.properties.put("date", "2024-01-02");
        a.addLink("agent", "john smith", "agent", "mary smith", 1);
        a.addLink("agent", "john smith", "location", "paris", 1);
        a.addLink("agent", "mary smith", "location", "paris", 1);
        a.addLink("concept", "john", "concept", "mary", 1);
        a.write(new File(folder, "a.xml"));
        MetaNetwork b = new MetaNetwork("b");
        b.properties.put("date", "2024-01-09");
        b.addLink("agent", "mary smith", "agent", "bob jones", 1);
        b.addLink("agent", "mary smith", "location", "paris", 1);
        b.addLink("agent", "bob jones", "location", "paris", 1);
        b.write(new File(folder, "b.xml"));
        java.nio.file.Files.write(new File(folder, "config.xml").toPath(), "<config/>".getBytes());
    }

    String script(String postProcessing) throws Exception {
        write("texts/a.txt", "John Smith met Mary Smith in Paris.");
        networks(new File(dir, "nets"));
        return "<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\"/></Settings><PostProcessing>"
                + postProcessing + "</PostProcessing></Script>";
    }

    MetaNetwork net(String path) throws Exception {
        return MetaNetwork.read(new File(dir, path));
    }

    static Double link(MetaNetwork net, String network, String source, String target) {
        // Links are keyed by source and target joined with a tab. Null means either the network or
        // the link is missing, which the assertNull checks rely on.
        return net.networks.containsKey(network) ? net.networks.get(network).links.get(source + "\t" + target) : null;
    }

    @Test
    public void unionsMergeNodesAndSumLinksForEachKind() throws Exception {
        String script = script("<UnionDynetml unionType=\"s\" inputDirectory=\"nets\" outputDirectory=\"s\"/>"
                + "<UnionDynetml unionType=\"M\" inputDirectory=\"nets\" outputDirectory=\"m\"/>"
                + "<UnionDynetml unionType=\"c\" inputDirectory=\"nets\"/>");
        assertEquals(output, 0, run(script.replace("</Settings>",
                "</Settings><Procedures><UnionDynetml unionType=\"m\" inputDirectory=\"nets\" outputDirectory=\"p\"/></Procedures>")));
        MetaNetwork m = net("m/union_meta_network.xml");
        assertEquals("[john smith, mary smith, bob jones]", m.nodes.get("agent").keySet().toString());
        // The shared agent–location link has weight 1 in each network, so the union weight is 1 +
        // 1 = 2.0.
        assertEquals(2.0, link(m, "agent x location", "mary smith", "paris"), 0);
        assertEquals(1.0, link(m, "concept x concept", "john", "mary"), 0);
        assertEquals(2.0, link(net("s/union_semantic_network.xml"), "agent x location", "mary smith", "paris"), 0);
        assertEquals(2.0, link(net("work/UnionDynetml1/unionConceptNetwork/union_concept_network.xml"), "agent x location", "mary smith", "paris"), 0);
        assertEquals(m.nodes, net("p/union_meta_network.xml").nodes);
        // Only two networks are reported, so config.xml was skipped.
        assertTrue(output, output.contains("Union of 2 networks") && !output.contains("Union of 3"));
    }

    @Test
    public void unionOfMetaNetworksBeforeAnyIsACheckedMistake() throws Exception {
        // A meta union with no input before any meta network exists is expected to print a request
        // to generate one. The later AddWhy step then never writes its file.
        run(script("<UnionDynetml unionType=\"m\"/><AddWhy inputFile=\"nets/a.xml\" outputFile=\"why.xml\" explanation=\"x\"/>"));
        assertTrue(output, output.contains("Please generate MetaNetwork"));
        assertFalse(new File(dir, "why.xml").exists());
    }

    @Test
    public void timePeriodsTimeUnionsAndKinship() throws Exception {
        // Network c has no date property, so its time period must come from the file's
        // modification time, set below.
        MetaNetwork undated = new MetaNetwork("c");
        undated.addLink("agent", "ann lee", "agent", "tom lee", 1);
        // TimeUnion cuts weekly windows from startDate and accepts an endDate in month/day/year
        // form. Files are named by each window's first day. Each window's endDate is six days
        // later, and the last window is cut at the given endDate.
        String script = script("<AddTimePeriod inputDirectory=\"nets\"/>"
                + "<InferKinshipLinks inputDirectory=\"nets\" outputDirectory=\"kin\"/>"
                + "<TimeUnion unionType=\"m\" inputDirectory=\"nets\" startDate=\"2024-01-01\" endDate=\"1/20/2024\" timeInterval=\"1w\" outputDirectory=\"tu\"/>");
        // c.xml is written after script, which fills the nets folder.
        undated.write(new File(dir, "nets/c.xml"));
        // The time is set to noon in the system zone, so reading the day back in that zone cannot
        // slip to a neighbouring date.
        new File(dir, "nets/c.xml").setLastModified(java.time.LocalDate.of(2024, 1, 16).atTime(12, 0)
                .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        assertEquals(output, 0, run(script));
        assertEquals("2024-01-02", net("nets/a.xml").properties.get("timePeriod"));
        assertEquals("2024-01-16", net("nets/c.xml").properties.get("timePeriod"));
        assertEquals("[union_meta_network_2024-01-01.xml, union_meta_network_2024-01-08.xml, union_meta_network_2024-01-15.xml]",
                list("tu").toString());
        MetaNetwork second = net("tu/union_meta_network_2024-01-08.xml");
        // The second weekly window holds only network b, so only its two agents appear.
        assertEquals("[mary smith, bob jones]", second.nodes.get("agent").keySet().toString());
        assertEquals("2024-01-14", second.properties.get("endDate"));
        assertEquals("2024-01-20", net("tu/union_meta_network_2024-01-15.xml").properties.get("endDate"));
        // InferKinshipLinks links agents sharing a surname with weight 1. Network b's two agents
        // have different surnames, so it gets no kinship network at all.
        assertEquals(1.0, link(net("kin/a.xml"), "kinship", "john smith", "mary smith"), 0);
        assertEquals(1.0, link(net("kin/c.xml"), "kinship", "ann lee", "tom lee"), 0);
        assertFalse(net("kin/b.xml").networks.containsKey("kinship"));
    }

    @Test
    public void singleNetworkSteps() throws Exception {
        // RemoveSemanticNetwork drops the concept network and the concept nodes. ClickIt points
        // source at the location joined with the text name. PictureIt finds an image by node name
        // ignoring case, falls back to a node-class image, and gives concepts none. AddWhy trims
        // its explanation.
        String script = script("<RemoveSemanticNetwork inputDirectory=\"nets\" outputDirectory=\"nosem\"/>"
                + "<ClickIt networkFile=\"nets/a.xml\" outputFile=\"click/a.xml\" location=\"/data/texts\"/>"
                + "<PictureIt networkFile=\"nets/a.xml\" outputFile=\"pic/a.xml\" imageDirectory=\"img\" preserveExistingImages=\"n\"/>"
                + "<AddWhy inputFile=\"nets/b.xml\" outputFile=\"why/b.xml\" explanation=\" from the second text \"/>");
        write("img/Paris.png", "png");
        write("img/agent.gif", "gif");
        assertEquals(output, 0, run(script));
        MetaNetwork noSemantic = net("nosem/a.xml");
        assertEquals("[agent x agent, agent x location]", noSemantic.networks.keySet().toString());
        assertNull(noSemantic.nodes.get("concept"));
        // The expected path is built with File, so the separator matches the platform.
        assertEquals(new File("/data/texts", "a.txt").getPath(), net("click/a.xml").properties.get("source"));
        MetaNetwork pictures = net("pic/a.xml");
        assertTrue(pictures.nodes.get("location").get("paris").get("image").endsWith("Paris.png"));
        assertTrue(pictures.nodes.get("agent").get("john smith").get("image").endsWith("agent.gif"));
        assertNull(pictures.nodes.get("concept").get("john").get("image"));
        assertEquals("from the second text", net("why/b.xml").properties.get("why"));
    }

    @Test
    public void attributesAliasesAndMergedNodesFollowTheLastOutput() throws Exception {
        // Steps without an inputDirectory take the previous step's output: AddAlias reads att and
        // the first MergeJudgementNodes reads alias. That is why attributes and aliases reach the
        // merged files.
        String script = script("<AddAttributes3Col inputDirectory=\"nets\" nodeClass=\"agent\" type=\"agent\" attributeFile=\"att.csv\" outputDirectory=\"att\"/>"
                + "<AddAlias aliasFile=\"alias.csv\" nodeType=\"agent\" outputDirectory=\"alias\"/>"
                + "<MergeJudgementNodes mergeList=\"merge.csv\" outputDirectory=\"merged\"/>"
                + "<MergeJudgementNodes inputDirectory=\"m\" mergeList=\"merge.csv\" outputDirectory=\"m2\"/>"
                + "<AddAttributesConceptList inputDirectory=\"nets\" outputDirectory=\"concept\" masterFile=\"master.csv\"/>"
                + "<InferKinshipLinks inputDirectory=\"nets\" outputDirectory=\"kin\"/>");
        write("att.csv", "Mary Smith,role,pilot\nparis,role,city\n");
        write("alias.csv", "mary smith,Mary,M. Smith\n");
        // Each merge row names the surviving node first. In b, the second agent folds into the
        // first and their location links add to 2.0.
        write("merge.csv", "mary smith,bob jones\njohn smith,j. smith\n");
        MetaNetwork m = new MetaNetwork("m");
        m.node("agent", "j. smith").put("frequency", "7");
        m.node("agent", "john smith").put("frequency", "1");
        m.write(new File(dir, "m/m.xml"));
        write("master.csv", "term,concept,node_class,delete,gender\nJohn,john,agent,,male\nParis,paris,location,,\n");
        assertEquals(output, 0, run(script));
        Map<String, String> mary = net("alias/a.xml").nodes.get("agent").get("mary smith");
        assertEquals("pilot", mary.get("role"));
        assertEquals("Mary;M. Smith", mary.get("alias"));
        assertEquals("[a.xml, b.xml]", list("alias").toString());
        assertNull(net("att/a.xml").nodes.get("location").get("paris").get("role"));
        MetaNetwork merged = net("merged/b.xml");
        assertEquals("[mary smith]", merged.nodes.get("agent").keySet().toString());
        assertEquals(2.0, link(merged, "agent x location", "mary smith", "paris"), 0);
        assertEquals("pilot", merged.nodes.get("agent").get("mary smith").get("role"));
        assertEquals("{john smith={frequency=1}}", net("m2/m.xml").nodes.get("agent").toString());
        Map<String, String> john = net("concept/a.xml").nodes.get("concept").get("john");
        assertEquals("{node_class=agent, gender=male}", john.toString());
        // Kinship output is written for every input network, even one with no kinship links.
        assertEquals("[a.xml, b.xml]", list("kin").toString());
    }

    @Test
    public void attributesFromAMasterFile() throws Exception {
        // AddAttributes copies the extra master-file columns onto the agent node whose name
        // matches the row's concept.
        String script = script("<AddAttributes inputDirectory=\"nets\" nodeClass=\"agent\" type=\"agent\" masterFile=\"master.csv\" outputDirectory=\"att\"/>");
        write("master.csv", "term,concept,node_class,delete,gender\nJohn Smith,john smith,agent,,male\n");
        assertEquals(output, 0, run(script));
        assertEquals("male", net("att/a.xml").nodes.get("agent").get("john smith").get("gender"));
    }

    @Test
    public void beliefsAreAddedInferredAndHandedOn() throws Exception {
        // The chain reads each step's output in turn, so AddTimePeriod with no attributes stamps
        // the InferredBeliefs output.
        String script = script("<BeliefEnhancement inputDirectory=\"nets\" beliefFile=\"beliefs.csv\" outputDirectory=\"bel\"/>"
                + "<InferredBeliefs beliefFile=\"inferred.csv\" outputDirectory=\"inf\"/><AddTimePeriod/>");
        write("beliefs.csv", "peace,Mary Smith,0.5\nwar,nobody,1\n");
        write("inferred.csv", "trust,john smith,0.8\n");
        assertEquals(output, 0, run(script));
        MetaNetwork beliefs = net("bel/a.xml");
        assertEquals(0.5, link(beliefs, "belief x agent", "peace", "mary smith"), 0);
        assertEquals("[peace]", beliefs.nodes.get("belief").keySet().toString());
        MetaNetwork inferred = net("inf/a.xml");
        assertEquals(0.8, link(inferred, "belief x agent", "trust", "john smith"), 0);
        assertEquals(0.8, link(inferred, "inferred belief x agent", "trust", "mary smith"), 0);
        assertEquals(0.8, link(inferred, "inferred belief x location", "trust", "paris"), 0);
        assertNull(link(net("inf/b.xml"), "inferred belief x agent", "trust", "mary smith"));
        assertEquals("2024-01-02", inferred.properties.get("timePeriod"));
    }
}
