/*
 * Holds a network file in memory and reads and writes it as XML under a root <MetaNetwork>. Nodes
 * live in nested insertion-ordered maps (node class, then node id, then property name), and links
 * live in per-network maps keyed "source\ttarget", so a file written back keeps the order it was
 * read in. read builds these maps through node, so each node exists once. addLink and merge add to
 * the maps and sum the values of links that meet. write walks the same maps in order and replaces
 * the target file.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A network file as the concept, semantic and meta network steps write it: nodes by node class,
 * links by network, and properties on the network and on each node.
 */
public class MetaNetwork {
    /** One network: its node classes, direction and links keyed "source\ttarget". */
    public static class Network {
        /**
         * Node class of the first part of each link key; targetType is the class of the second
         * part.
         */
        public String sourceType;
        public String targetType;
        /**
         * In read only the attribute value "false" clears this, and write always emits it as
         * "true" or "false".
         */
        public boolean directed = true;
        /**
         * Key is the source and target ids joined by a tab; read, addLink and merge sum a repeated
         * pair rather than store it twice.
         */
        public final Map<String, Double> links = new LinkedHashMap<String, Double>();
    }

    /**
     * Written as the root's id attribute; read takes it from there.
     */
    public String id;
    public final Map<String, String> properties = new LinkedHashMap<String, String>();
    /** Node class to node id to the node's properties. */
    public final Map<String, Map<String, Map<String, String>>> nodes = new LinkedHashMap<String, Map<String, Map<String, String>>>();
    /**
     * Keyed by network id; addLink names its networks "<source class> x <target class>", while
     * read keeps the ids found in the file.
     */
    public final Map<String, Network> networks = new LinkedHashMap<String, Network>();

    public MetaNetwork(String id) {
        this.id = id;
    }

    /** The properties of a node, which is added when missing. */
    public Map<String, String> node(String nodeClass, String nodeId) {
        // Creates the class map and then the node map on first use, so one call both adds a node
        // and returns its live property map; changes to that map go straight into the network.
        return nodes.computeIfAbsent(nodeClass, k -> new LinkedHashMap<String, Map<String, String>>())
                .computeIfAbsent(nodeId, k -> new LinkedHashMap<String, String>());
    }

    /** Adds value to the link, adding the nodes and the network "source x target" as needed. */
    public void addLink(String sourceClass, String source, String targetClass, String target, double value) {
        // Both ends are added first so a link never names a node the nodes map lacks. Example:
        // addLink("belief","peace","agent","Ann",0.5) adds both nodes, creates network "belief x
        // agent" if missing and adds 0.5 to key "peace\tAnn".
        node(sourceClass, source);
        node(targetClass, target);
        // A new network keeps directed true; an existing one keeps its types and direction.
        Network network = networks.computeIfAbsent(sourceClass + " x " + targetClass, k -> {
            Network n = new Network();
            n.sourceType = sourceClass;
            n.targetType = targetClass;
            return n;
        });
        network.links.merge(source + "\t" + target, value, Double::sum);
    }

    /** Adds the nodes and links of another network to this one, summing link values. */
    public void merge(MetaNetwork other) {
        for (Map.Entry<String, Map<String, Map<String, String>>> c : other.nodes.entrySet()) {
            for (Map.Entry<String, Map<String, String>> n : c.getValue().entrySet()) {
                // Properties of the other network overwrite same-named ones here; node ids must
                // match exactly, case included.
                node(c.getKey(), n.getKey()).putAll(n.getValue());
            }
        }
        for (Map.Entry<String, Network> e : other.networks.entrySet()) {
            // The copied types and direction only apply when this network lacks the id; an
            // existing network keeps its own.
            Network mine = networks.computeIfAbsent(e.getKey(), k -> {
                Network n = new Network();
                n.sourceType = e.getValue().sourceType;
                n.targetType = e.getValue().targetType;
                n.directed = e.getValue().directed;
                return n;
            });
            // Links are summed: a value of 2 here and 3 in other give 5.
            e.getValue().links.forEach((k, v) -> mine.links.merge(k, v, Double::sum));
        }
    }

    public static MetaNetwork read(File file) throws Exception {
        // The whole file is parsed into a DOM before anything is returned, so a caller may later
        // write over the same path.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        if (!root.getNodeName().equals("MetaNetwork")) {
            throw new IllegalArgumentException("the root element is <" + root.getNodeName() + ">, not <MetaNetwork>");
        }
        MetaNetwork net = new MetaNetwork(root.getAttribute("id"));
        for (Element p : children(root, "properties", "property")) {
            net.properties.put(p.getAttribute("name"), p.getAttribute("value"));
        }
        // Node elements are found with getElementsByTagName, which also finds <node> elements
        // nested deeper, while classes and properties must be direct children, as children
        // requires.
        for (Element c : children(root, "nodes", "nodeclass")) {
            NodeList list = c.getElementsByTagName("node");
            for (int i = 0; i < list.getLength(); i++) {
                Element n = (Element) list.item(i);
                // A node repeated in the file, or listed under two nodeclass elements of one type,
                // merges its properties into one entry.
                Map<String, String> props = net.node(c.getAttribute("type"), n.getAttribute("id"));
                for (Element p : children(n, "properties", "property")) {
                    props.put(p.getAttribute("name"), p.getAttribute("value"));
                }
            }
        }
        for (Element e : children(root, "networks", "network")) {
            Network network = new Network();
            network.sourceType = e.getAttribute("sourceType");
            network.targetType = e.getAttribute("targetType");
            // Any value other than "false", including a missing attribute, reads as directed.
            network.directed = !"false".equals(e.getAttribute("isDirected"));
            NodeList links = e.getElementsByTagName("link");
            for (int i = 0; i < links.getLength(); i++) {
                Element l = (Element) links.item(i);
                String value = l.getAttribute("value");
                // A link with no value counts 1, and a repeated source-target pair sums, so two
                // value-less links give 2.
                network.links.merge(l.getAttribute("source") + "\t" + l.getAttribute("target"),
                        value.isEmpty() ? 1.0 : Double.parseDouble(value), Double::sum);
            }
            // A repeated network id replaces the earlier network.
            net.networks.put(e.getAttribute("id"), network);
        }
        return net;
    }

    /**
     * Collects the <name> children of every direct <group> child of parent, in document order;
     * several groups are concatenated and deeper elements are ignored.
     */
    private static List<Element> children(Element parent, String group, String name) {
        List<Element> result = new ArrayList<Element>();
        for (Node g = parent.getFirstChild(); g != null; g = g.getNextSibling()) {
            if (g instanceof Element && g.getNodeName().equals(group)) {
                for (Node n = g.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && n.getNodeName().equals(name)) {
                        result.add((Element) n);
                    }
                }
            }
        }
        return result;
    }

    public void write(File file) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("MetaNetwork");
        root.setAttribute("id", id);
        doc.appendChild(root);
        root.appendChild(properties(doc, properties));
        Element nodesElement = (Element) root.appendChild(doc.createElement("nodes"));
        for (Map.Entry<String, Map<String, Map<String, String>>> c : nodes.entrySet()) {
            Element classElement = (Element) nodesElement.appendChild(doc.createElement("nodeclass"));
            classElement.setAttribute("type", c.getKey());
            for (Map.Entry<String, Map<String, String>> n : c.getValue().entrySet()) {
                Element node = (Element) classElement.appendChild(doc.createElement("node"));
                node.setAttribute("id", n.getKey());
                // title repeats the id; read ignores it.
                node.setAttribute("title", n.getKey());
                // Nodes without properties get no <properties> element, while the root always gets
                // one, possibly empty.
                if (!n.getValue().isEmpty()) {
                    node.appendChild(properties(doc, n.getValue()));
                }
            }
        }
        Element networksElement = (Element) root.appendChild(doc.createElement("networks"));
        for (Map.Entry<String, Network> e : networks.entrySet()) {
            Element network = (Element) networksElement.appendChild(doc.createElement("network"));
            network.setAttribute("id", e.getKey());
            network.setAttribute("sourceType", e.getValue().sourceType);
            network.setAttribute("targetType", e.getValue().targetType);
            network.setAttribute("isDirected", String.valueOf(e.getValue().directed));
            for (Map.Entry<String, Double> l : e.getValue().links.entrySet()) {
                // Limit 2 splits at the first tab only, so a target id holding a tab stays whole.
                String[] ends = l.getKey().split("\t", 2);
                Element link = (Element) network.appendChild(doc.createElement("link"));
                link.setAttribute("source", ends[0]);
                link.setAttribute("target", ends[1]);
                double v = l.getValue();
                // Whole values are written without a fraction: 3.0 becomes "3", while 0.5 stays
                // "0.5".
                link.setAttribute("value", v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
            }
        }
        // The absolute form gives even a bare file name a parent folder for mkdirs.
        file.getAbsoluteFile().getParentFile().mkdirs();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Indenting only adds whitespace text between elements, which read skips because it keeps
        // Element nodes only.
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(file));
    }

    private static Element properties(Document doc, Map<String, String> values) {
        Element element = doc.createElement("properties");
        for (Map.Entry<String, String> e : values.entrySet()) {
            Element p = (Element) element.appendChild(doc.createElement("property"));
            p.setAttribute("name", e.getKey());
            p.setAttribute("value", e.getValue());
        }
        return element;
    }
}
