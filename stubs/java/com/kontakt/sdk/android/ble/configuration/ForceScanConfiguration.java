// Stand-in for the Kontakt.io SDK's force-scan setting (com.kontakt.sdk), which no registry serves.
package com.kontakt.sdk.android.ble.configuration;

public enum ForceScanConfiguration {
    MINIMAL
}
