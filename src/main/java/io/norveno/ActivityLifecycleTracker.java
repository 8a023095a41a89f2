/*
 * Uses activity lifecycle callbacks to detect when the app leaves and returns to the foreground.
 * Each pause posts a delayed check and each resume cancels it, so the socket is disconnected only
 * when no activity resumes within 500 ms. The next resume after that reconnects the socket and
 * starts pinging.
 */
package io.norveno;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    final Norveno norveno;

    private boolean paused;
    private boolean foreground;

    @NonNull
    private Runnable checkBackground;

    ActivityLifecycleTracker(Norveno norveno){
        this.norveno = norveno;
        this.paused = false;
        this.foreground = false;
        // A single runnable instance is kept so that removeCallbacks can cancel the exact object
        // postDelayed queued.
        this.checkBackground = ActivityCheckBackgroundRunnable.create(this);
    }

    static void checkBackgroundState(ActivityLifecycleTracker tracker) {
        // Both flags must hold, because a resume in the meantime clears paused. Clearing
        // foreground makes the next resume reconnect.
        if (tracker.foreground && tracker.paused) {
            tracker.foreground=false;
            tracker.norveno.__SOCKET__disconnect();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.norveno._CurrentActivity = new WeakReference<>(activity);
        this.paused = false;
        boolean wasBackground = !this.foreground;
        this.foreground=true;
        // Cancels any pending check, so a pause followed by a resume within 500 ms, as when
        // switching activities, keeps the connection.
        this.norveno.__Handler.removeCallbacks(this.checkBackground);

        if(wasBackground) {
            this.norveno.__SOCKET__connect(null);
            this.norveno.__PING__Start(null,null);
        }
        Runnable runnable = this.norveno._PendingRunnableForNotDisabledActivity;
        ArrayList list = this.norveno._DisabledActivities;
        // The pending runnable runs on each resume of an activity whose class is not in the
        // disabled list, and a null list disables no class.
        if (runnable != null && (list == null || !list.contains(activity.getClass()))) {
            runnable.run();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.paused = true;
        this.norveno.__Handler.removeCallbacks(this.checkBackground);
        // The app counts as backgrounded if no activity resumes shortly after this pause
        this.norveno.__Handler.postDelayed(this.checkBackground, 500L);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        PW_AlertMessage.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityStarted(Activity activity) {
    }
    @Override
    public void onActivityStopped(Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
