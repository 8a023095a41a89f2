// Stand-in for Google Maps' UI settings (com.google.android.gms.maps), which no registry serves.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mMapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
