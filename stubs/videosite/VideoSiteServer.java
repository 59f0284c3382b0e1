// Plain local stand-in for the video site that the extractors read: an HTTP server on 127.0.0.1
// answering from a catalogue file {"videos":[{"id","title","uploader","duration","views",
// "uploadDate","description","thumbnails","audio","related":[ids]}]}.
// GET /results?search_query=Q -> {"items":[videos]} whose title or uploader holds a word of Q,
// most matching words first; /suggest?q=Q -> [[title],...] of titles containing Q;
// /watch?v=ID -> the video with "related" as video objects; anything else -> 404.
package videosite;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;
import com.grack.nanojson.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class VideoSiteServer {
    private static final String WORD_GAP = "[^\\p{L}\\p{N}]+";

    private final HttpServer server;
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();

    private VideoSiteServer(JsonObject catalogue) throws IOException {
        for (Object v : catalogue.getArray("videos")) videos.put(((JsonObject) v).getString("id"), (JsonObject) v);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static VideoSiteServer start(Path catalogue) throws IOException {
        try {
            return new VideoSiteServer(JsonParser.object().from(Files.readString(catalogue)));
        } catch (JsonParserException e) {
            throw new IOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /**
     * Every path answers with JSON here, and unknown paths or ids get a 404 JSON error; the real
     * site serves its results and watch pages as HTML with the data embedded.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        Object answer = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/results":
                answer = new JsonObject(Map.of("items", search(query.getOrDefault("search_query", ""))));
                break;
            case "/suggest":
                String q = query.getOrDefault("q", "").toLowerCase();
                answer = videos.values().stream().map(v -> v.getString("title")).filter(t -> t.toLowerCase().contains(q))
                        .map(t -> new JsonArray(List.of(t))).collect(Collectors.toCollection(JsonArray::new));
                break;
            case "/watch":
                JsonObject video = videos.get(query.get("v"));
                if (video != null) {
                    answer = new JsonObject(video);
                    ((JsonObject) answer).put("related", video.getArray("related").stream().map(videos::get)
                            .filter(Objects::nonNull).collect(Collectors.toCollection(JsonArray::new)));
                }
                break;
        }
        byte[] body = (answer == null ? "{\"error\":\"not found\"}" : JsonWriter.string(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Videos whose title or uploader holds at least one word of the query, most matching words first. */
    private JsonArray search(String query) {
        // Ranking is only the count of distinct shared words, and catalogue order is kept among
        // ties because the sort is stable; the real site ranks results by far more than word
        // overlap.
        List<String> words = Arrays.asList(query.toLowerCase().split(WORD_GAP));
        Map<JsonObject, Long> matches = new IdentityHashMap<>();
        for (JsonObject v : videos.values()) {
            List<String> own = Arrays.asList((v.getString("title") + " " + v.getString("uploader", "")).toLowerCase().split(WORD_GAP));
            matches.put(v, words.stream().distinct().filter(w -> !w.isEmpty() && own.contains(w)).count());
        }
        return videos.values().stream().filter(v -> matches.get(v) > 0).sorted(Comparator.comparing(matches::get, Comparator.reverseOrder()))
                .collect(Collectors.toCollection(JsonArray::new));
    }
}
