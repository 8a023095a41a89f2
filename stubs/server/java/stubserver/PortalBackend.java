// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal API (portal.* hosts), both the v1 paths (stores/{id}) and the v2 paths (api/v1/...): the
 * managers' stores of state "portal" (with their news subscribers) and the users of state "users"
 * (each of the store it signed up at, store "1" when it names none; the mails sent to it counted).
 * Answers are {"code","message","data"}, the outcome in code (201 done). Needs a token.
 */
final class PortalBackend implements Backend {

    private static final Pattern STORE = Pattern.compile("/stores/(\\d+)");
    private static final Pattern STORE_V2 = Pattern.compile("/api/v1/(\\w+)/stores/(\\d+)");
    private static final Pattern CONTROL = Pattern.compile("/api/v1/users/(\\d+)/(\\d+)/control");
    private static final Pattern LOGIN = Pattern.compile("/api/v1/users/login");
    private static final Pattern SAVE_PASSWORD = Pattern.compile("/api/v1/users/password/save");
    private static final Pattern REGISTER = Pattern.compile("/api/v2/users/register");
    private static final Pattern RECOVER = Pattern.compile("/api/v1/users/resetPassword");
    private static final Pattern RESEND = Pattern.compile("/api/v1/users/(\\d+)/mail/register/(\\d+)");
    private static final Pattern SUBSCRIBE = Pattern.compile("/stores/(\\d+)/subscribe");
    /** Keys of the v2 store whose v1 name differs. */
    private static final String[][] V2_NAMES = {{"note1", "description"}, {"cap", "postal_code"},
            {"phone", "phone_number"}, {"foto", "image"}};
    private static final String[] V2_SAME = {"id", "name", "address", "city", "province", "lat", "lng",
            "subscribe_text1", "subscribe_text2", "privacy_file", "time1from", "time1to", "time2from", "time2to"};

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
            ex.reply(200, response(201, "Logged in", data(user)));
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
        } else if (REGISTER.matcher(ex.path()).matches() && ex.method().equals("POST")) {
            if (!OauthBackend.authorized(ex)) return;
            String email = ex.param("email"), password = ex.param("password"), store = ex.param("store_id");
            if (email == null || password == null || ex.param("name") == null || store(store) == null
                    || !"1".equals(ex.param("a1"))) {
                ex.reply(200, response(400, "Name, e-mail, password, store and consent are needed", null));
            } else if (users().stream().anyMatch(u -> email.equalsIgnoreCase(text(u, "email"))
                    && store.equals(u.has("store_id") ? text(u, "store_id") : "1"))) {
                ex.reply(200, response(409, "This e-mail is already registered: log in", null));
            } else {
                JsonObject user = newUser();
                for (String k : new String[]{"name", "email", "password", "store_id"}) user.addProperty(k, ex.param(k));
                user.addProperty("marketing", "1".equals(ex.param("a2")));
                ex.reply(200, response(201, "Registered", data(user)));
            }
        } else if (ex.path().equals("/users") && ex.method().equals("POST")) {
            // the portal's anonymous sign-up (BIC registerUser): no body, a new user id
            if (!OauthBackend.authorized(ex)) return;
            ex.reply(200, response(201, "Registered", data(newUser())));
        } else if (RECOVER.matcher(ex.path()).matches() && ex.method().equals("POST")) {
            if (!OauthBackend.authorized(ex)) return;
            mail(ex, user("email", ex.param("user_email")), "password_mails", "We sent you an e-mail to choose a new password");
        } else if ((m = RESEND.matcher(ex.path())).matches() && ex.method().equals("GET")) {
            if (!OauthBackend.authorized(ex)) return;
            mail(ex, store(m.group(2)) == null ? null : user("id", m.group(1)), "validation_mails", "Validation e-mail sent");
        } else if ((m = SUBSCRIBE.matcher(ex.path())).matches() && ex.method().equals("POST")) {
            // v1 subscription to a store's news; code 0 is done
            if (!OauthBackend.authorized(ex)) return;
            JsonObject store = store(m.group(1));
            if (store == null || ex.param("email") == null || ex.param("nome") == null || !"1".equals(ex.param("a1"))) {
                ex.reply(200, response(400, "Store, name, e-mail and consent are needed", null));
                return;
            }
            if (!store.has("subscribers")) store.add("subscribers", new JsonArray());
            store.getAsJsonArray("subscribers").add(ex.json());
            ex.reply(200, response(0, "Thank you for subscribing", null));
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
        for (JsonObject u : users()) {
            if (value.equalsIgnoreCase(text(u, field))) return u;
        }
        return null;
    }

    private static List<JsonObject> users() {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : State.data().getAsJsonArray("users")) users.add(e.getAsJsonObject());
        return users;
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : null;
    }

    /** A user added to state "users" under the next id, signed up today, e-mail not yet validated. */
    private static JsonObject newUser() {
        JsonObject user = new JsonObject();
        user.addProperty("id", users().stream().mapToLong(u -> u.get("id").getAsLong()).max().orElse(0) + 1);
        user.addProperty("registered", LocalDate.now().toString());
        user.addProperty("validated", false);
        user.addProperty("edit_password", false);
        State.data().getAsJsonArray("users").add(user);
        return user;
    }

    private static JsonObject data(JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("id", user.get("id"));
        return data;
    }

    /** Counts a mail sent to the user in the user's field; 404 when there is no such user. */
    private static void mail(Exchange ex, JsonObject user, String field, String message) throws IOException {
        if (user == null) {
            ex.reply(200, response(404, "No such account", null));
            return;
        }
        user.addProperty(field, user.has(field) ? user.get(field).getAsInt() + 1 : 1);
        ex.reply(200, response(201, message, null));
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
