/*
 * Each test drives the app up to its main screen, then lets time pass with during(). For every id
 * in the advertising set, during() adds a scan result to the shadow BLE scanner once per simulated
 * second, then idles the main looper. Tests add ids to and remove ids from that set, and the next
 * during() reflects the change. Assertions read the screen text, shown dialogs, notifications, the
 * server's State and EICApp's static beacon data. Helpers switch Bluetooth and location, drive the
 * system's PendingIntent scan, and tap notifications.
 */
package com.jalleno.promoincloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.events.BeaconListEvent;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;
import com.jalleno.promoincloud.ui.adapter.LiveRollerAdapter;
import com.jalleno.promoincloud.ui.fragment.LiveConsoleFragment;
import com.jalleno.promoincloud.ui.fragment.StartFragment;
import com.jalleno.promoincloud.ui.fragment.StoresTest;
import com.jalleno.promoincloud.util.BeaconUtil;
import com.squareup.otto.Subscribe;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.State;

/**
 * Beacons as a device meets them: the seed's beacons advertise near the phone, Android's Bluetooth
 * LE scanner hears them, the ranging service and the system scan hand them to the screens, the
 * popup and the notification lead to their page and their store's live console.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();
    /** The beacons near the phone: each is heard once a second. */
    private final Set<String> advertising = new LinkedHashSet<>();

    @Before
    public void newProcess() {
        // Each test begins with location permissions granted, Bluetooth on and the network
        // location provider on; tests that need otherwise switch them afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        location(true);
    }

    @Test
    public void seedBeaconInRangeShowsItsPopupOnceAndConfirmingOpensItsPageAndRecordsTheVisit() {
        // The seed record is edited before start so the app loads the longer popup interval.
        seedBeacon("Jq1a").addProperty("timing_popup", 3600); // the app times it by the wall clock, however slow this machine
        start();
        advertising.add("Jq1a");
        // Three simulated seconds mean three scan results for Jq1a, enough for the popup to show.
        during(3);
        assertTrue(app.screen(), app.screen().contains("[dialog]\nWelcome!\nSee today's offers\nOpen"));

        app.click("Open");
        // Confirming opens page 1, Jq1a's page, and the server's history holds one visit with its
        // user, app, manager, beacon and store ids.
        assertEquals(1, ((BaseActivity) app.current).getCurrentFragment().getArguments().getInt("pageId"));
        assertEquals("[{\"user_id\":\"1\",\"app_id\":\"1\",\"manager_id\":\"1\",\"beacon_id\":\"Jq1a\",\"store_id\":\"1\"}]",
                State.data().get("history").toString());
        // Confirming also sets EICApp.physicalStore to the beacon's store, store 1.
        assertEquals("Jalleno Duomo", EICApp.physicalStore.getName());

        during(6); // updates every 3 s: within its interval the popup stays shut
        assertEquals(1, popups("Welcome!"));
    }

    @Test
    public void liveRollerListsTheMappedBeaconsInRangeAndDropsTheLostOnes() {
        start();
        advertising.add("Jq1a");
        during(3);
        // A strip row reads "You are near" followed by the beacon's page name; promo is Jq1a's
        // page.
        assertTrue(app.screen(), app.screen().contains("You are near promo\n"));
        advertising.add("Jq2b");
        advertising.add("Zz9z"); // a beacon of another shop
        showsWithin(12, "You are near novita\n"); // found within 3 s, the strip scrolls a row every 4 s
        // Zz9z is not among the seed's beacons, so it is never listed.
        assertFalse(app.screen().contains("Zz9z"));

        app.click("You are near novita");
        assertEquals(2, ((BaseActivity) app.current).getCurrentFragment().getArguments().getInt("pageId"));
        // Clicking the row opens page 2 and records a visit to store 2.
        assertTrue(State.data().get("history").toString().contains("\"beacon_id\":\"Jq2b\",\"store_id\":\"2\""));

        advertising.remove("Jq2b");
        // Nine seconds without Jq2b exceed the loss window, so only promo stays.
        during(9); // not heard for 5 s: lost
        assertTrue(app.screen(), app.screen().contains("You are near promo\n"));
        assertFalse(app.screen(), app.screen().contains("novita"));
        advertising.clear();
        during(9);
        // With no beacon in range, the strip shows the no_beacons text and the last beacon list is
        // empty.
        assertTrue(app.screen(), app.screen().contains(context.getString(R.string.no_beacons)));
        assertEquals(0, EICApp.getLastBeaconList().length);
    }

    @Test
    public void liveRollerDropsTheLostPagesWhenOnlyABeaconWithNoPageStaysAndStopsWithItsScreen() {
        // The copy gets its own id, Jq3c, and no page_name, and is added to the seed before start
        // so the app maps it.
        JsonObject unnamed = seedBeacon("Jq2b").deepCopy(); // a beacon of the shop with no page
        unnamed.addProperty("beacon_id", "Jq3c");
        unnamed.remove("page_name");
        seedBeacons().add(unnamed);
        start();
        advertising.addAll(List.of("Jq1a", "Jq2b", "Jq3c"));
        showsWithin(12, "You are near novita\n");
        advertising.removeAll(List.of("Jq1a", "Jq2b"));
        during(9); // lost
        // With only Jq3c heard, a beacon with no page, the strip shows no "You are near" row.
        assertFalse(app.screen(), app.screen().contains("You are near"));

        advertising.addAll(List.of("Jq1a", "Jq2b"));
        during(3);
        RecyclerView strip = app.current.findViewById(R.id.rv_live_roller);
        // Both beacons with pages are back: two rows.
        assertEquals(2, strip.getAdapter().getItemCount());
        AppDriver.end(); // the screen closes: its strip no longer turns
        int[] turns = {0};
        // The layout manager is replaced after the screen has closed, so any scroll request from a
        // timer still running would be counted.
        strip.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
                turns[0]++;
            }
        });
        // Twelve seconds cover three of the strip's four-second turns; zero turns shows its timer
        // stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, turns[0]);
    }

    @Test
    public void liveConsoleRowsFollowABeaconComingInRange() {
        // Giving the activator duomo-ingresso a page name makes it a second row, "ingresso", in
        // the console.
        State.find(State.data().getAsJsonArray("activators"), "qrcode_token", "duomo-ingresso").addProperty("page_name", "ingresso");
        start();
        // Store 1 is set directly, localized to English from the seed, so the console opens for
        // that store.
        EICApp.physicalStore = new Gson().fromJson(State.localize(State.find(State.data().getAsJsonArray("stores"), "id", "1"), "en"), StoreV2.class);
        app.current.findViewById(R.id.ib_offers).performClick();
        app.settle();
        String notVisited = context.getString(R.string.lbl_not_visited);
        // Before any beacon is heard, both activators are listed as not visited.
        assertTrue(app.screen(), app.screen().contains("Jalleno Duomo\n" + notVisited + "\npromo\ningresso\n"));
        List<Integer> told = new ArrayList<>(); // where the list tells its grid that a row came in
        ((RecyclerView) app.current.findViewById(R.id.rv_activators_not_visited)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add(start);
            }
        });

        advertising.add("Jq1a");
        during(3);
        // Each insertion the adapter reported was at position 0.
        assertTrue(told.toString(), !told.isEmpty() && told.stream().allMatch(at -> at == 0)); // the one row left, at the top
        // After Jq1a is heard, promo moves under the near label and ingresso stays not visited.
        assertTrue(app.screen(), app.screen().contains("Jalleno Duomo\n" + context.getString(R.string.lbl_near) + "\npromo\n" + notVisited + "\ningresso\n"));
    }

    @Test
    public void bluetoothOffAtTheStartIsAskedForAndRemindedUntilTheUserSwitchesItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start();
        // With Bluetooth off at start, the main screen asks for it with ACTION_REQUEST_ENABLE, and
        // the strip shows bluetooth_error.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app.current).getNextStartedActivityForResult().intent.getAction());
        assertTrue(app.screen(), app.screen().contains(context.getString(R.string.bluetooth_error)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // After 120 idle seconds the latest toast is the reminder to enable interactive contents.
        assertEquals(context.getString(R.string.enable_interactive_contents), ShadowToast.getTextOfLatestToast());

        // The strip asks again; the user allows it in the system's dialog.
        app.click(context.getString(R.string.bluetooth_error));
        ShadowActivity.IntentForResult request = shadowOf(app.current).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is enabled before the result is delivered, so the activity sees Bluetooth on
        // when handling RESULT_OK. services() then runs any service it started.
        shadowOf(app.current).receiveResult(request.intent, Activity.RESULT_OK, null);
        app.services();
        advertising.add("Jq1a");
        during(3);
        assertTrue(app.screen(), app.screen().contains("You are near promo"));
    }

    @Test
    public void bluetoothSwitchedOffStopsRangingAndSwitchedOnRangesAgain() {
        start();
        advertising.add("Jq1a");
        during(3);
        assertTrue(app.screen(), app.screen().contains("You are near promo"));

        // bluetooth(false) clears the adapter and broadcasts the state change; ranging stops and
        // EICApp's last list is emptied.
        bluetooth(false);
        during(3);
        assertTrue(app.screen(), app.screen().contains(context.getString(R.string.bluetooth_error)));
        assertEquals(0, EICApp.getLastBeaconList().length);

        bluetooth(true);
        during(3);
        assertTrue(app.screen(), app.screen().contains("You are near promo"));
    }

    @Test
    public void locationOffIsPromptedForAndOnceOnRangingRestarts() {
        location(false);
        start();
        // Location off at start shows the gps_dialog popup, and the strip shows enable_location.
        assertTrue(app.screen(), app.screen().contains("[dialog]\n" + context.getString(R.string.gps_dialog)));
        assertTrue(app.screen(), app.screen().contains(context.getString(R.string.enable_location)));
        app.click(context.getString(R.string.gps_dialog_deny));

        // The strip asks again; the user goes to the location settings.
        app.click(context.getString(R.string.enable_location));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's click is handled on the main looper; idling it lets the settings
        // screen start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        location(true);
        // With location back on, services() lets ranging restart before the beacon is heard.
        app.services();
        advertising.add("Jq1a");
        during(3);
        assertTrue(app.screen(), app.screen().contains("You are near promo"));
    }

    @Test
    public void beaconInRangeWhileNoMainScreenIsActivePushesANotificationThatOpensItsLiveConsole() {
        seedBeacon("Jq1a").addProperty("timing_push", 3600); // the app times it by the wall clock, however slow this machine
        start();
        // app.home() sends the app to the background, so no main screen is active when Jq1a is
        // heard.
        app.home();
        advertising.add("Jq1a");
        during(3);
        Notification push = notification();
        assertEquals(context.getString(R.string.beacon_push_title), push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.new_interactive_content), push.extras.getString(Notification.EXTRA_TEXT));
        during(6); // within the beacon's interval no other push
        // notification() requires exactly one shown notification; the same object after six
        // seconds means no other push replaced it.
        assertSame(push, notification());

        tap(push);
        // Tapping opens a main screen and then its live console; the wait covers the asynchronous
        // steps.
        AppDriver.waitFor("the live console", () -> ((BaseActivity) app.current).getCurrentFragment() instanceof LiveConsoleFragment);
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Jalleno Duomo\n" + context.getString(R.string.lbl_near) + "\npromo\n"));
    }

    @Test
    public void liveConsoleOfTheBeaconInRangeOpensFromTheDrawerAndTheOffersButton() {
        start();
        advertising.add("Jq1a");
        during(3);
        app.click("Open"); // the beacon's popup: its page, a visit
        ((DrawerLayout) app.current.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        app.settle();
        app.click("Beacons");
        // Opening Beacons from the drawer shows the beacon_start_message popup once, and the
        // console lists Jq1a as near and its activator as not visited.
        assertEquals(1, popups(context.getString(R.string.beacon_start_message)));
        assertTrue(app.screen(), app.screen().contains("Jalleno Duomo\n" + context.getString(R.string.lbl_near) + "\npromo\n"
                + context.getString(R.string.lbl_not_visited) + "\npromo\n"));
        app.click("promo"); // the card of the beacon visited and near: its page
        assertEquals(1, ((BaseActivity) app.current).getCurrentFragment().getArguments().getInt("pageId"));

        advertising.clear();
        // Once Jq1a is lost, the offers button's console shows its card as visited and no longer
        // near.
        during(9); // lost: its card joins the visited ones
        app.current.findViewById(R.id.ib_offers).performClick();
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Jalleno Duomo\n" + context.getString(R.string.lbl_visited) + "\npromo\n"
                + context.getString(R.string.lbl_not_visited) + "\npromo\n"));
        assertFalse(app.screen(), app.screen().contains(context.getString(R.string.lbl_near)));
    }

    @Test
    public void liveConsoleAnsweredWithAnErrorAfterTheUserLeftChangesNothing() {
        start();
        advertising.add("Jq1a");
        during(3);
        app.click("Open");
        ((DrawerLayout) app.current.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        app.settle();
        // The history call made when Beacons opens is made to answer 500; leaveBeforeTheAnswer has
        // the user leave before that answer arrives.
        server.server.fail("v1/1/users/1/history/1", 500);
        app.leaveBeforeTheAnswer(server, "v1/1/users/1/history/1", app.tap("Beacons"));
    }

    @Test
    public void systemScanFromTheStartAndAfterABootHandsNewBeaconsToTheApp() throws Exception {
        start();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner.ScanParams scan = systemScan(scanner);
        // The PendingIntent scan the app registered at start uses low-power mode.
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, scan.scanSettings().getScanMode());
        app.home();

        systemDelivers(scan, heard("Jq2b"));
        Notification push = notification();
        assertEquals(context.getString(R.string.beacon_push_title), push.extras.getString(Notification.EXTRA_TITLE));
        // A result the system delivers while the app is away pushes one notification and becomes
        // EICApp's last list.
        assertEquals("[Jq2b]", Arrays.toString(EICApp.getLastBeaconList()));
        systemDelivers(scan, heard("Jq2b")); // seen before: no other push
        assertSame(push, notification());

        // A reboot drops the scan; the boot broadcast registers it again.
        scanner.stopScan(scan.pendingIntent());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.settle();
        // After the boot broadcast, systemScan asserts again that exactly one PendingIntent scan
        // is active.
        systemScan(scanner);
    }

    @Test
    public void beaconCallsThatNothingInTheTreeMakesStillWork() {
        start();
        BaseActivity main = (BaseActivity) app.current;
        StartFragment home = (StartFragment) main.getCurrentFragment();
        home.showLiveRollerWizard();
        View homeWizard = home.getView().findViewById(R.id.live_roller_wizard);
        // Each wizard is visible when shown and hidden by its own click.
        assertEquals(View.VISIBLE, homeWizard.getVisibility());
        homeWizard.performClick();
        assertEquals(View.GONE, homeWizard.getVisibility());

        // The beacons reloaded: one the server has gained since the start is mapped.
        JsonObject added = seedBeacon("Jq2b").deepCopy();
        added.addProperty("beacon_id", "Jq3c");
        seedBeacons().add(added);
        // The seed gains Jq3c after start; requestBeacons reloads the list, and the wait ends once
        // Jq3c is mapped.
        main.getPresenter().requestBeacons();
        AppDriver.waitFor("the beacons reloaded", () -> BeaconUtil.isMapped("Jq3c"));
        // getBeaconsMapped keeps the mapped ids in their given order and drops Zz9z.
        assertEquals(List.of("Jq1a", "Jq3c"), BeaconUtil.getBeaconsMapped(List.of("Jq1a", "Zz9z", "Jq3c")));

        // A sighting handed over as a Kontakt device reaches the main screen.
        BeaconUtil.processBeacon(() -> "Jq1a", context);
        app.settle();
        assertEquals(1, popups("Welcome!"));

        BuilderUtils.addToHistory("Jq2b", main);
        app.settle();
        // Adding Jq2b to history opens its page, page 2, and records the visit.
        assertEquals(2, main.getCurrentFragment().getArguments().getInt("pageId"));
        assertTrue(State.data().get("history").toString().contains("\"beacon_id\":\"Jq2b\""));
        main.showLiveRollerWizard();
        assertEquals(View.VISIBLE, main.liveRollerWizardIV.getVisibility());
        main.liveRollerWizardIV.performClick();
        assertEquals(View.GONE, main.liveRollerWizardIV.getVisibility());

        LiveRollerAdapter rows = (LiveRollerAdapter) ((RecyclerView) main.findViewById(R.id.rv_live_roller)).getAdapter();
        advertising.add("Jq1a");
        during(3);
        // Jq1a heard gives one row, and emptyList removes every row.
        assertEquals(1, rows.getItemCount());
        rows.emptyList();
        assertEquals(0, rows.getItemCount());

        main.beaconNotification();
        Notification notification = notification();
        assertEquals(context.getString(R.string.new_interactive_content), notification.extras.getString(Notification.EXTRA_TEXT));
        tap(notification);
        // Tapping the notification opens a new main screen rather than returning to main.
        assertTrue(app.current != main && app.current instanceof BaseActivity);
    }

    @Test
    public void beaconCallsAnsweredWithAnErrorStatusEndTheirWaitAndSaySo() {
        start();
        BaseActivity main = (BaseActivity) app.current;
        advertising.add("Jq1a");
        during(3);
        // Only the store fetch fails: after the visit is recorded, opening the store answers 500,
        // and the popup closes with the page_error toast.
        server.server.fail("/stores/pages/", 500); // the store of the beacon
        app.click("Open"); // the beacon's popup: its visit, then its store
        app.toast(context.getString(R.string.page_error));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        // The drawer's Beacons and a direct addToHistory end in the same toast.
        app.drawer("Beacons"); // its live console
        app.toast(context.getString(R.string.page_error));
        ShadowToast.reset();
        BuilderUtils.addToHistory("Jq1a", main);
        app.toast(context.getString(R.string.page_error));

        // With the history call failing as well, clicking the strip row closes its dialog, and
        // addToHistory leaves the start fragment in place.
        server.server.fail("/history/add", 500);
        app.click("You are near promo");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BuilderUtils.addToHistory("Jq1a", main);
        app.settle();
        assertTrue(main.getCurrentFragment() instanceof StartFragment);
    }

    @Test
    public void mainScreenBackInFrontHearsEachBeaconBroadcastOnceAndOnceGoneNoLongerFollowsTheLocation() {
        start();
        BaseActivity main = (BaseActivity) app.current;
        // The new intent pauses and resumes the main screen, the case where a registration could
        // be doubled.
        app.newIntent(new Intent()); // paused and resumed, as when a push's tap brings it back
        List<Object> events = new ArrayList<>();
        main.subscribeToProximityEvents(new BeaconLists(events));
        // Subscribing makes Otto's producer post the current list at once, so it is cleared before
        // counting.
        events.clear(); // the producer's current list
        context.sendBroadcast(new Intent("NEW_BEACON"));
        app.settle();
        // One NEW_BEACON broadcast yields exactly one BeaconListEvent after the pause and resume.
        assertEquals(1, events.size());

        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
        AppDriver.end(); // the main screen is destroyed
        // Destroying the main screen removes every location update listener it registered.
        assertEquals(List.of(), shadowOf(location).getLocationUpdateListeners());
    }

    /**
     * Collects each BeaconListEvent into the test's list.
     */
    public static class BeaconLists {
        private final List<Object> events;

        BeaconLists(List<Object> events) {
            this.events = events;
        }

        @Subscribe
        public void on(BeaconListEvent event) {
            events.add(event);
        }
    }

    @Test
    public void bluetoothSwitchedOffAndOnWhileTheAppIsAwayRangesTheBeaconsAgain() {
        start();
        advertising.add("Jq1a");
        during(3);
        app.home();
        bluetooth(false);
        // While the app is away, switching Bluetooth off empties the last list; switching it on
        // again, with Jq1a still heard, restores it.
        assertEquals(0, EICApp.getLastBeaconList().length);
        bluetooth(true);
        during(3);
        assertEquals("[Jq1a]", Arrays.toString(EICApp.getLastBeaconList()));
    }

    private static JsonArray seedBeacons() {
        // The seed's beacons live under app_api, first manager; tests edit the returned array
        // before start to change what the app loads.
        return State.data().getAsJsonObject("app_api").getAsJsonArray("managers").get(0).getAsJsonObject().getAsJsonArray("beacons");
    }

    private static JsonObject seedBeacon(String id) {
        // Tests edit the returned record in place, such as its timing or id, before the app reads
        // it.
        return State.find(seedBeacons(), "beacon_id", id);
    }

    /** The logged-in user opens the app and it lands on the main screen, which starts ranging. */
    private void start() {
        app.loggedIn().start(LoadingActivity.class);
        // Up to three settles let the loading chain reach the main screen; services() then runs
        // the ranging service it started.
        for (int i = 0; i < 3 && !(app.current instanceof BaseActivity); i++) app.settle(); // a slow machine
        app.services();
    }

    /** The seconds pass; the beacons advertising are heard once a second while Bluetooth is on. */
    private void during(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // The scanner is fetched anew each second because Android returns null for it while
            // Bluetooth is off, and then nothing is heard.
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            for (String id : advertising) {
                if (scanner != null) shadowOf(scanner).addScanResult(heard(id));
            }
            // Idling one second on the main looper runs the scans' callbacks and any timers due in
            // that second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        app.services();
    }

    /** The seconds pass until the screen shows the text, at most so many. */
    private void showsWithin(int seconds, String text) {
        // Passes time one second at a time and stops as soon as the text shows, so showsWithin(12,
        // …) waits at most twelve seconds.
        for (int i = 0; i < seconds && !app.screen().contains(text); i++) during(1);
        assertTrue(app.screen(), app.screen().contains(text));
    }

    /**
     * What the scanner hears from a beacon: its iBeacon advertisement (flags, Apple's 02 15 frame),
     * then its scan response: the name "Kontakt", its TX power and its unique id as service data
     * (bytes 46-49 of the record).
     */
    private static ScanResult heard(String id) {
        // The record is fixed hex followed by the id's ASCII bytes in hex, parsed by
        // ScanRecord.parseFromBytes as a received advertisement.
        byte[] record = HexFormat.of().parseHex("0201061aff4c000215" + "00112233445566778899aabbccddeeff" + "00010001c5"
                + "08094b6f6e74616b74" + "020ac5" + "0716f0ff" + HexFormat.of().formatHex(id.getBytes(StandardCharsets.US_ASCII)));
        // The address is "BC" plus the id as ASCII, in uppercase colon-separated hex. A
        // four-character id gives six bytes, the six-pair form getRemoteDevice requires.
        String address = HexFormat.ofDelimiter(":").withUpperCase().formatHex(("BC" + id).getBytes(StandardCharsets.US_ASCII));
        // Each result has signal strength -60 and the current elapsed-time stamp.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
    }

    /** The user switches Bluetooth; the system tells the app. */
    private void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // The broadcast carries EXTRA_STATE, which the app's receivers read to tell on from off.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        app.services();
    }

    /** The user switches location: off turns every provider off; on turns the network's on. */
    private void location(boolean on) {
        ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // GPS is only ever switched off here; on enables the network provider alone.
        if (!on) location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The system's scan for the app's PendingIntent: for the devices named "Kontakt". */
    private static ShadowBluetoothLeScanner.ScanParams systemScan(BluetoothLeScanner scanner) {
        List<ShadowBluetoothLeScanner.ScanParams> scans = new ArrayList<>(shadowOf(scanner).getActiveScans());
        // Scans with a callback belong to the ranging service; only the one with a PendingIntent
        // is the system scan, and exactly one must exist.
        scans.removeIf(scan -> scan.pendingIntent() == null);
        assertEquals(1, scans.size());
        assertEquals("Kontakt", scans.get(0).scanFilters().get(0).getDeviceName());
        return scans.get(0);
    }

    /** The system hands a result that its scan's filters match to the scan's PendingIntent. */
    private void systemDelivers(ShadowBluetoothLeScanner.ScanParams scan, ScanResult result) throws Exception {
        // The result must match the scan's first filter before it is sent, with the extras the
        // system uses for a PendingIntent scan.
        assertTrue(scan.scanFilters().get(0).matches(result));
        ArrayList<ScanResult> results = new ArrayList<>(List.of(result));
        scan.pendingIntent().send(context, 0, new Intent().putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results));
        app.settle();
    }

    private Notification notification() {
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Fails unless exactly one notification is shown.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private void tap(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            // A cancelled PendingIntent makes send throw, which is turned into a test failure.
            throw new AssertionError(e);
        }
        app.settle();
    }

    /** How many popups showed the text, as their title or their content. */
    private static long popups(String text) {
        // distinct counts a dialog once even if it shows more than once; only SweetAlertDialogs
        // whose title or content equals the text count.
        return ShadowDialog.getShownDialogs().stream().distinct().filter(d -> d instanceof SweetAlertDialog
                && (text.equals(((SweetAlertDialog) d).getTitleText()) || text.equals(((SweetAlertDialog) d).getContentText()))).count();
    }
}
