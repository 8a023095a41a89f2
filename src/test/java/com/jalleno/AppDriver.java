package com.jalleno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalleno.builder.AppBuilder;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.ui.adapter.ActivatorListAdapter;

import io.paperdb.Paper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as its host does: starts an activity, lets the main looper and the background
 * calls run, follows every activity the app starts, and reads what the screen shows.
 */
public final class AppDriver {
    public Activity current;
    public final List<Activity> started = new ArrayList<>();
    /** Every intent the app started, in order, whether to its own activities or to others (mail, dialer, browser). */
    public final List<Intent> intents = new ArrayList<>();
    /** The activities started and not yet ended, by any driver of the test. */
    private static final List<ActivityController<?>> live = new ArrayList<>();
    private int rebirths = ShadowProcessPhoenix.rebirths.size();

    static {
        // The QR screen's slider turns on a timer thread of its own every EICApp.DURATION ms, so
        // the app is never quiet while it shows; no test watches it turn.
        EICApp.DURATION = 60000;
    }

    /** Starts the activity a user starts from and follows the app to the screen it settles on. */
    public Activity start(Class<? extends Activity> first) {
        return follow(new Intent(RuntimeEnvironment.getApplication(), first));
    }

    /** Stores the seed's first user as LoginActivity does, as if logged in on an earlier run; start() then follows. */
    public AppDriver loggedIn() {
        Paper.book().write(RuntimeEnvironment.getApplication().getString(R.string.auth_token), 0);
        Paper.book().write("user_email", "mario.rossi@example.com");
        Paper.book().write("user_id", 1L);
        EICApp.userEmail = ""; // as a new process starts: the application reads the user back from Paper
        EICApp.userID = 0;
        return this;
    }

    /** Taps the visible view that shows the text (or its nearest clickable parent) and lets the app settle. */
    public void click(String text) {
        View view = find(current.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\" in\n" + screen());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public Activity follow(Intent intent) {
        current = launch(intent);
        settle();
        return current;
    }

    /** Runs the main looper until the app has been quiet for a while (no task, no call running), launching each activity it starts. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) intents.add(next);
            if (rebirths < ShadowProcessPhoenix.rebirths.size()) newProcess();
            if (next != null && next.getComponent() != null) {
                current = launch(next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle() == false || callsInFlight()) quietSince = System.currentTimeMillis();
        }
    }

    /**
     * True while an OkHttp call runs: its thread is named after the call's scheme and host until the
     * callback is posted. The support host's calls are left out: its socket's long polls wait on the
     * server by design.
     */
    private static boolean callsInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("OkHttp http") && !name.contains("://support.norveno.example/")) return true;
        }
        return false;
    }

    /**
     * What a device does when ProcessPhoenix ends the process: the old activities go, the app's
     * singletons start anew, and the application is created again before the restart's activity.
     */
    private void newProcess() {
        rebirths = ShadowProcessPhoenix.rebirths.size();
        end();
        ShadowDialog.reset();
        AppBuilder.destroy();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Runs the main looper while the background calls run, until the condition holds (at most 10 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the first event of the type among those a bus listener collected. */
    public static <T> T await(List<Object> events, Class<T> type) {
        waitFor(type.getSimpleName() + "; got " + events, () -> events.stream().anyMatch(type::isInstance));
        return type.cast(events.stream().filter(type::isInstance).findFirst().get());
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            live.add(controller);
            Activity activity = controller.setup().get();
            started.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible views of the current screen and of the dialog on top of it, one a line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (current != null && !current.isFinishing()) {
            out.append("[").append(current.getClass().getSimpleName()).append("]\n");
            texts(current.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /** Waits until the screen shows the text: the stand-in server's answers may take a while on a busy machine. */
    public void see(String text) {
        try {
            waitFor(text, () -> screen().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in\n" + screen());
        }
    }

    /** The last intent the app started with that action. */
    public Intent last(String action) {
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) return intents.get(i);
        }
        throw new AssertionError("no " + action + " in " + intents);
    }

    /** As waitFor, while the clock goes on, 100 ms a turn: for what waits on a delay, such as a loaded image's delivery. */
    public static void passTimeUntil(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Ends the activities and services still alive, as the end of their process does; ServerRule calls it after
     * each test, so that their timers and late answers stop reaching the next one.
     */
    public static void end() {
        for (ActivityController<?> controller : live) {
            if (controller.get().isDestroyed()) continue;
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException alreadyPast) {
                    // a step the activity had already gone through
                }
            }
        }
        live.clear();
        for (ServiceController<?> running : services.values()) running.destroy();
        services.clear();
        EICApp.setLastBeaconList(new String[0]); // statics the sandbox keeps, which a new process starts without
        ActivatorListAdapter.sLastBeaconList = new String[0];
        EICApp.physicalStore = null;
        try {
            // ButterKnife lets a click through only once the post that enables clicks again has run; the
            // looper's tasks end with the test, and a new process starts with clicks enabled.
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Settles again until the condition holds (at most 60 s): an answer may take longer than settle's quiet time. */
    public void settleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " in\n" + screen());
            settle();
        }
    }

    /** Settles until the screen shows the text (texts one a line, in order). */
    public void seeSettled(String text) {
        settleUntil(text, () -> screen().contains(text));
    }

    /** Settles until the latest toast shows the text. */
    public void toast(String text) {
        settleUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the drawer without its slide (Robolectric draws no frames, so an animated drawer stays shut) and taps the row. */
    public void drawer(String row) {
        ((DrawerLayout) current.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        settle();
        click(row);
    }

    /** Taps the view of that id in the list row (or nearest parent) of the visible view showing the text, e.g. a row's button, and lets the app settle. */
    public void clickIn(String text, int id) {
        View view = find(current.getWindow().getDecorView(), text);
        while (view != null && view.findViewById(id) == null) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view == null) throw new AssertionError("no view " + id + " by \"" + text + "\" in\n" + screen());
        view.findViewById(id).performClick();
        settle();
    }

    /**
     * What the host does when the current activity, started for a result, has finished: hands its
     * result to the activity under it (onActivityResult, with the request code it was started with),
     * which becomes current again.
     */
    public void deliverResult() {
        Activity done = current;
        for (int i = started.indexOf(done) - 1; i >= 0; i--) {
            if (started.get(i).isFinishing()) continue;
            current = started.get(i);
            shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            break;
        }
        settle();
    }

    /** Hands an intent to the current activity as the host does to a single-top activity on top: paused, onNewIntent, resumed. */
    public void newIntent(Intent intent) {
        for (ActivityController<?> controller : live) if (controller.get() == current) controller.newIntent(intent);
        settle();
    }

    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private int startId;

    /**
     * Runs the services the app stopped and started so far, as the host does (stops
     * first: the app stops a service before it starts it anew): a stop destroys the running one; a
     * start, its intent resolved through the manifest, creates the service once and delivers the
     * intent; a service that stopped itself is destroyed. Then lets the app settle.
     */
    @SuppressWarnings("unchecked")
    public void services() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent stopped; (stopped = host.getNextStoppedService()) != null; ) {
            ServiceController<?> running = services.remove(serviceName(stopped));
            if (running != null) running.destroy();
        }
        for (Intent started; (started = host.getNextStartedService()) != null; ) {
            String pkg = started.getComponent() != null ? started.getComponent().getPackageName() : started.getPackage();
            if (pkg != null && !pkg.equals(RuntimeEnvironment.getApplication().getPackageName())) continue; // another app's
            String name = serviceName(started);
            try {
                ServiceController<?> running = services.get(name);
                if (running == null) {
                    running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                    services.put(name, running);
                }
                running.withIntent(started).startCommand(0, ++startId);
                if (shadowOf(running.get()).isStoppedBySelf()) services.remove(name).destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    private static String serviceName(Intent intent) {
        if (intent.getComponent() != null) return intent.getComponent().getClassName();
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (service == null) throw new AssertionError("no service declared for " + intent);
        return service.serviceInfo.name;
    }

    /** As click, without settling: for a tap whose call the server holds. */
    public Runnable tap(String text) {
        return () -> {
            View view = find(current.getWindow().getDecorView(), text);
            if (view == null) throw new AssertionError("no view shows " + text + " in\n" + screen());
            while (!view.isClickable()) view = (View) view.getParent();
            view.performClick();
        };
    }

    /** The user leaves the screen while a held call waits: the looper runs, with no settling, which would wait for the call. */
    public void leave() {
        shadowOf(Looper.getMainLooper()).idle();
        current.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tap starts a call that the server holds; the user leaves the screen with back before its
     * answer, which comes then.
     */
    public void leaveBeforeTheAnswer(ServerRule server, String call, Runnable tap) {
        int before = server.received(call).size();
        server.server.hold(call);
        tap.run();
        waitFor("the call " + call, () -> server.received(call).size() > before);
        current.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        server.server.release();
        settle();
    }

    /** What any thread throws uncaught while the steps run, and until their calls' threads have ended. */
    public static List<Throwable> crashesDuring(Runnable steps) throws InterruptedException {
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
            Thread.sleep(500); // a call's thread ends after its callback
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        return crashes;
    }

    /** The user leaves the app for the home screen: the current activity pauses and stops. */
    public void home() {
        for (ActivityController<?> controller : live) {
            if (controller.get() == current) controller.pause().stop();
        }
        settle();
    }
}
