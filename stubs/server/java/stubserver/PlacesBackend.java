// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Places API (app.* hosts): GET places/{manager_id}/stores?lang&latitude&longitude&count, the
 * manager's stores of state "stores", nearest first, at most count. Needs a token.
 */
final class PlacesBackend implements Backend {

    @Override
    public String[] hosts() {
        return StubServer.family("app");
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        String[] p = ex.path().split("/");
        if (p.length != 4 || !p[1].equals("places") || !p[3].equals("stores") || !ex.method().equals("GET")
                || !OauthBackend.authorized(ex)) return;
        double lat, lng;
        int count;
        try {
            lat = Double.parseDouble(ex.param("latitude"));
            lng = Double.parseDouble(ex.param("longitude"));
            count = Integer.parseInt(ex.param("count"));
        } catch (RuntimeException e) {
            ex.reply(400, State.error("latitude, longitude and count are needed"));
            return;
        }
        List<JsonObject> stores = new ArrayList<>();
        for (JsonElement e : State.data().getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("manager_id").getAsString().equals(p[2])) stores.add(e.getAsJsonObject());
        }
        stores.sort(Comparator.comparingDouble(s -> distance(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble())));
        JsonArray answer = new JsonArray();
        for (JsonObject s : stores.subList(0, Math.min(Math.max(count, 0), stores.size()))) answer.add(s);
        ex.reply(200, State.localize(answer, ex.param("lang")).toString());
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
