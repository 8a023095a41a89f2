// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The users' visits (app.* and portal.* hosts): the activators of state "activators" (a store's
 * beacon or QR code and the page it opens), the visits of state "history" that a scan or a beacon
 * adds, the stores a user visited, a store's activators with the user's visits, and the store that
 * a beacon or a QR token activates. Answers are {"code","message","data"} (201 done). Needs a token.
 */
final class HistoryBackend implements Backend {

    private static final Pattern STORES_VISITED = Pattern.compile("GET /api/v1/(\\w+)/(\\d+)/users/(\\d+)/history/(\\d+)/(\\d+)");
    private static final Pattern ACTIVATORS = Pattern.compile("GET /api/v1/(\\d+)/users/(\\d+)/history/(\\d+)");
    private static final Pattern BY_BEACON = Pattern.compile("POST /api/v1/(\\w+)/stores/pages/(\\d+)");
    private static final Pattern BY_TOKEN = Pattern.compile("GET /api/v1/(\\w+)/stores/pages/([^/]+)");

    @Override
    public String[] hosts() {
        List<String> hosts = new ArrayList<>(List.of(StubServer.family("app")));
        hosts.addAll(List.of(StubServer.family("portal")));
        return hosts.toArray(new String[0]);
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        String route = ex.method() + " " + ex.path();
        Matcher m;
        if (route.equals("POST /api/v1/users/history/add")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject activator = activator(ex.param("beacon_id"), ex.param("qrcode"));
            if (activator == null || ex.param("user_id") == null) {
                ex.reply(200, PortalBackend.response(404, "Unknown beacon or QR code", null));
                return;
            }
            JsonObject visit = new JsonObject();
            for (String k : new String[]{"user_id", "app_id", "manager_id", "beacon_id", "qrcode"}) {
                if (ex.param(k) != null) visit.addProperty(k, ex.param(k));
            }
            visit.add("store_id", activator.get("store_id"));
            history().add(visit);
            ex.reply(200, PortalBackend.response(201, "Added", null));
        } else if ((m = STORES_VISITED.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            // The stores of the user's visits, the latest visit first, each once; start and count page them.
            List<JsonElement> stores = new ArrayList<>();
            JsonArray history = history();
            for (int i = history.size() - 1; i >= 0; i--) {
                JsonObject visit = history.get(i).getAsJsonObject();
                JsonObject store = State.find(State.data().getAsJsonArray("stores"), "id", visit.get("store_id").getAsString());
                if (visit.get("user_id").getAsString().equals(m.group(3)) && store != null
                        && store.get("manager_id").getAsString().equals(m.group(2)) && !stores.contains(store)) stores.add(store);
            }
            JsonArray page = new JsonArray();
            int start = Integer.parseInt(m.group(4)), count = Integer.parseInt(m.group(5));
            for (int i = start; i < Math.min(stores.size(), start + count); i++) page.add(stores.get(i));
            ex.reply(200, PortalBackend.response(201, "OK", State.localize(page, m.group(1))));
        } else if ((m = ACTIVATORS.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            JsonArray answer = new JsonArray();
            for (JsonElement e : State.data().getAsJsonArray("activators")) {
                JsonObject activator = e.getAsJsonObject().deepCopy();
                if (!activator.get("store_id").getAsString().equals(m.group(3))) continue;
                activator.addProperty("visited", visited(activator, m.group(2)) ? 1 : 0);
                answer.add(activator);
            }
            ex.reply(200, PortalBackend.response(201, "OK", State.localize(answer, null)));
        } else if ((m = BY_BEACON.matcher(route)).matches()) {
            if (OauthBackend.authorized(ex)) ex.reply(200, storeOf(activator(ex.param("beacon_id"), null), m.group(1)));
        } else if ((m = BY_TOKEN.matcher(route)).matches()) {
            if (OauthBackend.authorized(ex)) ex.reply(200, storeOf(activator(null, m.group(2)), m.group(1)));
        }
    }

    /** The activator of the beacon id or of the QR token, or null. */
    private static JsonObject activator(String beaconId, String qrcode) {
        JsonArray activators = State.data().getAsJsonArray("activators");
        return beaconId != null ? State.find(activators, "beacon_id", beaconId)
                : qrcode != null ? State.find(activators, "qrcode_token", qrcode) : null;
    }

    private static boolean visited(JsonObject activator, String userId) {
        for (JsonElement e : history()) {
            JsonObject visit = e.getAsJsonObject();
            if (!visit.get("user_id").getAsString().equals(userId)) continue;
            if (visit.has("beacon_id") && activator.has("beacon_id") && visit.get("beacon_id").equals(activator.get("beacon_id"))) return true;
            if (visit.has("qrcode") && activator.has("qrcode_token") && visit.get("qrcode").equals(activator.get("qrcode_token"))) return true;
        }
        return false;
    }

    /** QRCodeStoreResponse: the activator's store, the page it opens, is_activator. */
    private static String storeOf(JsonObject activator, String lang) {
        JsonObject store = activator == null ? null
                : State.find(State.data().getAsJsonArray("stores"), "id", activator.get("store_id").getAsString());
        if (store == null) return PortalBackend.response(404, "Unknown activator", null);
        JsonObject data = new JsonObject();
        data.add("store_data", State.localize(store, lang));
        data.add("page_id", activator.get("page_id"));
        data.addProperty("is_activator", true);
        return PortalBackend.response(201, "OK", data);
    }

    private static JsonArray history() {
        return State.data().getAsJsonArray("history");
    }
}
