// Stand-in for the Kontakt.io SDK's service-ready callback (com.kontakt.sdk), which no registry serves.
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {
    void onServiceReady();
}
