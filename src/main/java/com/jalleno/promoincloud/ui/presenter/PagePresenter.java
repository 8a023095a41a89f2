/*
 * Contract for the page screen's presenter: loading a given page or fetching one, navigating to
 * catalogs, items and offers by id, opening social-network URLs, and starting e-mail or phone
 * actions, which take the calling Activity.
 */
package com.jalleno.promoincloud.ui.presenter;

import android.app.Activity;

import com.jalleno.promoincloud.domain.model.Page;

/**
 * Presenter of the page screen.
 */
public interface PagePresenter {
    void loadPage(Page model);

    void getPageFromRepository();

    void goToCatalog(int catalogID);

    void goToItem(int itemID);

    void goToOffer(int offerID);

    void goToFacebook(String url);

    void goToGooglePlus(String url);

    void goToTwitter(String url);

    void goToYoutube(String url);

    void goToTripadvisor(String url);

    void goToLinkedin(String url);

    void goToEmail(String email, Activity activity);

    void goToPhone(String phone_number, Activity activity);

    void onResume();
}
