/*
 * Drives the app's stores screens end to end under Robolectric against a scripted server whose
 * data each test edits through State before or while the app runs. Each test grants location
 * permissions, simulates GPS positions through the shadowed LocationManager, starts the logged-in
 * app from its loading screen, then taps through AppDriver and checks the screen text, the map's
 * marker views, the list adapters and the requests the server logged. The helpers at the end seed
 * extra stores and visits, find marker views by content description, and cut logged request lines
 * down to their varying tails so whole request sequences compare as lists. Most checks follow
 * app.settle() or a wait, so posted work and timers have run before anything is read.
 */
package com.jalleno.promoincloud.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.places.PlacesService;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/** Area E: the stores screen (map, list, history), a store's activators, and the nearest-store notification. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final AppDriver app = new AppDriver();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager is where at() injects positions and where the map's location
     * listeners are counted.
     */
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void newProcess() {
        // Granted before any screen starts, so location requests made during startup are already
        // permitted.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void mapButtonShowsTheStoresAsMarkersWhoseInfoWindowOpensTheStorePage() {
        // The position exists before the app starts, so the first stores request already carries
        // these coordinates, as the request checked below shows.
        at(45.4719, 9.1881); // in Brera
        app.loggedIn().start(LoadingActivity.class);
        app.click("Map");

        // Markers are the map's ImageViews with a content description, in view order, so this is
        // the seed's six stores.
        assertEquals(List.of("Jalleno Brera", "Jalleno Duomo", "Jalleno Tech Centrale", "Trattoria Navigli", "Jalleno Monza", "Jalleno Roma"), markers());
        View categories = app.current.findViewById(R.id.menu); // on the map's left
        // getRule returns RelativeLayout.TRUE only when the category menu is pinned to the
        // parent's left edge.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) categories.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        // Exactly one stores request for this position, so opening the map loads its stores once.
        assertEquals(1, server.received("GET app.vendor.example/api/v1/en/1/stores/45.4719/9.1881/10000000/0/50 -> 200").size());
        // Each marker shows its category's symbol.
        shows("Jalleno Brera", "sym_clothes");
        shows("Trattoria Navigli", "sym_food");
        shows("Jalleno Tech Centrale", "sym_tech");

        // After this category filter only the restaurant's marker is left on the map.
        app.current.findViewById(R.id.fab_2).performClick(); // the second category, Ristoranti
        app.settle();
        assertEquals(List.of("Trattoria Navigli"), markers());
        app.current.findViewById(R.id.fab_all).performClick();
        app.settle();
        // The all-categories button brings back every one of the six markers.
        assertEquals(6, markers().size());

        // With the GPS off, the my-location button offers the location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // views() walks depth first with the root first, so this takes the first ImageButton
        // inside the map view as the my-location button.
        views(app.current.findViewById(R.id.map), ImageButton.class).get(0).performClick();
        app.settle();
        // app.screen() lists an open dialog under a "[dialog]" line, followed by its message.
        assertTrue(app.screen(), app.screen().contains("[dialog]\n" + context.getString(R.string.gps_dialog)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts; only after it does the settings activity
        // appear among started activities.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());

        // Selecting a marker swaps its category symbol for the marker image of the same category,
        // which the next check waits for.
        marker("Jalleno Duomo").performClick();
        app.settle();
        shows("Jalleno Duomo", "marker_clothes"); // selected
        assertTrue(app.screen(), app.screen().contains("Jalleno Duomo\nPiazza del Duomo 1 20121 Milano (MI)"));
        // Clicking the info window text opens the store's page in the main container; page 1 and
        // selectedStore both identify the Duomo store.
        app.click("Jalleno Duomo"); // the info window
        assertEquals(1, page());
        assertEquals("Jalleno Duomo", EICApp.selectedStore.getName());

        // The plain map screen, which nothing opens, shows its empty frame when opened.
        ((FragmentActivity) app.current).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MapFragment()).commitNow();
        assertTrue(((FragmentActivity) app.current).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().isShown());
    }

    @Test
    public void storesButtonListsTheStoresNearestFirstFiltersThemAndPagesOnScrolling() {
        // The seed's six stores plus these 50 make 56, more than one page of 50.
        addFarStores(50);
        at(45.4719, 9.1881);
        app.loggedIn().start(LoadingActivity.class);
        app.click("Stores");

        // The rows the list shows first: the nearest stores, with their distance from the user.
        String rows = "Jalleno Brera\nVia Brera 10, 20121 Milano (MI)\nOpening hours: 09:00\n0.00 m\n"
                + "Jalleno Duomo\nPiazza del Duomo 1, 20121 Milano (MI)\nOpening hours: 09:00\n916.42 m\n"
                + "Jalleno Tech Centrale\nPiazza Duca d'Aosta 1, 20124 Milano (MI)\nOpening hours: 09:00\n1.98 km\n";
        // The Brera store is at 0.00 m because the position equals its coordinates; shorter
        // distances are printed in metres, the third, about 1980 m, in kilometres.
        assertTrue(app.screen(), app.screen().contains(rows));
        RecyclerView list = app.current.findViewById(R.id.rv_stores);
        // Only the first page is loaded at this point: 50 of the 56 stores.
        assertEquals(50, list.getAdapter().getItemCount());

        app.current.findViewById(R.id.fab_3).performClick(); // Elettronica
        app.settle();
        // The far stores have no category, so this filter leaves just the one electronics store
        // among the loaded rows.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(app.screen(), app.screen().contains("Jalleno Tech Centrale") && !app.screen().contains("Jalleno Brera"));
        app.current.findViewById(R.id.fab_all).performClick();
        app.settle();
        assertEquals(50, list.getAdapter().getItemCount());

        scrollToTheEnd(list);
        // Reaching the last row loads the second page: 50 + 6 = 56 rows.
        assertEquals(56, list.getAdapter().getItemCount());
        // The request at offset 56 returns no stores, and the extra scroll makes no fourth
        // request, as the list of tails below shows.
        scrollToTheEnd(list); // the next page is empty: paging stops
        scrollToTheEnd(list);
        // The map's requests use a different number after the coordinates, so this prefix matches
        // only the list's requests.
        assertEquals(List.of("/0/50 -> 200", "/50/50 -> 200", "/56/50 -> 200"), requests("/stores/45.4719/9.1881/100000000"));

        // addFarStores removed every far store's page_id, so tapping one shows the error toast
        // instead of a page.
        app.click("Far store 50"); // no page
        assertEquals(context.getString(R.string.no_page_id_error), ShadowToast.getTextOfLatestToast());
        // The Brera row has scrolled away; scrolling back to the top and settling lays it out
        // again before it is clicked.
        list.scrollToPosition(0);
        app.settle();
        app.click("Jalleno Brera");
        // The Brera store opens page 2.
        assertEquals(2, page());
    }

    @Test
    public void storeRowsRecycledOnScrollingShowTheirOwnAddressHoursDistanceAndCategory() {
        addFarStores(50); // with hours, without category; their province left out below
        JsonArray stores = State.data().getAsJsonArray("stores");
        // addFarStores appends after the seed, so indices 0 to 5 are the seed's stores, whose
        // opening time is emptied, and the rest are far stores, whose province is emptied.
        for (int i = 0; i < stores.size(); i++) stores.get(i).getAsJsonObject().addProperty(i < 6 ? "time1from" : "province", "");
        app.loggedIn().start(LoadingActivity.class);
        app.click("Stores"); // no fix yet: no distances
        RecyclerView list = app.current.findViewById(R.id.rv_stores);
        // Waits for the first row's category icon, so the seed rows are fully bound, image
        // included, before they get reused.
        AppDriver.passTimeUntil("the category icons", () -> this.<ImageView>in(list.getChildAt(0), R.id.iv_store_category).getDrawable() != null);

        // The position arrives only now, so rows bound again after the scroll must show distances
        // the first binding lacked.
        at(45.4719, 9.1881);
        scrollToTheEnd(list); // the rows of the seed's stores are bound again for far ones
        // After scrolling to the end every attached row holds a far store, so each must show that
        // store's values and nothing kept from a seed row bound earlier into the same view.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The far stores' address text is expected to come out empty.
            assertEquals("", this.<TextView>in(row, R.id.tv_store_list_address).getText().toString());
            assertEquals(View.VISIBLE, in(row, R.id.tv_store_list_time).getVisibility());
            assertEquals(View.VISIBLE, in(row, R.id.tv_store_list_distance).getVisibility());
            ImageView category = in(row, R.id.iv_store_category);
            // The far stores have no category, so a reused row's icon must be hidden or cleared.
            assertTrue(category.getVisibility() != View.VISIBLE || category.getDrawable() == null);
        }
    }

    @Test
    public void visitedStoresListsTheUsersVisitsPagedAndOpensAStoresActivators() {
        app.loggedIn().start(LoadingActivity.class);
        openFromTheDrawer("Visited stores");
        // With no visits in the data, the history screen shows the empty-history label.
        assertTrue(app.screen(), app.screen().contains(context.getString(R.string.lbl_no_history)));

        // The user's earlier visits: 50 stores far away, then the Navigli trattoria, then the Duomo's QR code.
        addFarStores(50);
        // Visits are appended in order: stores 101 to 150, then store 3, then store 1 with its QR
        // code, so store 1's visit is the newest.
        for (int i = 1; i <= 50; i++) visit(String.valueOf(100 + i), null);
        visit("3", null);
        visit("1", "duomo-ingresso");
        // Reopening the screen requests the history again from offset 0, which is why "/0/50"
        // appears twice below.
        openFromTheDrawer("Visited stores");
        RecyclerView list = app.current.findViewById(R.id.rv_stores);
        // 52 visits, of which the first page holds 50.
        assertEquals(50, list.getAdapter().getItemCount());
        String screen = app.screen();
        // Rows run newest visit first: Duomo, then the trattoria, then Far store 50 and downwards.
        assertTrue(screen, screen.indexOf("Jalleno Duomo") < screen.indexOf("Trattoria Navigli") && screen.indexOf("Trattoria Navigli") < screen.indexOf("Far store 50"));
        scrollToTheEnd(list);
        // The second page adds the last 2 of the 52 visits.
        assertEquals(52, list.getAdapter().getItemCount());
        scrollToTheEnd(list); // to the second page's rows; the next page is empty
        // The 52 rows run Duomo, trattoria, Far store 50 down to Far store 1, so Far store 2 and
        // Far store 1 come from the second page.
        assertTrue(app.screen(), app.screen().contains("Far store 1\n"));
        assertEquals(List.of("/0/50 -> 200", "/0/50 -> 200", "/50/50 -> 200", "/52/50 -> 200"), requests("GET app.vendor.example/api/v1/en/1/users/1/history"));

        list.scrollToPosition(0);
        app.settle();
        app.click("Trattoria Navigli");
        // The trattoria's activators screen shows the no-activators label.
        assertTrue(app.screen(), app.screen().contains("Trattoria Navigli\n" + context.getString(R.string.lbl_no_activators)));
        back();
        app.click("Jalleno Duomo");
        // Opening a history row requests that store's visit details by store id.
        assertEquals(1, server.received("GET app.vendor.example/api/v1/1/users/1/history/1 -> 200").size());
        assertTrue(app.screen(), app.screen().contains("Jalleno Duomo\n"));
        // The Duomo's beacon, not visited yet, and its QR code, visited.
        RecyclerView activators = app.current.findViewById(R.id.rv_activators);
        // colour() maps each card's background back to a colour resource; the beacon card comes
        // first, the QR code card second.
        assertEquals(R.color.not_visited, colour(activators.getChildAt(0)));
        // The QR code card counts as visited because the Duomo visit carried that code.
        assertEquals(R.color.visited, colour(activators.getChildAt(1)));
        activators.getChildAt(0).performClick();
        // An unvisited beacon's card only shows a toast and opens nothing.
        assertEquals(context.getString(R.string.no_visited_beacon), ShadowToast.getTextOfLatestToast());
        activators.getChildAt(1).performClick();
        app.settle();
        assertEquals(1, page());

        // Once the beacon is in range, its card opens its page and records the visit.
        back();
        // Puts this id into the app's list of beacons last seen, so its card counts as in range.
        EICApp.setLastBeaconList(new String[]{"Jq1a"});
        ((RecyclerView) app.current.findViewById(R.id.rv_activators)).getChildAt(0).performClick();
        app.settle();
        // The tap records one visit before the page opens.
        assertEquals(1, server.received("POST app.vendor.example/api/v1/users/history/add -> 200").size());
        assertEquals(1, page());
    }

    @Test
    public void aFixNearAStoreRaisesTheNotificationWhoseTapOpensTheStorePage() {
        app.loggedIn().start(LoadingActivity.class);
        // Walks the services the start launched until it meets the PlacesService intent.
        Intent started;
        do {
            started = shadowOf(context).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(PlacesService.class.getName()));
        // The service is built from the intent the app started; startCommand(0, 1) passes flags 0
        // and start id 1.
        ServiceController<PlacesService> places = Robolectric.buildService(PlacesService.class, started).create().startCommand(0, 1);

        // Every stored token gets expires 0 after startup, so the service's first places request
        // is answered 401 and the retry 200, the two tails checked below.
        for (JsonElement token : State.data().getAsJsonObject("oauth").getAsJsonArray("tokens")) {
            token.getAsJsonObject().addProperty("expires", 0); // the token expires meanwhile
        }

        // A position next to the trattoria, which the service's nearest-store lookup must answer.
        at(45.4525, 9.1735); // by the Naviglio
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Trattoria Navigli", shadowOf(notification).getContentText());
        // The query's latitude and longitude equal the simulated position.
        assertEquals(List.of(" -> 401", " -> 200"), requests("GET app.vendor.example/places/1/stores?lang=en&latitude=45.4525&longitude=9.1735&count=5"));

        // The tap: the main screen is on top, so the single-top intent reaches it as a new intent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Masking with the flag checks that it is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Delivers the tap straight to the current activity's onNewIntent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.current, tap);
        app.settle();
        // The tap opens page 3, the trattoria's page.
        assertEquals(3, page());
        // Stops the service so it does not keep running into the following tests.
        places.destroy();
    }

    @Test
    public void mapIconsLoadWhileMemoryIsCollectedAndLeavingStopsItsUpdatesAndItsAnswer() {
        at(45.4719, 9.1881);
        app.loggedIn().start(LoadingActivity.class);
        // The number of listeners before the map registers its own; it must come back to this once
        // the map is left.
        int listeners = shadowOf(locationManager).getLocationUpdateListeners().size();
        // Dropping Picasso's cached bitmap for this URL makes the map download the icon again.
        Picasso.with(context).invalidate("https://app.vendor.example/img/sym_clothes.png"); // as in a new process
        // The server holds this image request unanswered until release().
        server.server.hold("/img/sym_clothes.png");
        app.tap("Map").run();
        AppDriver.waitFor("the markers", () -> markers().size() == 6);
        // shows() below then requires the icon to reach its marker even though the collection ran
        // while the load was pending.
        System.gc(); // while the icon loads: Picasso keeps a load's target weakly
        server.server.release();
        shows("Jalleno Brera", "sym_clothes");

        back();
        // An equal count means the map removed every location listener it added.
        assertEquals(listeners, shadowOf(locationManager).getLocationUpdateListeners().size()); // the map's updates stopped
        // The map's stores request fails with status 500, and the test leaves the map before that
        // answer arrives.
        server.server.fail("/stores/45.4719/9.1881/10000000/0/50", 500);
        app.leaveBeforeTheAnswer(server, "/stores/45.4719/9.1881/10000000/0/50", app.tap("Map"));
        // After leaving, the screen still shows the Map and Stores labels: the late failure must
        // not change it.
        assertTrue(app.screen(), app.screen().contains("Map\nStores"));
    }

    @Test
    public void storeListPagesThatFailAreAskedForAgainAndAFailedFirstPageShowsTheError() {
        addFarStores(50);
        at(45.4719, 9.1881);
        app.loggedIn().start(LoadingActivity.class);
        app.click("Stores");
        RecyclerView list = app.current.findViewById(R.id.rv_stores);
        // Only the second page fails; the first loads as usual.
        server.server.fail("/stores/45.4719/9.1881/100000000/50/50", 500);
        scrollToTheEnd(list);
        app.toast(context.getString(R.string.page_error));
        // Scrolling up 1000 px and back to the end asks for the failed page again instead of
        // skipping it, hence two "/50/50 -> 500" tails.
        list.scrollBy(0, -1000); // and down again: the page is asked for again
        scrollToTheEnd(list);
        assertEquals(List.of("/0/50 -> 200", "/50/50 -> 500", "/50/50 -> 500"), requests("/stores/45.4719/9.1881/100000000"));

        back();
        // The first page now fails with status -1, and the test leaves before that answer.
        server.server.fail("/stores/45.4719/9.1881/100000000/0/50", -1);
        app.leaveBeforeTheAnswer(server, "/stores/45.4719/9.1881/100000000/0/50", app.tap("Stores"));
        // A new position gives a new request path, whose first page fails with 500.
        at(45.4525, 9.1735);
        server.server.fail("/stores/45.4525/9.1735/100000000/0/50", 500);
        // Clears the earlier page_error toast, whose text is the same, so the check below needs a
        // new one.
        ShadowToast.reset();
        app.click("Stores");
        app.toast(context.getString(R.string.page_error));
    }

    @Test
    public void visitedStoresPagesThatFailAreAskedForAgainAndAFailedFirstPageShowsTheError() {
        addFarStores(50);
        // 50 far visits plus store 3 make 51, one more than a page.
        for (int i = 1; i <= 50; i++) visit(String.valueOf(100 + i), null);
        visit("3", null);
        app.loggedIn().start(LoadingActivity.class);
        openFromTheDrawer("Visited stores");
        RecyclerView list = app.current.findViewById(R.id.rv_stores);
        // Only the second history page fails.
        server.server.fail("users/1/history/50/50", 500);
        scrollToTheEnd(list);
        // A failed later page of the history shows error_downloading_stores, while a failed first
        // page shows page_error, as checked at the end.
        app.toast(context.getString(R.string.error_downloading_stores));
        list.scrollBy(0, -1000);
        scrollToTheEnd(list);
        assertEquals(List.of("/0/50 -> 200", "/50/50 -> 500", "/50/50 -> 500"), requests("GET app.vendor.example/api/v1/en/1/users/1/history"));

        // The store's activators: the user leaves before their error comes.
        list.scrollToPosition(0);
        app.settle();
        // The trattoria's activators request fails, and the test leaves before its answer arrives.
        server.server.fail("v1/1/users/1/history/3", 500);
        app.leaveBeforeTheAnswer(server, "v1/1/users/1/history/3", app.tap("Trattoria Navigli"));

        // Now the first history page fails when the screen opens again.
        server.server.fail("users/1/history/0/50", 500);
        openFromTheDrawer("Visited stores");
        app.toast(context.getString(R.string.page_error));
    }

    /** A fix from the GPS, as the device reports it. */
    private void at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time, so the position is reported as new.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    private void openFromTheDrawer(String label) {
        ((DrawerLayout) app.current.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        app.settle();
        app.click(label);
    }

    private void back() {
        app.current.onBackPressed();
        app.settle();
    }

    private static int colour(View card) {
        // Throws ClassCastException if the card's background is not a plain colour.
        int colour = ((ColorDrawable) card.getBackground()).getColor();
        for (int id : new int[]{R.color.visited, R.color.not_visited, R.color.discovered}) {
            // The first resource with the same colour wins; with none, the raw colour is returned,
            // so a failing assertEquals shows its value.
            if (ContextCompat.getColor(card.getContext(), id) == colour) return id;
        }
        return colour;
    }

    /** A visit of the user to the store, with the QR code scanned there if any, as an earlier run made it. */
    private static void visit(String storeId, String qrcode) {
        JsonObject visit = new JsonObject();
        visit.addProperty("user_id", "1");
        visit.addProperty("store_id", storeId);
        if (qrcode != null) visit.addProperty("qrcode", qrcode);
        // Appended at the end, so the latest call is the newest visit.
        State.data().getAsJsonArray("history").add(visit);
    }

    private View marker(String title) {
        for (View marker : views(app.current.findViewById(R.id.map), ImageView.class)) {
            // Matches the content description each marker view carries, the store's name.
            if (title.equals(marker.getContentDescription())) return marker;
        }
        // A missing marker fails the test with its title.
        throw new AssertionError("no marker " + title);
    }

    private void scrollToTheEnd(RecyclerView list) {
        // 1,000,000 px is more than any of these lists holds, so this always reaches the last row;
        // settle lets any page load it starts finish.
        list.scrollBy(0, 1000000);
        app.settle();
    }

    /** The ends of the requests whose line holds the text, after that text. */
    private List<String> requests(String text) {
        List<String> ends = new ArrayList<>();
        // Keeps what follows the first occurrence of the text: with
        // "/stores/45.4719/9.1881/100000000", the line ".../stores/45.4719/9.1881/100000000/50/50
        // -> 200" gives "/50/50 -> 200".
        for (String line : server.received(text)) ends.add(line.substring(line.indexOf(text) + text.length()));
        return ends;
    }

    /**
     * Waits until the marker shows the stand-in server's image of that name (plain, its colour from
     * the name). Time passes meanwhile: Picasso hands its loads over in timed batches.
     */
    private void shows(String title, String image) {
        // & binds before |, so the low 24 bits of the path's hashCode become the RGB value and the
        // alpha is forced to 0xff.
        int colour = 0xff000000 | ("/img/" + image + ".png").hashCode() & 0xffffff;
        AppDriver.waitFor(title + " showing " + image, () -> {
            // Each poll advances the main looper 200 ms before it checks the marker.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            ImageView marker = (ImageView) marker(title);
            // A marker still showing a non-bitmap drawable, or another image, keeps the wait
            // going.
            return marker.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) marker.getDrawable()).getBitmap().getPixel(0, 0) == colour;
        });
    }

    /** The titles of the markers the map shows. */
    private List<String> markers() {
        List<String> titles = new ArrayList<>();
        for (View marker : views(app.current.findViewById(R.id.map), ImageView.class)) {
            // ImageViews without a content description belong to the map itself and are skipped.
            if (marker.getContentDescription() != null) titles.add(marker.getContentDescription().toString());
        }
        return titles;
    }

    private static List<View> views(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Pre-order, depth first: a parent comes before its children, and children keep their
        // index order.
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T in(View row, int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) row.findViewById(id);
    }

    /** The page id of the page the main screen shows. */
    private int page() {
        Fragment shown = ((FragmentActivity) app.current).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Fails with the shown fragment as its message when the container holds something other
        // than a page.
        assertTrue(String.valueOf(shown), shown instanceof PageFragment);
        // Reads the "pageId" argument the page fragment was created with.
        return shown.getArguments().getInt("pageId");
    }

    /** n more stores of the manager, each farther away than the last, with no page and no category. */
    private static void addFarStores(int n) {
        JsonArray stores = State.data().getAsJsonArray("stores");
        for (int i = 1; i <= n; i++) {
            // Each copy starts from the first seed store, so everything not overwritten below,
            // longitude and hours included, is the same.
            JsonObject store = stores.get(0).getAsJsonObject().deepCopy();
            // Ids run 101 to 100 + n, the ids the visit tests use for far stores.
            store.addProperty("id", String.valueOf(100 + i));
            store.addProperty("name", "Far store " + i);
            // Latitude falls by 0.1 per store, from 29.9 for the first to 25.0 for the fiftieth,
            // each farther south of the Milan positions used here.
            store.addProperty("lat", 30 - i * 0.1);
            store.remove("page_id");
            store.remove("category");
            stores.add(store);
        }
    }
}
