package com.jalleno.promoincloud.events;

/**
 * The ids of the beacons now in range, posted on the proximity bus; empty when none.
 */
public class BeaconListEvent {
    public String[] beacons;
}
