// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * OAuth2 token service (oauth2.* hosts): POST oauth/token, client_credentials grant, for the clients
 * in state "oauth". Tokens are kept in oauth.tokens as {token, client_id, expires (epoch ms)}; set
 * expires to 0 to expire one. Other services call authorized() on their requests.
 */
final class OauthBackend implements Backend {

    @Override
    public String[] hosts() {
        return StubServer.family("oauth2");
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        if (!ex.method().equals("POST") || !ex.path().equals("/oauth/token")) return;
        JsonObject oauth = State.data().getAsJsonObject("oauth");
        JsonObject client = State.find(oauth.getAsJsonArray("clients"), "client_id", ex.param("client_id"));
        if (!"client_credentials".equals(ex.param("grant_type"))) {
            ex.reply(400, State.error("unsupported_grant_type"));
        } else if (client == null || !client.get("client_secret").getAsString().equals(ex.param("client_secret"))) {
            // invalid_client answers 400, as OAuth 2.0 allows for a client authenticated in the body
            ex.reply(400, State.error("invalid_client"));
        } else {
            int issued = oauth.get("issued").getAsInt() + 1;
            long lifetime = oauth.get("token_lifetime_s").getAsLong();
            JsonObject token = new JsonObject();
            token.addProperty("token", "tok-" + issued);
            token.addProperty("client_id", client.get("client_id").getAsString());
            token.addProperty("expires", System.currentTimeMillis() + lifetime * 1000);
            oauth.addProperty("issued", issued);
            oauth.getAsJsonArray("tokens").add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", "tok-" + issued);
            answer.addProperty("token_type", "bearer");
            answer.addProperty("expires_in", lifetime);
            ex.reply(200, answer.toString());
        }
    }

    /** True when the request's Authorization header (raw or "Bearer ...") holds a live token; otherwise answers 401. */
    static boolean authorized(Exchange ex) throws IOException {
        String header = ex.header("Authorization");
        String value = header == null ? "" : header.replaceFirst("^Bearer ", "").trim();
        JsonArray tokens = State.data().getAsJsonObject("oauth").getAsJsonArray("tokens");
        for (JsonElement t : tokens) {
            JsonObject token = t.getAsJsonObject();
            if (token.get("token").getAsString().equals(value) && token.get("expires").getAsLong() > System.currentTimeMillis()) {
                return true;
            }
        }
        ex.reply(401, State.error(value.isEmpty() ? "missing token" : "invalid or expired token"));
        return false;
    }
}
