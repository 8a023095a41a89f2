package com.jalleno.promoincloud.executor;

/**
 * Runs a piece of work on the main (UI) thread.
 */
public interface MainThreadExecutor {
    void execute(Runnable runnable);
}
