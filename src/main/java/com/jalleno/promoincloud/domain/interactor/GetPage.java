package com.jalleno.promoincloud.domain.interactor;

import com.jalleno.promoincloud.domain.model.Page;

/**
 * Loads one page from the repository.
 */
public interface GetPage {

    interface Callback {
        void onPage(Page page);

        void onError();
    }

    void execute(Callback callback);
}
