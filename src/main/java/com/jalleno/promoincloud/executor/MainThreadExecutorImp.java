/*
 * Runs each Runnable later on the UI thread, whichever thread calls execute.
 */
package com.jalleno.promoincloud.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main Looper.
 */
public class MainThreadExecutorImp implements MainThreadExecutor {

    private Handler handler;

    public MainThreadExecutorImp() {
        // Bound to the main Looper, so this works even when the executor is built off the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
