/*
 * Stand-in for a news server: a small NNTP (RFC 3977) responder on 127.0.0.1 over a folder of
 * articles. Each sub-folder is a newsgroup named like the folder (e.g. comp.lang.java); its files,
 * in name order, are articles 1, 2, ... (each a full article: headers, blank line, body). If the
 * folder holds users.txt (lines user:password), AUTHINFO USER/PASS is checked against it.
 * Commands: MODE READER, AUTHINFO, LIST, GROUP, ARTICLE, HEAD, BODY, XOVER/OVER, QUIT.
 *
 * Start: java -cp lib/script.jar edu.cmu.casos.stubs.NntpStandIn <port, 0 = free> <folder>
 */
package edu.cmu.casos.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class NntpStandIn {
    private final File root;

    public NntpStandIn(File root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        ServerSocket socket = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("NNTP stand-in on 127.0.0.1:" + socket.getLocalPort() + " serving " + args[1]);
    }

    /** Listens on the port (0 = a free one) in a background thread; close the socket to stop. */
    public static ServerSocket start(int port, File folder) throws Exception {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        NntpStandIn standIn = new NntpStandIn(folder);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> standIn.serve(client)).start();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        thread.start();
        return server;
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8))) {
            File users = new File(root, "users.txt");
            boolean loggedIn = !users.isFile();
            String user = null;
            File[] group = null;
            String groupName = null;
            int current = 0;
            // In RFC 3977, code 200 announces that posting is allowed, yet POST is answered 500
            // here.
            reply(out, "200 stand-in news server ready");
            for (String line; (line = in.readLine()) != null;) {
                String[] words = line.trim().split("\\s+");
                String command = words[0].toUpperCase();
                if (command.equals("QUIT")) {
                    reply(out, "205 bye");
                    return;
                } else if (command.equals("MODE")) {
                    reply(out, "200 reader mode");
                } else if (command.equals("AUTHINFO") && words.length > 2 && words[1].equalsIgnoreCase("USER")) {
                    user = words[2];
                    reply(out, "381 password required");
                } else if (command.equals("AUTHINFO") && words.length > 2 && words[1].equalsIgnoreCase("PASS")) {
                    // PASS without a prior USER is checked as null:password and answered 481,
                    // where RFC 4643 uses 482 for out-of-sequence AUTHINFO.
                    loggedIn = users.isFile() && Files.readAllLines(users.toPath()).contains(user + ":" + words[2]);
                    reply(out, loggedIn ? "281 accepted" : "481 rejected");
                } else if (!loggedIn) {
                    reply(out, "480 authentication required");
                } else if (command.equals("LIST")) {
                    reply(out, "215 newsgroups follow");
                    for (File dir : sorted(root)) {
                        if (dir.isDirectory()) {
                            reply(out, dir.getName() + " " + articles(dir).length + " 1 n");
                        }
                    }
                    reply(out, ".");
                } else if (command.equals("GROUP") && words.length > 1) {
                    File dir = new File(root, words[1]);
                    if (!dir.isDirectory() || words[1].contains("/") || words[1].startsWith(".")) {
                        reply(out, "411 no such group");
                    } else {
                        group = articles(dir);
                        groupName = words[1];
                        current = group.length > 0 ? 1 : 0;
                        reply(out, "211 " + group.length + " " + (group.length > 0 ? 1 : 0) + " " + group.length + " " + groupName);
                    }
                } else if (group == null) {
                    reply(out, "412 no group selected");
                } else if (command.equals("XOVER") || command.equals("OVER")) {
                    // With no range and no current article this becomes 0-0, giving an empty 224
                    // listing where RFC 3977 answers 420.
                    String[] range = (words.length > 1 ? words[1] : current + "-" + current).split("-", -1);
                    int low = Integer.parseInt(range[0]);
                    int high = range.length == 1 ? low : range[1].isEmpty() ? group.length : Integer.parseInt(range[1]);
                    reply(out, "224 overview follows");
                    for (int n = Math.max(1, low); n <= Math.min(high, group.length); n++) {
                        String text = read(group[n - 1]);
                        reply(out, n + "\t" + header(text, "Subject") + "\t" + header(text, "From") + "\t" + header(text, "Date")
                                + "\t" + header(text, "Message-ID") + "\t\t" + text.length() + "\t" + text.split("\n").length);
                    }
                    reply(out, ".");
                } else if (command.equals("ARTICLE") || command.equals("HEAD") || command.equals("BODY")) {
                    // Only article numbers are accepted here. A message-id argument, which RFC
                    // 3977 allows, fails to parse, and the outer catch then ends the session.
                    int n = words.length > 1 ? Integer.parseInt(words[1]) : current;
                    if (n < 1 || n > group.length) {
                        reply(out, "423 no such article");
                        continue;
                    }
                    current = n;
                    String text = read(group[n - 1]);
                    int split = text.indexOf("\n\n");
                    String part = command.equals("ARTICLE") ? text : split < 0 ? (command.equals("HEAD") ? text : "")
                            : command.equals("HEAD") ? text.substring(0, split) : text.substring(split + 2);
                    int code = command.equals("ARTICLE") ? 220 : command.equals("HEAD") ? 221 : 222;
                    reply(out, code + " " + n + " " + header(text, "Message-ID"));
                    for (String l : part.split("\n", -1)) {
                        reply(out, l.startsWith(".") ? "." + l : l);
                    }
                    reply(out, ".");
                } else {
                    reply(out, "500 unknown command");
                }
            }
        } catch (Exception e) {
            System.err.println("NNTP stand-in: " + e);
        }
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static File[] articles(File dir) {
        return Arrays.stream(sorted(dir)).filter(f -> f.isFile() && !f.isHidden()).toArray(File[]::new);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }

    private static String header(String text, String name) {
        for (String line : text.split("\n")) {
            if (line.isEmpty()) {
                break;
            }
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return "";
    }

    private static void reply(PrintWriter out, String line) {
        out.print(line + "\r\n");
        out.flush();
    }
}
