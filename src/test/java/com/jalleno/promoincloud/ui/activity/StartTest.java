/*
 * Robolectric tests that start the app at its loading screen against a stub server and check where
 * the loading chain ends. The tests cover a new user reaching login, a logged-in user reaching the
 * main screen, a forced password change, and the refusals: no network, a server version set too
 * high, and error statuses. Each test drives the UI through the shared AppDriver, reads the
 * server's request log through the ServerRule, and can change the server's data beforehand through
 * State.data(). The login helper fills and submits the login form, so each test must already be on
 * the login screen before calling it.
 */
package com.jalleno.promoincloud.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.builder.AppBuilder;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.BeaconRangingService;
import com.jalleno.promoincloud.app.EICApp;

import io.paperdb.Paper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The start: the loading chain from LoadingActivity to the login screen or the main screen, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The rule wraps each test, so each test talks to its own ServerRule instance and reads
     * requests from that instance's log.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh driver and
     * an empty list of started activities.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void newUserMeetsTheLoginScreenAndLogsIn() {
        app.start(LoadingActivity.class);
        assertTrue(app.screen(), app.current instanceof LoginActivity);
        // A request is matched with its status, so a count of 1 also proves the store was fetched
        // once and answered 200.
        assertEquals(1, server.received("GET portal.vendor.example/stores/1 -> 200").size());
        assertEquals(1, server.received("GET app.vendor.example/api/v1/server/version -> 200").size());
        assertEquals("Version 1.0", ((TextView) app.started.get(0).findViewById(R.id.tv_version)).getText().toString());
        // The beacon map is filled during loading, so "Jq1a" must already map to 1 before any
        // login.
        assertEquals(Integer.valueOf(1), EICApp.beaconMap.get("Jq1a"));
        assertEquals(30 * 1000, BeaconRangingService.BEACON_PUSH_INTERVAL);

        login("mario.rossi@example.com", "wrong1");
        assertTrue(app.current instanceof LoginActivity);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());

        login("mario.rossi@example.com", "password1");
        assertTrue(app.screen(), app.current instanceof BaseActivity);
        // Paper keeps the user id as a Long, so it is unboxed before the comparison with 1L.
        assertEquals(1L, (long) (Long) Paper.book().read("user_id"));
        assertEquals(1, server.received("GET portal.vendor.example/api/v1/users/1/1/control -> 200").size());
        // The subscription is checked in the server's own state, so it proves the login sent it
        // and the server accepted it.
        assertEquals(1, State.data().getAsJsonObject("app_api").getAsJsonArray("subscriptions").size());
    }

    @Test
    public void passwordChangeAskedByTheServerIsSavedAndLeadsBackToTheMainScreen() {
        JsonObject user = State.data().getAsJsonArray("users").get(0).getAsJsonObject();
        // Setting the flag on the live user object makes the server ask for a new password at the
        // next login.
        user.addProperty("edit_password", true);
        app.start(LoadingActivity.class);
        login("mario.rossi@example.com", "password1");
        assertTrue(app.screen(), app.current instanceof ResetPasswordActivity);

        EditText password = app.current.findViewById(R.id.et_password);
        password.setText("short");
        app.current.findViewById(R.id.btn_reset_password).performClick();
        app.settle();
        // "short" fails the length check on the client, so the error shows in the field.
        assertEquals(app.current.getString(R.string.password_length), String.valueOf(password.getError()));
        // No password/save request is sent after the failed length check.
        assertTrue(server.received("password/save").isEmpty());

        password.setText("password2");
        app.current.findViewById(R.id.btn_reset_password).performClick();
        app.settle();
        assertTrue(app.current.isFinishing());
        // The activity started just before the reset screen is the main screen, so finishing the
        // reset screen returns the user there.
        assertTrue(app.started.get(app.started.size() - 2) instanceof BaseActivity);
        assertEquals("password2", user.get("password").getAsString());
        assertFalse(user.get("edit_password").getAsBoolean());
    }

    @Test
    public void loggedInUserMeetsTheMainScreenBuiltByTheBuilder() {
        // Started from a tapped notification: its action (16, a popup) reaches the main screen.
        app.loggedIn().follow(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("action_id", "16").putExtra("action_param", "Welcome back"));

        assertTrue(app.screen(), app.current instanceof BaseActivity);
        assertTrue(app.screen(), app.screen().contains("[dialog]\nWelcome back"));
        // Opened without its slide: Robolectric draws no frames, so an animated drawer stays shut.
        ((DrawerLayout) app.current.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        app.settle();
        String screen = app.screen();
        for (String label : new String[]{"mario.rossi@example.com", "Visited stores", "Write to us", "Catalog", "Rewards"}) {
            assertTrue(label + " in\n" + screen, screen.contains(label));
        }
        ViewGroup footer = app.current.findViewById(R.id.footer);
        assertEquals(4 + 1, footer.getChildCount()); // the seed's footer buttons, then the offers button
    }

    @Test
    public void offlineDeviceGetsTheNoConnectionDialogAndNoRequest() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        app.start(LoadingActivity.class);

        assertTrue(app.current instanceof LoadingActivity);
        assertTrue(app.screen(), app.screen().contains("[dialog]\nNo connection\nCheck your internet connection and try again."));
        // With no active network, no request of any kind reaches the server, not even the store
        // fetch.
        assertTrue(server.server.received().isEmpty());
    }

    @Test
    public void tooNewServerAsksForAnUpdateAndClearsTheData() {
        // With a server version of 4, the loading chain stops on "Update required" and wipes
        // stored data.
        State.data().getAsJsonObject("app_api").addProperty("server_version", 4);

        app.start(LoadingActivity.class);

        assertTrue(app.current instanceof LoadingActivity);
        assertTrue(app.screen(), app.screen().contains("Update required"));
        // Both stores are cleared: the Paper key and every entry of the app's private preferences
        // file.
        assertFalse(Paper.book().exist("home_skin"));
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void errorStatusesOfTheStoresAndTheVersionEndTheLoading() {
        for (String step : new String[]{"app.vendor.example/api/v1/server/version", "portal.vendor.example/api/v1/", "portal.vendor.example/stores/1"}) {
            server.server.fail(step, 500); // the version, then the v2 store before it, then the v1 store before that
            // The builder and the toast shadow are reset between rounds, so each start builds
            // afresh and the toast check sees only this round's toast.
            AppBuilder.destroy();
            ShadowToast.reset();
            app.start(LoadingActivity.class);
            app.toast(app.current.getString(R.string.network_error));
            // Any of the three failures both shows the network error and finishes the loading
            // screen.
            assertTrue(step, app.current instanceof LoadingActivity && app.current.isFinishing());
        }
    }

    /**
     * Fills both login fields, taps the button, then settles the app so the caller's assertions
     * see the login's outcome.
     */
    private void login(String email, String password) {
        ((EditText) app.current.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) app.current.findViewById(R.id.et_login_password)).setText(password);
        app.current.findViewById(R.id.btn_login).performClick();
        app.settle();
    }
}
