package com.jalleno.promoincloud.domain.model;

/**
 * Model class for a new password request
 */
public class ResetPasswordBody {
    /**
     * Renaming these fields changes the keys a reflection-based mapper uses.
     */
    public String new_password;
    public int store_id;
    public long user_id;
}
