/*
 * Runs the standalone Procedures section of a script, whose steps take explicit input and output
 * files instead of working on the text pipeline. It covers thesaurus merging, conversion, checking
 * and stemming, concept-list trimming, network unions, renaming, encoding conversion, Subversion
 * extraction, and post-processing steps. Each test writes small fixtures and calls one of two
 * helpers that wrap its step tags in a script. It then asserts on the exit status, the files
 * produced and the captured console output. A status of 1 marks a fatal configuration error whose
 * message the test then looks for.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import org.junit.Test;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

public class ProceduresTest extends ScriptTestCase {
    /**
     * Generalization thesaurus with mixed case and a dotted term, so sorting and case handling
     * become visible.
     */
    private static final String GEN = "Usa,united_states\nU.S.,united_states\nobama,barack_obama\n";
    /**
     * Master format: usa and obama carry a concept and a node class, while 'the' has no concept
     * and is flagged y for deletion.
     */
    private static final String MASTER = "term,concept,node_class,delete\nusa,united_states,location,\nthe,,,y\nobama,barack_obama,agent,\n";
    /**
     * Concept list with a header and falling frequencies that sum to 10. The numeric concept 1999
     * lets a test show numbers being removed.
     */
    private static final String CONCEPTS = "concept,frequency,gram_type\nwar,6,single\npeace,3,single\n1999,1,single\n";

    /**
     * Creates out before the run so steps writing into it have a folder. The script holds only a
     * Procedures section, with no Settings.
     */
    private int procedures(String steps) throws Exception {
        new File(dir, "out").mkdirs();
        return run("<Script><Procedures>" + steps + "</Procedures></Script>");
    }

    @Test
    public void mergesSortsAndConvertsThesauri() throws Exception {
        write("a.csv", GEN);
        write("b.csv", "usa,america\nwar,conflict\n");
        write("d1.txt", "the\nof\n");
        write("d2.txt", "of\nand\n");
        write("master.csv", MASTER);
        // Later steps read files that earlier steps wrote. The sort reads the merged file, and the
        // meta thesaurus is converted back to master form.
        assertEquals(0, procedures("<MergeThesauri thesauriFiles=\"a.csv; b.csv\" outputThesaurusFile=\"out/merged.csv\"/>"
                + "<SortThesaurus thesaurusFile=\"out/merged.csv\" outputThesaurusFile=\"out/sorted.csv\" useMasterFormat=\"n\"/>"
                + "<MergeDeleteLists deleteListFiles=\"d1.txt;d2.txt\" outputDeleteListFile=\"out/delete.txt\"/>"
                + "<ConvertMasterThesToDeleteList masterThesaurus=\"master.csv\" deleteList=\"out/master.txt\"/>"
                + "<ConvertMasterThesToMetaThes masterThesaurus=\"master.csv\" metaThesaurus=\"out/meta.csv\"/>"
                + "<ConvertMasterThesToGenThes masterThesaurus=\"master.csv\" generalizationThesaurus=\"out/gen.csv\"/>"
                + "<ConvertGenThesToMasterThes inputThesaurus=\"a.csv\" outputThesaurus=\"out/m1.csv\"/>"
                + "<ConvertMetaThesToMasterThes inputThesaurus=\"out/meta.csv\" outputThesaurus=\"out/m2.csv\"/>"
                + "<ConvertDeleteListToMasterThes inputDeleteList=\"d1.txt\" outputThesaurus=\"out/m3.csv\"/>"));
        // Merging keeps the first file's order and appends new terms such as war. It drops b's
        // 'usa' because a already maps 'Usa', so terms are compared regardless of case.
        assertEquals("Usa,united_states\nU.S.,united_states\nobama,barack_obama\nwar,conflict\n", read("out/merged.csv"));
        // Sorting ignores case: obama, U.S., Usa, war. 'U.S.' precedes 'Usa' because '.' sorts
        // before 's'.
        assertEquals("obama,barack_obama\nU.S.,united_states\nUsa,united_states\nwar,conflict\n", read("out/sorted.csv"));
        // Merged delete lists keep first-seen order and list the shared 'of' once.
        assertEquals("the\nof\nand\n", read("out/delete.txt"));
        // Only rows with the delete flag become delete-list entries.
        assertEquals("the\n", read("out/master.txt"));
        // Meta form pairs each concept with its node class and skips rows without a concept.
        assertEquals("united_states,location\nbarack_obama,agent\n", read("out/meta.csv"));
        assertEquals("usa,united_states\nobama,barack_obama\n", read("out/gen.csv"));
        assertTrue(read("out/m1.csv").contains("obama,barack_obama,,\n"));
        assertTrue(read("out/m2.csv").contains("united_states,united_states,location,\n"));
        // Each listed word becomes a master row with empty concept and class and the delete flag
        // y.
        assertEquals("term,concept,node_class,delete\nthe,,,y\nof,,,y\n", read("out/m3.csv"));
    }

    @Test
    public void checksThesauri() throws Exception {
        write("t.csv", "a,b\nb,a\nc,d\nc,e\nc,d\nf,\n");
        assertEquals(0, procedures("<CheckThesaurusForConflictingEntries thesaurus=\"t.csv\"/>"
                + "<CheckThesaurusForCircularLogic thesaurus=\"t.csv\"/><CheckThesaurusForDuplicateEntries thesaurus=\"t.csv\"/>"
                + "<CheckThesaurusForMissingEntries thesaurus=\"t.csv\"/>"));
        // Passing output as the message makes a failure print the full console text.
        assertTrue(output, output.contains("Conflicting entries: c -> d and e"));
        assertTrue(output.contains("Circular logic: a -> b -> a"));
        assertTrue(output.contains("Duplicate entry: c,d"));
        assertTrue(output.contains("Missing entry on line 6: f"));
    }

    @Test
    public void deletesAndStemsThesauriAndLists() throws Exception {
        write("t.csv", MASTER);
        // Deleting 'USA' removes the lowercase term usa, so the match ignores case.
        write("delete.txt", "USA\n");
        write("list.txt", "countries\nParties\nwalked\n");
        // The same list is stemmed twice. K-Stemmer stems all words with capitalize y, and Porter
        // stems only ed, ing and er endings with capitalize n.
        assertEquals(0, procedures("<ApplyDeleteListToThesaurus deleteList=\"delete.txt\" inputThesaurus=\"t.csv\" outputThesaurus=\"out/t.csv\"/>"
                + "<StemDeleteList inputDeleteList=\"list.txt\" outputDeleteList=\"out/k.txt\" stemmingType=\"K-Stemmer\" capitalize=\"y\" language=\"English\" suffixChoices=\"Stem all words.\"/>"
                + "<StemThesaurus inputThesaurus=\"list.txt\" outputThesaurus=\"out/p.txt\" stemmingType=\"Porter\" capitalize=\"n\" language=\"English\" suffixChoices=\"Stem only words ending in ed, ing, or er.\"/>"));
        assertEquals("term,concept,node_class,delete\nthe,,,y\nobama,barack_obama,agent,\n", read("out/t.csv"));
        // K-Stemmer turns the plurals into singulars and 'walked' into 'walk', all in lower case.
        assertEquals("country\nparty\nwalk\n", read("out/k.txt"));
        // With the suffix restriction only 'walked' changes, while 'countries' and 'Parties' keep
        // their form and case.
        assertEquals("countries\nParties\nwalk\n", read("out/p.txt"));
    }

    @Test
    public void badStemmingTypeIsFatal() throws Exception {
        write("list.txt", "running\n");
        // An unknown stemmingType stops the run with status 1.
        assertEquals(1, procedures("<StemThesaurus inputThesaurus=\"list.txt\" outputThesaurus=\"p.txt\" stemmingType=\"x\" capitalize=\"n\" language=\"English\" suffixChoices=\"Stem all words.\"/>"));
        assertTrue(output.contains("StemThesaurus' stemmingType is not valid."));
    }

    @Test
    public void trimsAndSortsConceptLists() throws Exception {
        write("c.csv", CONCEPTS);
        write("m.csv", "concept,frequency,gram_type,meta_ontology\nwar,6,single,event\npeace,3,single,\n");
        // The first trimmer keeps a share of rows, the second a share of total frequency. The
        // third step keeps only rows lacking a meta_ontology value.
        assertEquals(0, procedures("<ConceptListTrimmer inputFile=\"c.csv\" outputFile=\"out/file.csv\" trimmingType=\"Trim by File Percentage\" percentage=\"50\"/>"
                + "<ConceptListTrimmer inputFile=\"c.csv\" outputFile=\"out/freq.csv\" trimmingType=\"Trim by Frequency Percentage\" percentage=\"60\"/>"
                + "<IdentifyNoncategorizedEntries inputFile=\"m.csv\" outputFile=\"out/none.csv\"/>"));
        // Half of three rows keeps two, so the row count is rounded up.
        assertEquals("concept,frequency,gram_type\nwar,6,single\npeace,3,single\n", read("out/file.csv"));
        // Frequencies sum to 10, and 60 percent of that is 6, which war reaches alone. peace and
        // 1999 are therefore dropped.
        assertEquals("concept,frequency,gram_type\nwar,6,single\n", read("out/freq.csv"));
        // Only the row with an empty meta_ontology survives, under the same header.
        assertEquals("concept,frequency,gram_type,meta_ontology\npeace,3,single,\n", read("out/none.csv"));
    }

    @Test
    public void percentageOutOfRangeIsFatal() throws Exception {
        write("c.csv", CONCEPTS);
        // 150 lies outside 1 to 100, so the run stops with status 1.
        assertEquals(1, procedures("<ConceptListTrimmer inputFile=\"c.csv\" outputFile=\"f.csv\" trimmingType=\"Trim by File Percentage\" percentage=\"150\"/>"));
        assertTrue(output.contains("ConceptListTrimmer's percentage must be an integer between 1 and 100 inclusive"));
    }

    @Test
    public void unionsNetworksPairwise() throws Exception {
        // Template for a one-class network holding node a, a second node and one link from a. The
        // three placeholders are the second node, the link target and the weight.
        String net = "<MetaNetwork id=\"n\"><nodes><nodeclass type=\"concept\"><node id=\"a\"/><node id=\"%s\"/></nodeclass></nodes>"
                + "<networks><network id=\"concept x concept\" sourceType=\"concept\" targetType=\"concept\"><link source=\"a\" target=\"%s\" value=\"%s\"/></network></networks></MetaNetwork>";
        write("A/t.xml", String.format(net, "b", "b", "2"));
        // B holds nodes a and c, but its link is retargeted to b. Both networks therefore contain
        // a link from a to b.
        write("B/t.xml", String.format(net, "c", "c", "1").replace("target=\"c\"", "target=\"b\""));
        // config.xml exists only in A, and the final listing shows it is not carried into U.
        write("A/config.xml", "<config/>");
        assertEquals(0, procedures("<PairWiseUnion inputDirectoryA=\"A\" inputDirectoryB=\"B\" outputDirectory=\"U\"/>"));
        MetaNetwork union = MetaNetwork.read(new File(dir, "U/t.xml"));
        // The union holds every node from both sides in order of first appearance.
        assertEquals("[a, b, c]", union.nodes.get("concept").keySet().toString());
        // The shared link from a to b carries weights 2 and 1, summed to 3.0. Links are keyed by
        // source and target joined by a tab.
        assertEquals("{a\tb=3.0}", union.networks.get("concept x concept").links.toString());
        assertEquals("[t.xml]", list("U").toString());
    }

    @Test
    public void parsesRenamesConvertsAndDistillsFiles() throws Exception {
        write("in/a.txt", "John met Mary.");
        write("in/b.txt", "The dog barked.");
        write("names.csv", "a.txt,first.txt\nb.txt,second.txt\n");
        new File(dir, "parsed").mkdirs();
        // Writes the same accented words as Latin-1, and the next file as UTF-16LE starting with a
        // byte order mark. Conversion must therefore handle two input encodings.
        java.nio.file.Files.write(new File(dir, "latin.txt").toPath(), "caf\u00e9 cr\u00e8me br\u00fbl\u00e9e".getBytes("ISO-8859-1"));
        java.nio.file.Files.write(new File(dir, "utf16.txt").toPath(), "\uFEFFterm,concept\ncaf\u00e9,cafe\n".getBytes("UTF-16LE"));
        // CSVRename copies each file under the name paired with it in the two-column CSV.
        assertEquals(0, procedures("<SyntaxParser inputDirectory=\"in\" outputDirectory=\"parsed\"/>"
                + "<CSVRename inputFile=\"names.csv\" inputDirectory=\"in\" outputDirectory=\"renamed\"/>"
                + "<ConvertFileEncoding inputFile=\"latin.txt\" outputFile=\"utf8.txt\"/><ConvertFileEncoding inputFile=\"utf16.txt\" outputFile=\"utf8b.txt\"/>"
                + "<LocationDistillation countryName=\"Germany\" outputDirectory=\"places\" fileName=\"de.csv\"/>"));
        // The parser brackets noun and verb phrases and writes each token as word/TAG, ending with
        // one newline.
        assertEquals("[NP John/NNP] [VP met/VBD] [NP Mary/NNP] ./.\n", read("parsed/a.txt"));
        assertEquals("[NP The/DT dog/NN] [VP barked/VBD] ./.\n", read("parsed/b.txt"));
        assertEquals("The dog barked.", read("renamed/second.txt"));
        // Only the renamed files appear in the output folder.
        assertEquals("[first.txt, second.txt]", list("renamed").toString());
        assertEquals("caf\u00e9 cr\u00e8me br\u00fbl\u00e9e", read("utf8.txt"));
        // The byte order mark is gone from the UTF-8 result.
        assertEquals("term,concept\ncaf\u00e9,cafe\n", read("utf8b.txt"));
        // Location distillation writes city,country rows for the named country into the given file
        // name.
        assertEquals("Berlin,Germany\nMunich,Germany\n", read("places/de.csv"));
    }

    @Test
    public void convertingAFileWithoutAnOutputFileIsFatal() throws Exception {
        write("latin.txt", "cafe");
        // Leaving out outputFile is fatal, and passing output as the message shows the console
        // text on failure.
        assertEquals(1, procedures("<ConvertFileEncoding inputFile=\"latin.txt\"/>"));
        assertTrue(output, output.contains("ConvertFileEncoding contains the inputFile and outputFile attributes"));
    }

    @Test
    public void extractsAFileFromASubversionRepository() throws Exception {
        // Builds a local repository with one committed file inside the test folder. ExtractSVNFile
        // can then fetch it through the repository's file URL.
        File repo = new File(dir, "repo");
        SVNURL url = SVNRepositoryFactory.createLocalRepository(repo, true, false);
        // setup registers the local repository protocol that SVNRepositoryFactory.create needs to
        // open a file URL.
        FSRepositoryFactory.setup();
        SVNRepository repository = SVNRepositoryFactory.create(url);
        // Editor calls must nest in this order: open the root, add the file, send its delta, close
        // the file with its checksum, close the directory, then closeEdit to commit.
        ISVNEditor editor = repository.getCommitEditor("add", null);
        editor.openRoot(-1);
        editor.addFile("list.txt", null, -1);
        editor.applyTextDelta("list.txt", null);
        // sendDelta sends the full content as a delta from an empty base and returns the checksum
        // that closeFile expects.
        String checksum = new SVNDeltaGenerator().sendDelta("list.txt", new ByteArrayInputStream("the\nof\n".getBytes()), editor, true);
        editor.closeFile("list.txt", checksum);
        editor.closeDir();
        editor.closeEdit();
        // The step takes the file's full repository URL and writes its content unchanged.
        assertEquals(0, procedures("<ExtractSVNFile svnFile=\"" + url + "/list.txt\" outputFile=\"list.txt\"/>"));
        assertEquals("the\nof\n", read("list.txt"));
    }

    /**
     * Like procedures, but adds a Settings block with the work workspace and any extra AutoMap
     * attributes, such as a text directory.
     */
    private int proceduresWithSettings(String settings, String steps) throws Exception {
        new File(dir, "out").mkdirs();
        return run("<Script><Settings><AutoMap tempWorkspace=\"work\" " + settings + "/></Settings><Procedures>" + steps + "</Procedures></Script>");
    }

    @Test
    public void thesaurusStepsOfPostProcessingRunInProcedures() throws Exception {
        write("roles.csv", "President John Smith,president_john_smith\n");
        write("rules.csv", "The White House,the_white_house\n");
        write("patterns.csv", "Bush's,bush\n--,dash\n");
        write("prefix.csv", "pro-Assad,pro-assad\n");
        write("numbers.csv", "john smith,john_smith\nboeing 747,boeing_747\n");
        write("names.csv", "john smith,john_smith\nsmith,smith\n");
        write("compound.csv", "smith and jones,smith_and_jones,agent\n");
        write("close.csv", "john smith,john_smith\njon smith,jon_smith\n");
        write("utf.csv", "Jos\u00e9,jos\u00e9\n\u6bdb,mao\n");
        write("del.csv", "bush,bush\njon smith,x\n");
        write("list.csv", CONCEPTS);
        write("delete.txt", "war\n");
        write("change.csv", "term,concept,node_class,delete\nthe,,,\nwar,conflict,event,\n");
        write("master.csv", MASTER);
        // Each step reads its own fixture, so one step's result does not feed another.
        // SplitCompoundConcepts writes outside out.
        assertEquals(0, proceduresWithSettings("", "<DeroleThesaurus inputList=\"roles.csv\" outputList=\"out/d.csv\"/>"
                + "<ApplyRules inputThesaurus=\"rules.csv\" outputThesaurus=\"out/rules.csv\"/>"
                + "<RemovePatterns inputThesaurus=\"patterns.csv\" outputThesaurus=\"out/patterns.csv\"/>"
                + "<PrefixRemoval inputThesaurus=\"prefix.csv\" outputThesaurus=\"out/prefix.csv\"/>"
                + "<NumberSeparator inputThesaurus=\"numbers.csv\" outputThesaurus=\"out/n.csv\" outputNumberThesaurus=\"out/num.csv\"/>"
                + "<NameResolution inputThesaurus=\"names.csv\" outputThesaurus=\"out/names.csv\"/>"
                + "<SplitCompoundConcepts inputThesaurus=\"compound.csv\" outputThesaurus=\"split.csv\"/>"
                + "<ThesaurusAsDelete inputThesaurus=\"close.csv\" deleteThesaurus=\"del.csv\" outputThesaurus=\"out/asdelete.csv\"/>"
                + "<NameThesaurusRevision inputThesaurus=\"roles.csv\" deleteThesaurus=\"del.csv\" outputThesaurus=\"out/rev.csv\"/>"
                + "<CloseNameApproximation inputThesaurus=\"close.csv\" outputThesaurus=\"out/close.csv\" nameDistanceThreshold=\"80\"/>"
                + "<ConvertUTFEntriesToASCIIEntries inputThesaurus=\"utf.csv\" outputThesaurus=\"out/ascii.csv\" unconvertedEntriesThesaurus=\"out/u.csv\"/>"
                + "<RemoveNumbersFromConceptList inputConceptList=\"list.csv\" outputConceptList=\"out/nonumbers.csv\"/>"
                + "<ApplyDeleteListToConceptList deleteListLocation=\"delete.txt\" inputConceptList=\"list.csv\" outputConceptList=\"out/deleted.csv\"/>"
                + "<MasterThesaurusMerge originalThesaurus=\"master.csv\" changeThesaurus=\"change.csv\" outputThesaurus=\"out/merged.csv\"/>"));
        // Deroling strips the title from the term and the concept. The role goes to a separate
        // file named after the output with _attributes.
        assertEquals("John Smith,john_smith\n", read("out/d.csv"));
        assertEquals("john_smith,role,President\n", read("out/d_attributes.csv"));
        // Rule application drops the leading 'The' from both columns.
        assertEquals("White House,white_house\n", read("out/rules.csv"));
        assertEquals("Bush,bush\n", read("out/patterns.csv"));
        assertEquals("Assad,assad\n", read("out/prefix.csv"));
        // Only the entry containing a number reaches the number thesaurus.
        assertEquals("boeing 747,boeing_747\n", read("out/num.csv"));
        // The lone surname is remapped to the full name's concept.
        assertEquals("john smith,john_smith\nsmith,john_smith\n", read("out/names.csv"));
        // The compound concept splits into its two names, each keeping the class agent.
        assertEquals("smith,smith,agent\njones,jones,agent\n", read("split.csv"));
        // jon smith, present in the delete thesaurus, is removed.
        assertEquals("john smith,john_smith\n", read("out/asdelete.csv"));
        // Revision strips the title, keeping the full name and its concept.
        assertEquals("John Smith,john_smith\n", read("out/rev.csv"));
        // With threshold 80, jon smith is close enough to john smith to take its concept.
        assertEquals("john smith,john_smith\njon smith,john_smith\n", read("out/close.csv"));
        // The accented term becomes plain ASCII, and the other entry is not in this output.
        assertEquals("Jose,jose\n", read("out/ascii.csv"));
        // Removing numbers drops the 1999 row.
        assertEquals("concept,frequency,gram_type\nwar,6,single\npeace,3,single\n", read("out/nonumbers.csv"));
        // The delete list removes war and keeps the rest in order.
        assertEquals("concept,frequency,gram_type\npeace,3,single\n1999,1,single\n", read("out/deleted.csv"));
        // The change file's war row reaches the merged thesaurus with its concept and class.
        assertTrue(read("out/merged.csv").contains("war,conflict,event,\n"));
    }

    @Test
    public void networkStepsOfPostProcessingRunInProcedures() throws Exception {
        // Builds the network fixtures with the helper from NetworkPostProcessingTest.
        NetworkPostProcessingTest.networks(new File(dir, "nets"));
        write("img/paris.png", "png");
        write("att.csv", "john smith,gender,male\n");
        write("beliefs.csv", "peace,mary smith,0.5\n");
        write("master.csv", "term,concept,node_class,delete,age\nJohn Smith,john smith,agent,,40\n");
        // With unionType s the union is written as union_semantic_network.xml. PictureIt attaches
        // image files whose names match node ids.
        assertEquals(0, proceduresWithSettings("", "<UnionDynetml unionType=\"s\" inputDirectory=\"nets\" outputDirectory=\"s\"/>"
                + "<PictureIt networkFile=\"nets/a.xml\" outputFile=\"pic/a.xml\" imageDirectory=\"img\" preserveExistingImages=\"n\"/>"
                + "<ClickIt networkFile=\"nets/a.xml\" outputFile=\"click/a.xml\" location=\"/data/texts\"/>"
                + "<BeliefEnhancement inputDirectory=\"nets\" beliefFile=\"beliefs.csv\" outputDirectory=\"bel\"/>"
                + "<AddAttributes3Col nodeClass=\"agent\" type=\"agent\" attributeFile=\"att.csv\" outputDirectory=\"att3\"/>"
                + "<AddAttributes nodeClass=\"agent\" type=\"agent\" masterFile=\"master.csv\" outputDirectory=\"att\"/>"));
        MetaNetwork union = MetaNetwork.read(new File(dir, "s/union_semantic_network.xml"));
        assertEquals("[john smith, mary smith, bob jones]", union.nodes.get("agent").keySet().toString());
        // The paris location node gains an image attribute pointing at paris.png.
        assertTrue(MetaNetwork.read(new File(dir, "pic/a.xml")).nodes.get("location").get("paris").get("image").endsWith("paris.png"));
        assertTrue(read("click/a.xml").contains("/data/texts"));
        assertTrue(read("bel/b.xml").contains("peace"));
        MetaNetwork att = MetaNetwork.read(new File(dir, "att/a.xml"));
        // AddAttributes takes extra master-file columns such as age and attaches them to the
        // matching agent node.
        assertEquals("male", att.nodes.get("agent").get("john smith").get("gender"));
        assertEquals("40", att.nodes.get("agent").get("john smith").get("age"));
    }

    @Test
    public void unionConceptListAndDataToModelRunOnTexts() throws Exception {
        write("texts/a.txt", "John met Mary in Paris.");
        write("texts/b.txt", "Mary saw John.");
        write("gen.csv", "paris,paris_france\n");
        write("meta.csv", "john,agent\nmary,agent\nparis_france,location\n");
        write("att.csv", "john,gender,male\n");
        // textDirectory in Settings gives UnionConceptList its texts, while DataToModel gets
        // explicit paths and a single thread.
        assertEquals(0, proceduresWithSettings("textDirectory=\"texts\"", "<UnionConceptList outputDirectory=\"union\"/>"
                + "<DataToModel projectDirectory=\"project\" textDirectory=\"texts\" standardThesaurus=\"gen.csv\" userThesaurus=\"meta.csv\" "
                + "attributes=\"att.csv\" numThreads=\"1\"/>"));
        // John appears once in each text, so the union counts 2.
        assertTrue(read("union/union.csv"), read("union/union.csv").contains("John,2,single\n"));
        MetaNetwork a = MetaNetwork.read(new File(dir, "project/metaNetwork/a.xml"));
        assertEquals("[john, mary]", a.nodes.get("agent").keySet().toString());
        // The standard thesaurus maps paris to paris_france, and the user thesaurus then classes
        // it as a location.
        assertEquals("[paris_france]", a.nodes.get("location").keySet().toString());
        assertEquals("male", a.nodes.get("agent").get("john").get("gender"));
    }
}
