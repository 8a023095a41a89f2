/*
 * Gives a loaded Catalog to onCatalogList, or reports a failure through onError.
 */
package com.jalleno.promoincloud.domain.interactor;

import com.jalleno.promoincloud.domain.model.Catalog;

/**
 * Loads one catalog from the repository.
 */
public interface GetCatalogList {

    interface Callback {
        void onCatalogList(Catalog catalog);

        void onError();
    }

    void execute(Callback callback);
}
