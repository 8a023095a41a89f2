package com.jalleno.promoincloud.domain.repository.api.model.v2;

/**
 * Body for registerUser; a1 and a2 are the consents ("1" or "0"). Field names are sent as the
 * JSON keys.
 */
public class RegisterBody {
    public String store_id;
    public String email;
    public String password;
    public String name;
    public String a1;
    public String a2;
    public String platform_code;
}
