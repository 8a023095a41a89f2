/*
 * Robolectric tests that drive the app end to end through AppDriver against the stub server that
 * ServerRule provides, checking the menu and grid catalogs, the item screen and the offer screen.
 * Each test starts on the logged-in home screen via home(), taps through by visible text, then
 * checks the settled screen text, the request log from server.received, the cart badge, the cart
 * stored in Paper and the intents the app started. Some tests edit the stub's seed through
 * State.data(), before or after a screen has loaded, so that requests meet missing users, items,
 * catalogs or offers. Others use fail, hold and release on the stub so answers arrive late or fail
 * after the user has left. The helpers at the bottom wrap the lookups the tests repeat.
 */
package com.jalleno.promoincloud.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.StoreCart;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;
import com.jalleno.promoincloud.ui.adapter.CatalogAdapter;

import io.paperdb.Paper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.State;

/** Catalogs (menu and grid), the item screen and the offer screen, from the main screen's builder buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // tall enough for every row of the seed's catalogs
public class CatalogTest {

    /**
     * A new rule is made for each test method. Its received(...) returns the logged requests
     * matching a "METHOD host/path -> status" string, so a size of exactly 1 also catches a
     * repeated fetch.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * JUnit builds a new test instance per method, so each test gets its own driver and its own
     * recorded intents.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void menuCatalogListsTheSeedSectionsAndPricesAndARowOpensItsItem() {
        home();
        app.click("Catalog");
        app.seeSettled("Shirts\nOxford shirt\n39.90 €\nLinen shirt\n49.50 €\nTrousers\nChinos\n59.00 €\nGift wrapping\nInfo\nWrite to us\n");
        // A second fetch of catalog 1, for example on a rebind, would make the count 2 and fail
        // here.
        assertEquals(1, server.received("GET portal.vendor.example/catalogs/1 -> 200").size());

        app.click("Linen shirt");
        app.seeSettled("Linen shirt\n49.50 €\nPure linen shirt\nWhile stocks last\n");
        // fragment() reads whatever occupies the fragment container, so this proves the row
        // replaced the catalog there.
        assertTrue(fragment() instanceof ItemFragment);
        assertEquals(1, server.received("GET portal.vendor.example/items/2 -> 200").size());
    }

    @Test
    public void plusOnAMenuRowAddsTheItemToTheCartAndRaisesTheBadge() {
        home();
        app.click("Catalog");
        app.seeSettled("Chinos");
        plus("Chinos");
        badge("1");
        assertEquals("Added to cart", ShadowToast.getTextOfLatestToast());
        // The cart is read back from Paper rather than from the screen, so this checks what order
        // management persisted for the selected store.
        assertEquals("Chinos", cart().getCartItem().getCart().get(0).getItem().getName());
    }

    @Test
    public void unvalidatedUserIsAskedToValidateTheEmailBeforeAdding() {
        // The first seeded user becomes unvalidated and registered yesterday, which the app is
        // expected to answer with the validate-e-mail warning instead of adding.
        JsonObject user = State.data().getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("validated", false);
        user.addProperty("registered", java.time.LocalDate.now().minusDays(1).toString());
        EICApp.emailValidated = false; // as a new process starts
        home();
        app.click("Catalog");
        app.seeSettled("Chinos");
        plus("Chinos");
        // The expected dialog text is built from string resources, so it holds in whatever locale
        // the resources resolve to.
        app.seeSettled("[dialog]\n" + app.current.getString(R.string.warning) + "\n" + app.current.getString(R.string.control_validate_email));
        // The badge stays at 0 because the warning replaces the add.
        badge("0");
    }

    @Test
    public void gridCatalogFiltersBySectionAndACardOpensItsItem() {
        home();
        app.click("Collections");
        // Text of an in-date card; the expired Swimsuit card on the next check carries "(scaduto)"
        // under its dates.
        String all = "Trench coat\nSpring\nDal 01-03-2026 al 30-06-2027\n";
        app.seeSettled(all);
        app.seeSettled("Swimsuit\nSummer\nDal 01-06-2025 al 30-09-2025\n(scaduto)\n");

        // The filter action opens a dialog listing All, Spring and Summer in that order, so
        // position 2 below picks Summer.
        EICApp.menu.performIdentifierAction(R.id.action_filter, 0);
        app.seeSettled("[dialog]\nAll\nSpring\nSummer\n");
        ListView sections = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        sections.performItemClick(sections.getChildAt(2), 2, 2);
        // settleUntil keeps the app running until the predicate holds; the first argument names
        // what is awaited.
        app.settleUntil("the filter", () -> !app.screen().contains("Trench coat"));
        assertTrue(app.screen(), app.screen().contains("Swimsuit"));

        app.current.findViewById(R.id.ib_filter).performClick(); // the reset button
        app.seeSettled(all);

        // Appending (no caller in the tree) adds only what the grid lacks.
        CatalogAdapter grid = (CatalogAdapter) ((RecyclerView) app.current.findViewById(R.id.rv_catalog_list)).getAdapter();
        // The expected results are true for a copy of the first card and false for Raincoat (id
        // 13), which is new and then shows on the grid.
        assertTrue(grid.addAll(Collections.singletonList((Item) grid.getItem(0))));
        assertFalse(grid.addAll(Collections.singletonList(new Gson().fromJson("{\"id\":13,\"name\":\"Raincoat\"}", Item.class))));
        app.seeSettled("Raincoat");

        app.click("Trench coat");
        app.seeSettled("Trench coat\n129.00 €\nLight trench coat\n");
        // Once the item screen is shown, the filter action is hidden from the options menu.
        assertFalse(EICApp.menu.findItem(R.id.action_filter).isVisible());
    }

    @Test
    public void itemsAppendedWhileASectionIsShownJoinOnlyThatSectionAndStayOnceTheFilterIsCleared() {
        home();
        app.click("Collections");
        app.seeSettled("Trench coat");
        EICApp.menu.performIdentifierAction(R.id.action_filter, 0);
        app.seeSettled("[dialog]\nAll\nSpring\nSummer\n");
        ListView sections = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        sections.performItemClick(sections.getChildAt(2), 2, 2); // Summer
        app.settleUntil("the filter", () -> !app.screen().contains("Trench coat"));

        CatalogAdapter grid = (CatalogAdapter) ((RecyclerView) app.current.findViewById(R.id.rv_catalog_list)).getAdapter();
        // Raincoat carries section 3 and Sandals section 4; with Summer selected only Sandals
        // appears, so by this test section 3 is Spring.
        grid.addAll(List.of(new Gson().fromJson("{\"id\":13,\"name\":\"Raincoat\",\"section_id\":3}", Item.class),
                new Gson().fromJson("{\"id\":14,\"name\":\"Sandals\",\"section_id\":4}", Item.class)));
        app.seeSettled("Sandals");
        assertFalse(app.screen(), app.screen().contains("Raincoat")); // a Spring item

        app.current.findViewById(R.id.ib_filter).performClick(); // the reset button
        // Clearing the filter must bring back Raincoat, which was appended while hidden, together
        // with the earlier cards.
        app.seeSettled("Raincoat");
        assertTrue(app.screen(), app.screen().contains("Sandals") && app.screen().contains("Trench coat"));
    }

    @Test
    public void menuRowsBoundWhileOrderingWasOffShowThePlusOnceItIsOnAgain() {
        home();
        app.click("Catalog");
        app.seeSettled("Chinos");
        ListView menu = app.current.findViewById(R.id.lv_menu_list);
        // Switching ordering off and then on again, with a rebind after each switch, leaves rows
        // that were last bound while ordering was on.
        for (boolean active : new boolean[]{false, true}) { // the rows are bound again each time
            OrderManagement.getInstance().setActive(active);
            ((BaseAdapter) menu.getAdapter()).notifyDataSetChanged();
            app.settle();
        }
        // Rows without a plus button, such as section headers, are skipped by the null check.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View plus = menu.getChildAt(i).findViewById(R.id.ib_item_menu_add);
            if (plus != null) assertEquals(View.VISIBLE, plus.getVisibility());
        }
    }

    @Test
    public void itemScreenAddsToTheCartAndSharesOnFacebook() {
        home();
        app.click("Collections");
        app.seeSettled("Cardigan");
        app.click("Cardigan");
        app.seeSettled("Merino cardigan");
        app.current.findViewById(R.id.btn_add_item_cart).performClick();
        badge("1");
        assertEquals("Cardigan", cart().getCartItem().getCart().get(0).getItem().getName());

        // The SDK checks the permission a device grants at install; its web dialog is as far as this machine goes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        EICApp.menu.performIdentifierAction(R.id.action_share, 0);
        // The share action is awaited until the foreground activity's simple name is
        // FacebookActivity, the SDK's web dialog.
        app.settleUntil("the share dialog", () -> app.current.getClass().getSimpleName().equals("FacebookActivity"));
        // The newest recorded intent is the one that opened the share dialog.
        Intent share = app.intents.get(app.intents.size() - 1);
        // The shared link sits in the "params" bundle inside the protocol's method-arguments
        // bundle extra.
        assertEquals("https://landing.shop.example/page/com.jalleno", share
                .getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
    }

    @Test
    public void itemsThatStandForALinkOpenIt() {
        home();
        app.click("Catalog");
        app.seeSettled("Write to us");
        app.click("Write to us");
        // lastIntent waits for an intent with the action, then returns scheme plus decoded
        // address, such as "tel:+39 02 1234567" with its spaces.
        assertEquals("mailto:shop@vendor.example", lastIntent(Intent.ACTION_SENDTO));
        app.click("Our website");
        assertEquals("http://www.vendor.example/shop", lastIntent(Intent.ACTION_VIEW));
        app.click("Call us");
        assertEquals("tel:+39 02 1234567", lastIntent(Intent.ACTION_DIAL));
        // Opening a link leaves the catalog fragment in place, so the following rows can still be
        // tapped.
        assertTrue(fragment() instanceof CatalogFragment);

        app.click("Size chart");
        // Waits both for the image screen and for exactly one download of the size chart.
        app.settleUntil("the image", () -> fragment() instanceof ImageFragment
                && server.received("GET portal.vendor.example/img/size_chart.png -> 200").size() == 1);
        app.current.onBackPressed();
        app.seeSettled("Our collections");

        app.click("Our collections");
        app.seeSettled("Trench coat");
        app.current.onBackPressed(); // back past the item screen, which pops itself
        app.seeSettled("Oxford shirt");
    }

    @Test
    public void offerScreenShowsItsPricesAndAddsToTheCart() {
        home();
        app.click("Offer");
        app.seeSettled("Winter jacket\nDiscount 40%\n99.90 €\n59.90 €\nIn store only\nValid until 2027-03-31\nConditions\nWhile stocks last\n");
        app.current.findViewById(R.id.btn_add_offer_cart).performClick();
        badge("1");
        assertEquals("Winter jacket", cart().getCartOffer().getCart().get(0).getOffer().getName());
    }

    @Test
    public void unknownItemOrCatalogShowsTheError() {
        home();
        app.click("Catalog");
        app.seeSettled("Oxford shirt");
        // The catalog on screen is now stale: item 1 is removed from catalog 1's first section and
        // the second catalog is removed entirely.
        JsonArray catalogs = State.data().getAsJsonArray("catalogs"); // gone from the portal since
        catalogs.get(0).getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("items").remove(0);
        catalogs.remove(1);
        app.click("Oxford shirt");
        app.toast(app.current.getString(R.string.page_error));
        assertEquals(1, server.received("GET portal.vendor.example/items/1 -> 404").size());
        app.current.onBackPressed();

        app.seeSettled("Our collections");
        app.click("Our collections");
        app.toast(app.current.getString(R.string.network_error));
        assertEquals(1, server.received("GET portal.vendor.example/catalogs/2 -> 404").size());
    }

    @Test
    public void unknownOfferShowsTheError() {
        // The first offer is removed before the app starts, so the offer screen's fetch of offer 1
        // answers 404.
        State.data().getAsJsonArray("offers").remove(0);
        home();
        app.click("Offer");
        app.toast(app.current.getString(R.string.offer_error));
        assertEquals(1, server.received("GET portal.vendor.example/offers/1 -> 404").size());
    }

    @Test
    public void userChecksAnsweredAfterTheUserLeftCatalogItemOrOfferChangeNothing() {
        JsonObject user = State.data().getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("validated", false);
        user.addProperty("registered", java.time.LocalDate.now().minusDays(1).toString());
        EICApp.emailValidated = false; // as a new process starts: each add asks the server first
        home();
        app.click("Catalog");
        app.seeSettled("Chinos");
        // leaveBeforeTheAnswer is given the request path to intercept and the action that sends
        // it, so the answer lands after the user has left.
        app.leaveBeforeTheAnswer(server, "/control", () -> plus("Chinos")); // the answer would ask to validate the e-mail
        assertFalse(app.screen(), app.screen().contains("[dialog]"));

        app.click("Collections");
        app.click("Cardigan");
        app.seeSettled("Merino cardigan");
        // The check answers 500 and is held, so the add on the next line stays pending.
        server.server.fail("/control", 500);
        server.server.hold("/control");
        app.current.findViewById(R.id.btn_add_item_cart).performClick();
        // Holding catalog 2 keeps the grid's reload pending while the user goes on to the home
        // screen.
        server.server.hold("catalogs/2");
        app.leave(); // to the grid, which loads again
        app.leave(); // and on home before the grid has loaded
        // All held answers arrive now, after both screens are gone.
        server.server.release();
        app.settle();
        // The grid's late answer must not show the filter action on the home screen.
        assertFalse(EICApp.menu.findItem(R.id.action_filter).isVisible());

        app.click("Offer");
        app.seeSettled("Winter jacket");
        server.server.fail("/control", -1);
        app.leaveBeforeTheAnswer(server, "/control", () -> app.current.findViewById(R.id.btn_add_offer_cart).performClick());
        // None of the three late checks added anything to the cart.
        badge("0");
    }

    @Test
    public void itemsOrOffersLoadedAfterTheUserLeftChangeNothing() {
        home();
        app.click("Catalog");
        app.seeSettled("Write to us");
        app.leaveBeforeTheAnswer(server, "items/", app.tap("Write to us"));
        // A link item whose load finishes after the user has left must not open the mail app.
        assertTrue(app.intents.stream().noneMatch(i -> Intent.ACTION_SENDTO.equals(i.getAction())));

        app.seeSettled("Oxford shirt"); // back on the catalog
        // Failing the item fetch checks that a late error after leaving changes nothing either.
        server.server.fail("items/", 500);
        app.leaveBeforeTheAnswer(server, "items/", app.tap("Oxford shirt"));
        app.current.onBackPressed();
        app.seeSettled("Collections");

        app.leaveBeforeTheAnswer(server, "offers/", app.tap("Offer"));
        // The offer's late answer must not fill the screen the user is now on.
        assertFalse(app.screen(), app.screen().contains("Winter jacket"));
    }

    @Test
    public void addingBeforeTheItemOrOfferHasLoadedAddsNothing() {
        // Both the offer fetch and the item fetch fail, so each screen reaches its add button with
        // nothing loaded.
        server.server.fail("offers/", 500);
        server.server.fail("items/", 500);
        home();
        app.click("Offer");
        app.toast(app.current.getString(R.string.offer_error));
        app.current.findViewById(R.id.btn_add_offer_cart).performClick();
        app.current.onBackPressed();
        app.seeSettled("Collections");
        app.click("Catalog");
        app.click("Oxford shirt");
        app.toast(app.current.getString(R.string.page_error));
        app.current.findViewById(R.id.btn_add_item_cart).performClick();
        // The badge is read at once, without settling, since there is nothing to wait for.
        assertEquals("0", ((TextView) EICApp.menu.findItem(R.id.action_cart).getActionView().findViewById(R.id.tv_item_count)).getText().toString());
        StoreCart cart = OrderManagement.getInstance().getCart(EICApp.selectedStore);
        // Both the item part and the offer part of the store's cart must still be empty.
        assertTrue(cart.getCartItem().isEmpty() && cart.getCartOffer().isEmpty());
    }

    /** The logged-in user's main screen, with every home button. */
    private void home() {
        // Starts from LoadingActivity with a logged-in session, the same path the app takes on
        // launch.
        app.loggedIn().start(LoadingActivity.class);
        app.seeSettled("Collections"); // the last home button
    }

    /** Taps the "+" of the menu row showing the name. */
    private void plus(String name) {
        // Only the rows the list has laid out are searched, which the tall screen qualifier makes
        // cover every seeded row.
        ListView menu = app.current.findViewById(R.id.lv_menu_list);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            TextView rowName = row.findViewById(R.id.tv_item_name_menu);
            // Rows without a name view are passed over; every laid-out row whose name matches has
            // its plus clicked.
            if (rowName != null && name.equals(rowName.getText().toString())) row.findViewById(R.id.ib_item_menu_add).performClick();
        }
    }

    /**
     * Waits until the cart action's counter shows exactly the given text, for example "1" after
     * one add.
     */
    private void badge(String count) {
        app.settleUntil("badge " + count, () -> count.equals(((TextView) EICApp.menu.findItem(R.id.action_cart)
                .getActionView().findViewById(R.id.tv_item_count)).getText().toString()));
    }

    /** The selected store's cart as order management keeps it in Paper. */
    private StoreCart cart() {
        // Order management keeps one map in Paper under this key, holding a cart per store keyed
        // by the store's numeric id.
        Map<Integer, StoreCart> carts = Paper.book().read("multi_cart_key");
        // The store id is a string parsed as an int, so a non-numeric id throws
        // NumberFormatException.
        return carts.get(Integer.parseInt(EICApp.selectedStore.getId()));
    }

    /**
     * Returns null when the container is empty, which makes the instanceof checks false.
     */
    private android.support.v4.app.Fragment fragment() {
        return ((FragmentActivity) app.current).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The address (decoded) of the last intent the app started, which must have the action. */
    private String lastIntent(String action) {
        // Waits until some intent is recorded and the newest carries the action, so an older
        // intent cannot satisfy it.
        app.settleUntil(action, () -> !app.intents.isEmpty() && action.equals(app.intents.get(app.intents.size() - 1).getAction()));
        Intent last = app.intents.get(app.intents.size() - 1);
        // getSchemeSpecificPart decodes the address, so escaped characters such as spaces come
        // back as typed.
        return last.getScheme() + ":" + last.getData().getSchemeSpecificPart();
    }
}
