package com.jalleno.promoincloud.domain.repository.api.model;

/**
 * Beacon settings of the store; the interval is in seconds.
 */
public class BeaconSettingsResponse {
    public int beacon_push_interval;
}
