package com.jalleno.promoincloud.domain.repository.api.model.v2;

/**
 * Body for resetPasswordUser. Field names are sent as the JSON keys.
 */
public class RecoverPasswordBody {
    public String store_id;
    public String user_email;
}
