package com.jalleno.promoincloud.ui.view;

/**
 * Screen that registers the user.
 */
public interface LoginView {
    void navigateToBaseActivity();

    void showError();
}
