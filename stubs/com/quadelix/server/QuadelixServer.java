/*
 * Stand-in for the Quadelix server, which can't be had here: a small working replacement that
 * answers the requests QuadelixClient makes, from a JSON data file (quadelix-data.json beside
 * stubs/ holds an example). The file lists API keys, each with a user and a role, and connections,
 * each with a repository remote and its drift and findings. Keys are read from the file on every
 * request, so removing one revokes it at once; a connection's problems are read when it is first
 * asked for and again by each scan, as a real scan would find them anew.
 *
 * Start: QuadelixServer PORT DATA_FILE (binds 127.0.0.1; port 0 takes a free one).
 */
package com.quadelix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The Quadelix server replacement: me, context, scan and scan status over HTTP. */
public final class QuadelixServer {

    private static final Gson GSON = new Gson();
    private static final List<String> SEVERITIES = List.of("info", "warning", "error");

    private final Path data;
    /** Each connection as its last scan read it, with the time of that scan in scannedAt. */
    private final Map<String, JsonObject> scanned = new ConcurrentHashMap<>();
    /** Each scan's status by id: running, then succeeded or failed. */
    private final Map<String, String> scans = new ConcurrentHashMap<>();
    private final AtomicInteger scanIds = new AtomicInteger();

    private QuadelixServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        HttpServer http = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Quadelix server replacement on http://127.0.0.1:" + http.getAddress().getPort());
    }

    /** Serves the data file on 127.0.0.1:port; stop the returned server to end it. */
    public static HttpServer start(int port, Path data) throws IOException {
        QuadelixServer server = new QuadelixServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", server::handle);
        http.start();
        return http;
    }

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        Object answer;
        try {
            JsonObject all = read();
            String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
            JsonObject key = byField(all.getAsJsonArray("keys"), "key", auth.replaceFirst("^Bearer ", ""));
            String path = x.getRequestURI().getPath();
            String route = x.getRequestMethod() + " " + path;
            // Links point at the address the request came to, as the server sees itself.
            String base = "http://" + x.getRequestHeaders().getFirst("Host");
            if (key == null) {
                status = 401;
                answer = error("Quadelix does not know this API key. Sign in again with a key from Admin, API keys.");
            } else if (route.equals("GET /api/me")) {
                answer = Map.of("name", key.get("name").getAsString(), "role", key.get("role").getAsString());
            } else if (route.equals("GET /api/context")) {
                answer = context(all, query(x.getRequestURI().getRawQuery()), base);
            } else if (route.matches("POST /api/connections/[^/]+/scans")) {
                String id = path.split("/")[3];
                if (!"operator".equals(key.get("role").getAsString())) {
                    status = 403;
                    answer = error("This is a " + key.get("role").getAsString()
                            + " key: starting a scan needs an operator key.");
                } else if (byField(all.getAsJsonArray("connections"), "id", id) == null) {
                    status = 404;
                    answer = error("There is no connection " + id + ".");
                } else {
                    answer = Map.of("id", scan(id), "status", "running");
                }
            } else if (route.startsWith("GET /api/scans/") && scans.containsKey(path.substring(11))) {
                answer = Map.of("id", path.substring(11), "status", scans.get(path.substring(11)));
            } else {
                status = 404;
                answer = error("Quadelix has no " + route + ".");
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = error("The Quadelix server replacement failed: " + e);
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** The connection whose remote names the same repository, with its problems at or above the minimum. */
    private Map<String, Object> context(JsonObject all, Map<String, String> q, String base) {
        String remote = q.getOrDefault("remote", "");
        JsonObject found = null;
        for (JsonElement c : all.getAsJsonArray("connections")) {
            if (repository(c.getAsJsonObject().get("remote").getAsString()).equals(repository(remote))) {
                found = c.getAsJsonObject();
            }
        }
        Map<String, Object> context = new HashMap<>();
        if (found == null) {
            context.put("matched", false);
            context.put("message", "The repository " + remote + " is not connected to Quadelix."
                    + " Add it as a connection in Quadelix to see its drift and findings.");
            return context;
        }
        String id = found.get("id").getAsString();
        JsonObject connection = scanned.computeIfAbsent(id, k -> stamp(all, k));
        // An unknown minimum ranks below info, so it filters nothing out.
        int minimum = SEVERITIES.indexOf(q.get("minimumSeverity"));
        JsonArray problems = new JsonArray();
        Map<String, Integer> counts = new HashMap<>(Map.of("drift", 0, "finding", 0));
        for (String kind : List.of("drift", "finding")) {
            JsonArray listed = connection.getAsJsonArray(kind.equals("drift") ? "drift" : "findings");
            for (int i = 0; listed != null && i < listed.size(); i++) {
                JsonObject p = listed.get(i).getAsJsonObject().deepCopy();
                if (SEVERITIES.indexOf(p.get("severity").getAsString()) < minimum) continue;
                p.addProperty("kind", kind);
                p.addProperty("url", base + "/#connection/" + id + "/" + kind + "/" + i);
                problems.add(p);
                counts.merge(kind, 1, Integer::sum);
            }
        }
        context.put("matched", true);
        context.put("message", "Last scanned " + connection.get("scannedAt").getAsString() + ".");
        context.put("connectionId", id);
        context.put("connectionName", connection.get("name").getAsString());
        if (connection.has("cloudLabel")) context.put("cloudLabel", connection.get("cloudLabel").getAsString());
        context.put("links", Map.of("diagram", base + "/#diagram/" + id));
        context.put("counts", counts);
        context.put("problems", problems);
        return context;
    }

    /** Starts reading the connection from the data file again; the scan is running until that is done. */
    private String scan(String connectionId) {
        String id = "scan-" + scanIds.incrementAndGet();
        scans.put(id, "running");
        new Thread(() -> {
            try {
                scanned.put(connectionId, stamp(read(), connectionId));
                scans.put(id, "succeeded");
            } catch (RuntimeException e) {
                scans.put(id, "failed");
            }
        }).start();
        return id;
    }

    /** The connection as the data file has it now, marked with the time it was read. */
    private static JsonObject stamp(JsonObject all, String id) {
        JsonObject connection = byField(all.getAsJsonArray("connections"), "id", id).deepCopy();
        connection.addProperty("scannedAt", Instant.now().toString());
        return connection;
    }

    /**
     * One form for every way of writing a repository's remote: https, ssh or scp-like, with or
     * without a user, a port or .git, so that they compare equal.
     */
    static String repository(String remote) {
        return remote.trim().toLowerCase()
                .replaceAll("/+$", "").replaceAll("\\.git$", "")
                .replaceFirst("^[a-z+]+://", "")
                .replaceFirst("^[^@/]*@", "")
                .replaceFirst("^([^/:]+):(\\d+/)?", "$1/");
    }

    private JsonObject read() {
        try {
            return GSON.fromJson(Files.readString(data), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + data, e);
        }
    }

    private static JsonObject byField(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(field).getAsString().equals(value)) return item.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static Map<String, String> error(String message) {
        return Map.of("error", message);
    }
}
