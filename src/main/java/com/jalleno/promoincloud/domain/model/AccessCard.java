package com.jalleno.promoincloud.domain.model;

/**
 * Model class of an AccessCard
 */
public class AccessCard {
    public int accesses;
    /**
     * Public fields with these names; renaming one changes the key a reflection-based mapper uses.
     */
    public String card_id;
    public String qrcode;
}
