/*
 * Tests the preprocessing steps that apply built-in word lists and the steps that rely on
 * part-of-speech tags. Each test writes two short texts and builds a script from the shared
 * PreProcessingCleaningTest template with its step tags spliced in. It then compares every step's
 * output folder with the exact expected text. Each step names its own outputDirectory, so one run
 * leaves a folder per step and a whole chain can be checked stage by stage. Expected files end in
 * exactly one newline.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The steps that apply the built-in lists of etc/data, and the steps that use POS tags. */
public class PreProcessingListsTest extends ScriptTestCase {
    /**
     * Writes the two inputs to texts/a.txt and texts/b.txt before the run, then fills the
     * template's single placeholder with the step markup. Returns the run's exit status, which the
     * tests expect to be 0 on success and 1 after a fatal configuration error.
     */
    private int steps(String a, String b, String steps) throws Exception {
        write("texts/a.txt", a);
        write("texts/b.txt", b);
        return run(String.format(PreProcessingCleaningTest.SCRIPT, steps));
    }

    /**
     * Each output file must equal the given text plus one trailing newline. A step that splits
     * sentences shows up as an embedded newline in the expected string.
     */
    private void check(String a, String b, String folder) throws Exception {
        assertEquals(a + "\n", read(folder + "/a.txt"));
        assertEquals(b + "\n", read(folder + "/b.txt"));
    }

    @Test
    public void replacesTheTermsOfTheBuiltInThesauri() throws Exception {
        // The folders show cumulative effects, so each step works on the previous step's result.
        // For example, 'Teh' becomes 'the' in t and stays fixed in every later folder, and '&amp;'
        // survives until the final HTML step writes h.
        assertEquals(0, steps("Teh colour isn't grey, e.g. at the U.N. today.", "We recieve news from new york &amp; AT&amp;T.",
                "<FixTypos outputDirectory=\"t\"/><ConvertBritishToAmericanSpellings outputDirectory=\"s\"/>"
                + "<ExpandCommonContractions outputDirectory=\"c\"/><ExpandCommonAbbreviations outputDirectory=\"a\"/>"
                + "<ConvertingNGrams outputDirectory=\"n\"/><ReplaceHTMLSymbols outputDirectory=\"h\"/>"));
        check("the colour isn't grey, e.g. at the U.N. today.", "We receive news from new york &amp; AT&amp;T.", "t");
        check("the color isn't gray, e.g. at the U.N. today.", "We receive news from new york &amp; AT&amp;T.", "s");
        check("the color is not gray, e.g. at the U.N. today.", "We receive news from new york &amp; AT&amp;T.", "c");
        check("the color is not gray, for example at the United Nations today.", "We receive news from new york &amp; AT&amp;T.", "a");
        // The n-gram step joins multiword terms with underscores and also capitalises 'new york'
        // to 'New_York'. 'United_Nations' exists only because the abbreviation step before it
        // produced 'United Nations'.
        check("the color is not gray, for example at the United_Nations today.", "We receive news from New_York &amp; AT&amp;T.", "n");
        check("the color is not gray, for example at the United_Nations today.", "We receive news from New_York & AT&T.", "h");
    }

    @Test
    public void abbreviationsDoNotMatchInsideLongerTokens() throws Exception {
        // 'USA' and 'U.S.A.' stay unchanged while the standalone 'U.S.' becomes 'United States',
        // even though 'U.S.A.' starts with 'U.S.'. Matches must therefore cover whole tokens, not
        // prefixes.
        assertEquals(0, steps("The USA and U.S.A. met.", "The U.S. team won.", "<ExpandCommonAbbreviations outputDirectory=\"a\"/>"));
        check("The USA and U.S.A. met.", "The United States team won.", "a");
    }

    @Test
    public void leavesPlaceholdersForTheWordsOfTheBuiltInDeleteLists() throws Exception {
        // Every delete step reads the same sentence-split folder rather than the previous step's
        // output. Each folder therefore shows one list's effect on the original text alone.
        String in = " inputDirectory=\"work/sentSplitText\" outputDirectory=";
        assertEquals(0, steps("On Monday she said a cat ran into three dogs.", "They were the first of x.",
                "<RemoveSingleLetters" + in + "\"l\"/><RemovePronouns" + in + "\"p\"/><RemoveNoiseVerbs" + in + "\"v\"/>"
                + "<RemovePrepositions" + in + "\"r\"/><RemoveDayWords" + in + "\"d\"/><RemoveNumsAsWords" + in + "\"n\"/>"
                + "<RemoveAllNoiseWords" + in + "\"w\"/>"));
        // Removed words become the placeholder xxx instead of vanishing, so word positions are
        // kept. Here the article 'a' in one text and the trailing 'x' in the other are the single
        // letters.
        check("On Monday she said xxx cat ran into three dogs.", "They were the first of xxx.", "l");
        check("On Monday xxx said a cat ran into three dogs.", "xxx were the first of x.", "p");
        check("On Monday she xxx a cat ran into three dogs.", "They xxx the first of x.", "v");
        check("xxx Monday she said a cat ran xxx three dogs.", "They were the first xxx x.", "r");
        check("On xxx she said a cat ran into three dogs.", "They were the first of x.", "d");
        check("On Monday she said a cat ran into xxx dogs.", "They were the xxx of x.", "n");
        // The combined noise list replaces 'On', 'she', 'a', 'into', 'They', 'were', 'the' and
        // 'of', but keeps 'said', 'three', 'first' and 'x'. It is therefore not the union of the
        // separate lists above.
        check("xxx Monday xxx said xxx cat ran xxx three dogs.", "xxx xxx xxx first xxx x.", "w");
    }

    @Test
    public void cleansAllText() throws Exception {
        // The double space after 'Teh' collapses to one. The second text is split into sentences
        // and 'He' becomes 'John Smith', so the combined cleaning step also resolves pronouns.
        assertEquals(0, steps("Teh  colour isn't grey.", "John Smith came. He didn't stay.", "<CleanAllText outputDirectory=\"c\"/>"));
        check("the color is not gray.", "John Smith came.\nJohn Smith did not stay.", "c");
    }

    @Test
    public void preparesAllText() throws Exception {
        // The preparation step drops the possessive 's and the digit token 3, joins 'New York',
        // and turns 'in', 'on', 'Monday' and 'two' into xxx. Names are kept as written.
        assertEquals(0, steps("John Smith met Mary in New York on Monday.", "Smith's 3 cats saw two dogs.", "<PrepareAllText outputDirectory=\"p\"/>"));
        check("John Smith met Mary xxx New_York xxx xxx.", "Smith cats saw xxx dogs.", "p");
    }

    @Test
    public void consolidatesLocations() throws Exception {
        // Different spellings of one place collapse to a single underscored form: 'USA' and 'U.S.'
        // both become United_States, and 'New York City' becomes New_York.
        assertEquals(0, steps("He flew from the USA to Great Britain.", "New York City and the U.S. differ.", "<ConsolidateLocations outputDirectory=\"c\"/>"));
        check("He flew from the United_States to United_Kingdom.", "New_York and the United_States differ.", "c");
    }

    @Test
    public void reconcilesFullNames() throws Exception {
        // The second text mixes currency, a percentage, quotes and parentheses with a name,
        // checking that tagging leaves them untouched. The later bare surname becomes the full
        // name, and each sentence goes on its own line.
        assertEquals(0, steps("John Smith arrived. Later Smith left.", "Mary Jones paid $100 (20%) to the European_Union, \"quoted\" (text). Jones left.",
                "<ReconcileFullNames posType=\"ptb\" outputDirectory=\"r\"/>"));
        check("John Smith arrived.\nLater John Smith left.", "Mary Jones paid $100 (20%) to the European_Union, \"quoted\" (text).\nMary Jones left.", "r");
        // Without posType the step ends the whole script with status 1 and prints the error into
        // the captured output.
        assertEquals(1, run(String.format(PreProcessingCleaningTest.SCRIPT, "<ReconcileFullNames/>")));
        assertTrue(output.contains("Error: A POS type must be specified."));
    }

    @Test
    public void resolvesPronouns() throws Exception {
        // Subject pronouns and possessives take the earlier full name, with possessives gaining
        // 's. 'them' is left unchanged.
        assertEquals(0, steps("John Smith arrived in Paris. He said his name.", "Mary Jones lost her keys. She found them.",
                "<PronounResolution outputDirectory=\"p\"/>"));
        check("John Smith arrived in Paris.\nJohn Smith said John Smith's name.", "Mary Jones lost Mary Jones's keys.\nMary Jones found them.", "p");
    }
}
