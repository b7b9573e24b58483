/*
 * Loads a script's XML and makes sure it has a Settings element holding at least one AutoMap
 * element. It then sets textDirectory on every AutoMap inside that Settings to the first argument
 * and writes the document to the third argument. Any failure is logged.
 */
package edu.cmu.casos.script;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes a copy of a script whose Settings read their texts from another folder:
 * args are the new text folder, the script and the file to write.
 */
public class UpdateTextset {
    private static final Logger logger = Logger.getLogger(UpdateTextset.class);

    public static void main(String[] args) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[1]));
            // Only the first Settings element of the whole document is used; when there is none, a
            // new one becomes the root's first child.
            Element settings = (Element) doc.getElementsByTagName("Settings").item(0);
            if (settings == null) {
                settings = doc.createElement("Settings");
                doc.getDocumentElement().insertBefore(settings, doc.getDocumentElement().getFirstChild());
            }
            NodeList list = settings.getElementsByTagName("AutoMap");
            // getElementsByTagName returns a live list, so an AutoMap appended here is counted by
            // the loop below and gets the attribute too.
            if (list.getLength() == 0) {
                settings.appendChild(doc.createElement("AutoMap"));
            }
            for (int i = 0; i < list.getLength(); i++) {
                ((Element) list.item(i)).setAttribute("textDirectory", args[0]);
            }
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(args[2])));
        } catch (Exception e) {
            logger.error("Could not update the text directory of " + args[1] + ": " + e.getMessage());
        }
    }
}
