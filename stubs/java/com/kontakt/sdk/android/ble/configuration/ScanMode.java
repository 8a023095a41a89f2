// Stand-in for the Kontakt.io SDK's scan mode setting (com.kontakt.sdk), which no registry serves.
package com.kontakt.sdk.android.ble.configuration;

public enum ScanMode {
    LOW_LATENCY
}
