// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;

/**
 * The sellers' documents site (www.sales-portal.example): the bare list of state "documents"
 * ({path, name}). And the registration that an app code makes on the portal hosts the codes
 * decode to (v2 users/register: the code as password, for the code's store): each one stores a
 * user of state "users" for that store, a copy of the user with that e-mail if there is one, and
 * answers its id (code 201); an unknown store answers 404, a missing e-mail 400. Needs a token.
 */
final class SellerBackend implements Backend {

    @Override
    public String[] hosts() {
        return new String[]{"www.sales-portal.example", "portal.svc-platform.example", "portal.sampleportal.example"};
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        if (ex.path().equals("/wp-content/uploads/commerciali/list") && ex.method().equals("GET")) {
            ex.reply(200, State.data().get("documents").toString());
        } else if (ex.path().equals("/api/v2/users/register") && ex.method().equals("POST")) {
            if (!OauthBackend.authorized(ex)) return;
            String email = ex.param("email"), store = ex.param("store_id");
            if (store == null || PortalBackend.store(store) == null) {
                ex.reply(200, PortalBackend.response(404, "Store not found", null));
                return;
            }
            if (email == null || email.isEmpty()) {
                ex.reply(200, PortalBackend.response(400, "E-mail missing", null));
                return;
            }
            JsonObject same = State.find(State.data().getAsJsonArray("users"), "email", email);
            JsonObject user = same == null ? new JsonObject() : same.deepCopy();
            if (same == null) {
                user.addProperty("registered", LocalDate.now().toString());
                user.addProperty("validated", false);
                user.addProperty("edit_password", false);
            }
            long id = 0;
            for (JsonElement u : State.data().getAsJsonArray("users")) id = Math.max(id, u.getAsJsonObject().get("id").getAsLong());
            user.addProperty("id", id + 1);
            user.addProperty("email", email);
            user.addProperty("name", ex.param("name"));
            user.addProperty("password", ex.param("password"));
            user.addProperty("store_id", store);
            State.data().getAsJsonArray("users").add(user);
            JsonObject data = new JsonObject();
            data.addProperty("id", id + 1);
            ex.reply(200, PortalBackend.response(201, "Registered", data));
        }
    }
}
