// Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves: the
// trackers' hits are kept on this device, nothing is sent; dispatching logs the pending hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final List<Map<String, String>> mPendingHits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void record(Map<String, String> hit) {
        mPendingHits.add(hit);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : mPendingHits) {
            Log.d("GoogleAnalytics", "Hit: " + hit);
        }
        mPendingHits.clear();
    }
}
