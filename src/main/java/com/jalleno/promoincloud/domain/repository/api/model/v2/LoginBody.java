package com.jalleno.promoincloud.domain.repository.api.model.v2;

/**
 * Body for loginUser. Field names are sent as the JSON keys.
 */
public class LoginBody {
    public String store_id;
    public String user_email;
    public String user_password;
}
