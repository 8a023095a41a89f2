package com.jalleno.promoincloud.domain.interactor;

import com.jalleno.promoincloud.domain.model.Item;

/**
 * Loads one catalog item from the repository.
 */
public interface GetItem {

    interface Callback {
        void onItem(Item item);

        void onError();
    }

    void getItem(Callback callback);
}
