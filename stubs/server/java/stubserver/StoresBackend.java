// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store list (app.* hosts): GET api/v1/{lang}/{manager_id}/stores/{lat}/{lng}/{radius}/{start}/{count},
 * the manager's stores of state "stores" within radius metres of the position, nearest first, paged
 * by start and count. Answers are {"code","message","data"} (201 done). Needs a token.
 */
final class StoresBackend implements Backend {

    private static final Pattern STORES = Pattern.compile(
            "GET /api/v1/(\\w+)/(\\d+)/stores/(-?[\\d.]+)/(-?[\\d.]+)/(\\d+)/(\\d+)/(\\d+)");

    @Override
    public String[] hosts() {
        return StubServer.family("app");
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        Matcher m = STORES.matcher(ex.method() + " " + ex.path());
        if (!m.matches() || !OauthBackend.authorized(ex)) return;
        double lat = Double.parseDouble(m.group(3)), lng = Double.parseDouble(m.group(4));
        int radius = Integer.parseInt(m.group(5)), start = Integer.parseInt(m.group(6)), count = Integer.parseInt(m.group(7));
        List<JsonObject> stores = new ArrayList<>();
        for (JsonElement e : State.data().getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("manager_id").getAsString().equals(m.group(2)) && distance(lat, lng, s) <= radius) stores.add(s);
        }
        stores.sort(Comparator.comparingDouble(s -> distance(lat, lng, s)));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(stores.size(), start + count); i++) page.add(stores.get(i));
        ex.reply(200, PortalBackend.response(201, "OK", State.localize(page, m.group(1))));
    }

    private static double distance(double lat, double lng, JsonObject store) {
        return PlacesBackend.distance(lat, lng, store.get("lat").getAsDouble(), store.get("lng").getAsDouble());
    }
}
