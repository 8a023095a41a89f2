/*
 * Item screen: progress and error display, item loading, and the mail, URL, catalog, call and
 * image targets an item's link can open.
 */
package com.jalleno.promoincloud.ui.view;

import com.jalleno.promoincloud.domain.model.Item;

/**
 * Screen showing one catalog item.
 */
public interface ItemView {
    void showError();

    void showProgressDialog();

    void hideProgressDialog();

    void loadItem(Item item);

    void sendMail(String mail);

    void goToUrl(String url);

    void goToCatalog(int catalogId);

    void call(String phone);

    void goToImage(String imageUrl);
}
