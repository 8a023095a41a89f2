/*
 * Looks up beacons in two caches held in EICApp, the beacon list and a beacon-to-page map,
 * reloading each from Paper storage when it is null or empty. A scanned beacon, from the Kontakt
 * SDK or a raw Bluetooth LE scan result, is reduced to an id string. If a user id is stored and
 * the id is mapped and not yet in the stored discovered list, the id is recorded, may trigger a
 * throttled notification while no activity is active, updates EICApp's last beacon list and is
 * announced with a NEW_BEACON broadcast.
 */
package com.jalleno.promoincloud.util;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.notifications.NotificationEngine;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeaconUtil {
    public static final String BEACON_LOST = "BEACON_LOST";
    public static final String NEW_BEACON = "NEW_BEACON";
    public static final String REQUEST_BLUETOOTH = "REQUEST_BLUETOOTH";
    private static final String TAG = "BeaconUtil";

    /**
     * Can still return null when the cache is empty and nothing was ever written under the beacons
     * key.
     */
    public static List<Beacon> getBeacons() {
        if (EICApp.beacons == null || EICApp.beacons.isEmpty())
            EICApp.beacons = Paper.book().read("beacons");

        return EICApp.beacons;
    }

    /**
     * Reads the cached list without reloading it, so it depends on getBeacons or getBeaconByID
     * having filled the cache first; an unknown id yields null.
     */
    public static String getPageNameFromBeaconId(String beaconId) {
        for (Beacon beacon : EICApp.beacons)
            if (beacon.getBeaconId().equals(beaconId))
                return beacon.getPageName();

        return null;
    }

    public static Beacon getBeaconByID(String beaconID) {
        if (EICApp.beacons == null || EICApp.beacons.isEmpty())
            EICApp.beacons = Paper.book().read("beacons");

        if (EICApp.beacons == null) return null;

        for (Beacon beacon : EICApp.beacons)
            if (beacon.getBeaconId().equals(beaconID))
                return beacon;

        return null;
    }

    /**
     * Reads the map without reloading it; -1 marks an id with no page.
     */
    public static int getPageIDFromBeaconId(String id) {
        if (EICApp.beaconMap.containsKey(id))
            return EICApp.beaconMap.get(id);

        return -1;
    }

    /**
     * When the in-memory map is empty, the stored map is loaded into EICApp only if one exists;
     * otherwise every id counts as unmapped.
     */
    public static boolean isMapped(String beaconId) {
        if (EICApp.beaconMap == null || EICApp.beaconMap.size() == 0) {
            if (Paper.book().contains("beacon_map")) {
                EICApp.beaconMap = Paper.book().read("beacon_map");
                return EICApp.beaconMap.containsKey(beaconId);
            }

            return false;
        }

        return EICApp.beaconMap.containsKey(beaconId);
    }

    public static List<String> getBeaconsMapped(List<String> beaconIds) {
        List<String> result = new ArrayList<>();
        for (String id : beaconIds)
            if (isMapped(id))
                result.add(id);

        return result;
    }

    public static void processBeacon(IBeaconDevice iBeaconDevice, Context context) {
        processBeacon(iBeaconDevice.getUniqueId(), context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void processBeacon(ScanResult result, Context context) {
        processBeacon(extractId(result.getScanRecord().getBytes()), context);
    }

    /**
     * Takes the four bytes at offsets 46 to 49 of the raw scan record and reads them as ASCII to
     * form the id; if decoding fails the id is null.
     */
    private static String extractId(byte[] scanRecord) {
        byte[] uuidBytes = Arrays.copyOfRange(scanRecord, 46, 50);
        String result = null;
        try {
            result = new String(uuidBytes, "ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void processBeacon(String id, Context context) {
        //the beacon is discovered
        Log.i(TAG, "IBeacon discovered: " + id);
        // Without a stored user id, a discovery is only logged and the discovered list is left
        // unchanged.
        if (!Paper.book().contains("user_id")) return;

        List<String> beaconsDiscovered = Paper.book().read("beaconsDiscovered", new ArrayList<String>());
        // The persisted list lets each id count as new only once, even across app restarts;
        // unmapped ids are not added, so they are checked again on later scans.
        if (!beaconsDiscovered.contains(id) && isMapped(id)) {
            //this is a new beacon
            beaconsDiscovered.add(id);
            // Writing before notifying means any later scan of the same beacon finds it already
            // recorded.
            Paper.book().write("beaconsDiscovered", beaconsDiscovered);
            //push the notification
            pushNotification(id, context);
            EICApp.setLastBeaconList(beaconsDiscovered.toArray(new String[]{}));
            notifyBeacon(BeaconUtil.NEW_BEACON, context);
        }
    }

    private static void notifyBeacon(String beaconEvent, Context context) {
        Intent intent = new Intent(beaconEvent);
        context.sendBroadcast(intent);
    }

    /**
     * Only notifies while BaseActivity reports no active screen. The beacon's timing push value is
     * a repeat interval in seconds, and the last push time is stored per beacon under timing_ plus
     * the id. For example, with a value of 60 the first sighting pushes at once, and later
     * sightings push again only when at least 60000 ms have passed since the stored time. A value
     * of 0 or less turns notifications off for that beacon.
     */
    private static void pushNotification(String id, Context context) {
        if (!BaseActivity.sActive) {
            Beacon beacon = BeaconUtil.getBeaconByID(id);
            if (beacon == null) return;

            double repeat = beacon.getTimingPush();
            long now = System.currentTimeMillis();

            if (repeat <= 0) return;

            if (!Paper.book().contains("timing_" + id)) {
                Paper.book().write("timing_" + id, now);
                NotificationEngine.getInstance().pushNotification(
                        context.getString(R.string.beacon_push_title),
                        context.getString(R.string.new_interactive_content),
                        14,
                        id,
                        context);
            } else {
                Long beaconTiming = Paper.book().read("timing_" + id);
                if (now - beaconTiming >= repeat * 1000) {
                    Paper.book().write("timing_" + id, now);
                    NotificationEngine.getInstance().pushNotification(
                            context.getString(R.string.beacon_push_title),
                            context.getString(R.string.new_interactive_content),
                            14,
                            id,
                            context);
                }
            }
        }
    }
}
