// Stand-in for the Kontakt.io SDK's proximity manager (com.kontakt.sdk), which no registry serves.
// A device: it keeps its configuration, listener and connected/scanning state and reports the
// service ready on the main thread; without beacon hardware no beacon is ever reported.
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;

public class ProximityManager {

    private final Configuration mConfiguration = new Configuration();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IBeaconListener mIBeaconListener;
    private boolean mConnected;
    private boolean mScanning;

    ProximityManager(Context context) {
    }

    public Configuration configuration() {
        return mConfiguration;
    }

    public void setIBeaconListener(IBeaconListener listener) {
        mIBeaconListener = listener;
    }

    public void connect(final OnServiceReadyListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                listener.onServiceReady();
            }
        });
    }

    public void startScanning() {
        if (mConnected) {
            mScanning = true;
        }
    }

    public void stopScanning() {
        mScanning = false;
    }

    public void disconnect() {
        mHandler.removeCallbacksAndMessages(null);
        mScanning = false;
        mConnected = false;
    }

    public static class Configuration {
        private ScanPeriod mScanPeriod;
        private ScanMode mScanMode;
        private ActivityCheckConfiguration mActivityCheck;
        private ForceScanConfiguration mForceScan;
        private long mDeviceUpdateCallbackInterval;

        public Configuration scanPeriod(ScanPeriod scanPeriod) {
            mScanPeriod = scanPeriod;
            return this;
        }

        public Configuration scanMode(ScanMode scanMode) {
            mScanMode = scanMode;
            return this;
        }

        public Configuration activityCheckConfiguration(ActivityCheckConfiguration configuration) {
            mActivityCheck = configuration;
            return this;
        }

        public Configuration forceScanConfiguration(ForceScanConfiguration configuration) {
            mForceScan = configuration;
            return this;
        }

        public Configuration deviceUpdateCallbackInterval(long millis) {
            mDeviceUpdateCallbackInterval = millis;
            return this;
        }
    }
}
