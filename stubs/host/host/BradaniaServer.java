/*
 * Stand-in for the older app's feed server (com.bradania; the real one is not reachable).
 * A JDK HttpServer on 127.0.0.1 and a free port, serving under /apps/np.weml from the small data
 * set in stubs/data/bradania: the RSS feed built from the stored stories (one channel per
 * category), search over them, story pages and images, the sponsor file, the interstitial
 * interval, the killed-stories list, category logos, the about page and a link shortener.
 * Unknown paths and ids answer 404. start() also points the app's setting at it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;

public class BradaniaServer {
    private static final String ROOT = "/apps/np.weml";

    private final HttpServer server;
    /** Channel rows by title, in display order. */
    private final Map<String, String[]> categories = new LinkedHashMap<>();
    private final List<String[]> stories = new ArrayList<>();
    /** guid to the time it was killed, in epoch seconds. */
    private final Map<String, Long> killed = new LinkedHashMap<>();
    private final List<String> shortened = new ArrayList<>();
    /** Paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public BradaniaServer() throws IOException {
        for (String[] row : rows("categories.txt", 10))
            categories.put(row[0], row);
        stories.addAll(rows("stories.txt", 6));
        for (String[] row : rows("killed.txt", 2))
            killed.put(row[0], Long.parseLong(row[1]));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server and points the app's "bradania.server" setting at it. */
    public static BradaniaServer start() throws IOException {
        BradaniaServer s = new BradaniaServer();
        System.setProperty("bradania.server", s.host());
        return s;
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String base() {
        return "http://" + host() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    /** The newsroom takes a story down: it leaves the feed and joins the killed list. */
    public synchronized void kill(String guid) {
        killed.put(guid, System.currentTimeMillis() / 1000);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        byte[] body = null;
        String type = "text/plain; charset=utf-8";
        int status = 200;
        String location = null;
        if (path.startsWith(ROOT + "/")) {
            String[] p = path.substring(ROOT.length() + 1).split("/");
            String last = p[p.length - 1];
            if (path.equals(ROOT + "/stories/feed")) {
                body = utf8(feed());
                type = "application/rss+xml; charset=utf-8";
            } else if (path.equals(ROOT + "/stories/search")) {
                body = utf8(search(param(query, "q")));
                type = "application/rss+xml; charset=utf-8";
            } else if (path.equals(ROOT + "/stories/killed")) {
                body = utf8(killedSince(Long.parseLong(param(query, "since"))));
            } else if (p.length == 3 && p[0].equals("stories") && story(p[1]) != null) {
                if (last.equals("story.html")) {
                    body = utf8(page(story(p[1])));
                    type = "text/html; charset=utf-8";
                } else if (last.equals("big.jpg")) {
                    body = data("big.png");
                } else if (last.equals("thumb.jpg") || last.equals("thumb_140.jpg")) {
                    body = data("thumb.png");
                }
            } else if (path.equals(ROOT + "/assets/story.css")) {
                body = data("story.css");
                type = "text/css";
            } else if (path.equals(ROOT + "/sponsor")) {
                body = utf8(sponsor());
            } else if (p.length == 2 && p[0].equals("splash")) {
                body = data(last);
            } else if (path.equals(ROOT + "/interstitial")) {
                body = data("interstitial.txt");
            } else if (p.length == 2 && p[0].equals("logos") && isCategoryImage(last)) {
                body = data("logo.png");
            } else if (path.equals(ROOT + "/about")) {
                body = data("about.html");
                type = "text/html; charset=utf-8";
            } else if (path.equals(ROOT + "/shorten")) {
                body = utf8(shorten(param(query, "url")));
            } else if (p.length == 2 && p[0].equals("s")) {
                location = shortLink(last);
                status = location == null ? 404 : 302;
                body = new byte[0];
            }
            if (last.endsWith(".png") || last.endsWith(".jpg"))
                type = "image/png";
        }
        if (body == null) {
            status = 404;
            body = utf8("not found");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null)
            ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // The main feed: one channel per category, its live stories newest first.
    private synchronized String feed() {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n");
        for (String[] c : categories.values()) {
            List<String[]> items = new ArrayList<>();
            long newest = 0;
            for (String[] s : stories) {
                if (s[1].equals(c[0]) && !killed.containsKey(s[0])) {
                    items.add(s);
                    newest = Math.max(newest, Long.parseLong(s[2]));
                }
            }
            items.sort((a, b) -> Long.compare(Long.parseLong(b[2]), Long.parseLong(a[2])));
            sb.append("<channel>\n");
            tag(sb, "title", c[0]);
            tag(sb, "description", c[1].replace("{base}", base()));
            tag(sb, "lastBuildDate", rfc822.format(new Date(newest)));
            tag(sb, "link", base() + "/categories/" + c[0]);
            tag(sb, "categoryImage", c[3] + ":" + c[0]);
            String[] names = {null, null, "bgColor", null, "adUnit2", "adUnit3", "ck", "sck", "imp", "cnt"};
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && !c[i].isEmpty())
                    tag(sb, names[i], c[i]);
            }
            for (String[] s : items)
                item(sb, s, true);
            sb.append("</channel>\n");
        }
        return sb.append("</rss>\n").toString();
    }

    // Search: the live stories whose title or text holds any of the words, case ignored.
    private synchronized String search(String q) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        tag(sb, "title", "search");
        String[] words = q == null ? new String[0] : q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (String[] s : stories) {
            String text = (s[4] + " " + s[5]).toLowerCase(Locale.ROOT);
            boolean match = false;
            for (String w : words)
                match |= !w.isEmpty() && text.contains(w);
            if (match && !killed.containsKey(s[0]))
                item(sb, s, false);
        }
        return sb.append("</channel>\n</rss>\n").toString();
    }

    private void item(StringBuilder sb, String[] s, boolean withRank) {
        String link = base() + "/stories/" + s[0] + "/story.html";
        sb.append("<item>\n");
        tag(sb, "guid", s[0]);
        tag(sb, "title", s[4]);
        tag(sb, "link", link);
        tag(sb, "pubDate", s[2]);
        tag(sb, "description", s[5]);
        tag(sb, "image", base() + "/stories/" + s[0] + "/thumb.jpg");
        tag(sb, "image_140", base() + "/stories/" + s[0] + "/thumb_140.jpg");
        tag(sb, "source_link", link);
        if (withRank && !s[3].equals("-1"))
            tag(sb, "promoted", s[3]);
        sb.append("</item>\n");
    }

    private String page(String[] s) {
        return "<html><head><meta charset=\"utf-8\"><link rel=\"stylesheet\" href=\"../story.css\">\n"
                + "<script>function reload_hero_image(){var i=document.getElementById('hero');i.src='big.jpg?'+Date.now();}</script>\n"
                + "</head><body>\n<h1>" + esc(s[4]) + "</h1>\n<img id=\"hero\" src=\"big.jpg\">\n" + s[5] + "\n</body></html>\n";
    }

    private synchronized String killedSince(long since) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Long> k : killed.entrySet()) {
            if (k.getValue() >= since)
                sb.append(sb.length() == 0 ? "" : ";").append(k.getKey());
        }
        return sb.toString();
    }

    // Four lines, ldpi to tablet: image URL|fingerprint of the image|analytics id.
    private String sponsor() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows("sponsor.txt", 2)) {
            CRC32 crc = new CRC32();
            crc.update(data(row[0]));
            sb.append(base()).append("/splash/").append(row[0]).append('|')
                    .append(Long.toHexString(crc.getValue())).append('|').append(row[1]).append('\n');
        }
        return sb.toString();
    }

    private synchronized String shorten(String url) {
        if (url == null)
            return null;
        shortened.add(url);
        return base() + "/s/" + shortened.size();
    }

    private synchronized String shortLink(String id) {
        try {
            return shortened.get(Integer.parseInt(id) - 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private synchronized String[] story(String guid) {
        for (String[] s : stories) {
            if (s[0].equals(guid) && !killed.containsKey(guid))
                return s;
        }
        return null;
    }

    private boolean isCategoryImage(String name) {
        for (String[] c : categories.values()) {
            if (c[3].equals(name))
                return true;
        }
        return false;
    }

    private static void tag(StringBuilder sb, String name, String text) {
        sb.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append(">\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery == null)
            return null;
        for (String kv : rawQuery.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(name))
                return URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    private static List<String[]> rows(String name, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : new String(data(name), StandardCharsets.UTF_8).split("\n")) {
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.split("\\|", fields));
        }
        return rows;
    }

    private static byte[] data(String name) throws IOException {
        try (InputStream in = BradaniaServer.class.getResourceAsStream("/bradania/" + name)) {
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
