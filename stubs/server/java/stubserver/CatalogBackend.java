// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal API (portal.* hosts), content paths: GET catalogs/{id}, items/{id} (looked up in the
 * catalogs' sections) and offers/{id} of states "catalogs" and "offers", texts in the Accept-Language asked.
 * Answers are {"code","message","data"}; an unknown id is an HTTP 404, whose answer the app's
 * repository reads as no body. Needs a token.
 */
final class CatalogBackend implements Backend {

    private static final Pattern CONTENT = Pattern.compile("/(catalogs|items|offers)/(\\d+)");

    @Override
    public String[] hosts() {
        return StubServer.family("portal");
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        Matcher m = CONTENT.matcher(ex.path());
        if (!m.matches() || !ex.method().equals("GET") || !OauthBackend.authorized(ex)) return;
        String id = m.group(2);
        JsonObject found = m.group(1).equals("items") ? item(id)
                : State.find(State.data().getAsJsonArray(m.group(1)), "id", id);
        if (found == null) {
            ex.reply(404, PortalBackend.response(404, "Not found: " + m.group(1) + " " + id, null));
        } else {
            ex.reply(200, PortalBackend.response(201, "OK", State.localize(found, ex.header("Accept-Language"))));
        }
    }

    /** The item of that id in any catalog's sections, or null. */
    private static JsonObject item(String id) {
        for (JsonElement catalog : State.data().getAsJsonArray("catalogs")) {
            for (JsonElement section : catalog.getAsJsonObject().getAsJsonArray("sections")) {
                JsonObject item = State.find(section.getAsJsonObject().getAsJsonArray("items"), "id", id);
                if (item != null) return item;
            }
        }
        return null;
    }
}
