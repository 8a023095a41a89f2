package com.jalleno.promoincloud.domain.repository.api.model;

/**
 * Body for getStoreByActivatorID. Field names are sent as the JSON keys.
 */
public class ActivatorBody {
    public String beacon_id;
}
