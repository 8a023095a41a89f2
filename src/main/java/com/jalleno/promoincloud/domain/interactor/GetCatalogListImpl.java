/*
 * Fetches one catalog by id from the repository and delivers the result through the main-thread
 * executor. execute stores the callback and passes this object to the interactor executor. run
 * asks the repository for the catalog and posts onCatalogList with it, or logs and posts onError
 * when GetCatalogException is thrown. The callback is held in a field that run reads, so execute
 * must come before run, and a second execute replaces the callback for any result not yet posted.
 */
package com.jalleno.promoincloud.domain.interactor;

import android.util.Log;

import com.jalleno.promoincloud.domain.LogUtils;
import com.jalleno.promoincloud.domain.model.Catalog;
import com.jalleno.promoincloud.domain.repository.Repository;
import com.jalleno.promoincloud.domain.repository.exception.GetCatalogException;
import com.jalleno.promoincloud.executor.InteractorExecutor;
import com.jalleno.promoincloud.executor.MainThreadExecutor;

/**
 * Implementation of GetCatalogList interactor
 */
public class GetCatalogListImpl extends AbstractInteractor implements GetCatalogList {

    Callback callback;

    Repository repository;

    int catalogId;

    public GetCatalogListImpl(InteractorExecutor interactorExecutor, MainThreadExecutor mainThreadExecutor, Repository repository, int catalogId) {
        super(interactorExecutor, mainThreadExecutor);
        this.repository = repository;
        this.catalogId = catalogId;
    }

    @Override
    public void execute(Callback callback) {
        this.callback = callback;
        getInteractorExecutor().run(this);
    }

    @Override
    public void run() {
        // Only GetCatalogException is caught; any other exception from the repository leaves run
        // without either callback being called.
        try {
            final Catalog catalog = repository.getCatalog(catalogId);
            // catalog is final so the anonymous runnable can capture it.
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onCatalogList(catalog);
                }
            });
        } catch (GetCatalogException e) {
            Log.e(LogUtils.generateTag(this), "Error on GetCatalogList interactor");
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }
}
