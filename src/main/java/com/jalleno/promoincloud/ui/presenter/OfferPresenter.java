package com.jalleno.promoincloud.ui.presenter;

/**
 * Presenter of the offer screen.
 */
public interface OfferPresenter {
    void getOfferFromRepository();
}
