/*
 * Stand-in for the web servers the CEMap extractors reach (blog and RSS feeds, web sites, MediaWiki,
 * Twitter's REST API, Facebook's Graph API), listening on 127.0.0.1 only.
 *
 * It serves the files of a folder by path; answers /<dir>/index.php?action=raw&title=T with the file
 * <dir>/T.wiki; and answers the few API calls the extractors make by searching data files of the
 * folder: tweets.csv (header id,user,created_at,lang,latitude,longitude,text; created_at as
 * yyyy-MM-dd HH:mm), followers.csv (header user,follower) and posts.csv (header
 * id,from,category,created_time,message). Tokens are issued for any key and secret and checked.
 *
 * Start: java -cp lib/script.jar edu.cmu.casos.stubs.HttpStandIn <port, 0 = free> <folder>
 */
package edu.cmu.casos.stubs;

import au.com.bytecode.opencsv.CSVReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HttpStandIn {
    private final File root;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public HttpStandIn(File root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("HTTP stand-in on 127.0.0.1:" + server.getAddress().getPort() + " serving " + args[1]);
    }

    /** Starts a server for the folder on the port (0 = a free one); getAddress().getPort() tells which. */
    public static HttpServer start(int port, File folder) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpStandIn standIn = new HttpStandIn(folder);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                standIn.send(exchange, 500, "text/plain", e.toString());
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            query.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (path.equals("/oauth2/token") || path.equals("/oauth/access_token")) {
            boolean twitter = path.equals("/oauth2/token");
            // Any Basic header (Twitter) or any non-null client_id and client_secret (Facebook)
            // earns a token here, whereas the real services check the credentials. Tokens are kept
            // for the life of the process and never expire.
            if (!"client_credentials".equals(query.get("grant_type")) || (twitter ? auth == null || !auth.startsWith("Basic ")
                    : query.get("client_id") == null || query.get("client_secret") == null)) {
                send(exchange, 403, "application/json", "{\"error\":\"credentials missing\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("token_type", "bearer");
            answer.addProperty("access_token", token);
            send(exchange, 200, "application/json", answer.toString());
        } else if (path.startsWith("/1.1/")) {
            if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                send(exchange, 401, "application/json", "{\"errors\":[{\"message\":\"no valid token\"}]}");
                return;
            }
            String answer = twitter(path, query);
            send(exchange, answer == null ? 404 : 200, "application/json", answer == null ? "{}" : answer);
        } else if (path.equals("/search")) {
            if (!tokens.contains(query.get("access_token"))) {
                send(exchange, 401, "application/json", "{\"error\":\"no valid token\"}");
                return;
            }
            send(exchange, 200, "application/json", facebook(query.getOrDefault("q", "")));
        } else {
            File file = new File(root, path).getCanonicalFile();
            if (path.endsWith("/index.php") && query.containsKey("title")) {
                // The action parameter is not checked and the title's first letter is not
                // capitalized, unlike MediaWiki. So the .wiki file name must match the title's
                // case exactly, and any index.php request with a title gets the raw text.
                file = new File(file.getParentFile(), query.get("title").replace(' ', '_') + ".wiki");
            }
            if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                send(exchange, 404, "text/plain", "Not found: " + path);
                return;
            }
            String name = file.getName();
            String type = name.endsWith(".xml") || name.endsWith(".rss") ? "application/xml"
                    : name.endsWith(".html") || name.endsWith(".htm") ? "text/html" : "text/plain";
            send(exchange, 200, type + "; charset=UTF-8", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    private String twitter(String path, Map<String, String> query) throws Exception {
        List<Map<String, String>> tweets = table("tweets.csv");
        if (path.equals("/1.1/search/tweets.json")) {
            // Every query word must occur as a case-insensitive substring of the text. Twitter
            // search operators such as OR are not interpreted, and count is not capped at 100 as
            // Twitter caps it.
            String[] words = query.getOrDefault("q", "").toLowerCase().split("\\s+");
            String[] geo = query.containsKey("geocode") ? query.get("geocode").split(",") : null;
            int count = Integer.parseInt(query.getOrDefault("count", "15"));
            JsonArray statuses = new JsonArray();
            for (Map<String, String> tweet : tweets) {
                boolean match = statuses.size() < count
                        && (!query.containsKey("lang") || query.get("lang").equals(tweet.get("lang")))
                        && (geo == null || within(tweet, geo));
                for (String word : words) {
                    match &= tweet.get("text").toLowerCase().contains(word);
                }
                if (match) {
                    JsonObject status = new JsonObject();
                    status.addProperty("id_str", tweet.get("id"));
                    status.addProperty("text", tweet.get("text"));
                    // created_at is passed on as the CSV value (yyyy-MM-dd HH:mm) rather than in
                    // Twitter's format, and no search_metadata is returned.
                    status.addProperty("created_at", tweet.get("created_at"));
                    status.addProperty("lang", tweet.get("lang"));
                    JsonObject user = new JsonObject();
                    user.addProperty("screen_name", tweet.get("user"));
                    status.add("user", user);
                    statuses.add(status);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("statuses", statuses);
            return answer.toString();
        }
        if (path.equals("/1.1/followers/list.json")) {
            int count = Integer.parseInt(query.getOrDefault("count", "20"));
            JsonArray users = new JsonArray();
            for (Map<String, String> row : table("followers.csv")) {
                if (row.get("user").equalsIgnoreCase(query.get("screen_name")) && users.size() < count) {
                    JsonObject user = new JsonObject();
                    user.addProperty("screen_name", row.get("follower"));
                    users.add(user);
                }
            }
            JsonObject answer = new JsonObject();
            // No next_cursor fields are returned, unlike Twitter, so callers only ever get one
            // page.
            answer.add("users", users);
            return answer.toString();
        }
        if (!path.matches("/1.1/trends/(place|daily|weekly)\\.json")) {
            return null;
        }
        // Trends: the most frequent hashtags of all tweets (place), of one day (daily) or of the
        // seven days from the date (weekly).
        String date = query.get("date");
        int days = path.endsWith("weekly.json") ? 7 : 1;
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Map<String, String> tweet : tweets) {
            String day = tweet.get("created_at").substring(0, 10);
            // The id parameter that trends/place.json takes is ignored; all tweets count.
            if (path.endsWith("place.json") || date == null
                    || (day.compareTo(date) >= 0 && day.compareTo(LocalDate.parse(date).plusDays(days).toString()) < 0)) {
                for (String word : tweet.get("text").split("\\s+")) {
                    if (word.matches("#\\w+")) {
                        counts.merge(word, 1, Integer::sum);
                    }
                }
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue().equals(a.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
        JsonArray trends = new JsonArray();
        for (Map.Entry<String, Integer> entry : ranked.subList(0, Math.min(10, ranked.size()))) {
            JsonObject trend = new JsonObject();
            trend.addProperty("name", entry.getKey());
            trend.addProperty("tweet_volume", entry.getValue());
            trends.add(trend);
        }
        JsonObject answer = new JsonObject();
        if (path.endsWith("place.json")) {
            answer.add("trends", trends);
            JsonArray places = new JsonArray();
            places.add(answer);
            return places.toString();
        }
        JsonObject byDate = new JsonObject();
        byDate.add(date == null ? "all" : date, trends);
        answer.add("trends", byDate);
        return answer.toString();
    }

    private static boolean within(Map<String, String> tweet, String[] geo) {
        if (tweet.get("latitude").isEmpty() || tweet.get("longitude").isEmpty()) {
            return false;
        }
        double lat1 = Math.toRadians(Double.parseDouble(geo[0]));
        double lat2 = Math.toRadians(Double.parseDouble(tweet.get("latitude")));
        double dLon = Math.toRadians(Double.parseDouble(tweet.get("longitude")) - Double.parseDouble(geo[1]));
        double km = 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        double radius = Double.parseDouble(geo[2].replaceAll("[a-z]+$", ""));
        return km <= (geo[2].endsWith("mi") ? radius * 1.609344 : radius);
    }

    /** Posts whose category is the query, or whose message holds it (every post for an empty query). */
    private String facebook(String q) throws Exception {
        JsonArray data = new JsonArray();
        for (Map<String, String> row : table("posts.csv")) {
            // The type parameter that Graph API search takes is ignored, and no paging object is
            // returned.
            if (q.isEmpty() || row.get("category").equalsIgnoreCase(q) || row.get("message").toLowerCase().contains(q.toLowerCase())) {
                JsonObject post = new JsonObject();
                post.addProperty("id", row.get("id"));
                JsonObject from = new JsonObject();
                from.addProperty("name", row.get("from"));
                post.add("from", from);
                post.addProperty("message", row.get("message"));
                post.addProperty("created_time", row.get("created_time"));
                data.add(post);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer.toString();
    }

    /** The rows of a CSV file of the folder with a header row, as maps from column name; none if missing. */
    private List<Map<String, String>> table(String name) throws Exception {
        File file = new File(root, name);
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            List<String[]> rows = reader.readAll();
            List<Map<String, String>> table = new ArrayList<Map<String, String>>();
            for (String[] row : rows.subList(1, rows.size())) {
                Map<String, String> map = new LinkedHashMap<String, String>();
                for (int i = 0; i < rows.get(0).length; i++) {
                    map.put(rows.get(0)[i].trim(), i < row.length ? row[i] : "");
                }
                table.add(map);
            }
            return table;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void send(HttpExchange exchange, int status, String type, String body) {
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            System.err.println("HTTP stand-in: " + e);
        }
    }
}
