// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal API (portal.* hosts), both the v1 paths (stores/{id}) and the v2 paths (api/v1/...): the
 * managers' stores of state "portal" and the users of state "users". Answers are
 * {"code","message","data"}, the outcome in code (201 done). Needs a token.
 */
final class PortalBackend implements Backend {

    private static final Pattern STORE = Pattern.compile("/stores/(\\d+)");
    private static final Pattern STORE_V2 = Pattern.compile("/api/v1/(\\w+)/stores/(\\d+)");
    private static final Pattern CONTROL = Pattern.compile("/api/v1/users/(\\d+)/(\\d+)/control");
    private static final Pattern LOGIN = Pattern.compile("/api/v1/users/login");
    private static final Pattern SAVE_PASSWORD = Pattern.compile("/api/v1/users/password/save");
    /** Keys of the v2 store whose v1 name differs. */
    private static final String[][] V2_NAMES = {{"note1", "description"}, {"cap", "postal_code"},
            {"phone", "phone_number"}, {"foto", "image"}};
    private static final String[] V2_SAME = {"id", "name", "address", "city", "province", "lat", "lng",
            "subscribe_text1", "subscribe_text2", "privacy_file"};

    @Override
    public String[] hosts() {
        return StubServer.family("portal");
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        Matcher m;
        if ((m = STORE.matcher(ex.path())).matches() && ex.method().equals("GET")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject store = store(m.group(1));
            ex.reply(200, store == null ? response(404, "Store not found", null)
                    : response(201, "OK", State.localize(store, null)));
        } else if ((m = STORE_V2.matcher(ex.path())).matches() && ex.method().equals("GET")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject store = store(m.group(2));
            ex.reply(200, store == null ? response(404, "Store not found", null)
                    : response(201, "OK", State.localize(v2(store), m.group(1))));
        } else if (LOGIN.matcher(ex.path()).matches() && ex.method().equals("POST")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject user = user("email", ex.param("user_email"));
            if (user == null || !user.get("password").getAsString().equals(ex.param("user_password"))) {
                ex.reply(200, response(400, "Wrong e-mail or password", null));
                return;
            }
            JsonObject data = new JsonObject();
            data.add("id", user.get("id"));
            ex.reply(200, response(201, "Logged in", data));
        } else if (SAVE_PASSWORD.matcher(ex.path()).matches() && ex.method().equals("POST")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject user = user("id", ex.param("user_id"));
            String password = ex.param("new_password");
            if (user == null || password == null || password.isEmpty()) {
                ex.reply(200, response(400, "Unknown user or empty password", null));
                return;
            }
            user.addProperty("password", password);
            user.addProperty("edit_password", false);
            ex.reply(200, response(201, "Password saved", null));
        } else if ((m = CONTROL.matcher(ex.path())).matches() && ex.method().equals("GET")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject user = user("id", m.group(1));
            if (user == null || store(m.group(2)) == null) {
                ex.reply(200, response(404, "User or store not found", null));
                return;
            }
            // Days since sign-up while the e-mail is not validated, -1 once it is.
            long days = ChronoUnit.DAYS.between(LocalDate.parse(user.get("registered").getAsString()), LocalDate.now());
            JsonObject data = new JsonObject();
            data.add("edit_password", user.get("edit_password"));
            data.addProperty("num_day_validation", user.get("validated").getAsBoolean() ? -1 : days);
            ex.reply(200, response(201, "OK", data));
        }
    }

    /** The manager's store of state "portal" with that id, or null. */
    static JsonObject store(String id) {
        return State.find(State.data().getAsJsonObject("portal").getAsJsonArray("stores"), "id", id);
    }

    private static JsonObject user(String field, String value) {
        if (value == null) return null;
        for (JsonElement e : State.data().getAsJsonArray("users")) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && f.getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The store in the v2 shape (StoreV2's keys). */
    private static JsonObject v2(JsonObject store) {
        JsonObject v2 = new JsonObject();
        for (String k : V2_SAME) if (store.has(k)) v2.add(k, store.get(k));
        for (String[] k : V2_NAMES) if (store.has(k[0])) v2.add(k[1], store.get(k[0]));
        return v2;
    }

    /** The app's Response wrapper: {"code": code, "message": message, "data": data}. */
    static String response(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o.toString();
    }
}
