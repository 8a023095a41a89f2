package com.jalleno.tokk.events;

/**
 * Posted when a wearable has been activated.
 */
public class TOKKWearActivatedEvent {
}
