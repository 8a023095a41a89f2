/*
 * Wraps a tracker so its background check can be posted to a handler; running it calls
 * ActivityLifecycleTracker.checkBackgroundState with the tracker bound at creation.
 */
package io.norveno;

final class ActivityCheckBackgroundRunnable implements Runnable {

    private final ActivityLifecycleTracker tracker;

    private ActivityCheckBackgroundRunnable(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    public static Runnable create(ActivityLifecycleTracker tracker) {
        return new ActivityCheckBackgroundRunnable(tracker);
    }

    @Override
    public void run() {
        ActivityLifecycleTracker.checkBackgroundState(this.tracker);
    }
}
