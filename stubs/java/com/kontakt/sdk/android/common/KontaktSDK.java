// Stand-in for the Kontakt.io beacon SDK (com.kontakt.sdk), which no registry serves: keeps the
// SDK's settings; ProximityManager ranges over Android's Bluetooth LE scanner.
package com.kontakt.sdk.android.common;

import android.content.Context;

import com.kontakt.sdk.android.common.log.LogLevel;

import java.util.EnumSet;

public class KontaktSDK {

    private static KontaktSDK sInstance;

    private boolean mDebugLoggingEnabled;
    private final EnumSet<LogLevel> mLogLevels = EnumSet.noneOf(LogLevel.class);

    public static synchronized KontaktSDK initialize(Context context) {
        sInstance = new KontaktSDK();
        return sInstance;
    }

    public KontaktSDK setDebugLoggingEnabled(boolean enabled) {
        mDebugLoggingEnabled = enabled;
        return this;
    }

    public KontaktSDK setLogLevelEnabled(LogLevel level, boolean enabled) {
        if (enabled) {
            mLogLevels.add(level);
        } else {
            mLogLevels.remove(level);
        }
        return this;
    }
}
