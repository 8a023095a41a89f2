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
 * The users' identities, access cards and rewards. Portal hosts: a user's identity code and QR in a
 * store (state "identities": {store_id, user_id, code, qrcode, associated_user_id}, 0 for none),
 * associating a user with another's code (both become associated), and the access cards of state
 * "cards" ({card_id, user_id, accesses, qrcode}, user 0 while unregistered): list, register,
 * remove. App hosts: a user's scores in an app (state "rewards": {app_id, user_id, scores}).
 * Answers are {"code","message","data"}: identities 201 done, cards and rewards 200. Needs a token.
 */
final class IdentityBackend implements Backend {

    private static final Pattern IDENTITY = Pattern.compile("GET /api/v1/users/code/(\\d+)/(\\d+)");
    private static final Pattern CARDS = Pattern.compile("GET /api/v1/users/(\\d+)/cards");
    private static final Pattern SCORES = Pattern.compile("GET /api/v1/(\\d+)/(\\d+)/scores");

    @Override
    public String[] hosts() {
        List<String> hosts = new ArrayList<>(List.of(StubServer.family("portal")));
        hosts.addAll(List.of(StubServer.family("app")));
        return hosts.toArray(new String[0]);
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        String route = ex.method() + " " + ex.path();
        Matcher m;
        if ((m = IDENTITY.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject identity = identity("user_id", m.group(2), m.group(1));
            if (identity == null) {
                ex.reply(200, PortalBackend.response(404, "No identity in this store", null));
                return;
            }
            JsonObject data = new JsonObject();
            data.add("code", identity.get("code"));
            data.add("qrcode", identity.get("qrcode"));
            JsonObject associated = State.find(State.data().getAsJsonArray("users"), "id", identity.get("associated_user_id").getAsString());
            data.addProperty("associated_username", associated == null ? "" : associated.get("name").getAsString());
            ex.reply(200, PortalBackend.response(201, "OK", data));
        } else if (route.equals("POST /api/v1/users/associate")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject other = identity("code", ex.param("code"), ex.param("store_id"));
            JsonObject own = identity("user_id", ex.param("user_id"), ex.param("store_id"));
            if (other == null || own == null || other == own) {
                ex.reply(200, PortalBackend.response(404, "Unknown association code", null));
                return;
            }
            other.add("associated_user_id", own.get("user_id"));
            own.add("associated_user_id", other.get("user_id"));
            ex.reply(200, PortalBackend.response(201, "Associated", null));
        } else if ((m = CARDS.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            JsonArray answer = new JsonArray();
            for (JsonElement e : cards()) {
                if (e.getAsJsonObject().get("user_id").getAsString().equals(m.group(1))) answer.add(e);
            }
            ex.reply(200, PortalBackend.response(200, "OK", answer));
        } else if (route.equals("POST /api/v1/users/associate/card")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject card = State.find(cards(), "card_id", ex.param("card_id"));
            if (card == null) {
                ex.reply(200, PortalBackend.response(404, "Unknown card", null));
            } else if (card.get("user_id").getAsInt() != 0) {
                ex.reply(200, PortalBackend.response(409, "Card already registered", null));
            } else {
                card.addProperty("user_id", Long.parseLong(ex.param("user_id")));
                ex.reply(200, PortalBackend.response(200, "Card registered", null));
            }
        } else if (route.equals("POST /api/v1/users/remove/card")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject card = State.find(cards(), "card_id", ex.param("card_id"));
            if (card == null || card.get("user_id").getAsInt() == 0) {
                ex.reply(200, PortalBackend.response(404, "Unknown card", null));
                return;
            }
            card.addProperty("user_id", 0);
            ex.reply(200, PortalBackend.response(200, "Card removed", null));
        } else if ((m = SCORES.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            // The scores of the user (first number) in the app (second); the total is the sum of the points reached.
            JsonArray scores = new JsonArray();
            for (JsonElement e : State.data().getAsJsonArray("rewards")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("user_id").getAsString().equals(m.group(1)) && r.get("app_id").getAsString().equals(m.group(2))) {
                    scores = r.getAsJsonArray("scores");
                }
            }
            double total = 0;
            for (JsonElement s : scores) total += s.getAsJsonObject().get("actual").getAsDouble();
            JsonObject data = new JsonObject();
            data.addProperty("score_total", total);
            data.add("scores", State.localize(scores, ex.header("Accept-Language")));
            ex.reply(200, PortalBackend.response(200, "OK", data));
        }
    }

    /** The identity in the store whose field (user_id or code) has that value, or null. */
    private static JsonObject identity(String field, String value, String storeId) {
        for (JsonElement e : State.data().getAsJsonArray("identities")) {
            JsonObject identity = e.getAsJsonObject();
            if (identity.get(field).getAsString().equals(value) && identity.get("store_id").getAsString().equals(storeId)) {
                return identity;
            }
        }
        return null;
    }

    private static JsonArray cards() {
        return State.data().getAsJsonArray("cards");
    }
}
