// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;

/**
 * Gamification service (gamification.example) over state "gamification": players {username, name,
 * email, password, points}, rules {name, points}, levels {name, points} (points needed). Answers
 * {"code": "...", "data": ...}.
 */
final class GamificationBackend implements Backend {

    @Override
    public String[] hosts() {
        return new String[]{"gamification.example"};
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        JsonObject game = State.data().getAsJsonObject("gamification");
        JsonArray players = game.getAsJsonArray("players");
        String[] p = ex.path().split("/");
        if (!ex.method().equals("POST")) return;
        if (ex.path().equals("/players")) {
            JsonObject body = ex.json();
            String name = ex.param("name"), email = ex.param("email");
            if (name == null || email == null || name.trim().isEmpty()) {
                reply(ex, 400, "400", null);
            } else if (State.find(players, "email", email) != null) {
                reply(ex, 409, "409", null);
            } else {
                String base = name.trim().toLowerCase().replaceAll("[^a-z0-9]+", "-"), username = base;
                for (int i = 2; State.find(players, "username", username) != null; i++) username = base + "-" + i;
                body.addProperty("username", username);
                body.addProperty("points", 0);
                players.add(body);
                reply(ex, 200, "200", new JsonPrimitive(username));
            }
        } else if (p.length == 5 && p[1].equals("players") && p[3].equals("actions")) {
            JsonObject player = State.find(players, "username", p[2]);
            JsonObject rule = State.find(game.getAsJsonArray("rules"), "name", p[4]);
            if (player == null) {
                reply(ex, 404, "404-PLAYER_NOT_FOUND", null);
            } else if (rule == null) {
                reply(ex, 404, "404-RULE_NOT_FOUND", null);
            } else {
                int before = player.get("points").getAsInt(), gained = rule.get("points").getAsInt();
                player.addProperty("points", before + gained);
                JsonArray levels = new JsonArray();
                for (JsonElement e : game.getAsJsonArray("levels")) {
                    int needed = e.getAsJsonObject().get("points").getAsInt();
                    if (before < needed && needed <= before + gained) levels.add(e.getAsJsonObject().get("name"));
                }
                JsonObject points = new JsonObject();
                points.addProperty("BASE", gained);
                JsonObject data = new JsonObject();
                data.add("gainedPoints", points);
                data.add("gainedLevel", levels);
                reply(ex, 200, "111-RULE_FIRED", data);
            }
        }
    }

    private static void reply(Exchange ex, int status, String code, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.add("data", data);
        ex.reply(status, answer.toString());
    }
}
