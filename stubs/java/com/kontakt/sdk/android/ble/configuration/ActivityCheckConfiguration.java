// Stand-in for the Kontakt.io SDK's device-activity check setting (com.kontakt.sdk), which no
// registry serves.
package com.kontakt.sdk.android.ble.configuration;

public enum ActivityCheckConfiguration {
    DEFAULT
}
