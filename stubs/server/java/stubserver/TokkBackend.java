// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * TOKK wearables service (service.example, /new_tokk/*.php) over state "tokk.wearables":
 * {id_wear, budget, user_id, store_id, activated}.
 */
final class TokkBackend implements Backend {

    @Override
    public String[] hosts() {
        return new String[]{"service.example"};
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        JsonArray wearables = State.data().getAsJsonObject("tokk").getAsJsonArray("wearables");
        switch (ex.method() + " " + ex.path()) {
            case "GET /new_tokk/user_wearables.php": {
                JsonArray answer = new JsonArray();
                for (JsonElement e : wearables) {
                    JsonObject w = e.getAsJsonObject();
                    if (w.get("activated").getAsBoolean() && w.get("user_id").getAsString().equals(ex.param("user_id"))
                            && w.get("store_id").getAsString().equals(ex.param("store_id"))) {
                        JsonObject item = new JsonObject();
                        item.add("id_wear", w.get("id_wear"));
                        item.add("budget", w.get("budget"));
                        answer.add(item);
                    }
                }
                ex.reply(200, answer.toString());
                break;
            }
            case "POST /new_tokk/activate_wearable.php": {
                JsonObject body = ex.json();
                JsonObject w = State.find(wearables, "id_wear", ex.param("wear_id"));
                if (w == null) {
                    ex.reply(404, State.error("device not found"));
                    return;
                }
                w.add("user_id", body.get("user_id"));
                w.add("store_id", body.get("store_id"));
                w.add("activated", body.get("activated"));
                ex.reply(200, w.toString());
                break;
            }
            default:
        }
    }
}
