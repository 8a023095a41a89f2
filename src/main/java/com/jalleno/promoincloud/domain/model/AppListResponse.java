package com.jalleno.promoincloud.domain.model;

/**
 * Model class of an AppList repsponse
 */
public class AppListResponse {
    /**
     * Public fields; renaming one changes the key a reflection-based mapper uses.
     */
    public int app_id;
    public int store_id;
    public int icon;
    public String store_name;
}
