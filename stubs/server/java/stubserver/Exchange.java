// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the stand-in server, kept (with the status answered) in StubServer.received(). */
public final class Exchange {
    private final HttpExchange http;
    private final String host, method, path, rawQuery, body;
    private final Headers headers;
    private final Map<String, String> query;
    private int status;

    Exchange(HttpExchange http, String host) throws IOException {
        this.http = http;
        this.host = host;
        method = http.getRequestMethod();
        path = http.getRequestURI().getRawPath();
        headers = http.getRequestHeaders();
        rawQuery = http.getRequestURI().getRawQuery();
        query = decode(rawQuery);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = http.getRequestBody()) {
            byte[] buf = new byte[8192];
            // The loop stops at the stream's end (-1), so the whole request body is read here,
            // before any handler runs, and body(), json() and param() can use it later.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // Decodes as UTF-8, whatever charset the request's headers name.
        body = out.toString("UTF-8");
    }

    public String host() { return host; }

    public String method() { return method; }

    /** Path without the query, e.g. "/api/v1/apps/7/settings". */
    public String path() { return path; }

    /** Query-string parameter, or else the body's form/JSON field of that name; null when absent. */
    public String param(String name) {
        // A query parameter wins over a body field of the same name, e.g. "?lang=de" with the body
        // {"lang":"fr"} gives "de".
        if (query.containsKey(name)) return query.get(name);
        JsonElement e = json().get(name);
        // Strings and numbers come back as their text, objects and arrays as JSON text, e.g.
        // {"a":1} gives "{\"a\":1}".
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String header(String name) { return headers.getFirst(name); }

    public String body() { return body; }

    /** The body as a JSON object, or its form fields as string members; empty when neither. */
    public JsonObject json() {
        // Only the Content-Type picks form decoding; any other body is tried as JSON.
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            JsonObject o = new JsonObject();
            decode(body).forEach(o::addProperty);
            return o;
        }
        try {
            // A parse failure is caught below, and a body that parses to something other than an
            // object, such as an array, falls through; both give an empty object.
            JsonElement e = new JsonParser().parse(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        return new JsonObject();
    }

    /** Status answered, 0 while unanswered. */
    public int status() { return status; }

    public void reply(int status, String json) throws IOException {
        replyBytes(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public void replyBytes(int status, String contentType, byte[] bytes) throws IOException {
        // Set before the headers go out, so toString and status() show it even if sending fails.
        this.status = status;
        http.getResponseHeaders().set("Content-Type", contentType);
        // For HttpServer, -1 means no body follows, while 0 would mean a chunked body; so an empty
        // reply such as the 204 for a cache delete passes -1.
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public String toString() { return method + " " + host + path + (rawQuery == null ? "" : "?" + rawQuery) + " -> " + status; }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            // A pair without '=', e.g. "flag", maps to an empty string, and a later duplicate key
            // overwrites the earlier value.
            int i = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8.
                throw new IllegalStateException(e);
            }
        }
        return m;
    }
}
