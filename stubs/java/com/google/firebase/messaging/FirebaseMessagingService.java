// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging), which no registry
// serves: an android Service that turns each intent it is started with (action
// com.google.firebase.MESSAGING_EVENT, the message in its extras, as FCM starts it) into a
// RemoteMessage for onMessageReceived, unless it was sent to a topic the device did not subscribe
// to; no push server delivers any.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FirebaseMessaging.getInstance().delivers(intent.getStringExtra("from"))) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
