package com.jalleno.promoincloud.ui.presenter;

/**
 * Presenter of the cart screen.
 */
public interface CartPresenter {
    void onCreate();
}
