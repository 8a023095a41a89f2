// Stand-in for the SmartLocation library's Play Services provider (io.nlopez.smartlocation), whose
// registry build needs Play Services, which no registry serves: it reads fixes and updates from
// android.location.LocationManager (every enabled provider but the passive one).
package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

public class LocationGooglePlayServicesProvider {

    private static final String TAG = "SmartLocation";
    // SmartLocation's default "best effort" request: at most every 2.5 s, after 150 m.
    private static final long INTERVAL_MS = 2500;
    private static final float DISTANCE_M = 150;

    private boolean mCheckLocationSettings;
    private Location mLastLocation;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    /** Play Services' settings dialog has no LocationManager counterpart: the flag is only kept. */
    public void setCheckLocationSettings(boolean checkLocationSettings) {
        mCheckLocationSettings = checkLocationSettings;
    }

    public void start(Context context, final OnLocationUpdatedListener listener, final boolean logging) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mLastLocation = location;
                if (logging) Log.d(TAG, "Location updated: " + location);
                listener.onLocationUpdated(location);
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
        };
        mLocationManager = lm;
        mLocationListener = locationListener;
        try {
            for (String provider : lm.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                lm.requestLocationUpdates(provider, INTERVAL_MS, DISTANCE_M, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Location permission not granted", e);
        }
    }

    /** Stops the updates that start asked for. */
    public void stop() {
        if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
    }

    /** The newest fix among this provider's updates and the LocationManager's last known ones. */
    public Location getLastLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = mLastLocation;
        try {
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Location permission not granted", e);
        }
        return best;
    }
}
