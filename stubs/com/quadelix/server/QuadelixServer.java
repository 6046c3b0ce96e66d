/*
 * Stand-in for the Quadelix server, which can't be had here: it answers QuadelixClient from a JSON
 * data file (stubs/quadelix-data.json) of API keys with their user and role, and connections with
 * their remote, drift and findings. Keys are read at every request, so removing one revokes it; a
 * connection's problems are read when first asked for and again by each scan.
 *
 * Start: QuadelixServer PORT DATA_FILE (on 127.0.0.1; port 0 takes a free one).
 */
package com.quadelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

public final class QuadelixServer {
    private static final List<String> SEVERITIES = List.of("info", "warning", "error");

    private final Path data;
    /** Each connection as its last scan read it, with the time of that scan in scannedAt. */
    private final Map<String, JsonObject> scanned = new ConcurrentHashMap<>();
    /** Each scan's status by id: running, then succeeded or failed. */
    private final Map<String, String> scans = new ConcurrentHashMap<>();

    private QuadelixServer(Path data) { this.data = data; }

    public static void main(String[] args) throws IOException {
        HttpServer http = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Quadelix server replacement on http://127.0.0.1:" + http.getAddress().getPort());
    }

    /** Serves the data file on 127.0.0.1:port until the returned server is stopped. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", new QuadelixServer(data)::handle);
        http.start();
        return http;
    }

    private void handle(HttpExchange x) throws IOException {
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            JsonObject all = read();
            String path = x.getRequestURI().getPath(), route = x.getRequestMethod() + " " + path;
            JsonObject key = find(all.getAsJsonArray("keys"), "key",
                    String.valueOf(x.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""));
            if (key == null) {
                status = 401;
                answer.addProperty("error", "Quadelix does not know this API key.");
            } else if (route.equals("GET /api/me")) {
                answer = key.deepCopy();
                answer.remove("key");
            } else if (route.equals("GET /api/context")) {
                // Links point at the address the request came to, as the server sees itself.
                answer = context(all, query(x.getRequestURI().getRawQuery()), "http://" + x.getRequestHeaders().getFirst("Host"));
            } else if (route.matches("POST /api/connections/[^/]+/scans") && !key.get("role").getAsString().equals("operator")) {
                status = 403;
                answer.addProperty("error", "This is a " + key.get("role").getAsString() + " key: starting a scan needs an operator key.");
            } else if (route.matches("POST /api/connections/[^/]+/scans") && find(all.getAsJsonArray("connections"), "id", path.split("/")[3]) != null) {
                answer.addProperty("id", scan(path.split("/")[3]));
            } else if (route.startsWith("GET /api/scans/") && scans.containsKey(path.substring(11))) {
                answer.addProperty("status", scans.get(path.substring(11)));
            } else {
                status = 404;
                answer.addProperty("error", "Quadelix has no " + route + ".");
            }
        } catch (RuntimeException e) {
            status = 500;
            answer.addProperty("error", "The Quadelix server replacement failed: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** The connection whose remote names the same repository, with its problems at or above the minimum. */
    private JsonObject context(JsonObject all, Map<String, String> query, String base) {
        JsonObject context = new JsonObject(), counts = new JsonObject(), links = new JsonObject();
        String remote = query.get("remote");
        for (JsonElement c : all.getAsJsonArray("connections")) {
            if (repository(c.getAsJsonObject().get("remote").getAsString()).equals(repository(remote))) {
                String id = c.getAsJsonObject().get("id").getAsString();
                JsonObject connection = scanned.computeIfAbsent(id, k -> read(all, k));
                JsonArray problems = new JsonArray();
                for (String kind : List.of("drift", "finding")) {
                    JsonArray listed = connection.getAsJsonArray(kind.equals("drift") ? "drift" : "findings");
                    counts.addProperty(kind, 0);
                    for (int i = 0; listed != null && i < listed.size(); i++) {
                        JsonObject p = listed.get(i).getAsJsonObject().deepCopy();
                        // An unknown minimum ranks below info, so it filters nothing out.
                        if (SEVERITIES.indexOf(p.get("severity").getAsString()) < SEVERITIES.indexOf(query.get("minimumSeverity"))) continue;
                        p.addProperty("kind", kind);
                        p.addProperty("url", base + "/#connection/" + id + "/" + kind + "/" + i);
                        problems.add(p);
                        counts.addProperty(kind, counts.get(kind).getAsInt() + 1);
                    }
                }
                links.addProperty("diagram", base + "/#diagram/" + id);
                context.addProperty("message", "Last scanned " + connection.get("scannedAt").getAsString() + ".");
                context.addProperty("connectionId", id);
                context.add("connectionName", connection.get("name"));
                context.add("cloudLabel", connection.get("cloudLabel"));
                context.add("links", links);
                context.add("counts", counts);
                context.add("problems", problems);
                break;
            }
        }
        context.addProperty("matched", context.has("connectionId"));
        if (!context.has("connectionId")) {
            context.addProperty("message", "The repository " + remote + " is not connected to Quadelix."
                    + " Add it as a connection in Quadelix to see its drift and findings.");
        }
        return context;
    }

    /** Starts reading the connection from the data file again; the scan is running until that is done. */
    private String scan(String connectionId) {
        String id = "scan-" + (scans.size() + 1);
        scans.put(id, "running");
        new Thread(() -> {
            try {
                scanned.put(connectionId, read(read(), connectionId));
                scans.put(id, "succeeded");
            } catch (RuntimeException e) {
                scans.put(id, "failed");
            }
        }).start();
        return id;
    }

    /** The connection as the data file has it now, marked with the time it was read. */
    private static JsonObject read(JsonObject all, String id) {
        JsonObject connection = find(all.getAsJsonArray("connections"), "id", id).deepCopy();
        connection.addProperty("scannedAt", Instant.now().toString());
        return connection;
    }

    /** One form for a remote written as https, ssh or scp-like, with or without a user, a port or .git. */
    static String repository(String remote) {
        return remote.trim().toLowerCase().replaceAll("/+$", "").replaceAll("\\.git$", "")
                .replaceFirst("^[a-z+]+://", "").replaceFirst("^[^@/]*@", "").replaceFirst("^([^/:]+):(\\d+/)?", "$1/");
    }

    private JsonObject read() {
        try {
            return JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + data, e);
        }
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) if (item.getAsJsonObject().get(field).getAsString().equals(value)) return item.getAsJsonObject();
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw.split("&")) values.put(pair.split("=")[0], URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), StandardCharsets.UTF_8));
        return values;
    }
}
