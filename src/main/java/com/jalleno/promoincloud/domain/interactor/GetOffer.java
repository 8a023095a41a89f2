package com.jalleno.promoincloud.domain.interactor;

import com.jalleno.promoincloud.domain.model.Offer;

/**
 * Loads one offer from the repository.
 */
public interface GetOffer {

    interface Callback {
        void onOffer(Offer offer);

        void onError();
    }

    void getOffer(Callback callback);
}
