package com.jalleno.places.events;

/**
 * Posted instead of a PlacesEvent when the places could not be fetched.
 */
public class ConnectionFailedEvent {
}
