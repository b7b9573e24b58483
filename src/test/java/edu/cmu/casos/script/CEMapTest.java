/*
 * Runs the HTTP-based CEMap extractors against HttpStandIn, which serves the per-test folder
 * "site" on a free port. startServer and stopServer bracket every test, and base holds the server
 * root that scripts and feeds point at. Tests write feeds, pages or CSV data into "site", run a
 * script, then compare the files the extractor wrote. Twitter and Facebook reach the local server
 * through JVM properties added to jvmOptions before run.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.cmu.casos.stubs.HttpStandIn;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The CEMap extractors that use HTTP, against the HTTP stand-in serving the folder "site". */
public class CEMapTest extends ScriptTestCase {
    private HttpServer server;
    /**
     * Ends with "/" so that file names can be appended directly.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        new File(dir, "site").mkdirs();
        // Port 0 lets the server pick a free port, which is read back through getAddress.
        server = HttpStandIn.start(0, new File(dir, "site"));
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A zero delay stops the server at once, so the next test can start its own.
        server.stop(0);
    }

    private int cemap(String steps) throws Exception {
        return run("<Script><CEMap>" + steps + "</CEMap></Script>");
    }

    @Test
    public void blogExtractorSavesEachPost() throws Exception {
        // An Atom feed with one HTML entry and one plain-text entry.
        write("site/blog.xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>B</title><id>b</id><updated>2024-01-02T00:00:00Z</updated>"
                + "<entry><title>First post</title><id>1</id><updated>2024-01-01T00:00:00Z</updated>"
                + "<content type=\"html\">&lt;p&gt;The river &lt;b&gt;rose&lt;/b&gt; fast.&lt;/p&gt;</content></entry>"
                + "<entry><title>Second post</title><id>2</id><updated>2024-01-02T00:00:00Z</updated>"
                + "<content type=\"text\">Rain stopped.</content></entry></feed>");
        assertEquals(0, cemap("<BlogExtractor feed=\"" + base + "blog.xml\" outputDirectory=\"out\"/>"));
        // File names come from entry titles, with spaces turned into underscores.
        assertEquals(Arrays.asList("First_post.txt", "Second_post.txt"), list("out"));
        assertTrue(read("out/First_post.txt").startsWith("First post\n"));
        // The escaped HTML of the first entry ends up as plain text after the title line.
        assertTrue(read("out/First_post.txt").endsWith("\nThe river rose fast.\n"));
        assertTrue(read("out/Second_post.txt").endsWith("\nRain stopped.\n"));
    }

    @Test
    public void rssExtractorFetchesLinkedPages() throws Exception {
        write("site/rss.xml", "<rss version=\"2.0\"><channel><title>N</title><link>" + base + "</link><description>d</description>"
                + "<item><title>Dam</title><link>" + base + "dam.html</link><description>Dam news</description></item>"
                + "<item><title>Bridge</title><link>" + base + "bridge.html</link><description>Bridge news</description></item>"
                + "</channel></rss>");
        write("site/dam.html", "<html><head><title>Dam</title></head><body><p>The dam holds.</p></body></html>");
        write("site/bridge.html", "<html><body><p>The bridge is closed.</p></body></html>");
        // fetchlinks="y" makes each item give two files: one with its title and description, and a
        // "_link" file with the page its link points at.
        assertEquals(0, cemap("<RSSExtractor feed=\"" + base + "rss.xml\" fetchlinks=\"y\" outputDirectory=\"out\"/>"));
        assertEquals(Arrays.asList("Bridge.txt", "Bridge_link.txt", "Dam.txt", "Dam_link.txt"), list("out"));
        assertTrue(read("out/Dam.txt").endsWith("\nDam news\n"));
        // A page's title becomes its first line; bridge.html has no title, so its file holds only
        // the body.
        assertEquals("Dam\nThe dam holds.\n", read("out/Dam_link.txt"));
        assertEquals("The bridge is closed.\n", read("out/Bridge_link.txt"));
    }

    @Test
    public void twitterExtractorSearchesTrendsAndFollowers() throws Exception {
        // Only tweets 1 and 2 pass: tweet 3 lacks "flood" and is far from the point, and tweet 4
        // is French. Both lie within about 2 km of 40.44,-80, inside the 10 km radius.
        write("site/tweets.csv", "id,user,created_at,lang,latitude,longitude,text\n"
                + "1,ann,2024-05-01 10:00,en,40.44,-79.99,Flood warning downtown #flood\n"
                + "2,bob,2024-05-01 11:00,en,40.45,-79.98,The flood reached the bridge #flood #pgh\n"
                + "3,cy,2024-05-02 09:00,en,51.50,-0.12,Sunny in London #sun\n"
                + "4,dee,2024-05-02 09:30,fr,40.44,-79.99,Inondation flood #flood\n");
        write("site/followers.csv", "user,follower\nann,bob\nann,cy\nbob,dee\n");
        // The property points the extractor at the local server instead of its default service.
        jvmOptions.add("-Dcemap.twitter.baseUrl=" + base);
        assertEquals(0, cemap("<TwitterExtractor username=\"k\" password=\"s\" search=\"flood\" language=\"en\" latitude=\"40.44\""
                + " longitude=\"-80\" radius=\"10\" unit=\"km\" currenttrends=\"y\" dailytrends=\"2024-05-02\" generatenetwork=\"y\""
                + " maxfollowers=\"1\" outputDirectory=\"out\"/>"));
        assertEquals(Arrays.asList("trends_current.txt", "trends_daily.txt", "tweet_1.txt", "tweet_2.txt", "twitter_network.xml"),
                list("out"));
        assertEquals("From: @ann\nDate: 2024-05-01 10:00\n\nFlood warning downtown #flood\n", read("out/tweet_1.txt"));
        // Current trends list tags from all four tweets, unaffected by the search filters.
        assertEquals("#flood\n#pgh\n#sun\n", read("out/trends_current.txt"));
        // Daily trends for 2024-05-02 use only tweets 3 and 4.
        assertEquals("#flood\n#sun\n", read("out/trends_daily.txt"));
        String network = read("out/twitter_network.xml");
        // Edges run from follower to followed user; maxfollowers 1 keeps bob for ann and drops cy,
        // so cy appears nowhere.
        assertTrue(network.contains("source=\"bob\" target=\"ann\""));
        assertTrue(network.contains("source=\"dee\" target=\"bob\""));
        assertFalse(network.contains("\"cy\""));
    }

    @Test
    public void facebookExtractorSearchesEachCategory() throws Exception {
        write("site/posts.csv", "id,from,category,created_time,message\n"
                + "11,City,news,2024-05-01,Roads reopen today\n12,Club,sports,2024-05-01,Match postponed by rain\n"
                + "13,Fan,music,2024-05-02,Concert moved\n");
        jvmOptions.add("-Dcemap.facebook.baseUrl=" + base);
        // The comma list is split and trimmed. Per the expected files, "news" matches post 11's
        // category, "rain" matches post 12 only through its message, and post 13 matches neither.
        assertEquals(0, cemap("<FacebookExtractor key=\"k\" secret=\"s\" categories=\"news, rain\" outputDirectory=\"out\"/>"));
        assertEquals(Arrays.asList("post_11.txt", "post_12.txt"), list("out"));
        assertEquals("From: Club\nDate: 2024-05-01\n\nMatch postponed by rain\n", read("out/post_12.txt"));
    }

    @Test
    public void webExtractorPagesFeedTheNextSection() throws Exception {
        // A text-directory file whose name clashes with a web page's output; the later step's
        // b.txt and index.txt show that it reads the extractor's folder instead.
        write("texts/a.txt", "Unused.");
        // The index links a.html relatively and b.html by an absolute path with a fragment, plus a
        // page on another host that is never saved.
        write("site/index.html", "<html><body><p>Rivers flood.</p><a href=\"a.html\">A</a> <a href=\"/b.html#top\">B</a>"
                + " <a href=\"http://127.0.0.2:9/x.html\">far</a></body></html>");
        write("site/a.html", "<html><body><p>Dams hold water.</p></body></html>");
        write("site/b.html", "<html><body><p>Bridges close.</p><a href=\"c.html\">C</a></body></html>");
        write("site/c.html", "<html><body><p>Not reached.</p></body></html>");
        assertEquals(0, run("<Script><Settings><AutoMap textDirectory=\"texts\" tempWorkspace=\"work\"/></Settings>"
                + "<CEMap><WebExtractor url=\"" + base + "index.html\"/></CEMap>"
                + "<Processing><POSExtraction posType=\"ptb\" saveOutputAs=\"txt\"/></Processing></Script>"));
        // c.html, linked only from b.html, is not fetched, so the crawl goes one link deep from
        // the start page.
        assertEquals(Arrays.asList("a.txt", "b.txt", "index.txt"), list("work/WebExtractor_1"));
        assertEquals("Dams hold water.\n", read("work/WebExtractor_1/a.txt"));
        assertEquals(Arrays.asList("a.txt", "b.txt", "index.txt"), list("work/POSExtraction1"));
        // Each token of the index page's text is tagged by the POS step.
        assertTrue(read("work/POSExtraction1/index.txt").matches("(?s)Rivers/\\S+ flood/\\S+ \\./\\S+\n.*"));
    }

    @Test
    public void wikiExtractorCrawlsLinkedArticles() throws Exception {
        // Wiki markup with a heading, nested templates, bold quotes, a piped link, a reference, a
        // category, a bullet and a comment hiding a link.
        write("site/wiki/Main_Page.wiki", "== Floods ==\n{{Infobox|x={{y}}}}'''Floods''' hit [[River Town|the town]] and [[Dam]]."
                + "<ref>Paper</ref>\n[[Category:Water]]\n* See [[Missing]]<!-- [[Secret Page]] -->\n");
        // Exists only to show that a link inside an HTML comment is not followed.
        write("site/wiki/Secret_Page.wiki", "Hidden.");
        write("site/wiki/River_Town.wiki", "A town by the river.");
        write("site/wiki/Dam.wiki", "A dam holds [[Main Page|water]].");
        assertEquals(0, cemap("<WikiExtractor url=\"" + base + "wiki\" article=\"Main Page\" crawlimmediate=\"y\" outputDirectory=\"out\"/>"));
        // crawlimmediate follows the main page's links one level; Dam's link back to Main Page
        // adds no second copy, and Missing has no page.
        assertEquals(Arrays.asList("Dam.txt", "Main_Page.txt", "River_Town.txt"), list("out"));
        // The piped link shows its label, and the category line leaves an empty line; templates,
        // references and the comment vanish.
        assertEquals("Floods\nFloods hit the town and Dam.\n\nSee Missing\n", read("out/Main_Page.txt"));
        assertEquals("A dam holds water.\n", read("out/Dam.txt"));
        assertTrue(output.contains("Could not fetch the article Missing"));
    }
}
