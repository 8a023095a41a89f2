// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pages of the portal API (portal.* hosts): pages/{id} and pages/name/{name}, from state "pages".
 * A page names its store (store_id, of state "stores") and its modules their catalog (catalog_id,
 * of state "catalogs") and offers (offer_ids, of state "offers"); the answer holds them whole,
 * texts in the language of the Accept-Language header. Needs a token.
 */
final class PagesBackend implements Backend {

    private static final Pattern PAGE = Pattern.compile("/pages/(\\d+)");
    private static final Pattern PAGE_NAME = Pattern.compile("/pages/name/([^/]+)");

    @Override
    public String[] hosts() {
        return StubServer.family("portal");
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        Matcher id = PAGE.matcher(ex.path());
        Matcher name = PAGE_NAME.matcher(ex.path());
        if (!ex.method().equals("GET") || !(id.matches() || name.matches()) || !OauthBackend.authorized(ex)) return;
        JsonArray pages = State.data().getAsJsonArray("pages");
        if (name.matches()) {
            JsonObject page = State.find(pages, "name", name.group(1));
            ex.reply(200, page == null ? PortalBackend.response(404, "Page not found", null)
                    : PortalBackend.response(201, "OK", page.get("id")));
            return;
        }
        JsonObject page = State.find(pages, "id", id.group(1));
        if (page == null) {
            ex.reply(404, State.error("no page " + id.group(1)));
            return;
        }
        page = page.deepCopy();
        page.add("store_v2", State.find(State.data().getAsJsonArray("stores"), "id", page.get("store_id").getAsString()));
        for (JsonElement e : page.getAsJsonArray("modules")) {
            JsonObject module = e.getAsJsonObject();
            if (module.has("catalog_id")) {
                module.add("catalog", State.find(State.data().getAsJsonArray("catalogs"), "id", module.get("catalog_id").getAsString()));
            }
            if (module.has("offer_ids")) {
                JsonArray offers = new JsonArray();
                for (JsonElement offerId : module.getAsJsonArray("offer_ids")) {
                    offers.add(State.find(State.data().getAsJsonArray("offers"), "id", offerId.getAsString()));
                }
                module.add("offers", offers);
            }
        }
        ex.reply(200, PortalBackend.response(201, "OK", State.localize(page, ex.header("Accept-Language"))));
    }
}
