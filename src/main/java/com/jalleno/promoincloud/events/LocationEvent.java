package com.jalleno.promoincloud.events;

/**
 * Whether location is enabled, posted on the proximity bus.
 */
public class LocationEvent {
    public boolean active;
}
