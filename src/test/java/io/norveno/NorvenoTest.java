/*
 * Robolectric tests that start Norveno through startNorveno, as the app does, against the
 * ServerRule, and read the stub backend's stored state through NorvenoBackend.state(). They check
 * the registration callback and the support screen's message list, the user's online flag as
 * activities pause and resume, and the dialogs that pings bring. The results arrive
 * asynchronously, so waitFor polls a condition through AppDriver, and idleFor keeps running the
 * main looper for a stretch of wall-clock time.
 */
package io.norveno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.jalleno.AppDriver;
import com.jalleno.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.NorvenoBackend;

@RunWith(RobolectricTestRunner.class)
public class NorvenoTest {

    private static final String EMAIL = "mario.rossi@example.com";

    @Rule
    public ServerRule server = new ServerRule();

    /** An activity of the app, as the one from which the user opens support. */
    public static class HostActivity extends AppCompatActivity {
    }

    @Test
    public void registrationOverHttpsCallsBackAndSupportListsTheUsersMessages_aFailedOneDoesNotCallBack() throws Exception {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        AtomicInteger calls = new AtomicInteger();
        // Support is opened only from inside the success callback, so a started support intent
        // also shows that the callback ran.
        startNorveno(EMAIL, () -> {
            calls.incrementAndGet();
            Norveno.get().openSupport(activity);
        });
        ShadowActivity shadow = shadowOf(activity);
        // peekNextStartedActivity leaves the intent in place for the next line;
        // getNextStartedActivity then takes it.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent support = shadow.getNextStartedActivity();
        assertEquals(NorvenoSupportActivity.class.getName(), support.getComponent().getClassName());
        assertEquals(1, calls.get());
        assertEquals(1, server.received("POST support.norveno.example/v1/users -> 200").size());

        Activity screen = Robolectric.buildActivity(NorvenoSupportActivity.class, support).setup().get();
        // The list is taken as the first child of the content view, so this cast breaks if the
        // support screen's layout changes.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hi Mario, how can we help you?", list.getAdapter().getItem(0));
        assertEquals("Your order 1042 has been shipped.", list.getAdapter().getItem(1));

        // A guest has no e-mail (Paper holds none): the server refuses, and the callback is not called.
        startNorveno(null, calls::incrementAndGet);
        waitFor(() -> !server.received("POST support.norveno.example/v1/users -> 400").isEmpty());
        // Waiting 300 ms after the 400 has been seen gives a late callback time to run; the count
        // must still be 1.
        idleFor(300);
        assertEquals(1, calls.get());
    }

    @Test
    public void socketConnectsOnResumeStaysAcrossActivitySwitchesAndDisconnectsInBackground() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        startNorveno(EMAIL, calls::incrementAndGet);
        waitFor(() -> calls.get() == 1);

        ActivityController<HostActivity> first = Robolectric.buildActivity(HostActivity.class).setup();
        // Setting up the activity resumes it, which should bring the user online in the backend.
        waitFor(NorvenoTest::online);

        first.pause();
        ActivityController<HostActivity> second = Robolectric.buildActivity(HostActivity.class).setup();
        // The second activity resumes within 600 ms of the first pausing, and the user must still
        // be online, so switching activities does not drop the socket.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idleFor(300);
        assertTrue(online());

        second.pause();
        // With no resumed activity for 600 ms of looper time, the user is expected to go offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> !online());

        second.resume();
        waitFor(NorvenoTest::online);
    }

    @Test
    public void pingsShowTheWaitingMessageThenTheSurveyWhoseAnswerBringsAReply() throws Exception {
        Norveno.configure(RuntimeEnvironment.getApplication(), "norveno-demo");
        Robolectric.buildActivity(HostActivity.class).setup();

        // The callback is null here, so these tests rely on start working without a success
        // callback.
        startNorveno(EMAIL, null);
        waitFor(() -> isShown("New offers"));
        assertEquals("This week's offers are in the app.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The user opens support again: this ping brings the survey.
        startNorveno(EMAIL, null);
        waitFor(() -> isShown("How do you like the app?"));
        ShadowAlertDialog survey = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"Very much", "So so", "Not at all"}, survey.getItems());

        // Choosing "Very much" posts one event for user u1, and the reply dialog then follows.
        survey.clickOnItem(0);
        waitFor(() -> isShown("Thank you"));
        assertEquals("Glad you like it!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, server.received("POST support.norveno.example/v1/users/u1/events -> 200").size());
    }

    /** As BuilderUtils.startNorveno does it. */
    private static void startNorveno(String email, Norveno.Callback success) {
        // Configure runs on every start, so each test can call this more than once.
        Norveno.configure(RuntimeEnvironment.getApplication(), "norveno-demo");
        Norveno.get().registerUser(email).name("Mario Rossi").successCallback(success).start();
    }

    private static boolean online() {
        JsonElement online = NorvenoBackend.state().getAsJsonArray("users").get(0).getAsJsonObject().get("online");
        // A user who has no online field yet counts as offline.
        return online != null && online.getAsBoolean();
    }

    private static boolean isShown(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getTitle gives a CharSequence, so it is turned into a String before comparing; a null
        // title becomes "null" and never matches.
        return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    private static void waitFor(BooleanSupplier condition) {
        AppDriver.waitFor("the condition", condition);
    }

    /**
     * Runs the pending main-looper tasks about every 20 ms until the wall-clock time is up; 300 ms
     * gives roughly 15 passes.
     */
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
