package com.jalleno.promoincloud.executor;

import com.jalleno.promoincloud.domain.interactor.AbstractInteractor;

/**
 * Runs an interactor's work (its run method) off the main thread.
 */
public interface InteractorExecutor {
    void run(AbstractInteractor interactor);
}
