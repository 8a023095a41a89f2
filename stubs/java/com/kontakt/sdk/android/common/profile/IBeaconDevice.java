// Stand-in for the Kontakt.io SDK's iBeacon device (com.kontakt.sdk), which no registry serves.
package com.kontakt.sdk.android.common.profile;

public interface IBeaconDevice {
    String getUniqueId();
}
