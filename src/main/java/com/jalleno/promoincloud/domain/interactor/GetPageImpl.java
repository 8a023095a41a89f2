/*
 * Loads one page by id from the repository and hands it back through the main-thread executor.
 * execute keeps the callback and passes this object to the interactor executor. run calls
 * repository.getPage and posts onPage with the page, or logs and posts onError on
 * GetPageException. The callback is stored as a field for run to use, so execute has to be called
 * before run.
 */
package com.jalleno.promoincloud.domain.interactor;

import android.util.Log;

import com.jalleno.promoincloud.domain.LogUtils;
import com.jalleno.promoincloud.domain.model.Page;
import com.jalleno.promoincloud.domain.repository.Repository;
import com.jalleno.promoincloud.domain.repository.exception.GetPageException;
import com.jalleno.promoincloud.executor.InteractorExecutor;
import com.jalleno.promoincloud.executor.MainThreadExecutor;

/**
 * Implementation of GetPage interactor
 */
public class GetPageImpl extends AbstractInteractor implements GetPage {

    Callback callback;

    Repository repository;

    int pageId;

    public GetPageImpl(InteractorExecutor interactorExecutor, MainThreadExecutor mainThreadExecutor, Repository repository, int pageId) {
        super(interactorExecutor, mainThreadExecutor);
        this.repository = repository;
        this.pageId = pageId;
    }

    @Override
    public void execute(Callback callback) {
        this.callback = callback;
        getInteractorExecutor().run(this);
    }

    @Override
    public void run() {
        // Only GetPageException reaches onError; any other exception from the repository escapes
        // run and no callback is posted.
        try {
            final Page page = repository.getPage(pageId);
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onPage(page);
                }
            });
        } catch (GetPageException e) {
            Log.e(LogUtils.generateTag(this), "Error on GetPage interactor");
            getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }
}
