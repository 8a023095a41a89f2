/*
 * Loads one offer by id from the repository and reports it through the main-thread executor.
 * getOffer keeps the callback in a field and passes this object to the interactor executor. run
 * calls repository.getOffer and posts onOffer with the result. When that call throws
 * GetCatalogException, run logs and posts onError instead. getOffer must precede run, since run
 * reads the stored callback.
 */
package com.jalleno.promoincloud.domain.interactor;

import android.util.Log;

import com.jalleno.promoincloud.domain.LogUtils;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.domain.repository.Repository;
import com.jalleno.promoincloud.domain.repository.exception.GetCatalogException;
import com.jalleno.promoincloud.executor.InteractorExecutor;
import com.jalleno.promoincloud.executor.MainThreadExecutor;

/**
 * Implementation of GetOffer interactor
 */
public class GetOfferImpl extends AbstractInteractor implements GetOffer {

    Callback callback;

    Repository repository;
    int offerId;

    public GetOfferImpl(InteractorExecutor interactorExecutor, MainThreadExecutor mainThreadExecutor, Repository repository, int offerId) {
        super(interactorExecutor, mainThreadExecutor);
        this.repository = repository;
        this.offerId = offerId;
    }

    @Override
    public void getOffer(Callback callback) {
        this.callback = callback;
        getInteractorExecutor().run(this);
    }

    @Override
    public void run() {
        try {
            // offer is final so the anonymous Runnable can capture it; the callback reads it only
            // when the main-thread executor runs that Runnable.
            final Offer offer = repository.getOffer(offerId);
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onOffer(offer);
                }
            });
        } catch (GetCatalogException e) {
            Log.e(LogUtils.generateTag(this), "Error on GetOffer interactor");
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }
}
