/*
 * Stand-in for the station's server, which can't be had here: a small HTTP server on 127.0.0.1
 * that composes the XML API's answers from the data files in stubs/server/data, serves the song
 * now on air and the photos, and sends endless audio bytes on the two live-stream ports. stubs/hosts
 * maps the app's host names to this machine.
 */
package by.alrarix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StationServer {

    public static final int PAGE_SIZE = 8;
    public static final int MAIN_PAGE_SIZE = 6;
    private static final int[] STREAM_PORTS = {8000, 8100};

    private static File data = new File(System.getProperty("station.data", "stubs/server/data"));
    private static boolean started;

    /** Starts the server once per process; ports that another copy already holds are left to it. */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        serve(80, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        for (int port : STREAM_PORTS) {
            serve(port, new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    stream(exchange);
                }
            });
        }
        started = true;
    }

    private static void serve(int port, HttpHandler handler) throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (BindException e) {
            // already served by an earlier copy of this class in the same process
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/current.txt")) {
                send(exchange, 200, "text/plain; charset=utf-8", Files.readAllBytes(new File(data, "current.txt").toPath()));
            } else if (path.startsWith("/photos/")) {
                File photo = new File(new File(data, "photos"), new File(path).getName());
                if (photo.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(photo.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            } else if (path.startsWith("/dop/xmlapi/")) {
                String xml = api(query);
                if (xml == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    static String api(Map<String, String> query) throws IOException {
        String pageType = String.valueOf(query.get("pageType"));
        String lang = query.get("lang");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        if (pageType.equals("mainPage")) {
            out.append("<newslist>");
            List<String[]> stories = stories(null, lang);
            for (String[] s : stories.subList(0, Math.min(MAIN_PAGE_SIZE, stories.size()))) {
                out.append("<news>").append(el("id", s[0])).append(el("title", s[5])).append(el("photo", s[4])).append("</news>");
            }
            return out.append("</newslist>").toString();
        }
        if (pageType.equals("newsList")) {
            List<String[]> stories = stories(query.get("tid"), lang);
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
            int from = Math.min(page * PAGE_SIZE, stories.size());
            out.append("<news>");
            for (String[] s : stories.subList(from, Math.min(from + PAGE_SIZE, stories.size()))) {
                out.append("<story>").append(el("id", s[0])).append(el("title", s[5])).append(el("text", s[8]))
                        .append(el("date", s[3]));
                if (!s[4].isEmpty()) {
                    out.append(el("photo", s[4]));
                }
                out.append("</story>");
            }
            return out.append("</news>").toString();
        }
        if (pageType.equals("newsPage")) {
            for (String[] s : rows("stories.tsv")) {
                if (s[0].equals(query.get("nid"))) {
                    out.append("<story>").append(el("title", s[5])).append(el("exttitle", s[6])).append(el("author", s[7]))
                            .append(el("url", "http://station.example/news/" + s[0])).append(el("text", s[8]))
                            .append(el("photo", s[4].isEmpty() ? "0" : s[4])).append(list("sounds", "audio", s[9]))
                            .append(list("videos", "video", s[10]));
                    return out.append("</story>").toString();
                }
            }
            return null;
        }
        if (pageType.equals("podcastList")) {
            out.append("<podcasts>");
            for (String[] p : rows("podcasts.tsv")) {
                if (p[0].equals(lang)) {
                    out.append("<podcast>").append(el("title", p[1])).append(el("description", p[2])).append(el("url", p[3]))
                            .append(el("photo", p[4])).append(list("archive", "url", p[5])).append("</podcast>");
                }
            }
            return out.append("</podcasts>").toString();
        }
        if (pageType.equals("rates")) {
            out.append("<rates>");
            for (String[] r : rows("rates.tsv")) {
                out.append("<rate>").append(el("title", r[0]))
                        .append("<usd>").append(el("sell", r[1])).append(el("buy", r[2])).append("</usd>")
                        .append("<eur>").append(el("sell", r[3])).append(el("buy", r[4])).append("</eur>")
                        .append("<rur>").append(el("sell", r[5])).append(el("buy", r[6])).append("</rur>")
                        .append("</rate>");
            }
            return out.append("</rates>").toString();
        }
        return null;
    }

    /** Stories of one category (or of all, for null) in one language, newest first. */
    private static List<String[]> stories(String tid, String lang) throws IOException {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] s : rows("stories.tsv")) {
            if ((tid == null || s[1].equals(tid)) && s[2].equals(lang)) {
                found.add(s);
            }
        }
        Collections.sort(found, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return Long.compare(Long.parseLong(b[3]), Long.parseLong(a[3]));
            }
        });
        return found;
    }

    /** The rows of a tab-separated data file, without its first line, which names the columns. */
    private static List<String[]> rows(String name) throws IOException {
        List<String> lines = Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8);
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static String list(String outer, String inner, String items) {
        StringBuilder out = new StringBuilder("<" + outer + ">");
        for (String item : items.split("\\|")) {
            if (!item.isEmpty()) {
                out.append(el(inner, item));
            }
        }
        return out.append("</").append(outer).append(">").toString();
    }

    private static String el(String name, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** A live stream: silent audio bytes at a steady pace until the listener goes away. */
    private static void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/aac");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        byte[] chunk = new byte[2048];
        try {
            while (true) {
                out.write(chunk);
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException e) {
            // the listener closed the stream
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }
}
