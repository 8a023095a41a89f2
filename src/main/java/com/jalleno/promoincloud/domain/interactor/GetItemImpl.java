/*
 * Loads a single item by id from the repository and reports it through the main-thread executor.
 * getItem saves the callback and passes this object to the interactor executor. run then calls
 * repository.getItem and posts onItem with the result, or logs and posts onError when
 * GetItemException is thrown. Because the callback lives in a field that run reads, getItem has to
 * be called first, and a later getItem call replaces it.
 */
package com.jalleno.promoincloud.domain.interactor;

import android.util.Log;

import com.jalleno.promoincloud.domain.LogUtils;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.repository.Repository;
import com.jalleno.promoincloud.domain.repository.exception.GetItemException;
import com.jalleno.promoincloud.executor.InteractorExecutor;
import com.jalleno.promoincloud.executor.MainThreadExecutor;

/**
 * Implementation of GetItem interactor
 */
public class GetItemImpl extends AbstractInteractor implements GetItem {

    Callback callback;

    Repository repository;

    int itemId;

    public GetItemImpl(InteractorExecutor interactorExecutor, MainThreadExecutor mainThreadExecutor, Repository repository, int itemId) {
        super(interactorExecutor, mainThreadExecutor);
        this.repository = repository;
        this.itemId = itemId;
    }

    @Override
    public void getItem(Callback callback) {
        this.callback = callback;
        getInteractorExecutor().run(this);
    }

    @Override
    public void run() {
        try {
            // item is final so the posted anonymous Runnable can capture it.
            final Item item = repository.getItem(itemId);
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onItem(item);
                }
            });
        } catch (GetItemException e) {
            Log.e(LogUtils.generateTag(this), "Error on GetItem interactor");
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }
}
