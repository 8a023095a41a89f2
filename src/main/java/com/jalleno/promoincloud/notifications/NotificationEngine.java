/*
 * Shows local notifications that open BaseActivity with an action id and parameter, and subscribes
 * the device to Firebase topics. A lazily created singleton with no fields serves both. The
 * notification mirrors the one MessagingService builds and uses the same id 0, so each one
 * replaces whatever either path showed last.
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

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;

public class NotificationEngine {

    private static NotificationEngine sInstance;

    public static NotificationEngine getInstance() {

        if (sInstance == null) {
            sInstance = new NotificationEngine();
        }
        return sInstance;
    }

    /**
     * subscribeToTopic returns before Firebase confirms the subscription, so the log line below
     * does not mean it succeeded.
     */
    public void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        Log.d("NOTIFICATION", "Subscribed to news topic");

    }

    public void pushNotification(String title, String text, int actionId, String actionParam, Context context) {

        Intent intent = new Intent(context, BaseActivity.class);
        // The int is stored as a string, so 3 becomes "3", matching the string extras
        // MessagingService copies from message data.
        intent.putExtra("action_id", "" + actionId);
        intent.putExtra("action_param", actionParam);


        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT overwrites the extras of the shared
        // PendingIntent, so earlier notifications would open with this action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The expanded view is titled with the app name, while the collapsed one shows the title
        // passed in.
        String appName = context.getString(R.string.app_name);
        bigTextStyle.setBigContentTitle(appName);
        bigTextStyle.bigText(text);


        notificationBuilder.setStyle(bigTextStyle);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
