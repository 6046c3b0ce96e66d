/*
 * Talks to the Quadelix server over HTTP with the key as a bearer token and JSON answers: who a key
 * belongs to (me), what the server knows of a repository (context), and starting and polling a
 * scan. Every failure is a QuadelixException whose message is shown to users as it is.
 */
package com.quadelix.ide.core;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** One server address and one API key; cheap to make, so callers build one per use. */
public final class QuadelixClient {

    private static final Gson GSON = new Gson();
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final String server;
    private final String apiKey;

    /** A failed request; status is the HTTP status, 0 when the server gave no answer. */
    public static class QuadelixException extends Exception {
        public final int status;

        public QuadelixException(String message, int status) {
            super(message);
            this.status = status;
        }
    }

    public record Who(String name, String role) {
    }

    /**
     * One drift or finding, a record so that equal problems compare equal in the gutter. kind is
     * "drift" or "finding"; file is relative to the repository root, or null; line counts from 1.
     */
    public record Problem(String kind, String severity, String title, String message, String file,
                          int line, String url) {
    }

    /**
     * What the server knows of one repository. counts holds the server's totals by kind, which
     * need not be the length of problems.
     */
    public record Context(boolean matched, String message, String connectionId, String connectionName,
                          String cloudLabel, Map<String, Object> links, Map<String, Integer> counts,
                          List<Problem> problems) {

        /** A repository the server doesn't know comes without links, counts or problems. */
        public Context {
            links = links == null ? Map.of() : links;
            counts = counts == null ? Map.of() : counts;
            problems = problems == null ? List.of() : problems;
        }

        public int count(String kind) {
            return counts.getOrDefault(kind, 0);
        }

        /** The problems in the file at path, of the kinds shown. */
        public List<Problem> forFile(String path, boolean showDrift, boolean showFindings) {
            return problems.stream()
                    .filter(p -> path.equals(p.file()))
                    .filter(p -> "drift".equals(p.kind()) ? showDrift : "finding".equals(p.kind()) && showFindings)
                    .toList();
        }
    }

    public QuadelixClient(String serverUrl, String apiKey) throws QuadelixException {
        this.server = normalize(serverUrl);
        // Keys are pasted; a stray space or newline must not make them fail.
        this.apiKey = apiKey == null ? "" : apiKey.trim();
    }

    /** The address trimmed and without trailing slashes; throws for one that can't be used. */
    public static String normalize(String url) throws QuadelixException {
        String u = url == null ? "" : url.trim().replaceAll("/+$", "");
        if (u.isEmpty()) throw new QuadelixException("Enter the Quadelix address.", 0);
        try {
            URI uri = new URI(u);
            if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null) {
                return u;
            }
        } catch (Exception e) {
            // falls through to the message below
        }
        throw new QuadelixException("The Quadelix address must be an http or https address, such as"
                + " https://quadelix.example.com: " + u, 0);
    }

    public Who me() throws QuadelixException {
        return GSON.fromJson(send("GET", "/api/me"), Who.class);
    }

    /** minimumSeverity goes to the server unchanged: the server filters. */
    public Context context(String remote, String branch, String minimumSeverity) throws QuadelixException {
        return GSON.fromJson(send("GET", "/api/context?remote=" + encode(remote)
                + "&branch=" + encode(branch) + "&minimumSeverity=" + encode(minimumSeverity)), Context.class);
    }

    /** Starts a scan of the connection and gives its id. */
    public String scan(String connectionId) throws QuadelixException {
        return send("POST", "/api/connections/" + encode(connectionId) + "/scans").get("id").getAsString();
    }

    /** The scan's status: "succeeded" or "failed" once it is done. */
    public String scanStatus(String id) throws QuadelixException {
        return send("GET", "/api/scans/" + encode(id)).get("status").getAsString();
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private JsonObject send(String method, String path) throws QuadelixException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server + path))
                .timeout(Duration.ofSeconds(30))
                .header("Authorization", "Bearer " + apiKey)
                .method(method, HttpRequest.BodyPublishers.noBody())
                .build();
        HttpResponse<String> response;
        JsonObject body = null;
        try {
            response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            throw new QuadelixException("Could not reach Quadelix at " + server + ".", 0);
        }
        try {
            body = GSON.fromJson(response.body(), JsonObject.class);
        } catch (JsonParseException e) {
            // not JSON, such as a proxy's page: the status tells what went wrong
        }
        int status = response.statusCode();
        if (status / 100 == 2 && body != null) return body;
        // The server's own words come first: they say why, for instance which role a scan needs.
        String said = body != null && body.has("error") ? body.get("error").getAsString() : null;
        throw new QuadelixException(said != null ? said
                : status == 401 ? "Quadelix rejected the API key. Sign in again."
                : status == 403 ? "This API key's role may not do that."
                : "Quadelix answered " + status + " at " + server + ".", status);
    }
}
