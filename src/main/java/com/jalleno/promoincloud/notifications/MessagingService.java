/*
 * Turns incoming Firebase messages that have a notification part into a system notification that
 * opens BaseActivity. onMessageReceived logs each message and drops data-only ones.
 * sendNotification then filters by language, copies the action_id and action_param data entries
 * into the launch intent as extras, and posts the notification. It uses notification id 0 and
 * pending-intent request code 0, as NotificationEngine does, so a new notification from either
 * path replaces the one shown.
 */
package com.jalleno.promoincloud.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.Config;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d(TAG, message.getData().toString());
        // A data-only message has no notification part: nothing to show.
        if (message.getNotification() == null) {
            return;
        }
        Log.d(TAG, "Title: " + message.getNotification().getTitle());
        Log.d(TAG, "From: " + message.getFrom());
        Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());
        Log.d(TAG, "Action type: " + message.getData().get("action_id"));

        sendNotification(message);
    }

    /**
     * Expects message.getNotification() to be non-null, which onMessageReceived checks before
     * calling. A message whose language entry differs from Config.LANGUAGE is dropped, while one
     * with no language entry is shown.
     */
    public void sendNotification(RemoteMessage message) {


        Intent intent = new Intent(this, BaseActivity.class);
        if (message.getData().containsKey("language")) {
            if (!message.getData().get("language").equals(Config.LANGUAGE)) {
                return;
            }
        }
        // Extras are copied as the raw string values from the message data; NotificationEngine
        // converts its int action id to a string to match this form.
        if (message.getData().containsKey("action_id")) {
            intent.putExtra("action_id", message.getData().get("action_id"));
        }
        if (message.getData().containsKey("action_param")) {
            intent.putExtra("action_param", message.getData().get("action_param"));
        }


        // With CLEAR_TOP and SINGLE_TOP, a BaseActivity already in the task is brought forward and
        // handed the intent instead of a new instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so the latest action replaces any earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(message.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        String title = message.getNotification().getTitle();
        String text = message.getNotification().getBody();
        // The expanded view shows the full body, which the single-line content text may cut short.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(text);


        notificationBuilder.setStyle(bigTextStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
