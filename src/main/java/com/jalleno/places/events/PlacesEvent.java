/*
 * Bundles a list of stores with the location they belong to into one event object; both values are
 * set once in the constructor, have no setters, and are returned as given.
 */
package com.jalleno.places.events;

import android.location.Location;

import com.jalleno.places.models.StoreV2;

import java.util.List;

public class PlacesEvent {
    private List<StoreV2> mPlaces;
    private Location mCurrentLocation;

    public PlacesEvent(List<StoreV2> places, Location currentLocation) {
        mPlaces = places;
        mCurrentLocation = currentLocation;
    }

    public List<StoreV2> getPlaces() {
        return mPlaces;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }
}
