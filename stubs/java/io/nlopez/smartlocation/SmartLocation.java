// Stand-in for the SmartLocation library (io.nlopez.smartlocation), whose registry build needs
// Play Services, which no registry serves: locations and updates come from
// android.location.LocationManager through LocationGooglePlayServicesProvider.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

/**
 * Builds a SmartLocation holding the application context and a logging flag; location() pairs it
 * with a new LocationGooglePlayServicesProvider in a LocationControl, which passes start and
 * getLastLocation to that provider, and state() asks LocationManager whether the GPS provider is
 * enabled.
 */
public class SmartLocation {

    private final Context mContext;
    private final boolean mLogging;

    private SmartLocation(Context context, boolean logging) {
        mContext = context.getApplicationContext();
        mLogging = logging;
    }

    public static SmartLocation with(Context context) {
        return new Builder(context).build();
    }

    public LocationControl location() {
        return location(new LocationGooglePlayServicesProvider());
    }

    public LocationControl location(LocationGooglePlayServicesProvider provider) {
        return new LocationControl(this, provider);
    }

    public static class Builder {
        private final Context mContext;
        private boolean mLogging;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder logging(boolean logging) {
            mLogging = logging;
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(mContext, mLogging);
        }
    }

    public static class LocationControl {
        private final SmartLocation mSmartLocation;
        private final LocationGooglePlayServicesProvider mProvider;

        LocationControl(SmartLocation smartLocation, LocationGooglePlayServicesProvider provider) {
            mSmartLocation = smartLocation;
            mProvider = provider;
        }

        public void start(OnLocationUpdatedListener listener) {
            mProvider.start(mSmartLocation.mContext, listener, mSmartLocation.mLogging);
        }

        public Location getLastLocation() {
            return mProvider.getLastLocation(mSmartLocation.mContext);
        }

        public LocationState state() {
            return new LocationState(mSmartLocation.mContext);
        }
    }

    public static class LocationState {
        private final LocationManager mLocationManager;

        LocationState(Context context) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public boolean isGpsAvailable() {
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }
}
