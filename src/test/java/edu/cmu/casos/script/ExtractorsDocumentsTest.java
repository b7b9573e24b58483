/*
 * Builds small PDF, Word, PowerPoint and Excel files with PDFBox and Apache POI, writes RTF, HTML
 * and plain text directly, then runs Extractors conversion steps on them. The helpers pdf, docx,
 * slides and workbook each write one document holding the given text into the test folder through
 * file. Each test compares the text files a step writes. extract sets AutoMap's tempWorkspace to
 * "work" with intermediate="y", so steps may keep copies there.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

public class ExtractorsDocumentsTest extends ScriptTestCase {
    private int extract(String steps) throws Exception {
        return run("<Script><Settings><AutoMap tempWorkspace=\"work\" intermediate=\"y\"/></Settings><Extractors>"
                + steps + "</Extractors></Script>");
    }

    /**
     * Creates parent folders first and turns checked exceptions into IllegalStateException; the
     * caller must close the stream, as each helper does with try-with-resources.
     */
    private OutputStream file(String path) {
        new File(dir, path).getParentFile().mkdirs();
        try {
            return new FileOutputStream(new File(dir, path));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void pdf(String path, String text) throws Exception {
        try (PDDocument document = new PDDocument(); OutputStream out = file(path)) {
            PDPage page = new PDPage();
            document.addPage(page);
            // The content stream is closed by its own try block before save, so the text is on the
            // page when it is saved.
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                // Starts the text 50 points from the left and 700 up, near the top of a
                // default-size page.
                content.newLineAtOffset(50, 700);
                content.showText(text);
                content.endText();
            }
            document.save(out);
        }
    }

    private void docx(String path, String text) throws Exception {
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = file(path)) {
            document.createParagraph().createRun().setText(text);
            document.write(out);
        }
    }

    private void slides(String path, String text) throws Exception {
        try (OutputStream out = file(path)) {
            // ".ppt" selects the older binary format; any other name gets the XML format.
            if (path.endsWith(".ppt")) {
                HSLFSlideShow show = new HSLFSlideShow();
                show.createSlide().createTextBox().setText(text);
                show.write(out);
            } else {
                XMLSlideShow show = new XMLSlideShow();
                show.createSlide().createTextBox().setText(text);
                show.write(out);
            }
        }
    }

    private void workbook(String path, String a, String b) throws Exception {
        // ".xls" selects the binary workbook and any other name the XML workbook; both get one
        // sheet "People" with two text cells in row 0.
        try (Workbook book = path.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook(); OutputStream out = file(path)) {
            Row row = book.createSheet("People").createRow(0);
            row.createCell(0).setCellValue(a);
            row.createCell(1).setCellValue(b);
            book.write(out);
        }
    }

    @Test
    public void documentsToTextForEachDocumentType() throws Exception {
        pdf("docs/a.pdf", "John met Mary. They talked.");
        pdf("docs/b.pdf", "Second file here.");
        docx("docs/c.docx", "Word text. More words.");
        docx("docs/d.docx", "Another Word file.");
        slides("docs/e.ppt", "Old slide.");
        slides("docs/f.pptx", "New slide.");
        workbook("docs/g.xls", "Alice", "Bob");
        workbook("docs/h.xlsx", "Carol", "Dave");
        // All eight files share one folder, so each documentType must pick only its own files.
        assertEquals(0, extract("<DocumentsToText documentType=\"Adobe PDF\" inputDirectory=\"docs\" outputDirectory=\"pdf\"/>"
                + "<DocumentsToText documentType=\"Microsoft Word Document\" inputDirectory=\"docs\" outputDirectory=\"word\"/>"
                + "<DocumentsToText documentType=\"PowerPoint\" inputDirectory=\"docs\" outputDirectory=\"ppt\"/>"
                + "<DocumentsToText documentType=\"Excel Spreadsheet\" inputDirectory=\"docs\" outputDirectory=\"excel\"/>"));
        // Sentences are split onto their own lines.
        assertEquals("John met Mary.\nThey talked.\n", read("pdf/a.txt"));
        assertEquals("[a.txt, b.txt]", list("pdf").toString());
        assertEquals("Word text.\nMore words.\n", read("word/c.txt"));
        assertEquals("Another Word file.\n", read("word/d.txt"));
        assertEquals("Old slide.\n", read("ppt/e.txt"));
        assertEquals("New slide.\n", read("ppt/f.txt"));
        // DocumentsToText joins a row's cells with a space.
        assertTrue(read("excel/g.txt").contains("Alice Bob"));
        assertTrue(read("excel/h.txt").contains("Carol Dave"));
        // The source folder is unchanged after conversion.
        assertEquals("[a.pdf, b.pdf, c.docx, d.docx, e.ppt, f.pptx, g.xls, h.xlsx]", list("docs").toString());
    }

    @Test
    public void pdfConverterSplitsSentences() throws Exception {
        pdf("docs/a.pdf", "First text. It ends.");
        pdf("docs/b.pdf", "Second text.");
        write("docs/notes.txt", "not a pdf");
        // A .pdf that is not a PDF and a non-PDF file both give no output, yet the step still
        // exits 0.
        write("docs/broken.pdf", "not a pdf either");
        assertEquals(0, extract("<PDFConverter converterType=\"itext\" inputDirectory=\"docs\" outputDirectory=\"out\"/>"));
        assertEquals("[a.txt, b.txt]", list("out").toString());
        assertEquals("First text.\nIt ends.\n", read("out/a.txt"));
        assertEquals("Second text.\n", read("out/b.txt"));
    }

    @Test
    public void wordDocConverter() throws Exception {
        docx("docs/a.docx", "First Word file.");
        // The uppercase ".DOCX" extension is converted too.
        docx("docs/b.DOCX", "Second Word file.");
        assertEquals(0, extract("<WordDocConverter inputDirectory=\"docs\" outputDirectory=\"out\"/>"));
        assertEquals("First Word file.\n", read("out/a.txt"));
        assertEquals("Second Word file.\n", read("out/b.txt"));
    }

    @Test
    public void powerPointConverterReadsPptAndPptx() throws Exception {
        slides("docs/a.ppt", "Old slide text");
        slides("docs/b.pptx", "New slide text");
        assertEquals(0, extract("<PowerPointConverter inputDirectory=\"docs\" outputDirectory=\"out\"/>"));
        assertTrue(read("out/a.txt").contains("Old slide text"));
        assertTrue(read("out/b.txt").contains("New slide text"));
    }

    @Test
    public void excelConverterReadsXlsAndXlsx() throws Exception {
        workbook("docs/a.xls", "Alice", "Bob");
        workbook("docs/b.xlsx", "Carol", "Dave");
        assertEquals(0, extract("<ExcelConverter inputDirectory=\"docs\" outputDirectory=\"out\"/>"));
        // ExcelConverter writes the sheet name on its own line, then the row's cells separated by
        // a tab.
        assertEquals("People\nAlice\tBob\n", read("out/a.txt"));
        assertEquals("People\nCarol\tDave\n", read("out/b.txt"));
    }

    @Test
    public void rtfConverter() throws Exception {
        // A font table plus bold switched on and off; the expected text keeps only the words.
        write("docs/a.rtf", "{\\rtf1\\ansi{\\fonttbl\\f0 Arial;}\\f0 Plain and \\b bold\\b0  text.\\par}");
        // The \'e9 escape becomes é, and each \par ends a line.
        write("docs/b.rtf", "{\\rtf1\\ansi Caf\\'e9 line.\\par Next line.\\par}");
        assertEquals(0, extract("<RTFConverter inputDirectory=\"docs\" outputDirectory=\"out\"/>"));
        assertEquals("Plain and bold text.\n", read("out/a.txt"));
        assertEquals("Caf\u00e9 line.\nNext line.\n", read("out/b.txt"));
    }

    @Test
    public void extractTextFromHtmlWritesVisibleTextToTheNamedFolder() throws Exception {
        // Title, style and script text are dropped; h1, p, div and br start new lines, and runs of
        // spaces collapse to one.
        write("html/a.html", "<html><head><title>Tab</title><style>p {color: red}</style><script>var x = 1;</script></head>"
                + "<body><h1>Head line</h1><p>First   part <b>bold</b>.</p><div>Second<br>line</div></body></html>");
        // A fragment without html or body tags in an .htm file, with an entity and loose text
        // around a div.
        write("html/b.htm", "<h1>Only &amp; this</h1>Plain text<div>Inside div</div>Tail");
        assertEquals(0, extract("<ExtractTextFromHTML inputDirectory=\"html\" outputDirectory=\"text\"/>"));
        assertEquals("Head line\nFirst part bold.\nSecond\nline\n", read("text/a.txt"));
        assertEquals("Only & this\nPlain text\nInside div\nTail\n", read("text/b.txt"));
        // Even with intermediate="y", the step leaves its work folder empty and writes only to
        // "text".
        assertEquals("[]", list("work/ExtractTextFromHTML").toString());
    }

    @Test
    public void mergeHyphenWordsJoinsWordsBrokenAtLineEnds() throws Exception {
        // A hyphen at a line end joins the two halves, even with trailing spaces, "\r\n" and
        // leading spaces on the next line; a lone dash between spaces stays.
        write("in/a.txt", "The com-\nputer holds in-  \r\n  formation.\nA dash - stays.\n");
        write("in/b.txt", "Line-\n\nbreak and pre-war stay.\n");
        assertEquals(0, extract("<MergeHyphenWords inputDirectory=\"in\" outputDirectory=\"out\"/>"));
        assertEquals("The computer holds information.\nA dash - stays.\n", read("out/a.txt"));
        // A blank line after the hyphen stops the merge, and the inner hyphen of "pre-war" stays.
        assertEquals("Line-\n\nbreak and pre-war stay.\n", read("out/b.txt"));
    }
}
