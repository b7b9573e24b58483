/*
 * Tests the three extractors for Lexis-style downloads. Each test calls extract, which writes two
 * input texts (one holding two numbered articles, one holding a bare single article), wraps the
 * given steps in an Extractors script and returns run's exit code. The tests then compare output
 * file names and contents.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExtractorsLexisTest extends ScriptTestCase {
    /**
     * The first article has padded source and date lines, blank-line-separated headers and a
     * LOAD-DATE footer. The second article is compact, with no blank lines and no length or
     * load-date, so both layouts are parsed.
     */
    private static final String DOWNLOAD = "Search terms: bridge\n\n"
            + "                 1 of 2 DOCUMENTS\n\n"
            + "                 The Daily Planet\n\n"
            + "              March 3, 2005 Thursday\n\n"
            + "Mayor opens bridge\n\nBYLINE: Lois Lane\n\nLENGTH: 9 words\n\n"
            + "The mayor opened the bridge.\n\nCrowds cheered.\n\nLOAD-DATE: March 4, 2005\n\n"
            + "                 2 of 2 DOCUMENTS\n\n"
            + "Gotham Gazette\nApril 10, 2006\nStorm hits coast\nBYLINE: Vicki Vale\nRain fell all day.\n";
    private static final String SINGLE = "Star City Post\nJanuary 2, 1999\nNew year\nFireworks lit the sky.\n";

    /**
     * Both inputs are rewritten on every call, so each test starts from the same two files in the
     * in folder.
     */
    private int extract(String step) throws Exception {
        write("in/a.txt", DOWNLOAD);
        write("in/b.txt", SINGLE);
        return run("<Script><Extractors>" + step + "</Extractors></Script>");
    }

    @Test
    public void lexisNexisSplitterWritesOneTextPerArticle() throws Exception {
        // With optionFlag 1 each article is kept whole, headers included; with 0 only the title
        // and body paragraphs remain, as the text/ assertions show.
        assertEquals(0, extract("<LexisNexisSplitter inputDirectory=\"in\" outputDirectory=\"whole\" optionFlag=\"1\"/>"
                + "<LexisNexisSplitter inputDirectory=\"in\" outputDirectory=\"text\" optionFlag=\"0\"/>"));
        // Output files are named from the input's base name and a one-based article number, so a
        // text without numbered DOCUMENTS lines still yields a _1 file.
        assertEquals("[a_1.txt, a_2.txt, b_1.txt]", list("whole").toString());
        assertEquals("Gotham Gazette\nApril 10, 2006\nStorm hits coast\nBYLINE: Vicki Vale\nRain fell all day.\n", read("whole/a_2.txt"));
        assertEquals(SINGLE, read("whole/b_1.txt"));
        assertEquals("Mayor opens bridge\n\nThe mayor opened the bridge.\n\nCrowds cheered.\n", read("text/a_1.txt"));
        assertEquals("New year\nFireworks lit the sky.\n", read("text/b_1.txt"));
    }

    @Test
    public void extractMetaInformationWritesAttributeRowsPerArticle() throws Exception {
        assertEquals(0, extract("<ExtractMetaInformation inputDirectory=\"in\" outputDirectory=\"meta\"/>"));
        // Values containing a comma are quoted, and a field absent from an article produces no
        // row. That is why a_2 has no length or load-date row.
        assertEquals("a_1,source,The Daily Planet\na_1,date,\"March 3, 2005 Thursday\"\na_1,title,Mayor opens bridge\n"
                + "a_1,byline,Lois Lane\na_1,length,9 words\na_1,load-date,\"March 4, 2005\"\n"
                + "a_2,source,Gotham Gazette\na_2,date,\"April 10, 2006\"\na_2,title,Storm hits coast\na_2,byline,Vicki Vale\n",
                read("meta/a.csv"));
        assertEquals("b_1,source,Star City Post\nb_1,date,\"January 2, 1999\"\nb_1,title,New year\n", read("meta/b.csv"));
    }

    @Test
    public void renameLexisByDateRenamesTheCopies() throws Exception {
        assertEquals(0, extract("<RenameLexisByDate inputDirectory=\"in\" outputDirectory=\"out\"/>"));
        assertEquals("[1999-01-02_b.txt, 2005-03-03_a.txt]", list("out").toString());
        assertEquals(SINGLE, read("out/1999-01-02_b.txt"));
        assertEquals("[a.txt, b.txt]", list("in").toString());
    }
}
