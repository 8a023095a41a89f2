/*
 * Drives the app under Robolectric against a stub server and checks push messages from arrival to
 * tap. push builds the intent FCM would deliver and starts the app's messaging service with it.
 * notifications reads back what the shadowed NotificationManager then holds. The first test shows
 * a topic push is dropped before login, then logs in, checks that the server recorded this
 * device's token and user, and sees the same push become a notification. The second test filters
 * pushes by language and by missing title, then sends the notification's content intent and
 * expects the action's dialog on the main screen.
 */
package com.jalleno.promoincloud.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;

import app.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.State;

/** Push messages as FCM hands them to the app, the notifications they show and what their tap runs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The driver keeps the foreground activity in app.current; the tests start screens, settle the
     * looper and read the screen text through it.
     */
    private final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newsReachTheDeviceOnceTheMainScreenSubscribedItAndRegisteredItsToken() {
        app.start(LoadingActivity.class);
        // Sent before any login: the assertion below expects that this push shows no notification
        // yet.
        push("from", "/topics/news", "gcm.notification.title", "Sales", "gcm.notification.body", "From July 1st");
        assertTrue(notifications().isEmpty());

        ((EditText) app.current.findViewById(R.id.et_login_email)).setText("mario.rossi@example.com");
        ((EditText) app.current.findViewById(R.id.et_login_password)).setText("password1");
        app.current.findViewById(R.id.btn_login).performClick();
        app.settle();
        assertTrue(app.screen(), app.current instanceof BaseActivity);
        // The stub server's app_api section lists the subscriptions the app made; the first one
        // must carry this device's FCM token and user id 1.
        JsonObject subscription = State.data().getAsJsonObject("app_api").getAsJsonArray("subscriptions").get(0).getAsJsonObject();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), subscription.get("token").getAsString());
        assertEquals(1, subscription.get("user_id").getAsInt());

        // The same topic push after login now gives a notification whose title and text come from
        // the gcm.notification fields.
        push("from", "/topics/news", "gcm.notification.title", "Sales", "gcm.notification.body", "From July 1st");
        assertEquals("Sales", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("From July 1st", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushInTheAppsLanguageShowsANotificationWhoseTapRunsItsAction() throws Exception {
        app.loggedIn().start(LoadingActivity.class);
        app.home();
        // Picks the language the app is not using: with Config.LANGUAGE "it" this gives "en", with
        // anything else "it". The next push then never matches.
        String other = Config.LANGUAGE.equals("it") ? "en" : "it";
        push("gcm.notification.title", "Saldi", "gcm.notification.body", "Dal 1 luglio", "language", other, "action_id", "16", "action_param", "Saldi!");
        assertTrue(notifications().isEmpty());
        push("language", Config.LANGUAGE, "action_id", "16", "action_param", "Sales!"); // data only: nothing to show
        assertTrue(notifications().isEmpty());

        // Language, title and body all present: this is the first push that posts a notification,
        // so it is at index 0.
        push("gcm.notification.title", "Sales", "gcm.notification.body", "From July 1st", "language", Config.LANGUAGE, "action_id", "16", "action_param", "Sales!");
        Notification notification = notifications().get(0);
        assertEquals("Sales", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent does what a tap does; after settling, the main screen must
        // show a dialog holding the action_param text.
        notification.contentIntent.send();
        app.settle();
        assertTrue(app.screen(), app.current instanceof BaseActivity);
        assertTrue(app.screen(), app.screen().contains("[dialog]\nSales!"));
    }

    /** FCM hands a message to the app: it starts the app's messaging service with the message's fields. */
    private void push(String... fields) {
        // setPackage limits the MESSAGING_EVENT intent to this app, so only its own messaging
        // service can receive it.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Fields come as name/value pairs: index i is the extra's key and i+1 is its value. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < fields.length; i += 2) intent.putExtra(fields[i], fields[i + 1]);
        context.startService(intent);
        app.services();
    }

    private List<Notification> notifications() {
        // Lists every notification posted so far through Robolectric's shadow of the
        // NotificationManager, so an empty list means nothing was posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
