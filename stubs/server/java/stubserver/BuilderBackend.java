// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * App-builder API (app.* hosts, paths builder/{app_id}/...): the settings, buttons, slides,
 * categories and welcome of the apps in state "apps", texts in the asked language. Needs a token.
 */
final class BuilderBackend implements Backend {

    @Override
    public String[] hosts() {
        return StubServer.family("app");
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        String[] p = ex.path().split("/");
        if (p.length < 4 || p.length > 5 || !p[1].equals("builder") || !OauthBackend.authorized(ex)) return;
        JsonObject app = State.find(State.data().getAsJsonArray("apps"), "id", p[2]);
        if (app == null) {
            ex.reply(404, State.error("no app " + p[2]));
            return;
        }
        JsonElement answer;
        switch (ex.method() + " " + p[3] + (p.length == 5 ? "/" + p[4] : "")) {
            case "GET settings":
            case "GET categories":
            case "GET slider":
            case "GET welcome":
                answer = app.get(p[3]);
                break;
            case "GET slider/qrcode":
                answer = app.get("qrcode_slider");
                break;
            case "GET buttons/home":
            case "GET buttons/drawer":
            case "GET buttons/footer":
                answer = app.getAsJsonObject("buttons").get(p[4]);
                break;
            case "DELETE cache":
                app.addProperty("cache_invalidations", app.get("cache_invalidations").getAsInt() + 1);
                ex.replyBytes(204, "application/json", new byte[0]);
                return;
            default:
                return;
        }
        ex.reply(200, State.localize(answer, ex.param("lang")).toString());
    }
}
