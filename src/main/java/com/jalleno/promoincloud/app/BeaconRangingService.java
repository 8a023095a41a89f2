package com.jalleno.promoincloud.app;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.jalleno.R;
import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.notifications.NotificationEngine;
import com.jalleno.promoincloud.util.BeaconUtil;
import com.jalleno.promoincloud.util.Utils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Ranging path used below API 26. It keeps the beacons seen during this service's lifetime (until
 * Bluetooth goes off) and broadcasts "NEW_BEACON" after each change to the shared list in EICApp.
 */
public class BeaconRangingService extends Service {

    // Log Tag
    private static final String TAG = "BeaconRangingService";

    public static long BEACON_PUSH_INTERVAL = 5000;

    private static boolean sCanNotify = true;

    // List of discovered beacons IDs
    private ArrayList<String> beaconsDiscovered;

    private ProximityManager proximityManager;

    /**
     * Follows the adapter power state. Turning Bluetooth off stops scanning and clears the shared
     * list, so no beacon stays listed that can no longer be heard.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Intent foregroundServiceIntent = new Intent(BeaconRangingService.this, BeaconRangingService.class);
                // With ERROR as the default, an intent without a state matches no case and is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Stop beacon scanning
                        proximityManager.stopScanning();

                        // Reset beacon state: those heard again once it is on count as new
                        beaconsDiscovered.clear();
                        EICApp.setLastBeaconList(new String[0]);

                        // Send new beacon broadcast
                        notifyBeacon(BeaconUtil.NEW_BEACON);
                        break;
                    // Scanning resumes only if location access is still granted, because that may
                    // have been revoked while Bluetooth was off.
                    case BluetoothAdapter.STATE_ON:
                        // Request ranging scan if location permission is granted
                        if (Utils.isLocationGranted(BeaconRangingService.this)) {
                            proximityManager.startScanning();
                        }
                        break;

                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Register bluetooth receiver
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // The list exists only in memory, so after a restart every mapped beacon in range counts
        // as newly discovered again.
        beaconsDiscovered = new ArrayList<>();

        proximityManager = ProximityManagerFactory.create(this);
        // Each update callback, at most every 3 seconds, can call pushNotification for every
        // beacon in range. The per-beacon timing is the only thing limiting those pushes.
        proximityManager.configuration()
                .scanPeriod(ScanPeriod.RANGING)
                .scanMode(ScanMode.LOW_LATENCY) // Scan using highest duty cycle
                .activityCheckConfiguration(ActivityCheckConfiguration.DEFAULT)
                .forceScanConfiguration(ForceScanConfiguration.MINIMAL)
                .deviceUpdateCallbackInterval(TimeUnit.SECONDS.toMillis(3)); // Update callback every 3 seconds

        proximityManager.setIBeaconListener(createIBeaconListener());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If user granted location permission, start ranging scan
        if (Utils.isLocationGranted(this)) {
            // Scanning can only start once the manager's service is bound. The null check covers
            // the service being destroyed before this callback runs, because onDestroy nulls the
            // field.
            proximityManager.connect(new OnServiceReadyListener() {
                @Override
                public void onServiceReady() {
                    if (proximityManager != null) {
                        proximityManager.startScanning();
                    }
                }
            });
        }
        // START_STICKY has the system recreate the service after it is killed. onStartCommand then
        // runs again, possibly with a null intent, which is not read here.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregister first, so a Bluetooth state change cannot reach proximityManager after it is
        // nulled below.
        unregisterReceiver(bluetoothReceiver);
        proximityManager.disconnect();
        proximityManager = null;
        super.onDestroy();
    }

    private IBeaconListener createIBeaconListener() {
        return new IBeaconListener() {
            @Override
            public void onIBeaconDiscovered(IBeaconDevice ibeacon, IBeaconRegion region) {
                Log.i("BeaconService", "IBeacon discovered: " + ibeacon.getUniqueId());

                // If user data is not present, this is a fresh install
                if (!Paper.book().exist("user_id")) {
                    return;
                }

                // Discard beacons already discovered or never synched
                if (beaconsDiscovered.contains(ibeacon.getUniqueId()) || !BeaconUtil.isMapped(ibeacon.getUniqueId())) {
                    return;
                }

                // This is a new beacon, append it to discovered beacon list
                beaconsDiscovered.add(ibeacon.getUniqueId());

                // Push notification for this beacon if it is configured
                pushNotification(ibeacon.getUniqueId());

                // Notify that a new beacon has been found
                EICApp.setLastBeaconList(beaconsDiscovered.toArray(new String[0]));
                notifyBeacon(BeaconUtil.NEW_BEACON);
            }

            @Override
            public void onIBeaconsUpdated(List<IBeaconDevice> ibeacons, IBeaconRegion region) {
                // Updates leave beaconsDiscovered and the shared list unchanged. They only retry
                // pushes, which the per-beacon interval usually suppresses, and rebroadcast.
                Log.i("BeaconService", "IBeacon update");

                for (IBeaconDevice beacon : ibeacons) {
                    // Push notification for this beacon if it is configured
                    pushNotification(beacon.getUniqueId());
                }

                // Notify that the beacon list changed
                notifyBeacon(BeaconUtil.NEW_BEACON);
            }

            @Override
            public void onIBeaconLost(IBeaconDevice ibeacon, IBeaconRegion region) {
                Log.i("BeaconService", "IBeacon lost: " + ibeacon.getUniqueId());
                // Ignore beacons that were never discovered
                if (!beaconsDiscovered.contains(ibeacon.getUniqueId())) {
                    return;
                }

                // Remove Beacon from the discovered list
                beaconsDiscovered.remove(ibeacon.getUniqueId());

                // Notify that the beacon list changed
                EICApp.setLastBeaconList(beaconsDiscovered.toArray(new String[0]));
                notifyBeacon(BeaconUtil.NEW_BEACON);
            }
        };
    }

    /**
     * Pushes a notification for the beacon when the app is not active and the beacon's push interval has elapsed
     *
     * @param id Beacon id
     */
    private void pushNotification(String id) {
        // Pushes happen only while no BaseActivity is active.
        if (!BaseActivity.sActive) {
            Beacon beacon = BeaconUtil.getBeaconByID(id);
            // If beacon is not found discard
            if (beacon == null) {
                return;
            }

            // If no push notification is configured do nothing
            double pushTiming = beacon.getTimingPush();
            long currentTime = System.currentTimeMillis();

            if (pushTiming <= 0)
                return;

            // The last push time is stored per beacon under "timing_<id>" in Paper, so the
            // interval holds across service and process restarts.
            if (Paper.book().exist("timing_" + id)) {
                long lastTime = Paper.book().read("timing_" + id);
                if (currentTime - lastTime < pushTiming * 1000) {
                    return;
                }

            }

            // The timestamp is written before sending, so the interval starts even if the push
            // itself fails.
            Paper.book().write("timing_" + id, currentTime);
            NotificationEngine.getInstance().pushNotification(getString(R.string.beacon_push_title), getString(R.string.new_interactive_content), 14, id, this);
        }
    }

    /**
     * The action is the string itself and the intent has no extras. Receivers must read the list
     * from EICApp.getLastBeaconList().
     */
    public void notifyBeacon(String beaconEvent) {
        Intent intent = new Intent(beaconEvent);
        sendBroadcast(intent);
    }

}
