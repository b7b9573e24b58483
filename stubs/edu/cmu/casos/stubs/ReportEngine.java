/*
 * Stand-in for the report engine, the host program that the OraReports, BeliefPropagationReport
 * and ImmediateImpactReport steps hand their requests to and that cannot be had here. It reads
 * network files (the network XML of FORMATS.md) and writes the report asked for, in html or text,
 * with figures it computes from them: nodes per class, links per network, the highest-degree
 * nodes, the links of chosen nodes, belief holders and their spread, and per network over time.
 *
 * Start (the report steps run it so, in a child JVM):
 *   java -cp lib/script.jar edu.cmu.casos.stubs.ReportEngine kind=report in=nets out=reports/r format=html
 * Arguments are name=value; a value "null" counts as left out.
 *   kind     report (one report per network of folder in, or of file in), overtime (one report
 *            over the networks of folder in), belief or impact (one network file in)
 *   in, out  the input; the report path without extension (.html or .txt is added; for a folder
 *            of kind report, _<network> is added before it)
 *   format   html, or text (txt)
 *   title, nodeType (class of the highest-degree list), nodeID (a node to detail),
 *   nodes    a file of node ids, one a line (the nodes to detail; for impact, required),
 *   beliefs  a CSV file of rows belief,node,value (belief); top  how many beliefs to list (belief)
 * Exit status 0 on success, 1 on failure.
 */
package edu.cmu.casos.stubs;

import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.script.MetaNetwork;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Writes reports computed from network files. */
public class ReportEngine {
    private final boolean html;
    private final StringBuilder body = new StringBuilder();

    ReportEngine(String format) {
        html = format.equalsIgnoreCase("html");
        if (!html && !format.equalsIgnoreCase("text") && !format.equalsIgnoreCase("txt")) {
            throw new IllegalArgumentException("unknown report format " + format);
        }
    }

    public static void main(String[] args) {
        Map<String, String> options = new HashMap<String, String>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0 && eq < arg.length() - 1 && !arg.substring(eq + 1).equals("null")) {
                options.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        try {
            run(options);
        } catch (Exception e) {
            System.err.println("Report failed: " + e);
            System.exit(1);
        }
    }

    static void run(Map<String, String> o) throws Exception {
        String kind = o.getOrDefault("kind", "report");
        File in = new File(required(o, "in"));
        String out = required(o, "out");
        String format = o.getOrDefault("format", "html");
        String title = o.getOrDefault("title", kind);
        List<String> focus = new ArrayList<String>();
        if (o.containsKey("nodeID")) {
            focus.add(o.get("nodeID"));
        }
        if (o.containsKey("nodes")) {
            for (String[] row : MasterThesaurus.read(o.get("nodes"))) {
                if (row.length > 0 && !row[0].trim().isEmpty()) {
                    focus.add(row[0].trim());
                }
            }
        }
        File[] files = in.isDirectory() ? in.listFiles(f -> f.isFile() && f.getName().toLowerCase().endsWith(".xml")) : new File[] {in};
        Arrays.sort(files);
        ReportEngine report = new ReportEngine(format);
        if (kind.equals("report")) {
            for (Map.Entry<File, MetaNetwork> e : networks(files).entrySet()) {
                File file = e.getKey();
                MetaNetwork net = e.getValue();
                report = new ReportEngine(format);
                report.figures(net, o.get("nodeType"));
                report.nodes(net, focus);
                report.write(title + ": " + net.id, in.isDirectory() ? out + "_" + base(file) : out);
            }
        } else if (kind.equals("overtime")) {
            report.overTime(networks(files), o.get("nodeType"), o.get("nodeID"));
            report.write(title + " over time", out);
        } else if (kind.equals("belief")) {
            report.beliefs(MetaNetwork.read(in), o.containsKey("beliefs") ? MasterThesaurus.read(o.get("beliefs")) : new ArrayList<String[]>(),
                    o.containsKey("top") ? Integer.parseInt(o.get("top").trim()) : Integer.MAX_VALUE);
            report.write(title, out);
        } else if (kind.equals("impact")) {
            required(o, "nodes");
            MetaNetwork net = MetaNetwork.read(in);
            List<String[]> rows = new ArrayList<String[]>();
            rows.add(new String[] {"node", "links out", "links in", "total value"});
            for (String id : focus) {
                List<String[]> links = links(net, id);
                long outLinks = links.stream().filter(l -> l[1].equals("out")).count();
                double total = links.stream().mapToDouble(l -> Double.parseDouble(l[3])).sum();
                rows.add(new String[] {id, String.valueOf(outLinks), String.valueOf(links.size() - outLinks), number(total)});
            }
            report.heading("Immediate impact");
            report.table(rows);
            report.nodes(net, focus);
            report.write(title, out);
        } else {
            throw new IllegalArgumentException("unknown report kind " + kind);
        }
    }

    private static String required(Map<String, String> o, String name) {
        if (!o.containsKey(name)) {
            throw new IllegalArgumentException("missing " + name + "=");
        }
        return o.get(name);
    }

    private static String base(File file) {
        String name = file.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    private static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.3f", v);
    }

    /** Degree (links in and out over all networks) of every node, keyed class TAB id. */
    static Map<String, Integer> degrees(MetaNetwork net) {
        Map<String, Integer> degrees = new LinkedHashMap<String, Integer>();
        net.nodes.forEach((c, nodes) -> nodes.keySet().forEach(id -> degrees.put(c + "\t" + id, 0)));
        for (MetaNetwork.Network n : net.networks.values()) {
            for (String link : n.links.keySet()) {
                String[] ends = link.split("\t", 2);
                degrees.merge(n.sourceType + "\t" + ends[0], 1, Integer::sum);
                degrees.merge(n.targetType + "\t" + ends[1], 1, Integer::sum);
            }
        }
        return degrees;
    }

    /** The highest-degree nodes (class TAB id), of class nodeType when given, most first. */
    static List<Map.Entry<String, Integer>> top(MetaNetwork net, String nodeType, int count) {
        return degrees(net).entrySet().stream()
                .filter(e -> nodeType == null || e.getKey().split("\t", 2)[0].equalsIgnoreCase(nodeType))
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .limit(count).collect(Collectors.toList());
    }

    void figures(MetaNetwork net, String nodeType) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] {"node class", "nodes"});
        net.nodes.forEach((c, nodes) -> rows.add(new String[] {c, String.valueOf(nodes.size())}));
        heading("Nodes per class");
        table(rows);
        rows.clear();
        rows.add(new String[] {"network", "links", "total value"});
        net.networks.forEach((id, n) -> rows.add(new String[] {id, String.valueOf(n.links.size()),
                number(n.links.values().stream().mapToDouble(Double::doubleValue).sum())}));
        heading("Links per network");
        table(rows);
        rows.clear();
        rows.add(new String[] {"node class", "node", "degree"});
        for (Map.Entry<String, Integer> e : top(net, nodeType, 10)) {
            String[] classAndId = e.getKey().split("\t", 2);
            rows.add(new String[] {classAndId[0], classAndId[1], String.valueOf(e.getValue())});
        }
        heading("Highest-degree nodes" + (nodeType == null ? "" : " of class " + nodeType));
        table(rows);
    }

    /** The links of a node: network, direction, other node, value. */
    static List<String[]> links(MetaNetwork net, String id) {
        List<String[]> rows = new ArrayList<String[]>();
        net.networks.forEach((networkId, n) -> n.links.forEach((link, value) -> {
            String[] ends = link.split("\t", 2);
            if (ends[0].equalsIgnoreCase(id)) {
                rows.add(new String[] {networkId, "out", ends[1], number(value)});
            }
            if (ends[1].equalsIgnoreCase(id)) {
                rows.add(new String[] {networkId, "in", ends[0], number(value)});
            }
        }));
        return rows;
    }

    void nodes(MetaNetwork net, List<String> ids) {
        for (String id : ids) {
            heading("Node " + id);
            List<String[]> rows = links(net, id);
            rows.add(0, new String[] {"network", "direction", "node", "value"});
            table(rows);
        }
    }

    /** The networks of files by file; a file that is not a network is reported and skipped. */
    static Map<File, MetaNetwork> networks(File[] files) {
        Map<File, MetaNetwork> nets = new LinkedHashMap<File, MetaNetwork>();
        for (File file : files) {
            try {
                nets.put(file, MetaNetwork.read(file));
            } catch (Exception e) {
                System.err.println("Skipped, not a network: " + file + " (" + e.getMessage() + ")");
            }
        }
        return nets;
    }

    void overTime(Map<File, MetaNetwork> files, String nodeType, String nodeID) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(nodeID == null ? new String[] {"network", "time period", "nodes", "links", "highest-degree nodes"}
                : new String[] {"network", "time period", "nodes", "links", "highest-degree nodes", "links of " + nodeID});
        for (Map.Entry<File, MetaNetwork> network : files.entrySet()) {
            File file = network.getKey();
            MetaNetwork net = network.getValue();
            int nodes = net.nodes.values().stream().mapToInt(Map::size).sum();
            int links = net.networks.values().stream().mapToInt(n -> n.links.size()).sum();
            String top = top(net, nodeType, 3).stream().map(e -> e.getKey().split("\t", 2)[1] + " (" + e.getValue() + ")")
                    .collect(Collectors.joining(", "));
            String period = net.properties.getOrDefault("timePeriod", net.properties.getOrDefault("date", ""));
            List<String> row = new ArrayList<String>(Arrays.asList(base(file), period, String.valueOf(nodes), String.valueOf(links), top));
            if (nodeID != null) {
                row.add(String.valueOf(links(net, nodeID).size()));
            }
            rows.add(row.toArray(new String[0]));
        }
        heading("Networks over time");
        table(rows);
        files.forEach((file, net) -> {
            heading("Network " + base(file));
            figures(net, nodeType);
        });
    }

    /**
     * Holders of each belief (links from a belief-class node, and rows belief,node,value of the
     * belief file for nodes of the network) and the nodes it spreads to, one link away, with the
     * mean value of the holders they are linked to; beliefs ranked by the sum of holder values.
     */
    void beliefs(MetaNetwork net, List<String[]> file, int top) {
        Map<String, Map<String, Double>> holders = new LinkedHashMap<String, Map<String, Double>>();
        net.networks.values().stream().filter(n -> n.sourceType.equals("belief")).forEach(n -> n.links.forEach((link, value) -> {
            String[] ends = link.split("\t", 2);
            holders.computeIfAbsent(ends[0], k -> new LinkedHashMap<String, Double>()).put(ends[1], value);
        }));
        Map<String, Integer> degrees = degrees(net);
        for (String[] row : file) {
            boolean known = row.length > 1 && degrees.keySet().stream().anyMatch(k -> k.split("\t", 2)[1].equalsIgnoreCase(row[1].trim()));
            if (known) {
                holders.computeIfAbsent(row[0].trim(), k -> new LinkedHashMap<String, Double>())
                        .put(row[1].trim(), row.length > 2 && !row[2].trim().isEmpty() ? Double.parseDouble(row[2].trim()) : 1);
            }
        }
        List<String[]> summary = new ArrayList<String[]>();
        List<String[]> detail = new ArrayList<String[]>();
        holders.entrySet().stream()
                .sorted((a, b) -> Double.compare(sum(b.getValue()), sum(a.getValue())) != 0
                        ? Double.compare(sum(b.getValue()), sum(a.getValue())) : a.getKey().compareTo(b.getKey()))
                .limit(top).forEach(belief -> {
                    Map<String, double[]> reached = new LinkedHashMap<String, double[]>();
                    net.networks.values().stream().filter(n -> !n.sourceType.equals("belief")).forEach(n -> n.links.keySet().forEach(link -> {
                        String[] ends = link.split("\t", 2);
                        for (String[] pair : new String[][] {ends, {ends[1], ends[0]}}) {
                            Double value = belief.getValue().get(pair[0]);
                            if (value != null && !belief.getValue().containsKey(pair[1])) {
                                double[] s = reached.computeIfAbsent(pair[1], k -> new double[2]);
                                s[0] += value;
                                s[1]++;
                            }
                        }
                    }));
                    summary.add(new String[] {belief.getKey(), String.valueOf(belief.getValue().size()), String.valueOf(reached.size()),
                            number(sum(belief.getValue()))});
                    belief.getValue().forEach((node, v) -> detail.add(new String[] {belief.getKey(), node, number(v), "held"}));
                    reached.forEach((node, s) -> detail.add(new String[] {belief.getKey(), node, number(s[0] / s[1]), "spread"}));
                });
        summary.add(0, new String[] {"belief", "holders", "reached", "score"});
        detail.add(0, new String[] {"belief", "node", "value", "how"});
        heading("Beliefs");
        table(summary);
        heading("Belief propagation");
        table(detail);
    }

    private static double sum(Map<String, Double> values) {
        return values.values().stream().mapToDouble(Double::doubleValue).sum();
    }

    void heading(String text) {
        body.append(html ? "<h2>" + escape(text) + "</h2>\n" : "\n" + text + "\n" + "-".repeat(text.length()) + "\n");
    }

    /** A table whose first row is the header. */
    void table(List<String[]> rows) {
        if (html) {
            body.append("<table border=\"1\">\n");
            for (int i = 0; i < rows.size(); i++) {
                String cell = i == 0 ? "th" : "td";
                body.append("<tr>");
                for (String value : rows.get(i)) {
                    body.append('<').append(cell).append('>').append(escape(value)).append("</").append(cell).append('>');
                }
                body.append("</tr>\n");
            }
            body.append("</table>\n");
        } else {
            rows.forEach(row -> body.append(String.join("\t", row)).append('\n'));
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    void write(String title, String prefix) throws Exception {
        File file = new File(prefix + (html ? ".html" : ".txt"));
        String text = html ? "<html><head><title>" + escape(title) + "</title></head><body>\n<h1>" + escape(title) + "</h1>\n" + body + "</body></html>\n"
                : title + "\n" + "=".repeat(title.length()) + "\n" + body;
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.out.println("Wrote report " + file);
    }
}
