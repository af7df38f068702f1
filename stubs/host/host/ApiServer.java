/*
 * Stand-in for the current app's API server (not reachable here). Serves the data set in
 * stubs/data/api/ on 127.0.0.1: the app config, list definitions and pages, search, stories by id
 * and by URL, the YouTube id mapper and placeholder images. Unknown ids answer 404; a request
 * other than for an image without the right x-api-key answers 403 (images are public files).
 */
package host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {
    public static final int PAGE_SIZE = 5;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String apiKey;
    private HttpServer server;
    private String base;
    private final Map<String, JsonNode> storiesById = new LinkedHashMap<>();
    private JsonNode lists;
    private JsonNode videos;

    /** Paths of the requests served so far, with their query, e.g. "/lists/news?from=5". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The app-config body served; a test may replace it (with real URIs, see getBaseUrl). */
    public volatile String configJson;
    /** While true every request answers 500, as a server that is down. */
    public volatile boolean failing;

    public ApiServer(String apiKey) {
        this.apiKey = apiKey;
    }

    public ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        configJson = read("config.json");
        for (JsonNode story : MAPPER.readTree(read("stories.json"))) {
            storiesById.put(story.path("_id").asText(), story);
        }
        lists = MAPPER.readTree(read("lists.json"));
        videos = MAPPER.readTree(read("videos.json"));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending in "/", for APIManager.setHost. */
    public String getBaseUrl() {
        return base + "/";
    }

    /** A data set file, with "{base}" in its URIs replaced by this server's base URL. */
    private String read(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api/" + name)) {
            if (in == null) {
                throw new IOException("Missing data set file api/" + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8).replace("{base}", base);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            if (failing) {
                send(exchange, 500, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            } else if (!path.startsWith("/images/") && !apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
                send(exchange, 403, "text/plain", "bad api key".getBytes(StandardCharsets.UTF_8));
            } else {
                route(exchange, path, parseQuery(query));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange exchange, String rawPath, Map<String, String> query) throws IOException {
        List<String> segments = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }
        int from = query.containsKey("from") ? Integer.parseInt(query.get("from")) : 0;
        String first = segments.isEmpty() ? "" : segments.get(0);

        if (first.equals("configs") && segments.size() == 5) {
            sendJson(exchange, configJson);
        } else if (first.equals("lists") && segments.size() == 2 && lists.has(segments.get(1))) {
            String listId = segments.get(1);
            JsonNode list = lists.get(listId);
            if ("false".equals(query.get("expanded"))) {
                ArrayNode definition = MAPPER.createArrayNode();
                definition.addObject().put("type", list.path("type").asText()).put("_id", listId);
                sendJson(exchange, definition.toString());
            } else {
                List<JsonNode> stories = new ArrayList<>();
                for (JsonNode id : list.path("stories")) {
                    stories.add(storiesById.get(id.asText()));
                }
                sendJson(exchange, page(stories, from));
            }
        } else if (first.equals("content") && segments.size() == 1) {
            sendJson(exchange, page(search(query), from));
        } else if (first.equals("content") && segments.size() == 2 && storiesById.containsKey(segments.get(1))) {
            sendJson(exchange, storiesById.get(segments.get(1)).toString());
        } else if (first.equals("content") && segments.size() == 3 && segments.get(1).equals("url")) {
            JsonNode story = null;
            for (JsonNode candidate : storiesById.values()) {
                if (candidate.path("origin_url").asText().equals(segments.get(2))) {
                    story = candidate;
                }
            }
            if (story == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                sendJson(exchange, story.toString());
            }
        } else if (first.equals("content") && segments.size() == 4 && segments.get(1).equals("videos")
                && segments.get(2).equals("mapper") && videos.has(segments.get(3))) {
            sendJson(exchange, videos.get(segments.get(3)).toString());
        } else if (first.equals("images")) {
            send(exchange, 200, "image/png", placeholderPng(rawPath));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The stories matching the one search parameter, e.g. tags=[["Hockey"]]. */
    private List<JsonNode> search(Map<String, String> query) throws IOException {
        String type = null;
        for (String candidate : new String[]{"cats", "cats_slug", "tags", "tags_slug"}) {
            if (query.containsKey(candidate)) {
                type = candidate;
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("search without cats, cats_slug, tags or tags_slug");
        }
        List<String> terms = new ArrayList<>();
        for (JsonNode term : MAPPER.readTree(query.get(type)).path(0)) {
            terms.add(type.endsWith("_slug") ? term.asText() : term.asText().toLowerCase(Locale.ROOT));
        }
        List<JsonNode> matches = new ArrayList<>();
        for (JsonNode story : storiesById.values()) {
            List<String> values = new ArrayList<>();
            if (type.startsWith("tags")) {
                for (JsonNode tag : story.path("tags")) {
                    values.add(tag.path("name").asText());
                }
            } else {
                for (JsonNode category : story.path("categories")) {
                    Collections.addAll(values, category.path("path").asText().split("/"));
                }
            }
            for (String value : values) {
                String compared = type.endsWith("_slug") ? slug(value) : value.toLowerCase(Locale.ROOT);
                if (terms.contains(compared)) {
                    matches.add(story);
                    break;
                }
            }
        }
        return matches;
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
    }

    private static String page(List<JsonNode> stories, int from) {
        ObjectNode page = MAPPER.createObjectNode();
        page.put("total", stories.size());
        ArrayNode content = page.putArray("content");
        for (int index = from; index < Math.min(stories.size(), from + PAGE_SIZE); index++) {
            content.add(stories.get(index));
        }
        return page.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 16x16 PNG of one solid colour, chosen from the image's path so images tell apart. */
    private static byte[] placeholderPng(String path) throws IOException {
        int rgb = 0x406080 + (path.hashCode() & 0x3f3f3f);
        byte[] row = new byte[1 + 16 * 3];
        for (int x = 0; x < 16; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[1024];
        int compressedLength = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, compressedLength));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
