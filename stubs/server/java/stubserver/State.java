// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The stand-in server's mutable state: stubs/server/data.json as loaded, changed by the calls since. */
public final class State {
    private static JsonObject data;

    private State() {
    }

    public static synchronized JsonObject data() {
        if (data == null) reset();
        return data;
    }

    /** Reloads the seed, dropping every change. */
    public static synchronized void reset() {
        try (Reader r = Files.newBufferedReader(Paths.get(StubServer.dir(), "data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first object of the array whose field, as text, equals value; null when none. */
    public static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && !f.isJsonNull() && f.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * A copy of e in which every translation object ({"it": "...", "en": "..."}: two-letter keys,
     * text values) is replaced by the text in lang, or by its first text when lang is missing.
     */
    public static JsonElement localize(JsonElement e, String lang) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(localize(x, lang));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        boolean translations = o.size() > 0;
        for (String k : o.keySet()) translations &= k.length() == 2 && o.get(k).isJsonPrimitive();
        if (translations) return o.has(lang) ? o.get(lang) : o.entrySet().iterator().next().getValue();
        JsonObject copy = new JsonObject();
        for (String k : o.keySet()) copy.add(k, localize(o.get(k), lang));
        return copy;
    }

    /** The error shape of the stand-in services: {"error": message}. */
    public static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }
}
