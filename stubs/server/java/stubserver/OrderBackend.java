// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Order management (om.* hosts), from state "order_management": each store's order settings
 * (opening hours, POIs, form, beacon and QR modes), the products sold with their price and
 * availability, and the orders placed. Checking a cart answers 201 when every product is sold at
 * the price sent, else 409 with the products still sold at their price now (the gone ones left
 * out); placing an order checks the same, and in beacon or QR mode wants one of the store's
 * activators (state "activators"); the history lists a user's orders at a manager (200).
 * Answers are {"code","message","data"}. Needs a token.
 */
final class OrderBackend implements Backend {

    private static final Pattern SETTINGS = Pattern.compile("GET /api/v2/(\\w+)/store/(\\d+)/settings");
    private static final Pattern HISTORY = Pattern.compile("GET /api/v1/history/user/(\\d+)/(\\d+)");

    @Override
    public String[] hosts() {
        return StubServer.family("om");
    }

    @Override
    public void handle(Exchange ex) throws IOException {
        String route = ex.method() + " " + ex.path();
        Matcher m;
        if ((m = SETTINGS.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject store = State.find(om().getAsJsonArray("stores"), "store_id", m.group(2));
            ex.reply(200, store == null ? PortalBackend.response(404, "No orders at this store", null)
                    : PortalBackend.response(201, "OK", State.localize(store.get("settings"), m.group(1))));
        } else if (route.equals("POST /api/v1/order/control")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonArray sold = sold(ex.json().getAsJsonArray("products"));
            ex.reply(200, sold == null ? PortalBackend.response(201, "OK", null)
                    : PortalBackend.response(409, "Some products changed", sold));
        } else if (route.equals("POST /api/v1/order/add")) {
            if (!OauthBackend.authorized(ex)) return;
            JsonObject order = ex.json();
            JsonObject store = State.find(om().getAsJsonArray("stores"), "store_id", order.get("store_id").getAsString());
            if (store == null || sold(order.getAsJsonArray("products")) != null) {
                ex.reply(200, PortalBackend.response(409, "Check the cart again", null));
            } else if (!confirmed(order, store.getAsJsonObject("settings"))) {
                ex.reply(200, PortalBackend.response(403, "Confirm the order at the store", null));
            } else {
                ex.reply(200, PortalBackend.response(201, "Order placed", place(order)));
            }
        } else if ((m = HISTORY.matcher(route)).matches()) {
            if (!OauthBackend.authorized(ex)) return;
            JsonArray orders = new JsonArray();
            for (JsonElement e : om().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("user_id").getAsString().equals(m.group(1)) && o.get("manager_id").getAsString().equals(m.group(2))) orders.add(o);
            }
            ex.reply(200, PortalBackend.response(200, "OK", orders));
        }
    }

    /** Null when every product is sold at the price sent; else the ones still sold, at their price now. */
    private static JsonArray sold(JsonArray products) {
        JsonArray sold = new JsonArray();
        boolean changed = false;
        for (JsonElement e : products) {
            JsonObject asked = e.getAsJsonObject();
            JsonObject product = product(asked);
            if (product == null || !product.get("available").getAsBoolean()) {
                changed = true;
                continue;
            }
            JsonObject answer = asked.deepCopy();
            answer.add("product_price", product.get("product_price"));
            changed |= new BigDecimal(asked.get("product_price").getAsString()).compareTo(product.get("product_price").getAsBigDecimal()) != 0;
            sold.add(answer);
        }
        return changed ? sold : null;
    }

    private static JsonObject product(JsonObject asked) {
        for (JsonElement e : om().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("product_type").equals(asked.get("product_type")) && p.get("product_id").equals(asked.get("product_id"))) return p;
        }
        return null;
    }

    /** Without beacon and QR mode any order goes; with either, one of the store's beacons or QR codes must come with it. */
    private static boolean confirmed(JsonObject order, JsonObject settings) {
        if (settings.get("beacon_mode").getAsInt() == 0 && settings.get("qrcode_mode").getAsInt() == 0) return true;
        String store = order.get("store_id").getAsString();
        for (JsonElement e : State.data().getAsJsonArray("activators")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("store_id").getAsString().equals(store)) continue;
            if (a.has("qrcode_token") && a.get("qrcode_token").equals(order.get("poi_activator_qrcode"))) return true;
            for (JsonElement b : order.getAsJsonArray("poi_activator_beacon")) {
                if (a.has("beacon_id") && a.get("beacon_id").equals(b.getAsJsonObject().get("code"))) return true;
            }
        }
        return false;
    }

    /** Stores the order under the next id, not processed yet, each product ordered now at its price; its id. */
    private static JsonObject place(JsonObject order) {
        JsonArray orders = om().getAsJsonArray("orders");
        int id = 0;
        for (JsonElement o : orders) id = Math.max(id, o.getAsJsonObject().get("order_id").getAsInt());
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : order.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject product = product(p);
            p.add("product_name", product.get("product_name"));
            p.add("product_price", product.get("product_price"));
            p.addProperty("status_id", 1);
            p.addProperty("status_date", now);
            total = total.add(p.get("product_price").getAsBigDecimal().multiply(p.get("quantity").getAsBigDecimal()));
        }
        JsonObject store = State.find(State.data().getAsJsonArray("stores"), "id", order.get("store_id").getAsString());
        order.addProperty("order_id", id + 1);
        order.addProperty("date", now);
        order.addProperty("total_price", total.setScale(2).toPlainString());
        order.add("store_name", store == null ? null : store.get("name"));
        order.addProperty("status", 0);
        orders.add(order);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", id + 1);
        return data;
    }

    private static JsonObject om() {
        return State.data().getAsJsonObject("order_management");
    }
}
