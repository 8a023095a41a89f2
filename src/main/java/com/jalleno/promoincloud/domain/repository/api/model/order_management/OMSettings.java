/*
 * Holds a store's order-taking settings: fast checkout, delivery places, which code, beacon and QR
 * modes are on, an optional custom field with its placeholder, opening hours, a banner and a
 * payment text. The getters return the fields unchanged, so callers must parse the times
 * themselves.
 */
package com.jalleno.promoincloud.domain.repository.api.model.order_management;

import java.util.List;

/**
 * Order settings of a store. Opening and closing times are "HH:mm:ss"; the modes are 1 when on.
 */
public class OMSettings {
    private boolean fast_checkout;
    private List<POI> pois;
    /**
     * This mode and the other two are ints, not booleans, so compare them with 1.
     */
    private int codegen_mode;
    private String custom_field;
    private String custom_field_placeholder;
    private int beacon_mode;
    private int qrcode_mode;
    /**
     * Both times are plain strings. Comparing them to a clock means parsing them as "HH:mm:ss"
     * first.
     */
    private String open_time;
    private String close_time;
    private String banner;
    private String payment_string;

    public boolean getFastCheckout() {
        return fast_checkout;
    }

    public List<POI> getPois() {
        return pois;
    }

    public int getCodegenMode() {
        return codegen_mode;
    }

    public String getCustomField() {
        return custom_field;
    }

    public String getCustomFieldPlaceholder() {
        return custom_field_placeholder;
    }

    public int getBeaconMode() {
        return beacon_mode;
    }

    public int getQrcodeMode() {
        return qrcode_mode;
    }

    public String getOpenTime() {
        return open_time;
    }

    public String getCloseTime() {
        return close_time;
    }

    public String getBanner() {
        return banner;
    }

    public String getPaymentString() {
        return payment_string;
    }
}
