/*
 * Runs post-processing report jobs over the sample networks written by
 * NetworkPostProcessingTest.networks and checks the HTML and text reports. script writes a sample
 * text and the network files, then wraps the given jobs in a PostProcessing section. Reports
 * without an outputDirectory land under work/ in a folder named after the job and numbered from 1.
 * The last test shows that bad formats and missing attributes are logged while later jobs still
 * run.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

public class ReportsTest extends ScriptTestCase {
    private String script(String postProcessing) throws Exception {
        write("texts/a.txt", "John Smith met Mary Smith in Paris.");
        // Writes network files a.xml and b.xml into nets for the reports to read.
        NetworkPostProcessingTest.networks(new File(dir, "nets"));
        return "<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\"/></Settings><PostProcessing>"
                + postProcessing + "</PostProcessing></Script>";
    }

    @Test
    public void networkReportsPlainAndOverTime() throws Exception {
        // The standard report defaults to HTML and writes one file per network, named from the
        // report name and network name. The trend job writes a single text file over all networks.
        assertEquals(output, 0, run(script("<OraReports reportType=\"standard\" reportName=\"r\" inputDirectory=\"nets\" nodeID=\"paris\" nodeType=\"agent\"/>"
                + "<OraReports reportType=\"trend\" reportName=\"t\" inputDirectory=\"nets\" overTime=\"Y\" reportFormat=\"text\" outputDirectory=\"ot\"/>")));
        assertEquals("[r_a.html, r_b.html]", list("work/OraReports1/standard").toString());
        String a = read("work/OraReports1/standard/r_a.html");
        assertTrue(a, a.contains("<h1>standard: a</h1>"));
        // Node class rows give the class name and its node count.
        assertTrue(a, a.contains("<tr><td>agent</td><td>2</td></tr>") && a.contains("<tr><td>location</td><td>1</td></tr>"));
        assertTrue(a, a.contains("<tr><td>agent x location</td><td>2</td><td>2</td></tr>"));
        assertTrue(a, a.contains("<h2>Highest-degree nodes of class agent</h2>")
                && a.contains("<tr><td>agent</td><td>john smith</td><td>2</td></tr>") && !a.contains("<td>concept</td><td>john</td>"));
        // nodeID adds a section listing the links of that node, each with its network, relation
        // label, neighbour and weight.
        assertTrue(a, a.contains("<h2>Node paris</h2>") && a.contains("<tr><td>agent x location</td><td>in</td><td>mary smith</td><td>1</td></tr>"));
        String trend = read("ot/t.txt");
        assertTrue(trend, trend.startsWith("trend over time\n"));
        // One tab-separated row per network, in order, with its name, date, two counts and its top
        // nodes with their degrees.
        assertTrue(trend, trend.contains("a\t2024-01-02\t5\t4\tjohn smith (2), mary smith (2), paris (2)\n")
                && trend.contains("b\t2024-01-09\t3\t3\tbob jones (2), mary smith (2), paris (2)\n"));
        assertTrue(trend, trend.contains("\nNetwork b\n") && trend.contains("\nagent\t2\n"));
    }

    @Test
    public void beliefAndImmediateImpactReports() throws Exception {
        // Rows are belief, holder and strength.
        write("beliefs.csv", "peace,mary smith,0.5\npeace,paris,1\ntrust,john smith,0.2\n");
        write("nodes.csv", "mary smith\n");
        assertEquals(output, 0, run(script("<BeliefPropagationReport inputFile=\"nets/a.xml\" beliefFile=\"beliefs.csv\" reportName=\"bp\" reportFormat=\"text\" outputDirectory=\"bp\"/>"
                + "<BeliefPropagationReport inputFile=\"nets/a.xml\" beliefFile=\"beliefs.csv\" topRanked=\"1\" reportName=\"ignored\"/>"
                + "<ImmediateImpactReport inputFile=\"nets/b.xml\" nodeFile=\"nodes.csv\" reportName=\"ii\" outputDirectory=\"ii\"/>")));
        String bp = read("bp/bp.txt");
        // peace has two holders and scores 0.5 + 1 = 1.5; trust has one holder and scores 0.2.
        assertTrue(bp, bp.contains("belief\tholders\treached\tscore\npeace\t2\t1\t1.500\ntrust\t1\t2\t0.200\n"));
        assertTrue(bp, bp.contains("peace\tjohn smith\t0.750\tspread\n"));
        assertTrue(bp, bp.contains("trust\tmary smith\t0.200\tspread\n"));
        // This second report has no outputDirectory, so it defaults to HTML in a numbered
        // workspace folder.
        assertTrue(new File(dir, "work/BeliefPropagationReport1/ignored.html").isFile());
        String ii = read("ii/ii.html");
        // The node file lists the nodes whose immediate links are reported.
        assertTrue(ii, ii.contains("<tr><td>mary smith</td><td>2</td><td>0</td><td>2</td></tr>"));
        assertTrue(ii, ii.contains("<tr><td>agent x agent</td><td>out</td><td>bob jones</td><td>1</td></tr>"));
    }

    @Test
    public void reportMistakes() throws Exception {
        write("nodes.csv", "mary smith\n");
        // The exit status is not checked; the test only reads the log and the files that must be
        // missing.
        run(script("<ImmediateImpactReport inputFile=\"nets/b.xml\" nodeFile=\"nodes.csv\" reportName=\"ii\" reportFormat=\"pdf\" outputDirectory=\"ii\"/>"
                + "<BeliefPropagationReport inputFile=\"nets/a.xml\" reportName=\"bp\"/><AddWhy inputFile=\"nets/a.xml\" outputFile=\"why.xml\" explanation=\"x\"/>"));
        // The pdf format is rejected and reported as an engine failure instead of producing a
        // file.
        assertTrue(output, output.contains("unknown report format pdf") && output.contains("The report engine failed"));
        assertTrue(output, output.contains("BeliefPropagation requires an inputFile and beliefFile to be set"));
        // Neither the rejected report nor the AddWhy output may be written.
        assertFalse(new File(dir, "ii/ii.pdf").exists() || new File(dir, "why.xml").exists());
    }
}
