// Stand-in for Firebase Cloud Messaging's topic client (com.google.firebase.messaging), which no
// registry serves: the topics subscribed are kept in the app's shared preferences, and a message
// sent to a topic reaches FirebaseMessagingService only once the device subscribed to it, as the
// push server delivers it; no push server is reached.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOPICS = "topics";

    private static FirebaseMessaging sInstance;

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public synchronized void subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(topics().getStringSet(KEY_TOPICS, new HashSet<String>()));
        topics.add(topic);
        topics().edit().putStringSet(KEY_TOPICS, topics).apply();
    }

    /** Whether a message from this sender ("/topics/<name>" for a topic) reaches this device. */
    synchronized boolean delivers(String from) {
        return from == null || !from.startsWith("/topics/")
                || topics().getStringSet(KEY_TOPICS, new HashSet<String>()).contains(from.substring("/topics/".length()));
    }

    private static SharedPreferences topics() {
        // Like Firebase, which finds the application by itself, since callers pass no Context.
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
