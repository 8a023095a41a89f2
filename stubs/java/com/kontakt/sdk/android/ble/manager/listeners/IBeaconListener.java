// Stand-in for the Kontakt.io SDK's iBeacon listener (com.kontakt.sdk), which no registry serves.
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.List;

public interface IBeaconListener {
    void onIBeaconDiscovered(IBeaconDevice ibeacon, IBeaconRegion region);

    void onIBeaconsUpdated(List<IBeaconDevice> ibeacons, IBeaconRegion region);

    void onIBeaconLost(IBeaconDevice ibeacon, IBeaconRegion region);
}
