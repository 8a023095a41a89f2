// Stand-in for the Kontakt.io SDK's proximity manager (com.kontakt.sdk), which no registry serves.
// It ranges over Android's BluetoothLeScanner: once connected and scanning, it restarts the scan
// every update interval, reads the iBeacons that the scanner heard (Apple manufacturer data
// 02 15) with their unique id (the service data of their scan response), and reports the devices
// newly heard as discovered, those still heard as updated, and those not heard for the activity
// check's timeout as lost. The callbacks run on the main thread.
package com.kontakt.sdk.android.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ProximityManager {

    /** The DEFAULT activity check: a device not heard for this long is lost. */
    private static final long INACTIVITY_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(5);
    private static final int APPLE = 0x004C;

    private final Context mContext;
    private final Configuration mConfiguration = new Configuration();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Unique id → when the device was last heard (elapsed realtime, ns), in the order first heard. */
    private final Map<String, Long> mHeard = new LinkedHashMap<>();
    private final Set<String> mInRange = new LinkedHashSet<>();
    private IBeaconListener mIBeaconListener;
    private BluetoothLeScanner mScanner;
    private boolean mConnected;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String id = uniqueId(result.getScanRecord());
            if (id != null && (!mHeard.containsKey(id) || mHeard.get(id) < result.getTimestampNanos())) {
                mHeard.put(id, result.getTimestampNanos());
            }
        }
    };

    private final Runnable mScanCycle = new Runnable() {
        @Override
        public void run() {
            mScanner.stopScan(mScanCallback);
            mScanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
            report();
            mHandler.postDelayed(this, mConfiguration.mDeviceUpdateCallbackInterval);
        }
    };

    ProximityManager(Context context) {
        mContext = context.getApplicationContext();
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

    /** Does nothing before connect, while already scanning, or while Bluetooth is off (no scanner). */
    public void startScanning() {
        if (!mConnected || mScanner != null) {
            return;
        }
        BluetoothAdapter adapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (mScanner != null) {
            mHandler.post(mScanCycle);
        }
    }

    /** Stops the scan and forgets the devices: a later scan discovers them anew. */
    public void stopScanning() {
        mHandler.removeCallbacks(mScanCycle);
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
        mHeard.clear();
        mInRange.clear();
    }

    public void disconnect() {
        stopScanning();
        mHandler.removeCallbacksAndMessages(null);
        mConnected = false;
    }

    private void report() {
        long now = SystemClock.elapsedRealtimeNanos();
        List<IBeaconDevice> updated = new ArrayList<>();
        for (Map.Entry<String, Long> heard : new LinkedHashMap<>(mHeard).entrySet()) {
            IBeaconDevice device = new Device(heard.getKey());
            boolean inRange = now - heard.getValue() <= INACTIVITY_TIMEOUT_NANOS;
            if (inRange && !mInRange.contains(heard.getKey())) {
                mInRange.add(heard.getKey());
                if (mIBeaconListener != null) mIBeaconListener.onIBeaconDiscovered(device, null);
            } else if (inRange) {
                updated.add(device);
            } else if (mInRange.remove(heard.getKey()) && mIBeaconListener != null) {
                mIBeaconListener.onIBeaconLost(device, null);
            }
        }
        if (!updated.isEmpty() && mIBeaconListener != null) {
            mIBeaconListener.onIBeaconsUpdated(updated, null);
        }
    }

    /** The unique id of an iBeacon's advertisement, or null for any other device. */
    private static String uniqueId(ScanRecord record) {
        byte[] apple = record == null ? null : record.getManufacturerSpecificData(APPLE);
        if (apple == null || apple.length < 2 || apple[0] != 0x02 || apple[1] != 0x15) {
            return null;
        }
        Map<ParcelUuid, byte[]> serviceData = record.getServiceData();
        if (serviceData == null || serviceData.isEmpty()) {
            return null;
        }
        return new String(serviceData.values().iterator().next(), StandardCharsets.US_ASCII);
    }

    private static final class Device implements IBeaconDevice {
        private final String mUniqueId;

        Device(String uniqueId) {
            mUniqueId = uniqueId;
        }

        @Override
        public String getUniqueId() {
            return mUniqueId;
        }
    }

    public static class Configuration {
        private ScanPeriod mScanPeriod;
        private ScanMode mScanMode;
        private ActivityCheckConfiguration mActivityCheck;
        private ForceScanConfiguration mForceScan;
        private long mDeviceUpdateCallbackInterval = TimeUnit.SECONDS.toMillis(3);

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
