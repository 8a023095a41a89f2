/*
 * Receives the batches of BLE scan results that the system delivers through the PendingIntent scan
 * started in BeaconServiceAutostart, and passes each result to BeaconUtil.processBeacon.
 */
package com.jalleno.promoincloud.app;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jalleno.promoincloud.util.BeaconUtil;

import java.util.ArrayList;

public class BeaconBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BeaconBroadcastReceiver";

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");

        // The scanner always puts a callback type into intents it delivers, so the -1 default
        // marks an intent that did not come from a scan and is ignored.
        int extraCallbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        if (extraCallbackType != -1) {
            ArrayList<ScanResult> scanResults = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            for (ScanResult scanResult : scanResults) {
                BeaconUtil.processBeacon(scanResult, context);
            }
        }
    }
}
