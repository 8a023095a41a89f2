/*
 * Robolectric tests of the cart and ordering, each driven through the UI by AppDriver against a
 * stub server. Carts are kept per store in Paper under "multi_cart_key". The tests fill that entry
 * either through the catalog and offer screens or by writing it directly, as an earlier run would.
 * Each test then opens the cart through the toolbar's cart action and goes on to checkout. The
 * server's order-management data, reached through the static helpers at the end, is changed in
 * place to set store settings, product prices and availability, or past orders, and is read back
 * to check what the app sent. Helpers such as badge and settleUntil poll until the UI reaches an
 * expected state, because many steps finish only after the looper runs.
 */
package com.jalleno.promoincloud.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.CoupleItem;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.StoreCart;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.POI;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;
import com.jalleno.promoincloud.ui.activity.QRCodeActivity;

import io.paperdb.Paper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import stubserver.State;

/** Cart, checkout and orders: carts per store kept in Paper, the cart screen, the server's checks, checkout's paths, the order history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // tall enough for every row of a cart
public class CartTest {

    /**
     * Each test gets its own ServerRule, with the request log read through server.received and
     * failures set through server.server.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * A new driver for each test, since JUnit creates one test instance per method.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void twoItemsAndAnOfferGiveTheCartTotalThroughTheCartList() {
        fill();
        openCart();
        app.seeSettled("Cart of Jalleno\nPiazza del Duomo 1, 20121 Milano (MI)\nOpening hours: 09:00\n");
        app.click("Cart of Jalleno");
        // The total is 39.90 + 59.00 + 59.90 = 158.80, one of each line.
        app.seeSettled("Oxford shirt\n39.90 €\n1\nChinos\n59.00 €\n1\nWinter jacket\n59.90 €\n1\nTotal: 158.80 €\n");
        // Store 1's cart, read back from Paper, holds the three entries added by fill().
        assertEquals(3, this.<Map<Integer, StoreCart>>paper("multi_cart_key").get(1).size()); // kept for the next run

        // Checkout hides the cart action; the cart screen's menu hook shows it again on Back.
        checkout();
        app.current.onBackPressed();
        app.seeSettled("Total: 158.80 €");
        assertTrue(EICApp.menu.findItem(R.id.action_cart).isVisible());
    }

    @Test
    public void anItemOrOfferAddedAgainIsKeptWithItsNewQuantity() {
        fill(); // on the offer's screen
        tap(R.id.btn_add_offer_cart);
        app.current.onBackPressed();
        app.seeSettled("Collections");
        app.click("Catalog");
        app.seeSettled("Chinos");
        app.clickIn("Chinos", R.id.ib_item_menu_add);
        // The badge counts quantities, not lines: 1 Oxford shirt + 2 Chinos + 2 offers = 5.
        badge("5");
        StoreCart kept = this.<Map<Integer, StoreCart>>paper("multi_cart_key").get(1); // as the next run reads it
        // Index 1 of the item list is the Chinos, since the Oxford shirt was added first. Adding
        // the Chinos again raised its quantity instead of adding a second line.
        assertEquals(2, kept.getCartItem().getCart().get(1).getQuantity()); // Chinos, after the Oxford shirt
        assertEquals(2, kept.getCartOffer().getCart().get(0).getQuantity());
    }

    @Test
    public void editingAQuantityOrRemovingALineUpdatesRowBadgeAndTotal() {
        fill();
        ((BaseActivity) app.current).presenter.onCartClick(); // the presenter's way in opens the same list
        app.settle();
        app.click("Cart of Jalleno");
        app.clickIn("Oxford shirt", R.id.ib_edit_quantity);
        // The quantity picker is the first NumberPicker found in the dialog's view tree.
        NumberPicker picker = (NumberPicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        assertEquals(1, picker.getValue());
        picker.setValue(3);
        // NumberPicker.setValue does not notify its listener, so the listener is called by hand,
        // as a user's scroll would call it.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 3);
        app.click("OK");
        // The new total is 3 × 39.90 = 119.70, plus 59.00 and 59.90, giving 238.60. The badge then
        // shows 3 + 1 + 1 = 5.
        app.seeSettled("Oxford shirt\n39.90 €\n3\nChinos\n59.00 €\n1\nWinter jacket\n59.90 €\n1\nTotal: 238.60 €\n");
        badge("5");

        app.clickIn("Chinos", R.id.ib_remove_item_cart);
        // Without the Chinos the total is 119.70 + 59.90 = 179.60, and the badge drops to 4.
        app.seeSettled("Oxford shirt\n39.90 €\n3\nWinter jacket\n59.90 €\n1\nTotal: 179.60 €\n");
        badge("4");
        app.clickIn("Oxford shirt", R.id.ib_remove_item_cart);
        app.clickIn("Winter jacket", R.id.ib_remove_item_cart);
        // Removing the last line shows the empty_cart toast.
        app.toast(app.current.getString(R.string.empty_cart));
        app.seeSettled("Your cart is empty"); // back on the cart list, now empty
        badge("0");
        // Summing every store cart's size in Paper gives 0, so no empty store cart is counted.
        assertEquals(0, this.<Map<Integer, StoreCart>>paper("multi_cart_key").values().stream().mapToInt(StoreCart::size).sum());
    }

    @Test
    public void checkingTheProductsMarksAGoneOneAndAChangedPriceThenGoesOnWithoutTheGoneOne() {
        // With single_store on, the cart action skips the store list.
        State.data().getAsJsonArray("apps").get(0).getAsJsonObject().getAsJsonObject("settings").addProperty("single_store", true);
        home();
        app.click("Collections");
        app.seeSettled("Swimsuit");
        app.click("Swimsuit");
        app.seeSettled("Swimsuit\n35.00 €");
        tap(R.id.btn_add_item_cart);
        app.current.onBackPressed();
        app.settle(); // the catalog loads again before the user leaves it
        app.current.onBackPressed();
        app.seeSettled("Collections");
        app.click("Catalog");
        app.seeSettled("Linen shirt");
        app.clickIn("Linen shirt", R.id.ib_item_menu_add);
        // The badge shows 2: the Swimsuit and the Linen shirt.
        badge("2");
        product("item", 2).addProperty("product_price", "44.50"); // the shop changed it since

        openCart(); // a single-store app opens its store's cart
        // The cart still shows the old price until Checkout asks the server: 35.00 + 49.50 =
        // 84.50.
        app.seeSettled("Swimsuit\n35.00 €\n1\nLinen shirt\n49.50 €\n1\nTotal: 84.50 €\n");
        app.click("Checkout");
        // After the check the gone line reads "Not available", and the changed line shows its old
        // and new prices. Only the 44.50 counts in the total.
        app.seeSettled("Swimsuit\nNot available\nLinen shirt\n49.50 €\n44.50 €\n1\nTotal: 44.50 €\n");
        ListView lines = app.current.findViewById(R.id.lv_cart);
        TextView oldPrice = lines.getChildAt(1).findViewById(R.id.tv_item_price_cart);
        // Row 1 is the Linen shirt, and its old price is struck through.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        app.click("Checkout"); // the gone one is dropped, and the cart goes on to checkout
        app.settleUntil("checkout", () -> fragment() instanceof CheckoutFragment);
        badge("1");
        // order/control was answered twice: once for the first Checkout and once after the gone
        // line was dropped.
        assertEquals(2, server.received("POST om.vendor.example/api/v1/order/control -> 200").size());
        // Only the Linen shirt is left in the stored cart.
        assertEquals("Linen shirt", this.<Map<Integer, StoreCart>>paper("multi_cart_key").get(1).getCartItem().getCart().get(0).getItem().getName());
    }

    @Test
    public void droppingAGoneLineLeavesItsMarksOnNoOtherRow() {
        fill();
        openCart();
        app.click("Cart of Jalleno");
        // The server's product records are changed after the cart was filled, so only the check at
        // Checkout can notice.
        product("item", 1).addProperty("available", false); // the Oxford shirt: sold out since
        product("item", 3).addProperty("product_price", "55.00"); // the Chinos: cheaper now
        app.click("Checkout");
        // The Chinos line shows both prices and the gone Oxford shirt shows no price.
        app.seeSettled("Oxford shirt\nNot available\nChinos\n59.00 €\n55.00 €\n1\nWinter jacket\n59.90 €\n1\n");

        server.server.fail("order/control", 500);
        app.click("Checkout"); // the gone line is dropped; the check fails, so the cart stays
        app.toast(app.current.getString(R.string.page_error));
        // The Chinos now shows only its new price, 55.00, so the check's update is kept even
        // though the second check failed.
        app.seeSettled("Chinos\n55.00 €\n1\nWinter jacket\n59.90 €\n1\n");
        TextView price = ((ListView) app.current.findViewById(R.id.lv_cart)).getChildAt(1).findViewById(R.id.tv_item_price_cart);
        // Row 1 now shows the Winter jacket. Its view may be reused from the struck Chinos row, so
        // the strike flag must be cleared.
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void thePlaceSearchMatchesWhateverTheCaseTyped() {
        fill();
        openCart();
        app.click("Cart of Jalleno");
        checkout();
        tap(R.id.et_location);
        ((SearchView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SearchView.class)).setQuery("FIT", false);
        ListView places = ShadowDialog.getLatestDialog().findViewById(R.id.lv_locations);
        // The filter answers asynchronously, so the count is polled. The upper-case "FIT" must
        // still match "Fitting rooms".
        app.settleUntil("the filter", () -> places.getCount() == 1);
        assertEquals("Fitting rooms", ((POI) places.getItemAtPosition(0)).name);
    }

    @Test
    public void aRecycledCartRowShowsItsOwnStoresAddressHoursAndDistance() {
        Map<Integer, StoreCart> carts = new HashMap<>(); // filled on an earlier run
        // The Cardigan is item 1 of section 0 of catalog 1, parsed in its English form.
        Item cardigan = new Gson().fromJson(State.localize(State.data().getAsJsonArray("catalogs").get(1).getAsJsonObject()
                .getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("items").get(1), "en"), Item.class);
        for (String id : new String[]{"2", "3"}) {
            JsonObject store = State.localize(State.find(State.data().getAsJsonArray("stores"), "id", id), "en").getAsJsonObject();
            if (id.equals("3")) store.addProperty("time1from", ""); // the trattoria: no hours, no province
            if (id.equals("3")) store.addProperty("province", "");
            // Each store cart is built from the server's store record, parsed as a StoreV2.
            carts.put(Integer.parseInt(id), new StoreCart(new Gson().fromJson(store, StoreV2.class)));
            carts.get(Integer.parseInt(id)).getCartItem().getCart().add(new CoupleItem(cardigan, 1));
        }
        Paper.book().write("multi_cart_key", carts);
        home();
        openCart();
        // The trattoria's row shows only its title, because its hours and province are empty.
        app.seeSettled("Cart of Jalleno Brera\nVia Brera 10, 20121 Milano (MI)\nOpening hours: 09:00\nCart of Trattoria Navigli\n");

        // RecyclerView binds a row again for another cart; meanwhile a fix arrives.
        RecyclerView list = app.current.findViewById(R.id.rv_multicart);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Binding position 1 into position 0's holder reuses the Brera row's views for the
        // trattoria's cart.
        list.getAdapter().bindViewHolder(row, 1);
        // The address text is emptied rather than left showing Brera's address.
        assertEquals("", this.<TextView>in(row, R.id.tv_multicart_list_address).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4641);
        fix.setLongitude(9.1919);
        fix.setTime(System.currentTimeMillis());
        // The permission must be granted before the simulated fix, so the row can compute a
        // distance.
        shadowOf((LocationManager) app.current.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Binding Brera back into the same holder must show the hours and distance views again
        // that the trattoria's bind hid.
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, in(row, R.id.tv_multicart_list_time).getVisibility());
        assertEquals(View.VISIBLE, in(row, R.id.tv_multicart_list_distance).getVisibility());
    }

    @Test
    public void anOrderPlacedShowsItsCompletionAndThenItsProductsInTheHistory() {
        fill();
        openCart();
        app.click("Cart of Jalleno");
        checkout();
        app.click("Confirm order");
        // Both required fields get errors on an empty form, so no order is sent.
        assertEquals("Enter your name", this.<EditText>view(R.id.et_address_name).getError());
        assertEquals("Enter the location", this.<EditText>view(R.id.et_location).getError());

        // The place search filters the store's POIs as the user types.
        tap(R.id.et_location);
        app.seeSettled("[dialog]\nCash desk\nFitting rooms\nTailor's corner\n");
        ((SearchView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SearchView.class)).setQuery("fit", false);
        ListView places = ShadowDialog.getLatestDialog().findViewById(R.id.lv_locations);
        app.settleUntil("the filter", () -> places.getCount() == 1);
        // Picking the single filtered entry fills the location field.
        places.performItemClick(places.getChildAt(0), 0, 0);
        assertEquals("Fitting rooms", this.<EditText>view(R.id.et_location).getText().toString());
        this.<EditText>view(R.id.et_address_name).setText("Mario");
        this.<EditText>view(R.id.et_address_surname).setText("Rossi");
        this.<EditText>view(R.id.et_note).setText("Gift wrap, please");
        app.click("Confirm order");

        // The completion screen shows the order number, every line, the total and the note.
        app.seeSettled("Thank you, your order was sent\n42\nOxford shirt\n39.90 €\n1\nChinos\n59.00 €\n1\nWinter jacket\n59.90 €\n1\nTotal: 158.80 €\nGift wrap, please\nContinue");
        badge("0"); // the order-complete screen's menu hook takes the order off the badge
        assertFalse(EICApp.menu.findItem(R.id.action_cart).isVisible());
        app.current.onBackPressed();
        // Back on the completion screen shows the press_end toast instead of leaving.
        app.toast(app.current.getString(R.string.press_end));
        JsonObject order = orders().get(orders().size() - 1).getAsJsonObject();
        // order_id is printed through JsonElement.toString, so "42" also shows it was stored as a
        // number; a string would print with quotes.
        assertEquals("42 2 Mario Rossi 158.80", order.get("order_id") + " " + order.get("poi_id").getAsString() + " "
                + order.get("name").getAsString() + " " + order.get("surname").getAsString() + " " + order.get("total_price").getAsString());

        app.click("Continue");
        app.seeSettled("[dialog]\nID 42");
        app.click("OK");
        app.seeSettled("Collections");
        assertTrue(EICApp.menu.findItem(R.id.action_cart).isVisible());
        // The placed order's store cart is removed from Paper.
        assertTrue(this.<Map<Integer, StoreCart>>paper("multi_cart_key").isEmpty());

        app.drawer("My orders");
        // The seeded order #41 is listed first, then the new #42.
        app.seeSettled("Jalleno Duomo\nOrder #41\nDate: 2026-05-12 18:40\nTotal: 89.40 €\nStatus: Processed\nJalleno Duomo\nOrder #42\n");
        app.seeSettled("Total: 158.80 €\nStatus: Not processed\n");
        app.click("Order #42");
        app.seeSettled("Order #42\nDate: " + order.get("date").getAsString() + "\nTotal: 158.80 €\nNote: Gift wrap, please\n"
                + "Oxford shirt\nOrdered\nQuantity: 1\nPrice 39.90 €\nSubtotal: 39.90 €\nSold by Jalleno Duomo\n");
        app.seeSettled("Winter jacket\nOrdered\nQuantity: 1\nPrice 59.90 €\n");
    }

    @Test
    public void aRecycledProductCardShowsItsOwnNote() {
        JsonArray products = orders().get(0).getAsJsonObject().getAsJsonArray("products");
        JsonElement noted = products.remove(0); // the Oxford shirt, with a note, after many lines without one
        // Twenty copies of the first remaining line push the noted line far down the list.
        for (int i = 0; i < 20; i++) products.add(products.get(0).deepCopy());
        products.add(noted);
        home();
        app.drawer("My orders");
        app.click("Order #41");
        app.seeSettled("Linen shirt");
        RecyclerView list = app.current.findViewById(R.id.rv_products);
        // The scroll is far larger than the list, so RecyclerView stops at its end and binds the
        // last card into a recycled holder.
        list.scrollBy(0, 1000000);
        app.seeSettled("Oxford shirt\nProcessed");
        // The noted card shows its own note even though it is bound into a reused card.
        assertTrue(app.screen(), app.screen().contains("Note: Ready at the cash desk"));
    }

    @Test
    public void fastCheckoutAtAStoreOfAnEarlierRunPlacesTheOrderAtOnce() {
        Map<Integer, StoreCart> carts = new HashMap<>(); // filled on an earlier run, as order management keeps them
        for (String id : new String[]{"2", "3"}) {
            StoreV2 store = new Gson().fromJson(State.localize(State.find(State.data().getAsJsonArray("stores"), "id", id), "en"), StoreV2.class);
            carts.put(Integer.parseInt(id), new StoreCart(store));
        }
        Item cardigan = new Gson().fromJson(State.localize(State.data().getAsJsonArray("catalogs").get(1).getAsJsonObject()
                .getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("items").get(1), "en"), Item.class);
        // The Cardigan is quantity 2 at store 2 and quantity 1 at store 3, so the badge reads 3.
        carts.get(2).getCartItem().getCart().add(new CoupleItem(cardigan, 2));
        carts.get(3).getCartItem().getCart().add(new CoupleItem(cardigan, 1));
        Paper.book().write("multi_cart_key", carts);
        home();
        badge("3");
        openCart();
        app.seeSettled("Cart of Jalleno Brera");
        app.click("Cart of Trattoria Navigli"); // a store that takes no orders
        app.click("Checkout");
        app.toast(app.current.getString(R.string.page_error));
        // After the page_error toast, the app returns to the cart fragment.
        app.settleUntil("the cart again", () -> fragment() instanceof CartFragment);

        openCart();
        app.click("Cart of Jalleno Brera");
        app.click("Checkout");
        // Fast checkout shows the order number in a dialog without the checkout form.
        app.seeSettled("[dialog]\nOrder #42\nKeep your order number");
        app.click("OK");
        app.seeSettled("Collections");
        badge("1");
        // Only store 3's cart remains, so the badge reads 1.
        assertEquals(1, this.<Map<Integer, StoreCart>>paper("multi_cart_key").size());
        JsonObject order = orders().get(orders().size() - 1).getAsJsonObject();
        // store_id and quantity are printed through toString, so both must be stored as numbers
        // for the string to match.
        assertEquals("2 Cardigan 2", order.get("store_id") + " " + order.getAsJsonArray("products").get(0).getAsJsonObject().get("product_name").getAsString()
                + " " + order.getAsJsonArray("products").get(0).getAsJsonObject().get("quantity"));
    }

    @Test
    public void outsideTheOpeningHoursOrWithoutBluetoothInBeaconModeTheOrderIsRefused() {
        JsonObject settings = settings();
        DateTimeFormatter hours = DateTimeFormatter.ofPattern("HH:mm:ss");
        // The store opens an hour from now and closes two hours from now, so the current time
        // falls outside its hours.
        settings.addProperty("open_time", LocalTime.now().plusHours(1).format(hours));
        settings.addProperty("close_time", LocalTime.now().plusHours(2).format(hours));
        settings.addProperty("beacon_mode", 1);
        fill();
        openCart();
        app.click("Cart of Jalleno");
        checkout();
        form();
        app.click("Confirm order");
        // The refusal is the time_error toast.
        app.toast(app.current.getString(R.string.time_error));

        app.current.onBackPressed();
        settings.addProperty("close_time", settings.get("open_time").getAsString()); // open at all hours
        checkout();
        form();
        app.click("Confirm order");
        app.seeSettled("[dialog]\nError\nTurn on Bluetooth to place an order");
        app.click("OK");
        // OK on the Bluetooth dialog launches the system's request to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, app.intents.get(app.intents.size() - 1).getAction());
        // No order was sent while Bluetooth was off.
        assertTrue(server.received("order/add").isEmpty());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EICApp.setLastBeaconList(new String[]{"Jq1a"}); // the store's beacon in range
        app.click("Confirm order");
        app.seeSettled("Thank you, your order was sent\n42\n");
    }

    @Test
    public void inQrModeTheOrderIsConfirmedByTheStoresQrCode() {
        settings().addProperty("beacon_mode", 1);
        settings().addProperty("qrcode_mode", 1);
        // Beacon and QR modes are both on, and only another store's beacon is in range.
        EICApp.setLastBeaconList(new String[]{"Jq2b"}); // another store's beacon: the server wants the QR code
        fill();
        openCart();
        app.click("Cart of Jalleno");
        checkout();
        form();
        app.click("Confirm order");
        app.settleUntil("the scanner", () -> app.current instanceof QRCodeActivity);
        Intent scan = app.intents.get(app.intents.size() - 1);
        // -1 is the fallback used when the extra is missing.
        assertEquals(QRCodeActivity.QRCodeAction.ACTION_CONFIRM_ORDER.getValue(), scan.getIntExtra("action", -1));
        // The scanner is given the store's banner image.
        assertEquals("https://om.vendor.example/img/banner_1.png", scan.getStringExtra("banner"));

        scanned(Activity.RESULT_CANCELED, null); // Back from the scanner: sent with no code
        app.seeSettled("[dialog]\nError\nUnable to send the order");
        app.click("OK");
        // After the error dialog the app returns to the cart.
        app.settleUntil("the cart again", () -> fragment() instanceof CartFragment);

        checkout();
        form();
        app.click("Confirm order");
        app.settleUntil("the scanner", () -> app.current instanceof QRCodeActivity);
        scanned(Activity.RESULT_OK, "duomo-ingresso");
        app.seeSettled("Thank you, your order was sent\n42\n");
        // The scanned code is sent with the order as poi_activator_qrcode.
        assertEquals("duomo-ingresso", orders().get(orders().size() - 1).getAsJsonObject().get("poi_activator_qrcode").getAsString());
    }

    @Test
    public void aUserWithNoOrdersSeesSo() {
        // Removing the only seeded order leaves the history empty.
        orders().remove(0);
        home();
        app.drawer("My orders");
        app.seeSettled("No orders yet");
        // The empty history still comes from a single answered request.
        assertEquals(1, server.received("GET om.vendor.example/api/v1/history/user/1/1 -> 200").size());
    }

    @Test
    public void answersReachingCartOrCheckoutAfterTheUserLeftChangeNothingAndTheOrderKeepsItsCode() {
        settings().addProperty("beacon_mode", 1);
        settings().addProperty("qrcode_mode", 1);
        settings().addProperty("codegen_mode", 1);
        EICApp.setLastBeaconList(new String[]{"Jq1a"}); // the store's beacon in range: no QR code needed
        fill();
        openCart();
        app.click("Cart of Jalleno");
        app.leaveBeforeTheAnswer(server, "order/control", // the cart, while its products are checked
                () -> app.current.findViewById(R.id.btn_cart_checkout).performClick());
        // The cart's title is still shown, and no checkout was opened.
        app.seeSettled("Cart of Jalleno");

        app.click("Cart of Jalleno");
        // The settings answer is held until release, so checkout is left before it arrives.
        server.server.hold("/settings");
        app.current.findViewById(R.id.btn_cart_checkout).performClick();
        AppDriver.waitFor("checkout", () -> fragment() instanceof CheckoutFragment);
        app.leave(); // checkout, while its settings load
        server.server.release();
        app.settle();
        // The late settings answer changes nothing: the cart is shown with its full total.
        app.seeSettled("Total: 158.80 €");

        checkout();
        form();
        this.<EditText>view(R.id.et_address_code).setText("A7");
        app.leaveBeforeTheAnswer(server, "order/add", // checkout, while the order is sent
                () -> app.current.findViewById(R.id.btn_confirm_order).performClick());
        app.seeSettled("Total: 158.80 €");
        // The order still reached the server with its code, even though the user left before the
        // answer.
        assertEquals("A7", orders().get(orders().size() - 1).getAsJsonObject().get("optional_code").getAsString());
    }

    @Test
    public void eachOrderDetailKeepsItsProductsAndTheHistorysErrorsShowTheToast() {
        JsonObject second = orders().get(0).getAsJsonObject().deepCopy();
        second.addProperty("order_id", 42);
        // The copy lacks the Oxford shirt, so order #42's list starts with the Linen shirt.
        second.getAsJsonArray("products").remove(0);
        orders().add(second);
        home();
        app.drawer("My orders");
        app.click("Order #41");
        app.seeSettled("Oxford shirt\n");
        app.drawer("My orders");
        app.click("Order #42");
        app.seeSettled("Linen shirt\n");
        app.current.onBackPressed();
        app.current.onBackPressed(); // the first detail again
        // Going back to order #41 shows its own products again, not #42's.
        app.seeSettled("Order #41\nDate: 2026-05-12 18:40\nTotal: 89.40 €\nOxford shirt\n");

        server.server.fail("history/user", 500);
        app.drawer("My orders");
        // An error status from the history request shows the network_error toast.
        app.toast(app.current.getString(R.string.network_error));
        server.server.fail("history/user", -1);
        app.leaveBeforeTheAnswer(server, "history/user", // the drawer row's action, with no settling
                () -> BuilderUtils.goToOrderHistory((BaseActivity) app.current));
        // The history fragment stays in place after the user leaves before the answer.
        assertTrue(fragment() instanceof OrderHistoryFragment);
    }

    /** The logged-in user's main screen, with every home button. */
    private void home() {
        // loggedIn() prepares a logged-in user before LoadingActivity starts.
        app.loggedIn().start(LoadingActivity.class);
        app.seeSettled("Collections"); // the last home button
    }

    /** From the main screen: two items from the menu catalog's "+" and the home's offer. */
    private void fill() {
        home();
        app.click("Catalog");
        app.seeSettled("Chinos");
        app.clickIn("Oxford shirt", R.id.ib_item_menu_add);
        app.clickIn("Chinos", R.id.ib_item_menu_add);
        app.current.onBackPressed();
        app.seeSettled("Collections");
        // The offer is reached from the home button, and its add button is tapped.
        app.click("Offer");
        app.seeSettled("Winter jacket");
        tap(R.id.btn_add_offer_cart);
        // The badge reads 3: one of each of the three entries.
        badge("3");
    }

    /** Taps the view; a ButterKnife click is taken again only once the looper has run. */
    private void tap(int id) {
        app.current.findViewById(id).performClick();
        app.settle();
    }

    private void openCart() {
        // The click goes to the cart item's action view, which is the view that opens the cart.
        EICApp.menu.findItem(R.id.action_cart).getActionView().performClick();
        app.settle();
    }

    private void checkout() {
        app.click("Checkout");
        // Also waits for the latest dialog to close, so the form is ready when this returns.
        app.settleUntil("checkout", () -> fragment() instanceof CheckoutFragment && !ShadowDialog.getLatestDialog().isShowing());
    }

    private void form() {
        this.<EditText>view(R.id.et_address_name).setText("Mario");
        this.<EditText>view(R.id.et_address_surname).setText("Rossi");
        // The location is typed, not picked from the place search.
        this.<EditText>view(R.id.et_location).setText("Cash desk");
    }

    /** The scanner's answer: QRCodeActivity finishes with it and the host hands it back to the checkout. */
    private void scanned(int result, String code) {
        // A cancel passes a null Intent. Otherwise the code goes under "QRCODE".
        app.current.setResult(result, code == null ? null : new Intent().putExtra("QRCODE", code));
        app.current.finish();
        app.deliverResult();
    }

    private void badge(String count) {
        // Polls until the badge's count text equals the expected count, because the badge updates
        // asynchronously.
        app.settleUntil("badge " + count, () -> count.equals(((TextView) EICApp.menu.findItem(R.id.action_cart)
                .getActionView().findViewById(R.id.tv_item_count)).getText().toString()));
    }

    /**
     * Depth-first search of the view tree. It returns the first view of the given type found
     * before any of its siblings' subtrees, or null if no view matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T in(RecyclerView.ViewHolder row, int id) {
        // The cast is unchecked, so a wrong type fails only where the result is assigned.
        return (T) row.itemView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) app.current.findViewById(id);
    }

    private <T> T paper(String key) {
        return Paper.book().read(key);
    }

    private Fragment fragment() {
        // Returns the fragment shown in the main container of the current activity.
        return ((FragmentActivity) app.current).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The order settings of store 1 on the server. */
    private static JsonObject settings() {
        // The live server object is returned, so changes to it change the server's next answers.
        return State.data().getAsJsonObject("order_management").getAsJsonArray("stores").get(0).getAsJsonObject().getAsJsonObject("settings");
    }

    private static JsonObject product(String type, int id) {
        for (JsonElement e : State.data().getAsJsonObject("order_management").getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            // Both the type and the id must match. The method returns null if no product matches.
            if (p.get("product_type").getAsString().equals(type) && p.get("product_id").getAsInt() == id) return p;
        }
        return null;
    }

    private static JsonArray orders() {
        // The server's live order list, which the tests change before starting and read back after
        // ordering.
        return State.data().getAsJsonObject("order_management").getAsJsonArray("orders");
    }
}
