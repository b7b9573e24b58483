/*
 * Converts the documents in a folder to UTF-8 text files, and splits news downloads into one text
 * file per article plus CSV rows of article fields. Most public steps pass a per-format extractor
 * to convert, which filters inputs by extension, writes each result and logs any failure before
 * going on to the next file. splitLexisNexis and extractMetaInformation both cut a download with
 * articles and parse each piece with meta, so the k-th article gets the same name in both outputs.
 * Apart from the logger and the two compiled patterns, no state is shared between calls.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.automap.MasterThesaurus;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;
import org.apache.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

/**
 * Extractors steps: documents (PDF, Word, PowerPoint, Excel, RTF, HTML) to UTF-8 text, words
 * hyphenated at line ends joined again, and Lexis Nexis downloads split into articles and their
 * meta information. Each (in, out) step reads the files directly in folder in and writes into out.
 */
public class ExtractorsUtilities {
    private static final Logger logger = Logger.getLogger(ExtractorsUtilities.class);

    /** The text of one document. */
    private interface Extractor {
        String text(File file) throws Exception;
    }

    /**
     * Writes the text of each input whose name ends with one of the extensions (any case; every
     * input when none is given) as {@code <base>.txt} in out.
     */
    private static void convert(String in, String out, Extractor extractor, String... extensions) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            // The name is lower-cased once, so "Report.PDF" still matches "pdf".
            String name = file.getName().toLowerCase();
            // With no extensions given, every file passes, which is how extractTextFromHTML reads
            // every input.
            if (extensions.length > 0 && Arrays.stream(extensions).noneMatch(e -> name.endsWith("." + e))) {
                logger.info("Skipping " + file + ": not a ." + String.join("/.", extensions) + " file.");
                continue;
            }
            try {
                String text = extractor.text(file);
                // Two inputs with the same base name, such as a.doc and a.docx, write the same
                // file, and the later write replaces the earlier one.
                Files.write(new File(out, ProcessingUtilities.baseName(file) + ".txt").toPath(),
                        text.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                logger.error("Cannot convert " + file + ": " + e);
            }
        }
    }

    /** The text of an Office document of any kind POI reads (.doc, .docx, .ppt, .pptx, .xls, .xlsx). */
    private static String office(File file) throws Exception {
        // ExtractorFactory chooses the extractor from the file's content, so only the callers'
        // extension lists keep the formats apart. Try-with-resources closes the extractor.
        try (POITextExtractor extractor = ExtractorFactory.createExtractor(file)) {
            return extractor.getText();
        }
    }

    /** Workbooks (.xls, .xlsx): each sheet's name, then its rows, cells separated by tabs. */
    public void excelConverter(String in, String out) {
        convert(in, out, ExtractorsUtilities::office, "xls", "xlsx");
    }

    /** Word documents (.doc, .docx). */
    public void wordDocConverter(String in, String out) {
        convert(in, out, ExtractorsUtilities::office, "doc", "docx");
    }

    /** Slide shows (.ppt, .pptx): the text of each slide in turn. */
    public void powerPointConverter(String in, String out) {
        convert(in, out, ExtractorsUtilities::office, "ppt", "pptx");
    }

    /** PDF files; every converterType ("itext", "apache", ...) uses Apache PDFBox. */
    public void pdfConverter(String in, String out, String converterType) {
        // converterType is only logged and never changes how the files are read.
        logger.info("Converting PDF files with PDFBox (converterType " + converterType + ").");
        convert(in, out, file -> {
            try (PDDocument document = Loader.loadPDF(file)) {
                return new PDFTextStripper().getText(document);
            }
        }, "pdf");
    }

    /** RTF files, read with the JDK's RTFEditorKit. */
    public void rtfConverter(String in, String out) {
        convert(in, out, file -> {
            Document document = new DefaultStyledDocument();
            try (InputStream stream = new FileInputStream(file)) {
                new RTFEditorKit().read(stream, document, 0);
            }
            // Only the plain characters are returned; the styles read into the document are
            // dropped.
            return document.getText(0, document.getLength());
        }, "rtf");
    }

    /** Every input as an HTML page: the visible text of its body, one block element a line. */
    public void extractTextFromHTML(String in, String out) {
        convert(in, out, file -> {
            StringBuilder text = new StringBuilder();
            Jsoup.parse(file).body().traverse(new NodeVisitor() {
                public void head(Node node, int depth) {
                    if (node instanceof TextNode) {
                        text.append(((TextNode) node).text());
                    } else {
                        // Calling tail on entering an element makes a block element add a newline
                        // both before and after its text, which separates it from neighbouring
                        // inline text. The extra newlines are collapsed at the return.
                        tail(node, depth);
                    }
                }

                /** A block element (or br) starts and ends a line. */
                public void tail(Node node, int depth) {
                    if (node instanceof Element && (((Element) node).isBlock() || ((Element) node).tagName().equals("br"))) {
                        text.append('\n');
                    }
                }
            });
            return text.toString().replaceAll("[ \t\u00a0]+", " ").replaceAll(" ?\n[\n ]*", "\n").trim() + "\n";
        });
    }

    /** Joins a word broken by a hyphen at a line end ("pro-" then "gram" on the next line). */
    public void mergeHyphenWords(String in, String out) {
        // A letter is required on both sides, so "1990-\n2000" is kept. CRLF endings and
        // indentation are absorbed, but a real compound split at a line end also loses its hyphen:
        // "well-\nknown" becomes "wellknown".
        PreProcessingUtilities.transformTexts(in, out, text -> text.replaceAll("(\\p{L})-[ \t]*\r?\n[ \t]*(\\p{L})", "$1$2"));
    }

    /**
     * Case-insensitive and multiline, so "3 of 12 documents" matches as a whole line with only
     * spaces or tabs around it.
     */
    private static final Pattern DOCUMENT_LINE = Pattern.compile("(?im)^[ \t]*\\d+ +of +\\d+ +DOCUMENTS?[ \t]*$");
    /**
     * Used with matches() on a trimmed line. "LENGTH: 512 words" gives name "LENGTH" and value
     * "512 words". Any upper-case line with a colon counts as a field.
     */
    private static final Pattern FIELD_LINE = Pattern.compile("([A-Z][A-Z-]*(?: [A-Z-]+)*): *(.*)");

    /** The articles of a download: the text after each "N of M DOCUMENTS" line, else the whole text. */
    private static List<String> articles(File file) throws IOException {
        // Converting CRLF to LF lets meta split lines on "\n" alone.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
        List<String> articles = new ArrayList<String>();
        Matcher matcher = DOCUMENT_LINE.matcher(text);
        // While start is -1 no separator has been seen, so text before the first separator is
        // dropped. "x\n1 of 2 DOCUMENTS\nA\n2 of 2 DOCUMENTS\nB" gives ["A","B"]. With no
        // separator, the whole text is one article, so the list is never empty, though an entry
        // may be an empty string.
        int start = -1;
        while (matcher.find()) {
            if (start >= 0) {
                articles.add(text.substring(start, matcher.start()).trim());
            }
            start = matcher.end();
        }
        articles.add(text.substring(Math.max(start, 0)).trim());
        return articles;
    }

    /**
     * The meta information of an article: the first three plain lines are its source, date and
     * title; each "NAME: value" line gives a field (name in lower case). The title and the other
     * plain lines, blank lines kept, go to body.
     */
    private static Map<String, String> meta(String article, StringBuilder body) {
        // Insertion order keeps the CSV rows in line order. A repeated name keeps its first
        // position but takes its last value.
        Map<String, String> meta = new LinkedHashMap<String, String>();
        String[] header = {"source", "date", "title"};
        int plain = 0;
        for (String line : article.split("\n")) {
            line = line.trim();
            Matcher field = FIELD_LINE.matcher(line);
            if (field.matches()) {
                meta.put(field.group(1).toLowerCase(), field.group(2));
                continue;
            }
            // Blank lines never fill a header slot. For the lines "S", "", "D", "T", "X": S
            // becomes source and D becomes date, and T becomes title and, because plain has then
            // reached 3, falls through into body as well.
            if (!line.isEmpty() && plain < header.length) {
                meta.put(header[plain++], line);
                if (plain < header.length) {
                    continue;
                }
            }
            // Blank lines are dropped until body has text, then kept. Field lines never reach
            // body, even after the title.
            if (body.length() > 0 || !line.isEmpty()) {
                body.append(line).append('\n');
            }
        }
        return meta;
    }

    /**
     * Writes each article of each download as {@code <base>_<k>.txt} (k counts from 1). optionFlag
     * "1" keeps the whole article; any other value keeps its title and body only.
     */
    public void splitLexisNexis(String in, String out, String optionFlag) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                List<String> articles = articles(file);
                for (int k = 0; k < articles.size(); k++) {
                    StringBuilder body = new StringBuilder();
                    // The returned map is discarded; the call only fills body.
                    meta(articles.get(k), body);
                    // A null optionFlag takes the body branch. Three or more newlines shrink to
                    // one blank line.
                    String text = "1".equals(optionFlag) ? articles.get(k) + "\n"
                            : body.toString().replaceAll("\n{3,}", "\n\n").trim() + "\n";
                    Files.write(new File(out, ProcessingUtilities.baseName(file) + "_" + (k + 1) + ".txt").toPath(),
                            text.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                logger.error("Cannot split " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes the meta information of the articles of each download as the attribute file
     * {@code <base>.csv}: rows {@code <base>_<k>,name,value}, article names as splitLexisNexis gives them.
     */
    public void extractMetaInformation(String in, String out) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                List<String> articles = articles(file);
                StringBuilder csv = new StringBuilder();
                for (int k = 0; k < articles.size(); k++) {
                    String article = ProcessingUtilities.baseName(file) + "_" + (k + 1);
                    // A fresh builder is passed because only the fields are needed here.
                    for (Map.Entry<String, String> field : meta(articles.get(k), new StringBuilder()).entrySet()) {
                        csv.append(MasterThesaurus.csvField(article)).append(',')
                                .append(MasterThesaurus.csvField(field.getKey())).append(',')
                                .append(MasterThesaurus.csvField(field.getValue())).append('\n');
                    }
                }
                // The CSV is written only after every article is parsed. A download without fields
                // still gets an empty file.
                Files.write(new File(out, ProcessingUtilities.baseName(file) + ".csv").toPath(),
                        csv.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Cannot read " + file + ": " + e.getMessage());
            }
        }
    }
}
