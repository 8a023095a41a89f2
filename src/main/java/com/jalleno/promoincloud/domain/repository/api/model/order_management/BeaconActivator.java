package com.jalleno.promoincloud.domain.repository.api.model.order_management;

/**
 * A beacon in range when the order is sent. Field names are the JSON keys.
 */
public class BeaconActivator {
    public String code;
}
