// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's own API (app.* hosts, paths api/...): server version, the managers' beacons and beacon
 * settings of state "app_api", and the devices subscribed to notifications (app_api.subscriptions).
 * Answers are {"code","message","data"}, the outcome in code (201 done). Needs a token.
 */
final class AppApiBackend implements Backend {

    private static final Pattern BEACONS = Pattern.compile("GET /api/v2/(\\w+)/(\\d+)/beacons");
    private static final Pattern BEACON_SETTINGS = Pattern.compile("GET /api/v1/(\\d+)/beacon/settings");
    private static final Pattern SUBSCRIBE = Pattern.compile("POST /api/v1/(\\d+)/notifications/subscribe");

    @Override
    public String[] hosts() {
        return StubServer.family("app");
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        String route = ex.method() + " " + ex.path();
        JsonObject api = State.data().getAsJsonObject("app_api");
        Matcher m;
        if (route.equals("GET /api/v1/server/version")) {
            if (OauthBackend.authorized(ex)) ex.reply(200, PortalBackend.response(201, "OK", api.get("server_version")));
        } else if ((m = BEACONS.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject manager = State.find(api.getAsJsonArray("managers"), "id", m.group(2));
            ex.reply(200, manager == null ? PortalBackend.response(404, "Manager not found", null)
                    : PortalBackend.response(201, "OK", State.localize(manager.get("beacons"), m.group(1))));
        } else if ((m = BEACON_SETTINGS.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject manager = State.find(api.getAsJsonArray("managers"), "id", m.group(1));
            JsonObject data = new JsonObject();
            if (manager != null) data.add("beacon_push_interval", manager.get("beacon_push_interval"));
            ex.reply(200, manager == null ? PortalBackend.response(404, "Manager not found", null)
                    : PortalBackend.response(201, "OK", data));
        } else if ((m = SUBSCRIBE.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject body = ex.json();
            if (State.find(api.getAsJsonArray("managers"), "id", m.group(1)) == null || !body.has("user_id")) {
                ex.reply(200, PortalBackend.response(400, "Unknown manager or no user", null));
                return;
            }
            // One subscription a user and manager: the latest device token replaces the earlier one.
            JsonArray subscriptions = api.getAsJsonArray("subscriptions");
            for (Iterator<JsonElement> it = subscriptions.iterator(); it.hasNext(); ) {
                JsonObject s = it.next().getAsJsonObject();
                if (s.get("manager_id").getAsString().equals(m.group(1))
                        && s.get("user_id").getAsString().equals(body.get("user_id").getAsString())) it.remove();
            }
            JsonObject s = new JsonObject();
            s.addProperty("manager_id", Integer.parseInt(m.group(1)));
            s.add("user_id", body.get("user_id"));
            s.add("token", body.get("token"));
            subscriptions.add(s);
            ex.reply(200, PortalBackend.response(201, "Subscribed", null));
        }
    }
}
