/*
 * Tests the PreProcessing steps that clean characters and words, save, dedupe, filter, split,
 * recombine and parse files. The imported texts are split into one sentence per line under
 * work/sentSplitText. A step without an inputDirectory reads the previous step's output, and
 * naming work/sentSplitText restarts from the split texts. check compares both results text for
 * text.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Character, word and file steps of PreProcessing on two imported texts. */
public class PreProcessingCleaningTest extends ScriptTestCase {
    /**
     * The %s placeholder takes the steps under test.
     */
    static final String SCRIPT = "<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\"/></Settings>"
            + "<PreProcessing>%s</PreProcessing></Script>";

    private int steps(String a, String b, String steps) throws Exception {
        write("texts/a.txt", a);
        write("texts/b.txt", b);
        return run(String.format(SCRIPT, steps));
    }

    private void check(String a, String b, String folder) throws Exception {
        assertEquals(a, read(folder + "/a.txt"));
        assertEquals(b, read(folder + "/b.txt"));
    }

    @Test
    public void savesPreprocessedAndIntermediateFiles() throws Exception {
        // Both saves come before any change, so each holds just the sentence-split texts.
        assertEquals(0, steps("One. Two.", "Three.", "<SaveIntermediateFiles outputDirectory=\"i\"/><SavePreprocessedFiles outputDirectory=\"p\"/>"));
        check("One.\nTwo.\n", "Three.\n", "i");
        check("One.\nTwo.\n", "Three.\n", "p");
    }

    @Test
    public void removesSymbols() throws Exception {
        // Whiting out turns each symbol into a space, so "$5 + tax" becomes " 5   tax" with the
        // spaces kept. Removing deletes the symbols instead. The flag is accepted as "Yes" or "n".
        assertEquals(0, steps("Pay $5 + tax.", "A&B @home.", "<RemoveSymbols whiteOut=\"Yes\" outputDirectory=\"w\"/>"
                + "<RemoveSymbols whiteOut=\"n\" inputDirectory=\"work/sentSplitText\" outputDirectory=\"r\"/>"));
        check("Pay  5   tax.\n", "A B  home.\n", "w");
        check("Pay 5  tax.\n", "AB home.\n", "r");
    }

    @Test
    public void removesSingleAndUserSymbols() throws Exception {
        write("symbols.txt", "#\n~\n");
        assertEquals(0, steps("A#b~c.", "#x ~y.", "<RemoveSingleSymbol symbol=\"~\" mode=\"w\" outputDirectory=\"s\"/>"
                + "<RemoveUserSymbols symbolListLocation=\"symbols.txt\" inputDirectory=\"work/sentSplitText\" outputDirectory=\"u\"/>"));
        check("A#b c.\n", "#x  y.\n", "s");
        check("Abc.\n", "x y.\n", "u");
        assertEquals(1, run(String.format(SCRIPT, "<RemoveSingleSymbol symbol='\"' mode=\"r\"/>")));
        assertTrue(output.contains("The symbol you have entered is not acceptable for removal."));
    }

    @Test
    public void removesNumbersAndCompleteNumbers() throws Exception {
        // RemoveCompleteNumbers drops only tokens that are wholly numeric, including a decimal,
        // and keeps mixed tokens. RemoveNumbers also removes digits inside words.
        assertEquals(0, steps("In 1984 about 3.5 A4 sheets.", "Flight BA123 left.", "<RemoveCompleteNumbers outputDirectory=\"c\"/>"
                + "<RemoveNumbers whiteOut=\"n\" outputDirectory=\"n\"/>"));
        check("In about A4 sheets.\n", "Flight BA123 left.\n", "c");
        check("In about A sheets.\n", "Flight BA left.\n", "n");
    }

    @Test
    public void removesOrWhitesOutPunctuationAndPassesItOn() throws Exception {
        // Whiting out turns commas, hyphens, brackets and end marks into spaces. The intermediate
        // save captures that output. Removing instead joins the hyphenated parts and drops the
        // final period.
        assertEquals(0, steps("Yes, well-known!", "(No) way.", "<RemovePunctuation whiteOut=\"y\" outputDirectory=\"w\"/>"
                + "<SaveIntermediateFiles outputDirectory=\"next\"/>"
                + "<RemovePunctuation whiteOut=\"n\" inputDirectory=\"work/sentSplitText\" outputDirectory=\"r\"/>"));
        check("Yes  well known \n", " No  way \n", "w");
        check("Yes  well known \n", " No  way \n", "next");
        check("Yes wellknown\n", "No way\n", "r");
    }

    @Test
    public void removesExtraWhiteSpacePossessivesAndJoinsHyphenWords() throws Exception {
        write("raw/a.txt", "  Too   many\t spaces \n\n\nhere. ");
        write("raw/b.txt", "One\n");
        assertEquals(0, steps("James's dog and the players' ball.", "It's Mary's well-known x-ray.",
                "<RemoveExtraWhiteSpace inputDirectory=\"raw\" outputDirectory=\"w\"/>"
                + "<PossessiveRemover inputDirectory=\"work/sentSplitText\" outputDirectory=\"p\"/><HyphenWordsToNgrams outputDirectory=\"h\"/>"));
        check("Too many spaces\nhere.", "One\n", "w");
        // An attached 's and a trailing apostrophe are removed, but the contraction is kept.
        // HyphenWordsToNgrams then turns the remaining hyphens into underscores.
        check("James dog and the players ball.\n", "It's Mary well-known x-ray.\n", "p");
        check("James dog and the players ball.\n", "It's Mary well_known x_ray.\n", "h");
    }

    @Test
    public void stemsWithKStemAndPorter() throws Exception {
        // With kStemCapitalization n, capitalised words stay unstemmed. A type of " P " is trimmed
        // and read ignoring case. A porterSuffix limits Porter stemming to that one suffix.
        assertEquals(0, steps("Running cats jumped.", "Cities had happily played.",
                "<Stemming type=\"k\" kStemCapitalization=\"n\" outputDirectory=\"k\"/>"
                + "<Stemming type=\" P \" porterLanguage=\"english\" inputDirectory=\"work/sentSplitText\" outputDirectory=\"p\"/>"
                + "<Stemming type=\"p\" porterLanguage=\"english\" porterSuffix=\"ed\" inputDirectory=\"work/sentSplitText\" outputDirectory=\"s\"/>"));
        check("Running cat jump.\n", "Cities had happily play.\n", "k");
        check("Run cat jump.\n", "Citi had happili play.\n", "p");
        check("Running cats jump.\n", "Cities had happily play.\n", "s");
        assertEquals(1, run(String.format(SCRIPT, "<Stemming type=\"x\"/>")));
        assertTrue(output.contains("Please use k or p for type of stemming."));
    }

    @Test
    public void formatsCase() throws Exception {
        // The case letters are accepted in either case.
        assertEquals(0, steps("Hello World.", "ABC def.", "<FormatCase changeCase=\"L\" outputDirectory=\"l\"/>"
                + "<FormatCase changeCase=\"u\" outputDirectory=\"u\"/>"));
        check("hello world.\n", "abc def.\n", "l");
        check("HELLO WORLD.\n", "ABC DEF.\n", "u");
    }

    @Test
    public void dedupesAndFiltersFiles() throws Exception {
        write("texts/c.txt", "Same  text.");
        write("mixed/a.txt", "A");
        write("mixed/b.txt", "B");
        write("mixed/d.csv", "x");
        // c.txt differs from a.txt only in spacing, so DedupeText keeps just a and b. A filter
        // like "CSV" matches the extension ignoring case. Any other filter is a regular expression
        // over the file name.
        assertEquals(0, steps("Same text.", "Other text.", "<DedupeText outputDirectory=\"d\"/>"
                + "<FilterDirectory filter=\"CSV\" inputDirectory=\"mixed\" outputDirectory=\"f\"/>"
                + "<FilterDirectory filter=\"[ad].*\" inputDirectory=\"mixed\" outputDirectory=\"g\"/>"));
        assertEquals("[a.txt, b.txt]", list("d").toString());
        assertEquals("[d.csv]", list("f").toString());
        assertEquals("[a.txt, d.csv]", list("g").toString());
        assertEquals("A", read("g/a.txt"));
    }

    @Test
    public void splitsAndRecombinesTexts() throws Exception {
        // The three sentence lines of a.txt become a two-line part and a one-line part.
        // RecombineTextFiles joins the parts back under their original names.
        assertEquals(0, steps("One. Two. Three.", "Four.", "<SplitTextFiles paragraphsPerFile=\"2\" outputDirectory=\"s\"/>"
                + "<RecombineTextFiles outputDirectory=\"r\"/>"));
        assertEquals("[a_part1.txt, a_part2.txt, b_part1.txt]", list("s").toString());
        assertEquals("Three.\n", read("s/a_part2.txt"));
        check("One.\nTwo.\nThree.\n", "Four.\n", "r");
        assertEquals(1, run(String.format(SCRIPT, "<SplitTextFiles paragraphsPerFile=\"0\"/>")));
        assertTrue(output.contains("The paragraphsPerFile tag must be a positive integer."));
    }

    @Test
    public void parsesXmlIntoSentences() throws Exception {
        // VibesParser keeps element text and CDATA, drops inline tags and puts each title and
        // sentence on its own line.
        write("xml/a.xml", "<doc><title>Big news</title><body><p>First <b>bold</b> line. Second.</p></body></doc>");
        write("xml/b.xml", "<doc><![CDATA[Data here.]]></doc>");
        assertEquals(0, steps("x.", "y.", "<VibesParser inputDirectory=\"xml\" outputDirectory=\"v\"/>"));
        check("Big news\nFirst bold line.\nSecond.\n", "Data here.\n", "v");
    }
}
