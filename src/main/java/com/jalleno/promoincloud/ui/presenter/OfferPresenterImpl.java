/*
 * Loads one offer for the offer screen. getOfferFromRepository shows a progress dialog and asks
 * GetOffer for the offer. The callback then either fills the view or shows an error, and it hides
 * the dialog in both cases.
 */
package com.jalleno.promoincloud.ui.presenter;

import com.jalleno.promoincloud.domain.interactor.GetOffer;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.ui.view.OfferView;

/**
 * Implementation of the OfferPresenter interface
 */
public class OfferPresenterImpl implements OfferPresenter {

    private OfferView offerView;
    private GetOffer getOffer;

    public OfferPresenterImpl(OfferView offerView, GetOffer getOffer) {
        this.offerView = offerView;
        this.getOffer = getOffer;
    }

    @Override
    public void getOfferFromRepository() {
        // The dialog is shown before the request starts, so whichever callback branch runs has a
        // dialog to hide.
        offerView.showProgressDialog();
        getOffer.getOffer(new GetOffer.Callback() {
            @Override
            public void onOffer(Offer offer) {
                offerView.loadOffer(offer);
                offerView.hideProgressDialog();
            }

            @Override
            public void onError() {
                offerView.showError();
                offerView.hideProgressDialog();
            }
        });
    }
}
