// Stand-in for Firebase Instance ID (com.google.firebase.iid), which no registry serves: the token is
// a random id made on this device and kept in the app's shared preferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;

    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            // Like Firebase, which finds the application by itself, since callers pass no Context.
            Application app = ActivityThread.currentApplication();
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            mToken = prefs.getString(KEY_TOKEN, null);
            if (mToken == null) {
                mToken = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, mToken).apply();
            }
        }
        return mToken;
    }
}
