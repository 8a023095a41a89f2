/*
 * Builds the page screen from a Page model and handles taps on it. getPageFromRepository fetches
 * the page through the GetPage interactor and hands it to the PageView. loadPage either sends a
 * page to a browser or turns it into a series of view modules chosen by module id. The page given
 * to loadPage is kept in a field, and the catalog, item and offer navigations read its
 * order-management flag from it. Social links go to the view's browser navigation, while email and
 * phone open system apps through intents.
 */
package com.jalleno.promoincloud.ui.presenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.Config;

import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.interactor.GetPage;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Module;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.domain.model.Page;
import com.jalleno.promoincloud.domain.model.Section;
import com.jalleno.promoincloud.domain.model.Store;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.ui.view.PageView;

import java.util.ArrayList;
import java.util.List;

public class PagePresenterImpl implements PagePresenter {

    private PageView pageView;
    private GetPage getPage;
    /**
     * Last page passed to loadPage. It is null until then, so the catalog, item and offer
     * navigations that read it need loadPage to have run first.
     */
    private Page page;

    public PagePresenterImpl(PageView pageView, GetPage getPage) {
        this.pageView = pageView;
        this.getPage = getPage;
    }

    @Override
    public void loadPage(Page model) {
        page = model;
        // The in-app browser is checked before the external one. Both append the user email as a
        // query: url U becomes U + "?email=" + userEmail + "&isApp=1" in the in-app case. The
        // boolean tells the view whether to use an external browser.
        if (page.getInBrowserApp()) {
            String url = page.getUrl() + "?email=" + EICApp.userEmail + "&isApp=1";
            pageView.openPageInBrowser(url, false);
            return;
        } else if (page.getIsExternalBrowser()) {
            String url = page.getUrl() + "?email=" + EICApp.userEmail;
            pageView.openPageInBrowser(url, true);
            return;
        }

        StoreV2 store = page.getStoreV2();
        // The page's v2 store becomes the globally selected store before the view is built.
        EICApp.selectedStore = store;
        Store storeV1 = page.getStore();
        List<Module> modules = page.getModules();

        pageView.initView(page.getBackgroundColor());

        // The header is built from the v1 store and is added only when the logo status is on.
        if (page.getLogoStatus()) {
            pageView.addHeader(storeV1, page.getLogoTextColor());
        }

        List<Offer> offers = new ArrayList<>();
        ArrayList<String> video_files = new ArrayList<>();
        // Modules are added in list order, and unknown ids are skipped. Videos are not added in
        // place: they are collected and added once after the loop, as an empty list when the page
        // has none.
        for (Module module : modules) {
            switch (module.getModuleId()) {
                case 8: // offers
                    // Several offers give a multiple-offer module, exactly one gives a
                    // single-offer module, and none adds nothing.
                    if (module.getOffers().size() > 1) {
                        pageView.addMultipleOfferModule(module.getOffers());
                    } else if (module.getOffers().size() == 1) {
                        pageView.addSingleOfferModule(module.getOffers().get(0));
                    }
                    break;
                case 5: // text
                    pageView.addTextModule(module.getContent());
                    break;
                case 3: // images
                    pageView.addImageModule(module.getContent(), module.getImageLinks());
                    break;
                case 4: // gallery
                    pageView.addGalleryModule(module.getGallery());
                    break;
                case 7: // catalog
                    // The items of all sections are flattened into one list. Catalog mode 0 passes
                    // false and any other mode passes true. Without sections the items are null
                    // and the flag is false.
                    if (module.getCatalog().getSections() != null) {
                        List<Item> items = new ArrayList<>();
                        for (Section s : module.getCatalog().getSections()) {
                            items.addAll(s.getItems());
                        }

                        if (module.getCatalog().getMode() == 0)
                            pageView.addCatalogModule(module.getCatalog(), items, false, module.getCatalog().getBackgroundColor(), module.getCatalog().getTextColor());
                        else
                            pageView.addCatalogModule(module.getCatalog(), items, true, module.getCatalog().getBackgroundColor(), module.getCatalog().getTextColor());
                    } else
                        pageView.addCatalogModule(module.getCatalog(), null, false, module.getCatalog().getBackgroundColor(), module.getCatalog().getTextColor());
                    break;
                case 10: // video
                    video_files.add(module.getContent());
                    break;
                default:
                    break;
            }
        }
        pageView.addVideoModule(video_files);
    }

    @Override
    public void getPageFromRepository() {
        pageView.showProgressDialog();
        // The fetched page's currency is set globally before the view gets the page. The progress
        // dialog is hidden on both outcomes.
        getPage.execute(new GetPage.Callback() {
            @Override
            public void onPage(Page page) {
                Config.CURRENCY = page.getCurrency();
                pageView.loadPage(page);
                pageView.hideProgressDialog();
            }

            @Override
            public void onError() {
                pageView.showError();
                pageView.hideProgressDialog();
            }
        });
    }

    @Override
    public void goToCatalog(int catalogID) {
        pageView.navigateToCatalog(catalogID, page.getOMEnabled());
    }

    @Override
    public void goToItem(int itemID) {
        pageView.navigateToItem(itemID, page.getOMEnabled());
    }

    @Override
    public void goToOffer(int offerID) {
        pageView.navigateToOffer(offerID, page.getOMEnabled());
    }

    /**
     * Every social link goes to the same browser navigation on the view.
     */
    @Override
    public void goToFacebook(String url) {
        pageView.navigateToBrowser(url);
    }

    @Override
    public void goToGooglePlus(String url) {
        pageView.navigateToBrowser(url);
    }

    @Override
    public void goToTwitter(String url) {
        pageView.navigateToBrowser(url);
    }

    @Override
    public void goToYoutube(String url) {
        pageView.navigateToBrowser(url);
    }

    @Override
    public void goToTripadvisor(String url) {
        pageView.navigateToBrowser(url);
    }

    @Override
    public void goToEmail(String email, Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email. When no such app
        // exists, a toast is shown instead of the chooser.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void goToPhone(String phone_number, Activity activity) {
        // ACTION_DIAL opens the dialer with the number filled in but places no call. As in
        // goToEmail, a missing handler shows a toast.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone_number, null));
        try {
            activity.startActivity(dialIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no phone apps installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void goToLinkedin(String url) {
        pageView.navigateToBrowser(url);
    }

    @Override
    public void onResume() {

    }
}
