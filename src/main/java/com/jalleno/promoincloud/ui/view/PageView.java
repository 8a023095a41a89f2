/*
 * Page screen that builds a page out of modules. initView takes the background colour, and the add
 * methods place a header bar, store header, footer map, and text, image, gallery, offer, catalog
 * and video modules. The navigate and open methods leave the page for an item, catalog, offer or
 * browser.
 */
package com.jalleno.promoincloud.ui.view;

import com.jalleno.promoincloud.domain.model.Catalog;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.domain.model.Page;
import com.jalleno.promoincloud.domain.model.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that shows a page as a stack of modules.
 */
public interface PageView {
    void showError();

    void showProgressDialog();

    void hideProgressDialog();

    void finishActivity();

    void loadPage(Page page);

    void initView(String backgroundColor);

    void addHeaderBar(String imageHeader);

    void addHeader(Store store, String tintColor);

    void addFooterMap(String imageFooter);

    /**
     * Takes away the footer map placed by addFooterMap.
     */
    void removeFooterMap();

    void addTextModule(String html);

    void addImageModule(String imageUrl, String link);

    void addGalleryModule(List<String> images);

    void addMultipleOfferModule(List<Offer> offers);

    void addSingleOfferModule(Offer offer);

    /**
     * The catalog arrives together with its items; gridView and the two colours choose how this
     * module is drawn.
     */
    void addCatalogModule(Catalog catalog, List<Item> items, boolean gridView, String backgroundColor, String textColor);

    void addVideoModule(ArrayList<String> videoList);

    /**
     * showPlusButton is carried along to the item, catalog or offer screen being opened.
     */
    void navigateToItem(int itemId, boolean showPlusButton);

    void navigateToCatalog(int catalogId, boolean showPlusButton);

    void navigateToOffer(int offerId, boolean showPlusButton);

    void navigateToBrowser(String url);

    void openPageInBrowser(String url, boolean pageModuleExternalBrowser);
}
