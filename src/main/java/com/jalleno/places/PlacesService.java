/*
 * Runs as a sticky started service. It registers itself as the location listener on each enabled
 * provider except the passive one, once per service instance, and hands every fix to
 * PlacesEngine.requestStores. Each start also replays the newest last known fix, so stores can
 * arrive before any new fix. It posts ConnectionFailedEvent when there is no provider and no fix,
 * or when location permission is missing. onDestroy unregisters the listener.
 */
package com.jalleno.places;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.jalleno.places.events.ConnectionFailedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Background service of PlacesEngine: follows the device's location through every enabled
 * provider and asks for the stores near each new fix, starting from the last known one.
 */
public class PlacesService extends Service implements LocationListener {

    /**
     * A provider reports at most once every 60000 ms, and only after the device has moved 100 m,
     * which limits the number of store requests.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 100;

    private LocationManager mLocationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Skipped on later starts, so the listener is never registered twice; a new start only
            // replays the last known fix.
            if (mLocationManager == null) {
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                for (String provider : providers()) {
                    // Uses the main looper so onLocationChanged runs on the main thread.
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                }
            }
            // Takes the freshest fix across providers: a gps fix with time 1000 and a network fix
            // with time 4000 give the network one.
            Location last = lastKnownLocation();
            if (last != null) {
                onLocationChanged(last);
            } else if (providers().isEmpty()) {
                PlacesEngine.getInstance().post(new ConnectionFailedEvent());
            }
        } catch (SecurityException noPermission) {
            // asked again on the next start
            mLocationManager.removeUpdates(this);
            // Reset so the next start registers again.
            mLocationManager = null;
            PlacesEngine.getInstance().post(new ConnectionFailedEvent());
        }
        // START_STICKY lets the system recreate the service after killing it; the intent is not
        // read, so a null one is fine.
        return START_STICKY;
    }

    /**
     * The enabled providers but the passive one, which repeats the others' fixes.
     */
    private List<String> providers() {
        // Copies into an ArrayList so remove() works whatever list type the system returns.
        List<String> providers = new ArrayList<>(mLocationManager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    private Location lastKnownLocation() {
        Location best = null;
        for (String provider : providers()) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // The strict '>' keeps the earlier provider when two times are equal.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix, the replayed one included, sends one network request.
        PlacesEngine.getInstance().requestStores(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Null if permission failed.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Cannot be bound, only started.
        return null;
    }
}
