package com.jalleno.tokk.model;

/**
 * One wearable of the user and its budget, as text. Gson fills the fields by name.
 */
public class UserWearablesResponse {
    public String id_wear;
    public String budget;
}
