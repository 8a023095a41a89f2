package com.jalleno.promoincloud.domain.model;

/**
 * A beacon or QR code of a store, as listed by getActivatorHistory. visited is 1 once the user
 * has activated it, else 0. Public fields are filled by Gson from matching JSON keys.
 */
public class Activator {
    public String beacon_id;
    public String qrcode_token;
    public int page_id;
    public String page_name;
    public int visited;
}
