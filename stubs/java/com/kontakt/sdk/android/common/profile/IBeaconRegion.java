// Stand-in for the Kontakt.io SDK's iBeacon region (com.kontakt.sdk), which no registry serves.
package com.kontakt.sdk.android.common.profile;

public interface IBeaconRegion {
}
