package com.jalleno.tokk.events;

/**
 * Posted when the TOKK service does not know the wearable.
 */
public class TOKKDeviceNotFoundEvent {
}
