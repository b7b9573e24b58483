/*
 * Turns each XML file of a folder into a UTF-8 text file of the same base name in the output
 * folder, walking the element tree and writing one paragraph per element with text of its own. A
 * file that fails is logged and the rest go on.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Reads the text out of XML files: each XML file of a folder becomes a .txt file of the same base
 * name, one paragraph for each element that holds text.
 */
public class VibesParser {
    private static final Logger logger = Logger.getLogger(VibesParser.class);

    public void parseXML(String in, String out) {
        new File(out).mkdirs();
        for (File file : PreProcessingUtilities.inputFiles(in)) {
            try {
                StringBuilder sb = new StringBuilder();
                paragraphs(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement(), sb);
                Files.write(new File(out, ProcessingUtilities.baseName(file) + ".txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                logger.error("Could not parse " + file + ": " + e.getMessage());
            }
        }
    }

    /** Appends the text of an element that holds text of its own as one paragraph; else looks at its child elements. */
    private static void paragraphs(Node element, StringBuilder sb) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only direct, non-blank text or CDATA children count, so whitespace between child
            // elements makes no paragraph.
            if ((child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
                    && !child.getTextContent().trim().isEmpty()) {
                // The paragraph takes all text under the element, descendants included, with
                // whitespace runs collapsed to one space, and the walk stops there: <body>x
                // <b>y</b></body> gives x y and <b> is not visited again.
                sb.append(element.getTextContent().replaceAll("\\s+", " ").trim()).append("\n\n");
                return;
            }
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                paragraphs(child, sb);
            }
        }
    }
}
