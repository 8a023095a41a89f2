// Stand-in for the Kontakt.io SDK's proximity manager factory (com.kontakt.sdk), which no registry
// serves.
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

public class ProximityManagerFactory {

    public static ProximityManager create(Context context) {
        return new ProximityManager(context);
    }
}
