package com.jalleno.tokk.events;

/**
 * Posted when a TOKK request fails.
 */
public class TOKKNetworkErrorEvent {
}
