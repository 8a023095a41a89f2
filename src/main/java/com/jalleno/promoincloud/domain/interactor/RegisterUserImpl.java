/*
 * Asks the repository to register the user and reports the outcome through the main-thread
 * executor. registerUser stores the callback and passes this object to the interactor executor.
 * run calls repository.registerUser and posts onSuccess, or logs and posts onError when
 * RegisterUserException is thrown. The callback is kept in a field, so registerUser has to come
 * before run.
 */
package com.jalleno.promoincloud.domain.interactor;

import android.util.Log;

import com.jalleno.promoincloud.domain.LogUtils;
import com.jalleno.promoincloud.domain.repository.Repository;
import com.jalleno.promoincloud.domain.repository.exception.RegisterUserException;
import com.jalleno.promoincloud.executor.InteractorExecutor;
import com.jalleno.promoincloud.executor.MainThreadExecutor;

/**
 * Implementation of RegisterUser interactor
 */
public class RegisterUserImpl extends AbstractInteractor implements RegisterUser {

    Callback callback;

    Repository repository;

    public RegisterUserImpl(InteractorExecutor interactorExecutor, MainThreadExecutor mainThreadExecutor, Repository repository) {
        super(interactorExecutor, mainThreadExecutor);
        this.repository = repository;
    }

    @Override
    public void registerUser(Callback callback) {
        this.callback = callback;
        getInteractorExecutor().run(this);
    }

    @Override
    public void run() {
        try {
            // Nothing is returned here, so success is signalled only by the absence of
            // RegisterUserException.
            repository.registerUser();
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        } catch (RegisterUserException e) {
            Log.e(LogUtils.generateTag(this), "Error on RegeisterUser interactor");
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }
}
