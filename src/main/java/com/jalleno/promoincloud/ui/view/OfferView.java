/*
 * Offer screen: shows or hides progress, reports an error, and displays a loaded offer.
 */
package com.jalleno.promoincloud.ui.view;

import com.jalleno.promoincloud.domain.model.Offer;

/**
 * Screen showing one offer.
 */
public interface OfferView {
    void showError();

    void showProgressDialog();

    void hideProgressDialog();

    void loadOffer(Offer offer);
}
