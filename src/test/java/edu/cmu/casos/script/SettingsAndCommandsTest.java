package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import org.junit.Test;

public class SettingsAndCommandsTest extends ScriptTestCase {
    private static final String SETTINGS = "<Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\" %s/></Settings>";

    private String script(String settings, String body) {
        return "<Script>" + String.format(SETTINGS, settings) + body + "</Script>";
    }

    private void latin1(String name, String text) throws Exception {
        new File(dir, "texts").mkdirs();
        Files.write(new File(dir, "texts/" + name).toPath(), text.getBytes(Charset.forName("ISO-8859-1")));
    }

    @Test
    public void importsUtf8TextsOneSentenceALine() throws Exception {
        write("texts/a.txt", "John met Mary. They talked\nabout the\u0007 weather.");
        write("texts/b.txt", "Short one! Another one?");
        assertEquals(0, run(script("", "")));
        assertEquals("John met Mary.\nThey talked about the weather.\n", read("work/sentSplitText/a.txt"));
        assertEquals("Short one!\nAnother one?\n", read("work/sentSplitText/b.txt"));
        assertTrue(new File(dir, "work/filterText/b.txt").isFile());
        assertTrue(output, output.contains("...script finished, exiting..."));
    }

    @Test
    public void convertsNamedAndDetectedEncodings() throws Exception {
        latin1("a.txt", "Caf\u00e9 cr\u00e8me.");
        assertEquals(0, run(script("textEncoding=\"ISO-8859-1\"", "")));
        assertEquals("Caf\u00e9 cr\u00e8me.\n", read("work/sentSplitText/a.txt"));

        String long1252 = "Le syst\u00e8me \u00e9l\u00e9gant de la soci\u00e9t\u00e9 fran\u00e7aise \u00e0 l'\u00e9poque o\u00f9 "
                + "les \u00e9l\u00e8ves \u00e9tudiaient tr\u00e8s s\u00e9rieusement la th\u00e9orie. ";
        latin1("a.txt", long1252 + long1252 + long1252);
        assertEquals(0, run(script("textEncoding=\"\"", "")));
        assertTrue(read("work/sentSplitText/a.txt").startsWith("Le syst\u00e8me \u00e9l\u00e9gant"));
    }

    @Test
    public void emptyTextDirectoryIsFatal() throws Exception {
        new File(dir, "texts").mkdirs();
        assertEquals(1, run(script("", "")));
        assertTrue(output.contains("Specified input directory is empty -- please check your input directory."));
    }

    @Test
    public void badHeapSizeIsFatal() throws Exception {
        write("texts/a.txt", "Text.");
        assertEquals(1, run(script("heapSize=\"abc\"", "")));
        assertTrue(output.contains("Invalid integer value specified for the heapSize tag; please provide an integer for the heapSize."));
    }

    @Test
    public void fileCommandsRunAnywhere() throws Exception {
        write("texts/a.txt", "Text.");
        write("in/one.txt", "one");
        write("in/two.txt", "two");
        write("move.txt", "moved");
        write("rename.txt", "renamed");
        new File(dir, "moved").mkdirs();
        assertEquals(0, run(script("", "<PreProcessing><print msg=\"hello there\"/>"
                + "<CopyFile inputFile=\"in/one.txt\" outputFile=\"copy/one.txt\"/>"
                + "<CopyAllFiles inputLocation=\"in\" outputLocation=\"all\"/>"
                + "<MoveFile inputFile=\"move.txt\" outputLocation=\"moved\"/>"
                + "<RenameFile inputFile=\"rename.txt\" outputFile=\"renamed.txt\"/></PreProcessing>")));
        assertTrue(output.contains("hello there"));
        assertEquals("one", read("copy/one.txt"));
        assertEquals("[one.txt, two.txt]", list("all").toString());
        assertEquals("moved", read("moved/move.txt"));
        assertFalse(new File(dir, "move.txt").exists());
        assertEquals("renamed", read("renamed.txt"));
        assertFalse(new File(dir, "rename.txt").exists());
    }

    @Test
    public void commandWithoutItsAttributeIsFatal() throws Exception {
        write("texts/a.txt", "Text.");
        assertEquals(1, run(script("", "<Processing><CopyFile inputFile=\"texts/a.txt\"/></Processing>")));
        assertTrue(output.contains("Please make sure that CopyFile contains a(n) outputFile attribute."));
    }

    @Test
    public void runStartsAProgramWithQuotedArguments() throws Exception {
        write("texts/a.txt", "Text.");
        assertEquals(0, run(script("", "<PostProcessing><run path=\"/bin/sh\" args=\"-c 'echo $0 > ran.txt' &quot;two words&quot;\"/></PostProcessing>")));
        assertEquals("two words\n", read("ran.txt"));
    }

    @Test
    public void runTargetScriptWithNewTextDirectory() throws Exception {
        write("texts/a.txt", "Text.");
        write("other/b.txt", "Other text. Two sentences.");
        write("target.xml", "<Script><Settings><AutoMap textDirectory=\"nowhere\" tempWorkspace=\"work2\"/></Settings></Script>");
        assertEquals(0, run(script("", "<Processing><RunTargetScript scriptFile=\"target.xml\" newTextDirectory=\"other\"/></Processing>")));
        assertEquals("Other text.\nTwo sentences.\n", read("work2/sentSplitText/b.txt"));
    }

    @Test
    public void fiveArgumentFormRunsOnlyProcessingAndPostProcessing() throws Exception {
        write("texts/a.txt", "Text.");
        assertEquals(0, run(script("", "<PreProcessing><print msg=\"pre ran\"/></PreProcessing>"
                + "<Processing><print msg=\"processing ran\"/></Processing><PostProcessing><print msg=\"post ran\"/></PostProcessing>"),
                "false", "none", "l", "x"));
        assertFalse(output.contains("pre ran"));
        assertTrue(output.contains("processing ran"));
        assertTrue(output.contains("post ran"));
    }

    @Test
    public void showProgressRunsHeadless() throws Exception {
        write("texts/a.txt", "Text.");
        assertEquals(0, run(script("", "<Processing><print msg=\"in a window\"/></Processing>"), "-showprogress"));
        assertTrue(output.contains("in a window"));
    }
}
