/*
 * Starts beacon detection at startup and on the broadcasts it is registered for. On API 26 and
 * above it starts a system-managed BLE scan whose results are delivered as broadcasts to
 * BeaconBroadcastReceiver; below that it starts BeaconRangingService instead. Either path runs
 * only when the "user_id" key exists in Paper and BeaconUtil has a beacon list. startService is
 * the in-app entry point and covers only the API 26+ path.
 */
package com.jalleno.promoincloud.app;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.util.BeaconUtil;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class BeaconServiceAutostart extends BroadcastReceiver {

    public static void startService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Paper.book().contains("user_id") && BeaconUtil.getBeacons() != null) {
            startScan(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void startScan(Context context) {
        List<Beacon> beacons = BeaconUtil.getBeacons();
        // An empty list is rejected here as well, because the callers only check for null.
        if (beacons == null || beacons.size() <= 0) {
            return;
        }

        // Low-power mode, because this scan keeps running after the app is gone and only the
        // system wakes the receiver.
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        List<ScanFilter> scanFilters = getScanFilters();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // A null adapter means the device has no Bluetooth.
        if (bluetoothAdapter == null) {
            return;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // starting the scan again reuses that delivery target.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, BeaconBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // The scanner is null while Bluetooth is off, and then no scan is started.
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.startScan(scanFilters, scanSettings, pendingIntent);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static List<ScanFilter> getScanFilters() {
        List<ScanFilter> scanFilterList = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // Only advertisements whose device name equals this string pass the filter, so other BLE
        // devices never wake the receiver.
        builder.setDeviceName("Kontakt");
        scanFilterList.add(builder.build());
        return scanFilterList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Paper.book().contains("user_id") && BeaconUtil.getBeacons() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startScan(context);
            } else {
                Intent myIntent = new Intent(context, BeaconRangingService.class);
                context.startService(myIntent);
                Log.i("BeaconServiceAutostart", "started");
            }
        }
    }

}
