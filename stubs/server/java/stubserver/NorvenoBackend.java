// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Norveno support server (io.norveno): register a user of an app, the user's messages,
 * ping (hands out the next waiting message or survey), attributes, company and events; and the socket.io
 * endpoint (engine.io v3 over polling, as socket.io-client 1.0.0 speaks it), where a "join" marks the
 * user online until the connection closes. Seed: norveno.json, kept under the state key "norveno".
 */
public final class NorvenoBackend implements Backend {

    private static final Pattern USER_PATH = Pattern.compile("/v1/users/([^/]*)/(\\w+)");

    @Override
    public String[] hosts() {
        return new String[]{"support.norveno.example"};
    }

    /** This backend's part of State; reloaded from norveno.json after each reset of State. */
    public static JsonObject state() {
        synchronized (State.class) {
            JsonObject data = State.data();
            if (!data.has("norveno")) {
                try (Reader r = Files.newBufferedReader(Paths.get(StubServer.dir(), "norveno.json"), StandardCharsets.UTF_8)) {
                    data.add("norveno", new JsonParser().parse(r));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return data.getAsJsonObject("norveno");
        }
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        JsonObject s = state();
        JsonArray users = s.getAsJsonArray("users");
        if (ex.path().startsWith("/socket.io/")) {
            socket(ex, s);
        } else if (ex.path().equals("/v1/users") && ex.method().equals("POST")) {
            String app = ex.param("app"), email = ex.param("email");
            if (email == null || email.isEmpty()) {
                ex.reply(400, "{\"error\":\"email required\"}");
                return;
            }
            if (app == null || !s.getAsJsonArray("apps").contains(new JsonPrimitive(app))) {
                ex.reply(404, "{\"error\":\"unknown app\"}");
                return;
            }
            JsonObject user = null;
            for (JsonElement e : users) {
                JsonObject u = e.getAsJsonObject();
                if (app.equals(u.get("app").getAsString()) && email.equalsIgnoreCase(u.get("email").getAsString())) user = u;
            }
            if (user == null) {
                user = new JsonObject();
                user.addProperty("id", "u" + (users.size() + 1));
                user.addProperty("app", app);
                user.addProperty("email", email);
                user.add("messages", new JsonArray());
                users.add(user);
            }
            for (String key : new String[]{"name", "company"}) {
                if (ex.param(key) != null) user.addProperty(key, ex.param(key));
            }
            ex.reply(200, one("id", user.get("id")));
        } else {
            Matcher m = USER_PATH.matcher(ex.path());
            if (!m.matches()) return;
            JsonObject user = find(users, m.group(1));
            if (user == null) {
                ex.reply(404, "{\"error\":\"unknown user\"}");
                return;
            }
            switch (m.group(2)) {
                case "messages":
                    ex.reply(200, one("messages", user.get("messages")));
                    break;
                case "ping":
                    JsonArray waiting = user.getAsJsonArray("waiting");
                    ex.reply(200, waiting == null || waiting.size() == 0 ? "{}" : waiting.remove(0).toString());
                    break;
                case "attributes":
                    if (!user.has("attributes")) user.add("attributes", new JsonObject());
                    JsonObject attributes = user.getAsJsonObject("attributes");
                    ex.json().getAsJsonObject("attributes").entrySet().forEach(e -> attributes.add(e.getKey(), e.getValue()));
                    ex.reply(200, "{}");
                    break;
                case "company":
                    user.addProperty("company", ex.param("company"));
                    ex.reply(200, "{}");
                    break;
                case "events":
                    String event = ex.param("event");
                    if (!user.has("events")) user.add("events", new JsonArray());
                    user.getAsJsonArray("events").add(event);
                    JsonElement reply = user.has("replies") ? user.getAsJsonObject("replies").get(event) : null;
                    ex.reply(200, reply == null ? "{}" : one("message", reply));
                    break;
                default:
            }
        }
    }

    /**
     * Engine.io v3 polling. A payload is "<length>:<packet>" repeated; packets: 0 open, 1 close, 2 ping,
     * 3 pong, 6 noop, 4x socket.io (40 connect, 41 disconnect, 42["event",data]).
     */
    private static void socket(Exchange ex, JsonObject s) throws IOException {
        JsonObject sessions = s.getAsJsonObject("sockets");
        String sid = ex.param("sid");
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            JsonObject session = new JsonObject();
            session.add("out", new JsonArray());
            // Sessions stay in state until a close packet 1 arrives; an engine.io server drops a
            // session whose client stops sending pings within the ping timeout, but this stub
            // never does.
            sessions.add(sid, session);
            poll(ex, "0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}", "40");
            return;
        }
        JsonObject session = sessions.getAsJsonObject(sid);
        if (session == null) {
            ex.reply(400, "{\"code\":1,\"message\":\"Session ID unknown\"}");
        } else if (ex.method().equals("POST")) {
            String payload = ex.body();
            for (int i = 0; i < payload.length(); ) {
                int colon = payload.indexOf(':', i), end = colon + 1 + Integer.parseInt(payload.substring(i, colon));
                String packet = payload.substring(colon + 1, end);
                i = end;
                JsonElement user = session.get("user");
                if (packet.equals("2")) {
                    session.getAsJsonArray("out").add("3");
                } else if (packet.startsWith("42")) {
                    JsonArray event = new JsonParser().parse(packet.substring(2)).getAsJsonArray();
                    JsonElement id = event.get(1).getAsJsonObject().get("user");
                    JsonObject joined = id == null ? null : find(s.getAsJsonArray("users"), id.getAsString());
                    if (event.get(0).getAsString().equals("join") && joined != null) {
                        session.add("user", joined.get("id"));
                        joined.addProperty("online", true);
                    }
                } else if (packet.equals("1") || packet.equals("41")) {
                    if (user != null) find(s.getAsJsonArray("users"), user.getAsString()).addProperty("online", false);
                    if (packet.equals("1")) sessions.remove(sid);
                }
            }
            ex.replyBytes(200, "text/html", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            JsonArray out = session.getAsJsonArray("out");
            if (out.size() == 0) {
                // Nothing to send: a short wait stands in for the long poll (requests are served one at a time).
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                out.add("6");
            }
            String[] packets = new String[out.size()];
            for (int i = 0; i < packets.length; i++) packets[i] = out.get(i).getAsString();
            session.add("out", new JsonArray());
            poll(ex, packets);
        }
    }

    private static void poll(Exchange ex, String... packets) throws IOException {
        StringBuilder payload = new StringBuilder();
        for (String p : packets) payload.append(p.length()).append(':').append(p);
        ex.replyBytes(200, "text/plain; charset=UTF-8", payload.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject find(JsonArray users, String id) {
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o.toString();
    }
}
