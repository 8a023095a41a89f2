package com.jalleno.promoincloud.ui.presenter;

/**
 * Presenter of the item screen.
 */
public interface ItemPresenter {
    void getItemFromRepository();
}
