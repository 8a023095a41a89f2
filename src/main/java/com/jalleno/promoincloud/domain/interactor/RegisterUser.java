package com.jalleno.promoincloud.domain.interactor;

/**
 * Registers the user on the server through the repository.
 */
public interface RegisterUser {

    interface Callback {
        void onSuccess();

        void onError();
    }

    void registerUser(Callback callback);
}
