package com.jalleno.promoincloud.domain.model;

/**
 * A beacon of the store and the page it opens, as returned by getBeacons and kept in Paper
 * "beacons". The timings are in seconds. Field names are the JSON keys.
 */
public class Beacon {

    private String beacon_id;
    private int page_id;
    private String page_name;
    private double timing_popup;
    private double timing_push;
    private String popup_title;
    private String popup_description;
    private String popup_button;

    public Beacon() {
    }

    public String getBeaconId() {
        return beacon_id;
    }

    public int getPageId() {
        return page_id;
    }

    public String getPageName() {
        return page_name;
    }

    public double getTimingPopup() {
        return timing_popup;
    }

    public double getTimingPush() {
        return timing_push;
    }

    public String getPopupTitle() {
        return popup_title;
    }

    public String getPopupDescription() {
        return popup_description;
    }

    public String getPopupButton() {
        return popup_button;
    }
}
