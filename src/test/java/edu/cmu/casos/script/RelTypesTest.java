/*
 * Trains a small CRF with MALLET's SimpleTagger, tags sentence-split text with copied
 * part-of-speech and chunking models, and extracts typed relation networks through a thesaurus and
 * relation clusters. models must run first in each test because the TAGGER job reads pos.bin and
 * chunk.bin from the test folder. The second test leaves out crfDir and expects a logged message,
 * exit status 0 and no tagged output.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.mallet.fst.SimpleTagger;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Test;

public class RelTypesTest extends ScriptTestCase {
    private static final String SETTINGS = "<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\"/></Settings><Processing>";
    /**
     * The %s slot takes the crfDir attribute or nothing.
     */
    private static final String TAGGER = "<RelTypeTagger inputDirectory=\"work/sentSplitText\" outputDirectory=\"tagged\" "
            + "posModel=\"pos.bin\" chunkingModel=\"chunk.bin\" %s/>";

    private void models() throws Exception {
        // Each pair is a classpath resource name and the file name the tagger job expects.
        for (String[] model : new String[][] {{"en-pos-maxent.bin", "pos.bin"}, {"en-chunker.bin", "chunk.bin"}}) {
            try (InputStream in = getClass().getResourceAsStream("/" + model[0])) {
                Files.copy(in, new File(dir, model[1]).toPath());
            }
        }
    }

    @Test
    public void tagsWithATrainedCrfAndExtractsTheListedRelations() throws Exception {
        models();
        // A CRF trained as the README says: MALLET's SimpleTagger on feature rows with the label last.
        write("train.txt", "w=john O\nw=works B-REL\nw=for I-REL\nw=acme O\n\nw=mary O\nw=met B-REL\nw=john O\n\n"
                + "w=acme O\nw=hired B-REL\nw=mary O\n\nw=the O\nw=boat O\nw=sailed O\n");
        // The crf folder has to exist before SimpleTagger writes its model file into it.
        new File(dir, "crf").mkdirs();
        SimpleTagger.main(new String[] {"--train", "true", "--iterations", "50", "--model-file", new File(dir, "crf/reltypes.crf").getPath(),
            new File(dir, "train.txt").getPath()});
        write("texts/a.txt", "John works for Acme. Mary met John yesterday.\nAcme hired Mary.");
        // The first name's term maps to a two-word concept; the second name has an empty concept,
        // and the expected links show it under its term.
        write("thes.csv", "term,concept,node_class,delete\njohn,john smith,agent,\nmary,,agent,\nacme,acme,organization,\n");
        // Phrases are grouped into relation types, and networks="employment" keeps only that type,
        // so the meeting sentence adds no network.
        write("clusters.csv", "works for,employment\nmet,meeting\nhired,employment\n");
        assertEquals(output, 0, run(SETTINGS + String.format(TAGGER, "crfDir=\"crf\"") + "<RelTypeExtract inputDirectory=\"tagged\" "
                + "outputDirectory=\"rel\" thesaurus=\"thes.csv\" clusters=\"clusters.csv\" networks=\"employment\"/></Processing></Script>"));
        // Each tagged line holds token, POS tag, chunk tag and CRF label separated by tabs, with a
        // blank line between sentences.
        assertTrue(read("tagged/a.txt").startsWith("John\tNNP\tB-NP\tO\nworks\tNNS\tI-NP\tB-REL\nfor\tIN\tB-PP\tI-REL\n"
                + "Acme\tNNP\tB-NP\tO\n.\t.\tO\tO\n\nMary\tNNP\tB-NP\tO\nmet\tVBD\tB-VP\tB-REL\n"));
        MetaNetwork net = MetaNetwork.read(new File(dir, "rel/a.xml"));
        // Each network is named by its class pair and relation type, and subject and object order
        // sets its direction.
        assertEquals("[agent x organization (employment), organization x agent (employment)]", net.networks.keySet().toString());
        // One occurrence gives a link weight of 1.0, with the subject written as its thesaurus
        // concept.
        assertEquals("{john smith\tacme=1.0}", net.networks.get("agent x organization (employment)").links.toString());
        assertEquals("{acme\tmary=1.0}", net.networks.get("organization x agent (employment)").links.toString());
    }

    @Test
    public void missingModelIsLoggedAndTagsNothing() throws Exception {
        models();
        write("texts/a.txt", "John works for Acme.");
        // A missing crfDir is only logged: the script still exits 0.
        assertEquals(0, run(SETTINGS + String.format(TAGGER, "") + "</Processing></Script>"));
        assertTrue(output.contains("the crfDir attribute must name a folder of CRF models (*.crf)"));
        assertFalse(new File(dir, "tagged/a.txt").exists());
    }
}
