/*
 * Collects text from many kinds of sources and turns every item into one UTF-8 .txt file through
 * save, which cleans the name and never overwrites an earlier file. The extractors differ in how
 * they fetch. Feeds go through ROME, pages through jsoup, mail and news through Jakarta Mail's
 * parser, PST files through the pff reader, and web APIs through request over one shared
 * HttpClient with Gson. Mail and news share parseDate, inWindow and maxCount to pick messages, and
 * messageText with bodyText to render them. Files already written stay when a later step fails.
 */
package edu.cmu.casos.script;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;
import com.pff.PSTObject;
import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;
import jakarta.mail.Address;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeMessage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.net.nntp.NNTPClient;
import org.apache.commons.net.nntp.NewsgroupInfo;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The CEMap extractors: each fetches items (posts, messages, articles, tweets, pages) from a feed,
 * mail or news server, mail file, web API or web site and writes one UTF-8 .txt file per item into
 * the folder it is given. Failures are logged, never thrown.
 */
public class CEMapUtilities {
    private static final Logger logger = Logger.getLogger(CEMapUtilities.class);
    /**
     * Shared by every API call. It follows redirects except from https to http and gives up
     * connecting after 20 seconds; request adds a 60-second limit per call.
     */
    private static final HttpClient http = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(20)).build();

    /** Saves each post of a blog feed; the raw feed is kept in tempWorkspace (or a JVM temp folder). */
    public void blogExtractor(String feed, String outputDirectory, String tempWorkspace) {
        try {
            // Without tempWorkspace, each call makes a fresh temporary folder. With one, the same
            // blogFeed folder is reused and its feed.xml overwritten.
            File scratch = tempWorkspace == null ? Files.createTempDirectory("blog").toFile()
                    : new File(tempWorkspace, "blogFeed");
            scratch.mkdirs();
            File raw = new File(scratch, "feed.xml");
            try (InputStream in = URI.create(feed).toURL().openStream()) {
                // The feed is stored first and parsed from that file, so the copy on disk is
                // exactly what was read.
                Files.copy(in, raw.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            int count = 0;
            for (SyndEntry entry : new SyndFeedInput().build(new XmlReader(raw)).getEntries()) {
                StringBuilder body = new StringBuilder();
                for (SyndContent content : entry.getContents()) {
                    body.append(htmlText(content.getValue())).append('\n');
                }
                // length() == 0 means there were no content entries at all. Contents that exist
                // but are blank leave a newline, so the summary is skipped and the page fetch
                // below runs instead.
                if (body.length() == 0 && entry.getDescription() != null) {
                    body.append(htmlText(entry.getDescription().getValue()));
                }
                if (body.toString().trim().isEmpty() && entry.getLink() != null) {
                    // This fetch is not caught here: a page that fails to load ends the loop, and
                    // the outer catch logs it. Posts saved before it stay.
                    body.append(pageText(entry.getLink()));
                }
                // The file holds the header, a blank line and the trimmed body. It is named by the
                // title, or item when there is none.
                save(outputDirectory, entry.getTitle(), entryHeader(entry) + "\n" + body.toString().trim() + "\n");
                count++;
            }
            logger.info("Extracted " + count + " blog posts from " + feed);
        } catch (Exception e) {
            logger.error("Could not read the blog feed " + feed + ": " + e);
        }
    }

    /** Saves each item of an RSS/Atom feed, and with fetchLinks the text of the page it links to. */
    public void rssExtractor(String feed, boolean fetchLinks, String outputDirectory) {
        // try-with-resources closes the feed connection even when parsing fails.
        try (XmlReader reader = new XmlReader(URI.create(feed).toURL())) {
            int count = 0;
            for (SyndEntry entry : new SyndFeedInput().build(reader).getEntries()) {
                String description = entry.getDescription() == null ? "" : htmlText(entry.getDescription().getValue());
                // save returns the name it actually used, so the linked page lands next to its
                // item even when the item was renumbered. Example: the title "News: Today" is
                // saved as News_Today.txt and its page as News_Today_link.txt.
                String name = save(outputDirectory, entry.getTitle(), entryHeader(entry) + "\n" + description + "\n");
                if (fetchLinks && entry.getLink() != null) {
                    // A failed link fetch is logged, and the loop goes on with the next item.
                    try {
                        save(outputDirectory, name + "_link", pageText(entry.getLink()));
                    } catch (Exception e) {
                        logger.warn("Could not fetch " + entry.getLink() + ": " + e);
                    }
                }
                count++;
            }
            logger.info("Extracted " + count + " feed items from " + feed);
        } catch (Exception e) {
            logger.error("Could not read the feed " + feed + ": " + e);
        }
    }

    private static String entryHeader(SyndEntry entry) {
        // Each line appears only when its field is set, so an entry with none of them yields an
        // empty header.
        return (entry.getTitle() == null ? "" : entry.getTitle() + "\n")
                + (entry.getPublishedDate() == null ? "" : "Date: " + entry.getPublishedDate() + "\n")
                + (entry.getLink() == null ? "" : "Link: " + entry.getLink() + "\n");
    }

    /** Saves the messages of a mail folder read over IMAP or POP3 (server may be host:port). */
    public void mailExtractor(String protocol, String username, String password, String server, String folder,
            String startDate, String endDate, String maxcount, String outputDirectory) {
        Store store = null;
        try {
            Date start = parseDate(startDate, false);
            Date end = parseDate(endDate, true);
            int max = maxCount(maxcount);
            String[] hostPort = server.split(":");
            // The session's properties default to the system properties, so mail.* settings given
            // to the JVM configure the connection.
            store = Session.getInstance(new Properties(System.getProperties())).getStore(protocol);
            // host:port is split on the colon. Without a port, -1 lets the protocol provider use
            // its default port.
            store.connect(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : -1, username, password);
            // A null folder means INBOX.
            Folder box = store.getFolder(folder == null ? "INBOX" : folder);
            box.open(Folder.READ_ONLY);
            int count = 0;
            // Messages are walked in folder order. Only saved messages count toward max, so
            // messages outside the date window never use up the limit.
            for (Message message : box.getMessages()) {
                if (count >= max) {
                    break;
                }
                if (inWindow(message, start, end)) {
                    // Files are named after the folder and the message number, for example
                    // INBOX_12.
                    save(outputDirectory, box.getName() + "_" + message.getMessageNumber(), messageText(message));
                    count++;
                }
            }
            // false: nothing is expunged on close.
            box.close(false);
            logger.info("Extracted " + count + " messages from " + server);
        } catch (Exception e) {
            logger.error("Could not read mail from " + server + ": " + e);
        } finally {
            // The store is closed whether reading worked or not; an error while closing is only
            // logged.
            try {
                if (store != null) {
                    store.close();
                }
            } catch (Exception e) {
                logger.warn("Could not close the mail store: " + e);
            }
        }
    }

    /** Saves each message of an mbox file (messages start at "From " lines). */
    public void mboxExtractor(String inputFile, String outputDirectory) {
        try {
            String base = ProcessingUtilities.baseName(new File(inputFile));
            Session session = Session.getInstance(new Properties());
            List<StringBuilder> messages = new ArrayList<StringBuilder>();
            String previous = "";
            // ISO-8859-1 maps every byte to one char and back. The raw bytes therefore reach the
            // MIME parser unchanged, whatever charset the messages declare.
            for (String line : Files.readAllLines(new File(inputFile).toPath(), StandardCharsets.ISO_8859_1)) {
                // A From line opens a new message only at the start of the file or after an empty
                // line. Text before the first one is dropped.
                if (line.startsWith("From ") && previous.isEmpty()) {
                    messages.add(new StringBuilder());
                } else if (!messages.isEmpty()) {
                    // A line escaped as >From, >>From and so on loses one >: >>From x becomes
                    // >From x. Lines are rejoined with CRLF, as MIME parsing expects.
                    messages.get(messages.size() - 1).append(line.matches(">+From .*") ? line.substring(1) : line)
                            .append("\r\n");
                }
                previous = line;
            }
            for (int i = 0; i < messages.size(); i++) {
                // Each message is parsed from its own bytes and saved as base_1, base_2 and so on,
                // in file order.
                MimeMessage message = new MimeMessage(session,
                        new ByteArrayInputStream(messages.get(i).toString().getBytes(StandardCharsets.ISO_8859_1)));
                save(outputDirectory, base + "_" + (i + 1), messageText(message));
            }
            logger.info("Extracted " + messages.size() + " messages from " + inputFile);
        } catch (Exception e) {
            logger.error("Could not read the mbox file " + inputFile + ": " + e);
        }
    }

    /** Saves the articles of a newsgroup read over NNTP (server may be host:port). */
    public void nntpExtractor(String server, String group, String username, String password, String startDate,
            String endDate, String maxcount, String outputDirectory) {
        // Without a group there is nothing to select, so it returns before connecting.
        if (group == null) {
            logger.error("No newsgroup given: nothing extracted from " + server);
            return;
        }
        NNTPClient client = new NNTPClient();
        try {
            Date start = parseDate(startDate, false);
            Date end = parseDate(endDate, true);
            int max = maxCount(maxcount);
            String[] hostPort = server.split(":");
            // Bytes kept as they come; the article's own MIME headers name its charset.
            client.setCharset(StandardCharsets.ISO_8859_1);
            // Uses port 119, the standard NNTP port, unless host:port gives another.
            client.connect(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 119);
            // It logs in only when a username is given. A refused login returns, and the finally
            // block still disconnects.
            if (username != null && !client.authenticate(username, password)) {
                logger.error("The news server " + server + " refused the login of " + username);
                return;
            }
            NewsgroupInfo info = new NewsgroupInfo();
            // selectNewsgroup fills info with the group's first and last article numbers, which
            // bound the loop below.
            if (!client.selectNewsgroup(group, info)) {
                logger.error("The news server " + server + " has no group " + group);
                return;
            }
            Session session = Session.getInstance(new Properties());
            int count = 0;
            // Walks the article numbers upward. The loop ends at the last number or once max
            // articles have been saved.
            for (long n = info.getFirstArticleLong(); n <= info.getLastArticleLong() && count < max; n++) {
                Reader reader = client.retrieveArticle(n);
                // A null reader means the server has no article under that number; it is skipped
                // without counting.
                if (reader == null) {
                    continue;
                }
                StringBuilder article = new StringBuilder();
                char[] buffer = new char[8192];
                // Reads to end of stream in 8 KB chunks.
                for (int read; (read = reader.read(buffer)) > 0;) {
                    article.append(buffer, 0, read);
                }
                reader.close();
                // The chars are turned back into the same bytes, as with mbox, and parsed as a
                // MIME message for headers and body.
                MimeMessage message = new MimeMessage(session,
                        new ByteArrayInputStream(article.toString().getBytes(StandardCharsets.ISO_8859_1)));
                if (inWindow(message, start, end)) {
                    save(outputDirectory, group + "_" + n, messageText(message));
                    count++;
                }
            }
            // logout runs only when reading succeeded; the finally block disconnects in every
            // case.
            client.logout();
            logger.info("Extracted " + count + " articles of " + group + " from " + server);
        } catch (Exception e) {
            logger.error("Could not read news from " + server + ": " + e);
        } finally {
            try {
                client.disconnect();
            } catch (Exception e) {
                logger.warn("Could not close the news connection: " + e);
            }
        }
    }

    /**
     * Saves the messages of an Outlook PST file, at most count (0 = all), filtered by sender and
     * recipient (substrings, any case). DBX files cannot be read: they are logged and skipped.
     */
    public void outlookExtractor(String inputPSTFile, String inputDBXFile, int count, String sender,
            String recipient, String outputDirectory) {
        // A DBX file is only reported; a PST file given alongside it is still read.
        if (inputDBXFile != null) {
            logger.warn("Outlook Express DBX files cannot be read; " + inputDBXFile + " is skipped.");
        }
        // With neither file given this is an error; with only a DBX file, the warning above is all
        // that happens.
        if (inputPSTFile == null) {
            if (inputDBXFile == null) {
                logger.error("No PST or DBX file given: nothing extracted.");
            }
            return;
        }
        if (!new File(inputPSTFile).isFile()) {
            logger.error("The PST file " + inputPSTFile + " does not exist.");
            return;
        }
        try {
            // A count of 0 or less means no limit.
            int written = pstFolder(new PSTFile(inputPSTFile).getRootFolder(), count <= 0 ? Integer.MAX_VALUE : count,
                    0, sender, recipient, outputDirectory);
            logger.info("Extracted " + written + " messages from " + inputPSTFile);
        } catch (Exception e) {
            logger.error("Could not read the PST file " + inputPSTFile + ": " + e);
        }
    }

    private int pstFolder(PSTFolder folder, int max, int written, String sender, String recipient,
            String outputDirectory) throws Exception {
        // Only folders that report content are iterated; getNextChild returns their items one
        // after another.
        if (folder.getContentCount() > 0) {
            // Stops taking items once max is reached. written is passed through the recursion, so
            // the limit holds over the whole file.
            for (PSTObject child = folder.getNextChild(); child != null && written < max; child = folder.getNextChild()) {
                if (!(child instanceof PSTMessage)) {
                    continue;
                }
                PSTMessage m = (PSTMessage) child;
                // The sender filter sees "name <address>"; the recipient filter sees the To, Cc
                // and recipient strings together.
                String from = m.getSenderName() + " <" + m.getSenderEmailAddress() + ">";
                String to = m.getDisplayTo() + " " + m.getDisplayCC() + " " + m.getRecipientsString();
                if (contains(from, sender) && contains(to, recipient)) {
                    // Uses the plain body when there is one, else the HTML body turned into text.
                    String body = m.getBody() == null || m.getBody().isEmpty() ? htmlText(m.getBodyHTML()) : m.getBody();
                    save(outputDirectory, folder.getDisplayName() + "_" + m.getDescriptorNodeId(),
                            "From: " + from + "\nTo: " + m.getDisplayTo() + "\nDate: " + m.getClientSubmitTime()
                                    + "\nSubject: " + m.getSubject() + "\n\n" + body + "\n");
                    written++;
                }
            }
        }
        // Sub-folders are visited depth first, after the folder's own items. Once the limit is hit
        // they add nothing.
        for (PSTFolder sub : folder.getSubFolders()) {
            written = pstFolder(sub, max, written, sender, recipient, outputDirectory);
        }
        return written;
    }

    private static boolean contains(String text, String part) {
        // A null filter matches everything; otherwise this is a case-insensitive substring test.
        return part == null || text.toLowerCase().contains(part.toLowerCase());
    }

    /**
     * Reads Twitter's REST API (base URL: system property cemap.twitter.baseUrl): tweets found by
     * search (with results, language and geocode), current/daily/weekly trends, and with
     * generatenetwork="y" the follower network of the tweets' authors. username/password are the
     * application key and secret exchanged for a bearer token.
     */
    public void twitterExtractor(String username, String password, String search, boolean currentTrends,
            String dailyTrends, String weeklyTrends, String generateNetwork, String maxFollowers, String results,
            String language, String latitude, String longitude, String radius, String unit, String outputDirectory) {
        // The system property can point the calls elsewhere; baseUrl makes sure the base ends with
        // a slash.
        String base = baseUrl("cemap.twitter.baseUrl", "https://api.twitter.com/");
        try {
            String auth = null;
            // Key and secret are form-encoded, joined with a colon and sent in a Basic header to
            // POST a client_credentials grant, which returns the bearer token. Without credentials
            // the calls go out with no Authorization header.
            if (username != null && password != null) {
                String basic = Base64.getEncoder().encodeToString(
                        (enc(username) + ":" + enc(password)).getBytes(StandardCharsets.UTF_8));
                JsonObject token = JsonParser.parseString(request(base + "oauth2/token", "Basic " + basic,
                        "grant_type=client_credentials")).getAsJsonObject();
                auth = "Bearer " + token.get("access_token").getAsString();
            }
            // Distinct authors in first-seen order, used later for the follower network.
            Set<String> users = new LinkedHashSet<String>();
            if (search != null) {
                // results, language and geocode are added only when given. geocode needs latitude,
                // longitude and radius together, with km as the default unit. Example: 1.5, 2.5,
                // 10 gives geocode 1.5,2.5,10km, URL-encoded.
                String query = "q=" + enc(search) + (results == null ? "" : "&count=" + enc(results))
                        + (language == null ? "" : "&lang=" + enc(language));
                if (latitude != null && longitude != null && radius != null) {
                    query += "&geocode=" + enc(latitude + "," + longitude + "," + radius + (unit == null ? "km" : unit));
                }
                JsonArray statuses = JsonParser.parseString(request(base + "1.1/search/tweets.json?" + query, auth, null))
                        .getAsJsonObject().getAsJsonArray("statuses");
                for (JsonElement element : statuses) {
                    JsonObject tweet = element.getAsJsonObject();
                    String user = tweet.getAsJsonObject("user").get("screen_name").getAsString();
                    users.add(user);
                    // One file per tweet, named by its id_str.
                    save(outputDirectory, "tweet_" + tweet.get("id_str").getAsString(), "From: @" + user + "\nDate: "
                            + tweet.get("created_at").getAsString() + "\n\n" + tweet.get("text").getAsString() + "\n");
                }
                logger.info("Extracted " + statuses.size() + " tweets for " + search);
            }
            if (currentTrends) {
                JsonArray places = JsonParser.parseString(request(base + "1.1/trends/place.json?id=1", auth, null))
                        .getAsJsonArray();
                // Only the first place's trends array is read.
                saveTrends(places.get(0).getAsJsonObject().getAsJsonArray("trends"), "trends_current", outputDirectory);
            }
            String[][] periods = { { "daily", dailyTrends }, { "weekly", weeklyTrends } };
            for (String[] period : periods) {
                if (period[1] != null) {
                    // A value shaped like yyyy-MM-dd is sent as the date. Any other non-null value
                    // asks for the period without a date.
                    String date = period[1].matches("\\d{4}-\\d{2}-\\d{2}") ? "?date=" + period[1] : "";
                    JsonObject trends = JsonParser.parseString(request(base + "1.1/trends/" + period[0] + ".json" + date,
                            auth, null)).getAsJsonObject().getAsJsonObject("trends");
                    JsonArray all = new JsonArray();
                    // The answer groups trends under several keys. All groups are joined into one
                    // file per period, in key order.
                    for (String key : trends.keySet()) {
                        all.addAll(trends.getAsJsonArray(key));
                    }
                    saveTrends(all, "trends_" + period[0], outputDirectory);
                }
            }
            if ("y".equalsIgnoreCase(generateNetwork)) {
                MetaNetwork network = new MetaNetwork("twitter_network");
                for (String user : users) {
                    // Every author becomes a node, even when no followers come back.
                    network.node("agent", user);
                    String url = base + "1.1/followers/list.json?screen_name=" + enc(user)
                            + (maxFollowers == null ? "" : "&count=" + enc(maxFollowers));
                    for (JsonElement follower : JsonParser.parseString(request(url, auth, null)).getAsJsonObject()
                            .getAsJsonArray("users")) {
                        String name = follower.getAsJsonObject().get("screen_name").getAsString();
                        // Each follower is linked to the author it follows, with weight 1.
                        network.addLink("agent", name, "agent", user, 1);
                    }
                }
                new File(outputDirectory).mkdirs();
                // Written as twitter_network.xml in the output folder, next to the tweet files.
                network.write(new File(outputDirectory, "twitter_network.xml"));
            }
        } catch (Exception e) {
            logger.error("Could not read from Twitter at " + base + ": " + e);
        }
    }

    private static void saveTrends(JsonArray trends, String name, String outputDirectory) throws Exception {
        StringBuilder text = new StringBuilder();
        // One trend name per line.
        for (JsonElement trend : trends) {
            text.append(trend.getAsJsonObject().get("name").getAsString()).append('\n');
        }
        save(outputDirectory, name, text.toString());
    }

    /**
     * Reads public posts from Facebook's Graph API (base URL: system property
     * cemap.facebook.baseUrl): an app token from key and secret, then a post search for each of the
     * comma-separated categories (all posts when categories is null).
     */
    public void facebookExtractor(String key, String secret, String categories, String outputDirectory) {
        String base = baseUrl("cemap.facebook.baseUrl", "https://graph.facebook.com/");
        try {
            // The app token comes from key and secret sent in the query string, without an
            // Authorization header.
            String token = JsonParser.parseString(request(base + "oauth/access_token?client_id=" + enc(key)
                    + "&client_secret=" + enc(secret) + "&grant_type=client_credentials", null, null))
                    .getAsJsonObject().get("access_token").getAsString();
            Set<String> seen = new LinkedHashSet<String>();
            // A null category list becomes one empty search term, since splitting an empty string
            // gives one empty element.
            for (String category : (categories == null ? "" : categories).split(",")) {
                JsonArray posts = JsonParser.parseString(request(base + "search?type=post&q=" + enc(category.trim())
                        + "&access_token=" + enc(token), null, null)).getAsJsonObject().getAsJsonArray("data");
                for (JsonElement element : posts) {
                    JsonObject post = element.getAsJsonObject();
                    String id = post.get("id").getAsString();
                    // seen skips posts already saved under an earlier category, and its size is
                    // the count logged.
                    if (seen.add(id)) {
                        save(outputDirectory, "post_" + id, "From: "
                                + post.getAsJsonObject("from").get("name").getAsString() + "\nDate: "
                                + post.get("created_time").getAsString() + "\n\n" + post.get("message").getAsString()
                                + "\n");
                    }
                }
            }
            logger.info("Extracted " + seen.size() + " Facebook posts");
        } catch (Exception e) {
            logger.error("Could not read from Facebook at " + base + ": " + e);
        }
    }

    private static String baseUrl(String property, String otherwise) {
        String base = System.getProperty(property, otherwise);
        // The trailing slash lets paths be appended directly.
        return base.endsWith("/") ? base : base + "/";
    }

    /** Saves the text of the page at url and of the pages on the same site it links to. */
    public void webScraper(String outputDirectory, String url) {
        try {
            Document page = Jsoup.connect(url).get();
            save(outputDirectory, pageName(url), documentText(page));
            // Links are collected first, without duplicates, in page order. Only this one level is
            // followed.
            Set<String> links = new LinkedHashSet<String>();
            String host = URI.create(url).getHost();
            for (Element link : page.select("a[href]")) {
                // absUrl resolves relative links against the page. The fragment is cut, so page#a
                // and page#b count once.
                String target = link.absUrl("href").replaceAll("#.*", "");
                // Keeps http and https links on the same host, compared without case, except the
                // start page itself.
                if (target.startsWith("http") && host.equalsIgnoreCase(URI.create(target).getHost())
                        && !target.equals(url)) {
                    links.add(target);
                }
            }
            for (String link : links) {
                try {
                    // A page that fails is logged and skipped.
                    save(outputDirectory, pageName(link), documentText(Jsoup.connect(link).get()));
                } catch (Exception e) {
                    logger.warn("Could not fetch " + link + ": " + e);
                }
            }
            logger.info("Downloaded " + (links.size() + 1) + " pages from " + url);
        } catch (Exception e) {
            logger.error("Could not download " + url + ": " + e);
        }
    }

    private static String pageName(String url) {
        String path = URI.create(url).getPath();
        // Takes the last path segment without trailing slashes or extension: /a/b/page.html gives
        // page, and /a/b/ gives b. An empty path or / gives index.
        String name = path == null ? "" : path.replaceAll("/+$", "").replaceAll(".*/", "").replaceAll("\\.[^.]*$", "");
        return name.isEmpty() ? "index" : name;
    }

    private static String documentText(Document page) {
        // The title on its own line when there is one, then the body's text without markup.
        return (page.title().isEmpty() ? "" : page.title() + "\n") + page.body().text() + "\n";
    }

    /**
     * Saves a wiki article (its raw wikitext from index.php?action=raw, as plain text), and with
     * crawlImmediate the articles it links to.
     */
    public void wikiExtractor(String url, String article, boolean crawlImmediate, String outputDirectory) {
        // A url ending in .php is used as the script. Otherwise trailing slashes are cut and
        // /index.php is added.
        String index = url.endsWith(".php") ? url : url.replaceAll("/+$", "") + "/index.php";
        try {
            // action=raw returns the page's wikitext instead of HTML. Spaces in titles become
            // underscores.
            String raw = request(index + "?action=raw&title=" + enc(article.replace(' ', '_')), null, null);
            save(outputDirectory, article, wikiText(raw));
            // count starts at 1 for the article itself and grows only with linked articles that
            // were fetched.
            int count = 1;
            if (crawlImmediate) {
                Set<String> links = new LinkedHashSet<String>();
                // Comments are removed first so links inside them are not followed. The group
                // takes the target up to ], | or #, so [[Page#part|label]] gives Page.
                Matcher m = Pattern.compile("\\[\\[([^\\]|#]+)").matcher(raw.replaceAll("(?s)<!--.*?-->", ""));
                while (m.find()) {
                    // Targets with a colon, such as file or category links, are skipped, and so
                    // are links back to the article itself.
                    if (!m.group(1).contains(":") && !m.group(1).trim().equalsIgnoreCase(article)) {
                        links.add(m.group(1).trim());
                    }
                }
                for (String link : links) {
                    try {
                        save(outputDirectory, link, wikiText(request(index + "?action=raw&title="
                                + enc(link.replace(' ', '_')), null, null)));
                        count++;
                    } catch (Exception e) {
                        logger.warn("Could not fetch the article " + link + ": " + e);
                    }
                }
            }
            logger.info("Extracted " + count + " wiki articles from " + url);
        } catch (Exception e) {
            logger.error("Could not read the article " + article + " from " + url + ": " + e);
        }
    }

    /** Wikitext to plain text: drops templates, references, comments and files; keeps link labels. */
    private static String wikiText(String raw) {
        // Comments go first, then references, both self-closing and paired. The lazy match ends
        // each one at its first close.
        String text = raw.replaceAll("(?s)<!--.*?-->", "").replaceAll("(?s)<ref[^>]*/>|<ref[^>]*>.*?</ref>", "");
        // Templates are removed innermost first, repeating until nothing changes: {{a {{b}} c}}
        // loses {{b}} in the first pass and the rest in the second.
        for (String previous = null; !text.equals(previous);) {
            previous = text;
            text = text.replaceAll("(?s)\\{\\{[^{}]*\\}\\}", "");
        }
        // The order matters. Links with a colon before any pipe are dropped whole; then
        // [[target|label]] keeps label and [[target]] keeps target. External [url label] keeps
        // label, then bold and italic quotes go, heading markers go (== H == gives H), then list
        // and indent markers at line starts, and finally any leftover tags.
        return text.replaceAll("\\[\\[[^\\]|]*:[^\\]]*\\]\\]", "")
                .replaceAll("\\[\\[(?:[^\\]|]*\\|)?([^\\]]*)\\]\\]", "$1")
                .replaceAll("\\[https?://\\S+ ([^\\]]*)\\]", "$1")
                .replaceAll("'{2,}", "").replaceAll("(?m)^=+\\s*(.*?)\\s*=+\\s*$", "$1")
                .replaceAll("(?m)^[*#:;]+\\s*", "").replaceAll("<[^>]+>", "").trim() + "\n";
    }

    /** A GET (or, with a body, a form POST) that returns the body of a 200 answer, else throws. */
    private static String request(String url, String authorization, String form) throws Exception {
        // Every call gets a 60-second limit on top of the client's connect timeout.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60));
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }
        if (form != null) {
            // A form body makes this a POST with form encoding; otherwise it stays the default
            // GET.
            builder.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(form));
        }
        // The body is decoded as UTF-8, whatever the response declares.
        HttpResponse<String> response = http.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Only 200 counts. Any other status, including other 2xx codes and redirects the client
        // did not follow, becomes an IOException that the caller's catch logs.
        if (response.statusCode() != 200) {
            throw new java.io.IOException("HTTP " + response.statusCode() + " from " + url);
        }
        return response.body();
    }

    private static String enc(String value) {
        // Form encoding: a space becomes +, and other reserved characters become %XX over their
        // UTF-8 bytes.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String pageText(String url) throws Exception {
        return documentText(Jsoup.connect(url).get());
    }

    private static String htmlText(String html) {
        // Null gives empty text; otherwise jsoup parses the HTML and returns its text with
        // whitespace normalized.
        return html == null ? "" : Jsoup.parse(html).text();
    }

    /** The headers and the readable body of a mail or news message. */
    private static String messageText(Message message) throws Exception {
        // Body CRLFs become LF and the body is trimmed. A missing date or subject leaves that
        // field empty.
        return "From: " + addresses(message.getFrom()) + "\nTo: " + addresses(message.getAllRecipients())
                + "\nDate: " + (message.getSentDate() == null ? "" : message.getSentDate()) + "\nSubject: "
                + (message.getSubject() == null ? "" : message.getSubject()) + "\n\n"
                + bodyText(message).replace("\r\n", "\n").trim() + "\n";
    }

    private static String addresses(Address[] addresses) {
        StringBuilder text = new StringBuilder();
        // A null array, as for a message without that header, gives an empty string.
        for (int i = 0; addresses != null && i < addresses.length; i++) {
            text.append(i > 0 ? ", " : "").append(addresses[i].toString());
        }
        return text.toString();
    }

    private static String bodyText(Part part) throws Exception {
        if (part.isMimeType("text/plain")) {
            // text/plain content is returned as the mail library decodes it.
            return part.getContent().toString();
        }
        if (part.isMimeType("text/html")) {
            return htmlText(part.getContent().toString());
        }
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < multipart.getCount(); i++) {
                String partText = bodyText(multipart.getBodyPart(i));
                // For alternatives the first non-empty rendering wins. Other multiparts join all
                // their non-empty parts, one per line.
                if (part.isMimeType("multipart/alternative") && !partText.isEmpty()) {
                    return partText;
                }
                text.append(partText).append(partText.isEmpty() ? "" : "\n");
            }
            return text.toString();
        }
        // Other types, such as attachments or images, contribute nothing.
        return "";
    }

    /** A date given as yyyy-MM-dd or MM/dd/yyyy; an end date covers its whole day. Null stays null. */
    private static Date parseDate(String date, boolean endOfDay) throws ParseException {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        // A slash chooses the month-first pattern, otherwise year-month-day; either is read in the
        // default time zone.
        String pattern = date.contains("/") ? "MM/dd/yyyy" : "yyyy-MM-dd";
        Date day = new SimpleDateFormat(pattern).parse(date.trim());
        // An end date moves to its last millisecond, midnight plus 24 hours minus 1 ms, so
        // messages from that whole day pass.
        return endOfDay ? new Date(day.getTime() + 24L * 3600 * 1000 - 1) : day;
    }

    private static boolean inWindow(Message message, Date start, Date end) throws Exception {
        // Uses the sent date first and the received date as fallback. A message with neither
        // passes only when no bound is set.
        Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
        // Both bounds are inclusive.
        return date == null ? start == null && end == null
                : (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    private static int maxCount(String maxcount) {
        try {
            // null, or a value that is not a number, means no limit. A value of 0 or less lets
            // nothing be saved.
            return maxcount == null ? Integer.MAX_VALUE : Integer.parseInt(maxcount.trim());
        } catch (NumberFormatException e) {
            logger.warn("maxcount " + maxcount + " is not a number: no limit.");
            return Integer.MAX_VALUE;
        }
    }

    /** Writes text to a new file name.txt (name made safe and unique) in the folder; returns the name used. */
    private static String save(String outputDirectory, String name, String text) throws Exception {
        File folder = new File(outputDirectory);
        folder.mkdirs();
        // Every run of characters other than letters, digits, dot, underscore and hyphen becomes
        // one underscore. Leading dots and underscores are dropped, so no name starts with a dot.
        // Example: "Re: Hello!" gives Re_Hello_.
        String safe = (name == null ? "" : name).replaceAll("[^\\p{L}\\p{N}._-]+", "_").replaceAll("^[._]+", "");
        // An empty result becomes item, and names are cut to 80 characters.
        safe = safe.isEmpty() ? "item" : safe.substring(0, Math.min(safe.length(), 80));
        String unique = safe;
        // An existing file is never overwritten: the name gets _2, _3 and so on until one is free,
        // so a second Re_Hello_ becomes Re_Hello__2.
        for (int i = 2; new File(folder, unique + ".txt").exists(); i++) {
            unique = safe + "_" + i;
        }
        Files.write(new File(folder, unique + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Callers use the returned name to place related files next to this one.
        return unique;
    }
}
