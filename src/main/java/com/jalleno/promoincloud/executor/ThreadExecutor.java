package com.jalleno.promoincloud.executor;

import com.jalleno.promoincloud.domain.interactor.AbstractInteractor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs interactors on background threads, shared by every instance.
 */
public class ThreadExecutor implements InteractorExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Daemon threads: idle workers never keep the process alive.
            Thread thread = new Thread(runnable, "interactor");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ThreadExecutor() {
    }

    @Override
    public void run(AbstractInteractor interactor) {
        EXECUTOR.execute(interactor);
    }
}
