package com.jalleno.promoincloud.events;

/**
 * Whether Bluetooth is on, posted on the proximity bus.
 */
public class BluetoothEvent {
    public boolean active;
}
