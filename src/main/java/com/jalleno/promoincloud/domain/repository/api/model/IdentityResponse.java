package com.jalleno.promoincloud.domain.repository.api.model;

/**
 * The user's identity code, the URL of its QR image and the associated username ("" when none).
 */
public class IdentityResponse {
    public String code;
    public String qrcode;
    public String associated_username;
}
