/*
 * Login screen presenter: registers the user on the server and receives the screen's lifecycle
 * calls.
 */
package com.jalleno.promoincloud.ui.presenter;

/**
 * Presenter of the login screen.
 */
public interface LoginPresenter {
    void registerUserOnServer(String deviceToken, String name, String lastName, String email, String authMethod);

    void onCreate();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
