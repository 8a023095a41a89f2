package com.jalleno.promoincloud.domain.repository.api.model;

/**
 * Body for associateUser. Field names are sent as the JSON keys.
 */
public class AssociationBody {
    public String store_id;
    public String user_id;
    public String code;
}
