/* Stand-in for the web services the app calls (config, search suggestions,
   SoundCloud tracks, artwork), answered from stubs/catalogue.tsv. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
    private static final String API = "http://api.soundcloud.com/";
    private final List<String[]> rows = new ArrayList<>();
    private final byte[] artwork;
    /**
     * A fresh random id for each server rather than an issued SoundCloud client id, so /tracks
     * accepts only the id that this server hands out in config.json.
     */
    private final String clientId = UUID.randomUUID().toString();

    public StandInServer(File catalogue) throws IOException {
        List<String> lines = Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        artwork = Files.readAllBytes(new File(catalogue.getParentFile(), "artwork.png").toPath());
    }

    public int start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public String clientId() {
        return clientId;
    }

    public Map<String, Integer> streams() {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (String[] row : rows) {
            map.put(API + "tracks/" + row[0] + "/stream", Integer.parseInt(row[4]));
        }
        return map;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String q = query.getOrDefault("q", "");
        int code = 200;
        byte[] body = new byte[0];
        try {
            if (path.endsWith("config.json")) {
                body = bytes(new JSONObject().put("sound_cloud_client_id", clientId).toString());
            } else if (path.equals("/complete/search")) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
                for (String[] row : rows) {
                    if (has(row[1], q)) {
                        xml.append("<CompleteSuggestion><suggestion data=\"").append(row[1].replace("&", "&amp;")
                                .replace("<", "&lt;").replace("\"", "&quot;")).append("\"/></CompleteSuggestion>");
                    }
                }
                body = bytes(xml.append("</toplevel>").toString());
            } else if (path.equals("/tracks") && clientId.equals(query.get("client_id"))) {
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
                JSONArray hits = new JSONArray();
                for (String[] row : rows) {
                    // the first offset matches are skipped, then at most limit are sent
                    if ((has(row[1], q) || has(row[2], q) || has(row[3], q)) && offset-- <= 0 && limit-- > 0) {
                        hits.put(new JSONObject().put("id", Long.parseLong(row[0])).put("title", row[1])
                                .put("genre", row[3]).put("duration", Integer.parseInt(row[4]))
                                .put("user", new JSONObject().put("username", row[2]))
                                .put("stream_url", API + "tracks/" + row[0] + "/stream")
                                .put("artwork_url", API + "artwork/" + row[0] + ".png"));
                    }
                }
                body = bytes(hits.toString());
            } else if (path.equals("/tracks")) {
                code = 401;
            } else if (path.startsWith("/artwork/")) {
                // Every artwork path gets the same artwork.png bytes, where the real service
                // returns each track's own image.
                body = artwork;
            } else {
                code = 404;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static boolean has(String text, String q) {
        return text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
