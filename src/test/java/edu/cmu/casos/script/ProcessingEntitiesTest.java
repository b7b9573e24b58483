/*
 * Tests Processing jobs on two texts written before each test, using a script whose AutoMap
 * settings name texts as input and work as the workspace. Most outputs are concept lists with a
 * concept, frequency, gram_type header plus one job-specific column, sorted by concept. A union
 * variant sums frequencies across texts. Assertions pass output, the captured console text, as
 * their message so a failed run is easy to read. Fatal configuration errors return status 1 with a
 * printed error.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Processing jobs that list n-grams, rules, names, actions, nouns, data items and acronyms, and resolve pronouns. */
public class ProcessingEntitiesTest extends ScriptTestCase {

    /**
     * Runs before every test so each starts from the same pair of texts. Tests that need other
     * input overwrite these files.
     */
    @Before
    public void texts() throws Exception {
        // Text a holds a full name, a place, an organisation, adjective-noun pairs and a pronoun.
        // Text b repeats the organisation and uses a bare surname.
        write("texts/a.txt", "John Smith visited the old museum in Paris. He bought two red cars from Acme Corporation.");
        write("texts/b.txt", "Mary Jones works for Acme Corporation. She sold the cars to Smith. They were old.");
    }

    /**
     * Wraps the job tags in a Processing section and returns the exit status.
     */
    private int process(String body) throws Exception {
        return run("<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\"/></Settings><Processing>"
                + body + "</Processing></Script>");
    }

    @Test
    public void nGramSourceListNamesTheTextsOfEachPhrase() throws Exception {
        assertEquals(output, 0, process("<NGramSourceList outputDirectory=\"out\"/>"));
        String list = read("out/nGramSourceList.csv");
        // Acme Corporation occurs in both texts and lists both sources joined by a semicolon.
        // Paris is a single word and is absent.
        assertTrue(list, list.startsWith("concept,frequency,gram_type,sources\nAcme Corporation,2,ngram,a.txt;b.txt\n"));
        assertTrue(list, list.contains("red cars,1,ngram,a.txt\n"));
        assertFalse(list, list.contains("Paris"));
    }

    @Test
    public void nGramModifierListPairsModifiersWithHeads() throws Exception {
        assertEquals(output, 0, process("<NGramModifierList outputDirectory=\"out\"/>"));
        String list = read("out/nGramModifierList.csv");
        // Each modifier is paired with the noun it precedes, and Acme with Corporation occurs
        // twice.
        assertTrue(list, list.startsWith("concept,frequency,gram_type,head\nAcme,2,single,Corporation\n"));
        assertTrue(list, list.contains("red,1,single,cars\n") && list.contains("old,1,single,museum\n"));
    }

    @Test
    public void rulesParserListsPhrasePatternsPerText() throws Exception {
        assertEquals(output, 0, process("<RulesParser outputDirectory=\"out\"/>"));
        assertEquals("[a.csv, b.csv]", list("out").toString());
        // One CSV per text lists tag sequences. NNP NNP matches John Smith and Acme Corporation,
        // so it counts 2 with the first match as its example.
        assertTrue(read("out/a.csv").startsWith("rule,frequency,example\nNNP NNP,2,John Smith\n"));
        assertTrue(read("out/a.csv").contains("JJ NNS,1,red cars\n"));
        // Text b's only pattern is its two names, counted together.
        assertEquals("rule,frequency,example\nNNP NNP,2,Mary Jones\n", read("out/b.csv"));
    }

    @Test
    public void anaphoraReplacesPronounsByFittingAntecedents() throws Exception {
        assertEquals(output, 0, process("<Anaphora outputDirectory=\"out\"/>"));
        // 'He' and 'She' become the earlier full names. 'They' becomes the plural noun phrase 'the
        // cars', lower case even at the sentence start.
        assertEquals("John Smith visited the old museum in Paris.\nJohn Smith bought two red cars from Acme Corporation.\n",
                read("out/a.txt"));
        assertEquals("Mary Jones works for Acme Corporation.\nMary Jones sold the cars to Smith.\nthe cars were old.\n",
                read("out/b.txt"));
    }

    @Test
    public void namedEntitiesGetClassesAndAUnion() throws Exception {
        assertEquals(output, 0, process("<NamedEntityExtraction outputDirectory=\"out\" createUnion=\"Y\"/>"));
        // Each row gets a class in meta_ontology, and multiword names have gram_type ngram.
        assertEquals("concept,frequency,gram_type,meta_ontology\nAcme Corporation,1,ngram,organization\n"
                + "John Smith,1,ngram,agent\nParis,1,single,location\n", read("out/a.csv"));
        String union = read("out/union/union.csv");
        assertTrue(union, union.startsWith("concept,frequency,gram_type,meta_ontology\nAcme Corporation,2,ngram,organization\n"));
        // The union counts Acme Corporation from both texts as 2 and keeps b's bare Smith as its
        // own agent entry.
        assertTrue(union, union.contains("Mary Jones,1,ngram,agent\n") && union.contains("Smith,1,single,agent\n"));
    }

    @Test
    public void nameThesauriMapsPartsOfANameToTheFullName() throws Exception {
        assertEquals(output, 0, process("<NameThesauri outputDirectory=\"out\"/>"));
        // Every name maps to a lower-case underscored concept with its class, and the lone Smith
        // maps to john_smith.
        assertEquals("Acme Corporation,acme_corporation,organization\nJohn Smith,john_smith,agent\nMary Jones,mary_jones,agent\n"
                + "Paris,paris,location\nSmith,john_smith,agent\n", read("out/nameThesauri.csv"));
    }

    @Test
    public void nameThesauriAfterAnaphoraReadsItsPosTables() throws Exception {
        // Anaphora runs first without an output folder. NameThesauri then reports a POS directory,
        // and the bare Smith still maps to john_smith.
        assertEquals(output, 0, process("<Anaphora/><NameThesauri outputDirectory=\"out\"/>"));
        assertTrue(output.contains("Using POS Directory"));
        assertTrue(read("out/nameThesauri.csv").contains("Smith,john_smith,agent\n"));
    }

    @Test
    public void verbExtractionListsMainVerbsAndTheUnionSumsThem() throws Exception {
        // Overwrites b so both texts contain 'visited' and 'bought', and puts a third text in a
        // separate folder.
        write("texts/b.txt", "Mary has visited Paris. She bought a car.");
        write("texts2/c.txt", "Ann sold a boat.");
        assertEquals(output, 0, process("<VerbExtraction outputDirectory=\"verbs\"/><VerbExtractionUnion outputDirectory=\"union\"/>"
                + "<ActionExtraction union=\"true\" outputDirectory=\"raw\"/><VerbExtraction inputDirectory=\"texts2\" outputDirectory=\"verbs2\"/>"));
        // Only main verbs are listed, so 'has' in 'has visited' is dropped.
        assertEquals("concept,frequency,gram_type\nbought,1,single\nvisited,1,single\n", read("verbs/a.csv"));
        // An explicit inputDirectory replaces the texts folder, giving one list per file found
        // there.
        assertEquals("[c.csv]", list("verbs2").toString());
        assertEquals("concept,frequency,gram_type\nbought,1,single\nvisited,1,single\n", read("verbs/b.csv"));
        // The union sums the per-text counts, 1 plus 1 giving 2.
        assertEquals("concept,frequency,gram_type\nbought,2,single\nvisited,2,single\n", read("union/union.csv"));
        // ActionExtraction with union true writes the same union file as VerbExtractionUnion.
        assertEquals(read("union/union.csv"), read("raw/union.csv"));
    }

    @Test
    public void actionExtractionAsTextListsNounPairs() throws Exception {
        assertEquals(output, 0, process("<ActionExtraction outputDirectory=\"out\" outputType=\"txt\"/>"
                + "<ActionExtractionUnion inputDirectory=\"out\" outputDirectory=\"union\"/>"));
        // Each text yields a single source,action,target row. For text a only the John Smith
        // sentence appears, not the one starting with 'He'.
        assertEquals("source,action,target\nJohn Smith,visited,old museum\n", read("out/a.txt"));
        assertEquals("source,action,target\nMary Jones,works,Acme Corporation\n", read("out/b.txt"));
        // ActionExtractionUnion reads the text output and lists each action once.
        assertEquals("concept,frequency,gram_type\nvisited,1,single\nworks,1,single\n", read("union/union.csv"));
    }

    @Test
    public void nounExtractionListsNounsAndTheirUnion() throws Exception {
        // The second run reads the first run's lists and writes only their union.
        assertEquals(output, 0, process("<NounExtraction outputDirectory=\"nouns\"/>"
                + "<NounExtraction inputDirectory=\"nouns\" outputDirectory=\"union\" union=\"true\"/>"));
        assertEquals("concept,frequency,gram_type\nAcme,1,single\nCorporation,1,single\nJohn,1,single\nParis,1,single\n"
                + "Smith,1,single\ncars,1,single\nmuseum,1,single\n", read("nouns/a.csv"));
        String union = read("union/union.csv");
        // Nouns found in both texts count 2. Smith is counted from 'John Smith' in a and the bare
        // 'Smith' in b.
        assertTrue(union, union.startsWith("concept,frequency,gram_type\nAcme,2,single\nCorporation,2,single\nSmith,2,single\ncars,2,single\n"));
    }

    @Test
    public void dataExtractionFindsItemsWithUnionAndThesaurus() throws Exception {
        // Text a holds an email, a date, money and a URL, and text b a number, a percentage and
        // the same date.
        write("texts/a.txt", "Write to info@acme.com by March 3, 2024 or pay $25.50 at www.acme.com now.");
        write("texts/b.txt", "We sold 40 cars, 12% more, on March 3, 2024.");
        assertEquals(output, 0, process("<FeatureExtraction outputDirectory=\"out\" union=\"y\" createThesauri=\"y\"/>"
                + "<DataExtraction outputDirectory=\"plain\"/>"));
        // The date contains a comma, so it is quoted in the CSV and counted as an ngram.
        assertEquals("concept,frequency,gram_type,feature_type\n$25.50,1,single,money\n\"March 3, 2024\",1,ngram,date\n"
                + "info@acme.com,1,single,email\nwww.acme.com,1,single,url\n", read("out/a.csv"));
        // The date occurs in both texts and leads the union with count 2.
        assertTrue(read("out/union/union.csv").startsWith("concept,frequency,gram_type,feature_type\n\"March 3, 2024\",2,ngram,date\n"));
        String thesaurus = read("out/dataExtractionThesaurus.csv");
        // createThesauri writes a thesaurus mapping each found item to its feature type.
        assertTrue(thesaurus, thesaurus.contains("12%,percent\n40,number\n"));
        // DataExtraction without options still writes one list per text.
        assertEquals("[a.csv, b.csv]", list("plain").toString());
    }

    @Test
    public void identifyAcronymsFindsLongForms() throws Exception {
        write("texts/a.txt", "The World Health Organization (WHO) met. WHO said so.");
        write("texts/b.txt", "NASA (National Aeronautics and Space Administration) and the FBI met.");
        assertEquals(output, 0, process("<IdentifyAcronyms outputDirectory=\"out\"/>"));
        // A long form followed by the acronym in parentheses gives the expansion, and the later
        // bare 'WHO' adds to the count.
        assertEquals("concept,frequency,gram_type,expansion\nWHO,2,single,World Health Organization\n", read("out/a.csv"));
        // An acronym followed by its long form works too. FBI has no long form, so its expansion
        // column stays empty.
        assertEquals("concept,frequency,gram_type,expansion\nFBI,1,single,\nNASA,1,single,National Aeronautics and Space Administration\n",
                read("out/b.csv"));
        // Omitting outputDirectory is fatal, giving status 1.
        assertEquals(1, process("<IdentifyAcronyms/>"));
        assertTrue(output.contains("Error: No output directory specified; please provide an output directory."));
    }

    @Test
    public void wordListViaRegexListsMatches() throws Exception {
        // The second job's regex is invalid, yet the run succeeds and that job creates no folder.
        assertEquals(output, 0, process("<WordListViaRegex outputDirectory=\"out\" regex=\"[A-Z][a-z]+ [A-Z][a-z]+\"/>"
                + "<WordListViaRegex outputDirectory=\"bad\" regex=\"[a-\"/>"));
        // The pattern needs two capitalised words, so only John Smith and Acme Corporation match
        // in text a, each as an ngram.
        assertEquals("concept,frequency,gram_type\nAcme Corporation,1,ngram\nJohn Smith,1,ngram\n", read("out/a.csv"));
        assertFalse(new java.io.File(dir, "bad").exists());
        // Without a regex the run stops with status 1.
        assertEquals(1, process("<WordListViaRegex outputDirectory=\"out\"/>"));
        assertTrue(output.contains("Error: No regular expression provided."));
    }

    /** Runs through unionconcept (Processing I). */
    @Test
    public void wordListViaRegexUnion() throws Exception {
        assertEquals(output, 0, process("<WordListViaRegex outputDirectory=\"out\" regex=\"Acme|Smith\" union=\"true\"/>"));
        // Matches are summed over both texts: Acme once in each, and Smith in 'John Smith' and in
        // b's bare 'Smith'.
        assertEquals("concept,frequency,gram_type\nAcme,2,single\nSmith,2,single\n", read("out/union/union.csv"));
    }
}
