/*
 * Exercises the seller build of the app and app-code entry under Robolectric against the scripted
 * server. Most tests turn Config.SELLER_APP on, start the seller home, tap through its grid
 * panels, code entry or demo tiles, then check the started activities, toasts and dialogs, the
 * static Endpoints and module flags, and the requests or user records on the server. These flows
 * overwrite process-wide statics (build flag, endpoints, ids, the order-management client), so the
 * instance fields take a copy of them when each test instance is built and @After writes them all
 * back. Tests that need the consumer build clear the flag themselves before starting anything.
 */
package com.jalleno.promoincloud.ui.sellers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOMAPIRepository;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.Config;
import stubserver.State;

/** The seller build (its home, panels, documents, seller codes, demo apps, exit and back) and the app codes. */
@RunWith(RobolectricTestRunner.class)
public class SellerTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final AppDriver app = new AppDriver();
    private final String[] endpoints = {Endpoints.endpoint, Endpoints.endpoint_v2, Endpoints.endpoint_om,
            Endpoints.endpoint_app, Endpoints.endpoint_oauth};
    private final int appID = EICApp.appID, storeID = EICApp.storeID;
    private final long userID = EICApp.userID;

    @Before
    public void sellerBuild() {
        // Set before any activity starts, so every screen of the test sees the seller build.
        Config.SELLER_APP = true;
    }

    /** Other test classes run after these in the same JVM: the build and the endpoints go back to the consumer app's. */
    @After
    public void consumerBuild() {
        Config.SELLER_APP = false;
        Endpoints.endpoint = endpoints[0];
        Endpoints.endpoint_v2 = endpoints[1];
        Endpoints.endpoint_om = endpoints[2];
        Endpoints.endpoint_app = endpoints[3];
        Endpoints.endpoint_oauth = endpoints[4];
        EICApp.appID = appID;
        EICApp.storeID = storeID;
        EICApp.userID = userID;
        // A new order-management client on the restored endpoint replaces the one the test's flow
        // left set.
        OrderManagement.getInstance().setRestClient(new RetrofitOMAPIRepository(Endpoints.endpoint_om));
    }

    /** Taps the view and reads the browser intent it starts before AppDriver would take it. */
    private String browse(int id) {
        app.current.findViewById(id).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Idling after the intent is read lets the click's remaining posted work run.
        shadowOf(Looper.getMainLooper()).idle();
        return intent.getDataString();
    }

    /** Opens the drawer of the main screen, as a swipe does, and tells what the screen shows. */
    private String drawer() {
        // Other screens have no drawer; their text is returned unchanged.
        if (app.current instanceof BaseActivity) {
            ((DrawerLayout) app.current.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        }
        return app.screen();
    }

    private boolean shown(int id) {
        return app.current.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void panelsOpenFromTheGridAndBackReturnsToItThenLeaves() {
        app.start(SellerButtonsActivity.class);
        app.click("Enter an app code");
        // The code panel takes the grid's place rather than opening a new screen.
        assertTrue(shown(R.id.rl_code) && !shown(R.id.ll_grid));
        app.click("Cancel");
        assertTrue(shown(R.id.ll_grid) && !shown(R.id.rl_code));

        app.click("Training");
        assertEquals("https://www.youtube.com/watch?v=Dm7ujbBMsUQ", browse(R.id.btn_introduction));
        // Back closes the panel and returns to the grid, from which the next panel is opened.
        app.current.onBackPressed();
        app.click("Links");
        assertEquals("http://www.device-lease.example", browse(R.id.btn_amr));
        app.current.onBackPressed();
        app.click("Contacts");
        assertTrue(shown(R.id.ll_contacts) && !shown(R.id.ll_grid));

        app.current.onBackPressed();
        // Back from a panel returns to the grid and keeps the activity alive.
        assertTrue(shown(R.id.ll_grid) && !app.current.isFinishing());
        app.current.onBackPressed();
        // Back on the grid itself finishes the seller home.
        assertTrue(app.current.isFinishing());
    }

    @Test
    public void documentsListShowsTheServersDocumentsAndOpensOne() {
        app.start(SellerButtonsActivity.class);
        app.click("Documents");
        AppDriver.waitFor("the documents", () -> shown(R.id.lv_documents));
        assertTrue(app.screen(), app.screen().contains("Listino prezzi 2024\nPresentazione app\n"));
        ListView list = app.current.findViewById(R.id.lv_documents);
        // Position 1 is the second document in the list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("http://www.sales-portal.example/wp-content/uploads/commerciali/presentazione-app.pdf",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void documentsErrorStatusSaysSoAndKeepsTheGrid() {
        // The documents list request fails with status 500.
        server.server.fail("commerciali/list", 500);
        app.start(SellerButtonsActivity.class);
        app.click("Documents");
        app.toast(app.current.getString(R.string.network_error));
        // The grid stays visible after the error.
        assertTrue(shown(R.id.ll_grid));
    }

    @Test
    public void validSellerCodeOpensThatAppsMainScreenOnceAndExitLeavesIt() {
        app.loggedIn().start(SellerButtonsActivity.class);
        app.click("Enter an app code");
        ((EditText) app.current.findViewById(R.id.et_code)).setText("b3unh3b");
        app.click("Go");
        // Waits until the opened app's drawer lists the "Other app" entry.
        app.settleUntil("the app's main screen with its drawer", () -> drawer().contains("Other app"));
        // The app's main screen is started exactly once.
        assertEquals(1, app.started.stream().filter(a -> a instanceof BaseActivity).count());
        assertEquals(2, server.received("GET app.svc-platform.example/builder/1/settings -> 200").size());
        // After the code is accepted, the seller user recorded on the server has store_id 1.
        assertEquals("1", State.find(State.data().getAsJsonArray("users"), "name", "mario.rossi@example.com_comm")
                .get("store_id").getAsString());

        // Runs the exit action through the menu the app keeps in EICApp.
        EICApp.menu.performIdentifierAction(R.id.action_exit, 0);
        app.settle();
        // Exit finishes the app's screen but not the first started activity, the seller home.
        assertTrue(app.current.isFinishing() && !app.started.get(0).isFinishing());
        // After exit the builder's primary colour reads "#ffffff".
        assertEquals("#ffffff", BuilderUtils.primaryColor);
    }

    @Test
    public void invalidSellerCodeShowsInvalidCode() {
        app.loggedIn().start(SellerButtonsActivity.class);
        app.click("Enter an app code");
        // Both codes are rejected in turn, each with the error dialog dismissed by OK.
        for (String code : new String[]{"nocode", "c3unh3b"}) {
            ((EditText) app.current.findViewById(R.id.et_code)).setText(code);
            app.click("Go");
            app.settleUntil("the invalid code popup", () -> app.screen().contains("[dialog]\nError\nInvalid code"));
            app.click("OK");
        }
        // No main screen is ever started for a rejected code.
        assertFalse(app.started.stream().anyMatch(a -> a instanceof BaseActivity));
    }

    @Test
    public void demoGridListsTheAppsByNameAndATileOpensThatApp() {
        app.loggedIn().start(SellerButtonsActivity.class);
        app.click("Categories");
        // The category grid lists the apps by name in alphabetical order.
        assertTrue(app.screen(), app.current instanceof AppListActivity
                && app.screen().contains("Abbigliamento\nAzienda\nCentro Sportivo\nFarmacia\n"));
        GridView grid = app.current.findViewById(R.id.apps_gv);
        // Position 3 is the pharmacy tile.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        app.settleUntil("the demo app's main screen with its drawer", () -> drawer().contains("Chiama la farmacia"));
        assertEquals(1, server.received("GET portal.pharmacyclient.example/stores/1 -> 200").size());

        app.current.onBackPressed();
        // Back finishes the demo app and leaves the category list, the second started activity,
        // open.
        assertTrue(app.current.isFinishing() && app.started.get(1) instanceof AppListActivity && !app.started.get(1).isFinishing());
    }

    @Test
    public void appCodeInTheDrawerRestartsTheAppOnThatCodesServers() {
        // This test runs the consumer build, where the drawer offers another app's code.
        Config.SELLER_APP = false;
        app.loggedIn().start(LoadingActivity.class);
        app.settleUntil("the main screen with its drawer", () -> drawer().contains("Other app"));
        app.click("Other app");
        // Waits until more than four activities have started and the drawer shows again, so the
        // restart has gone through.
        app.settleUntil("the restarted main screen", () -> app.started.size() > 4 && drawer().contains("Other app"));
        // Two loading screens: the first start and the restart.
        assertEquals(2, app.started.stream().filter(a -> a instanceof LoadingActivity).count());
        // The app endpoint now points at that code's server.
        assertEquals("https://app.sampleportal.example/", Endpoints.endpoint_app);
        assertEquals(1, server.received("GET app.sampleportal.example/builder/1/settings -> 200").size());
        assertEquals("1", State.find(State.data().getAsJsonArray("users"), "name", "mario.rossi@example.com_duplicate")
                .get("store_id").getAsString());
    }

    @Test
    public void invalidAppCodeOnTheFullHomeShowsInvalidCodeAndKeepsTheOldEndpoints() {
        fullHomeWithTheAppCode();
        ((EditText) app.current.findViewById(R.id.et_code)).setText("c3unh3b");
        // The image next to the code field submits the typed code.
        app.current.findViewById(R.id.iv_app_code).performClick();
        app.settleUntil("the invalid code toast", () -> "Invalid code".equals(ShadowToast.getTextOfLatestToast()));

        app.current.findViewById(R.id.et_code).performClick();
        // Tapping the code field opens an alert whose view holds two text fields, filled below by
        // index.
        LinearLayout fields = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) fields.getChildAt(0)).setText("promo");
        ((EditText) fields.getChildAt(1)).setText("C3UNH3B");
        app.click("OK");
        // Waits for the second toast, the one this second attempt raises.
        app.settleUntil("the second invalid code toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        // Neither rejected code moves the app endpoint.
        assertEquals("https://app.vendor.example/", Endpoints.endpoint_app);
        // Both attempts register a user, but neither reaches the control request.
        assertEquals(2, server.received("POST portal.sampleportal.example/api/v2/users/register -> 200").size());
        assertEquals(0, server.received("GET portal.sampleportal.example/api/v1/users/1/1/control").size());
    }

    @Test
    public void codeOfAnotherStoresAppAndARefusedRegistrationEndTheLoadingWithInvalidCode() {
        // App 1 now belongs to manager 2 in the server data.
        State.find(State.data().getAsJsonArray("apps"), "id", "1").getAsJsonObject("settings").addProperty("manager_id", 2);
        app.loggedIn().start(SellerButtonsActivity.class);
        app.click("Enter an app code");
        ((EditText) app.current.findViewById(R.id.et_code)).setText("b3unh3b");
        for (int i = 0; i < 2; i++) {
            // The second round also fails the registration with status 500.
            if (i == 1) server.server.fail("users/register", 500);
            app.click("Go");
            app.settleUntil("the invalid code popup", () -> app.screen().contains("[dialog]\nError\nInvalid code"));
            // Each round must close its progress dialog before the error popup shows.
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            app.click("OK");
        }
    }

    @Test
    public void demoAppsGetOnlyTheirOwnModulesAndTheRestaurantTalksHttps() {
        // Copies of the first portal store and the first manager are added under id 3.
        JsonObject store = State.data().getAsJsonObject("portal").getAsJsonArray("stores").get(0).getAsJsonObject().deepCopy(), manager = State.data().getAsJsonObject("app_api").getAsJsonArray("managers").get(0).getAsJsonObject().deepCopy();
        store.addProperty("id", "3");
        manager.addProperty("id", "3");
        State.data().getAsJsonObject("portal").getAsJsonArray("stores").add(store);
        State.data().getAsJsonObject("app_api").getAsJsonArray("managers").add(manager);
        app.loggedIn().start(SellerButtonsActivity.class);
        app.click("Categories");
        tile(9); // Ristorante: app 1, with every module
        app.settleUntil("the restaurant's main screen", () -> app.current instanceof BaseActivity);
        // The restaurant's endpoints are copied while its screen is up, since opening the pharmacy
        // overwrites the statics.
        String[] restaurant = {Endpoints.endpoint, Endpoints.endpoint_v2, Endpoints.endpoint_om, Endpoints.endpoint_app, Endpoints.endpoint_oauth};
        app.current.onBackPressed();
        // Back leaves app.current on the finishing screen; the category list, the second started
        // activity, is taken up again by hand.
        app.current = app.started.get(1);
        tile(3); // Farmacia: app 6, orders only
        // Requires a new main screen, not the restaurant's, which is the third started activity.
        app.settleUntil("the pharmacy's main screen", () -> app.current instanceof BaseActivity && app.current != app.started.get(2));
        // The module flags hold only the last opened app's modules, with none carried over from
        // the restaurant.
        assertTrue(BuilderUtils.module_om_active);
        assertFalse(BuilderUtils.module_bc_active || BuilderUtils.module_ml_active || BuilderUtils.module_sl_active);
        // Every endpoint the restaurant used starts with https.
        for (String endpoint : restaurant) assertTrue(endpoint, endpoint.startsWith("https://demo"));
    }

    @Test
    public void aSecondAppCodeGetsOnlyItsOwnModules() {
        app.loggedIn().start(SellerButtonsActivity.class);
        app.click("Enter an app code");
        for (String code : new String[]{"b3unh3b", "b3unh3g"}) { // app 1, with every module; app 6, orders only
            // Each round starts again from the seller home, the first started activity.
            app.current = app.started.get(0);
            ((EditText) app.current.findViewById(R.id.et_code)).setText(code);
            app.click("Go");
            app.settleUntil("the app's main screen", () -> app.current instanceof BaseActivity);
            app.current.onBackPressed();
        }
        // After the second code only its own module is active.
        assertTrue(BuilderUtils.module_om_active);
        assertFalse(BuilderUtils.module_bc_active || BuilderUtils.module_ml_active || BuilderUtils.module_sl_active);
    }

    @Test
    public void demoTileWhoseStoreFailsSaysSoAndLeavesTheList() {
        app.loggedIn().start(SellerButtonsActivity.class);
        // The pharmacy's store request fails with status 500.
        server.server.fail("portal.pharmacyclient.example/stores/1", 500);
        for (int tile : new int[]{9, 3}) { // Ristorante: a store the server does not know; Farmacia: an error status
            app.current = app.started.get(0);
            app.click("Categories");
            tile(tile);
            // A failed store load finishes the screen it started from.
            app.settleUntil("the error", () -> app.current.isFinishing());
            // Both kinds of failure show the same toast.
            assertEquals("Errore on load store", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The app's (not the seller's) full home, whose code field takes app codes. */
    private void fullHomeWithTheAppCode() {
        Config.SELLER_APP = false;
        // App 1's settings are edited before start, so the loading screen reads the full home and
        // enabled code field.
        JsonObject settings = State.find(State.data().getAsJsonArray("apps"), "id", "1").getAsJsonObject("settings");
        settings.addProperty("home_skin", "full");
        settings.addProperty("app_code_enabled", true);
        app.loggedIn().start(LoadingActivity.class);
        app.settleUntil("the full home with its code field", () -> app.current instanceof BaseActivity && shown(R.id.rl_app_code));
    }

    private void tile(int position) {
        ((GridView) app.current.findViewById(R.id.apps_gv)).performItemClick(null, position, position);
        app.settle();
    }

    @Test
    public void appCodeWhoseRegistrationIsRefusedOrUnansweredShowsInvalidCodeAndKeepsTheOldEndpoints() {
        fullHomeWithTheAppCode();
        for (int status : new int[]{500, -1}) {
            // Each round fails registration with its own status before the code is submitted.
            server.server.fail("/users/register", status);
            ((EditText) app.current.findViewById(R.id.et_code)).setText("b3unh3b");
            app.current.findViewById(R.id.iv_app_code).performClick();
            app.settleUntil("the invalid code toast", () -> "Invalid code".equals(ShadowToast.getTextOfLatestToast()));
            // Neither failure moves the app endpoint.
            assertEquals("https://app.vendor.example/", Endpoints.endpoint_app);
            // Clears the toast, so the next round's wait needs a new one.
            ShadowToast.reset();
        }
    }
}
