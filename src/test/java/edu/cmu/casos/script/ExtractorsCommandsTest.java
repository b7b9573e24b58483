/*
 * Runs the Extractors commands that split CSV files, strip header lines and filter folders, and
 * checks the files each one writes. extract wraps one step in Script and Extractors, while
 * ScriptTestCase's write, read and list handle the test folder.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExtractorsCommandsTest extends ScriptTestCase {
    private int extract(String step) throws Exception {
        return run("<Script><Extractors>" + step + "</Extractors></Script>");
    }

    @Test
    public void csvSplitterWritesTextsAndAttributes() throws Exception {
        // The quoted cell keeps its comma and stays one cell.
        write("data.csv", "id,date,body,notes\n1,2020-01-01,\"First text, with comma\",Note one\n7,2020-02-02,Second text,Note two\n");
        assertEquals(0, extract("<CSVSplitter structuredList=\"id, Date\" unstructuredList=\"body,notes\" inputFile=\"data.csv\""
                + " outputDirectory=\"out\"/>"));
        // The attributes folder sits beside the texts, which are named data_1 and data_2 after row
        // numbers, not after the id column.
        assertEquals("[attributes, data_1.txt, data_2.txt]", list("out").toString());
        assertEquals("First text, with comma\nNote one\n", read("out/data_1.txt"));
        assertEquals("Second text\nNote two\n", read("out/data_2.txt"));
        // "Date" in structuredList matches header "date" ignoring case, and the attribute rows use
        // the header's spelling.
        assertEquals("data_1,id,1\ndata_1,date,2020-01-01\ndata_2,id,7\ndata_2,date,2020-02-02\n", read("out/attributes/data.csv"));
    }

    @Test
    public void stripFileHeadersDropsTheFirstLines() throws Exception {
        write("in/a.txt", "From: x\nTo: y\nBody of a.\nEnd.\n");
        write("in/b.txt", "h1\r\nh2\r\nBody of b.");
        // lineNumber 2 drops the first two lines, whether they end in "\n" or "\r\n".
        assertEquals(0, extract("<StripFileHeaders inputDirectory=\"in\" outputDirectory=\"out\" lineNumber=\"2\"/>"));
        assertEquals("Body of a.\nEnd.\n", read("out/a.txt"));
        // b has no final newline, and none is added.
        assertEquals("Body of b.", read("out/b.txt"));
    }

    @Test
    public void stripFileHeadersRejectsZeroLines() throws Exception {
        write("in/a.txt", "text");
        // lineNumber 0 makes the run exit with 1.
        assertEquals(1, extract("<StripFileHeaders inputDirectory=\"in\" outputDirectory=\"out\" lineNumber=\"0\"/>"));
        assertTrue(output.contains("StripFileHeaders' lineNumber attribute is not a positive integer value."));
    }

    @Test
    public void filterDirectoryKeepsTheMatchingFiles() throws Exception {
        write("in/a.txt", "A");
        write("in/b.csv", "B");
        // The filter "txt" keeps a.txt and leaves b.csv out.
        assertEquals(0, extract("<FilterDirectory filter=\"txt\" inputDirectory=\"in\" outputDirectory=\"out\"/>"));
        assertEquals("[a.txt]", list("out").toString());
    }
}
