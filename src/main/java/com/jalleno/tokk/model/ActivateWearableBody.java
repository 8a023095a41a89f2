/*
 * JSON body for activateWearable; Gson uses each field name as its key.
 */
package com.jalleno.tokk.model;

public class ActivateWearableBody {
    public String wear_id;
    public boolean activated;
    public long user_id;
    public int store_id;
}
