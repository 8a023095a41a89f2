/*
 * Keeps a process-wide cache of Google Analytics trackers, keyed by target and tracking id. Each
 * tracker is created on the first get for its pair. getInstance returns null until initialize has
 * run.
 */
package com.jalleno.promoincloud.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one Google Analytics tracker per target and tracking id, made on first request.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Context mContext;
    private final Map<String, Tracker> mTrackers = new HashMap<>();

    private AnalyticsTrackers(Context context) {
        // Keeps the application context, so this singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        return sInstance;
    }

    /**
     * Synchronized, so two threads can never create two trackers for the same key.
     */
    public synchronized Tracker get(Target target, String trackingId) {
        // Joins the enum name and the id: APP with "x" gives "APP x".
        String key = target + " " + trackingId;
        if (!mTrackers.containsKey(key)) {
            mTrackers.put(key, GoogleAnalytics.getInstance(mContext).newTracker(trackingId));
        }
        return mTrackers.get(key);
    }
}
