// Stand-in for the SmartLocation library's update callback (io.nlopez.smartlocation), whose
// registry build needs Play Services, which no registry serves.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
