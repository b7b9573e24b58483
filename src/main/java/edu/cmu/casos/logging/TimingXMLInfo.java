/*
 * Builds the XML string once, at construction, from the element's name and attributes and the
 * timer's two stamps. Later changes to the timer or the element do not show in it.
 */
package edu.cmu.casos.logging;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One timing record: the step element with its attributes and the time it took, as XML.
 */
public class TimingXMLInfo {
    private final String xml;

    public TimingXMLInfo(Element element, ExecutionTimer timer) {
        // durationMs is end minus start in milliseconds; it is 0 when end() was not called after
        // start().
        StringBuilder sb = new StringBuilder("<timing step=\"").append(escape(element.getNodeName()))
                .append("\" start=\"").append(timer.getStart()).append("\" end=\"").append(timer.getEnd())
                .append("\" durationMs=\"").append(timer.getEnd() - timer.getStart()).append("\">");
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            sb.append("<attr name=\"").append(escape(a.getNodeName())).append("\" value=\"")
                    .append(escape(a.getNodeValue())).append("\"/>");
        }
        xml = sb.append("</timing>").toString();
    }

    private static String escape(String s) {
        // & is replaced first so the entities added after it are not escaped again: a<b becomes
        // a&lt;b, not a&amp;lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public String toString() {
        return xml;
    }
}
