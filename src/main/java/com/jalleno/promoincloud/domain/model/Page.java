/*
 * Holds a page as read from the portal's getPageById answer: its link and how it opens, its store
 * in both the v1 and v2 shapes, its modules, and its display and ordering switches. Each getter
 * returns its field as stored, with no parsing or defaults.
 */
package com.jalleno.promoincloud.domain.model;

import com.jalleno.promoincloud.domain.model.v2.StoreV2;

import java.util.List;

/**
 * Model class of a Page: its store, its modules and how it is shown. Colours are hex without '#'.
 */
public class Page {

    /**
     * The field names are the answer's keys, so renaming a field breaks how that key is read.
     */
    private String url;
    private boolean in_browser_app;
    private boolean is_external_browser;
    /**
     * Both store shapes are kept side by side, and callers choose which one to read.
     */
    private StoreV2 store_v2;
    private Store store;
    private List<Module> modules;
    private String background_color;
    private boolean logo_status;
    private String logo_text_color;
    private String currency;
    /**
     * Exposed as getOMEnabled; it says whether ordering is on for this page.
     */
    private boolean om_enabled;

    public String getUrl() {
        return url;
    }

    public boolean getInBrowserApp() {
        return in_browser_app;
    }

    public boolean getIsExternalBrowser() {
        return is_external_browser;
    }

    public StoreV2 getStoreV2() {
        return store_v2;
    }

    public Store getStore() {
        return store;
    }

    public List<Module> getModules() {
        return modules;
    }

    public String getBackgroundColor() {
        return background_color;
    }

    public boolean getLogoStatus() {
        return logo_status;
    }

    public String getLogoTextColor() {
        return logo_text_color;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean getOMEnabled() {
        return om_enabled;
    }
}
