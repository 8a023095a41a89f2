/*
 * Contract between the main shell and its presenter, covering startup, cart clicks, beacons, user
 * checks and push notification intents.
 */
package com.jalleno.promoincloud.app;

import android.content.Intent;

/**
 * Presenter of the main shell (BaseActivity).
 */
public interface BasePresenter {
    void onCreate();

    boolean onCartClick();

    void newBeaconDiscovered(String beaconID);

    void goToLiveConsole(String beacon_id);

    void controlUser();

    void requestBeacons();

    void handlePushNotification(Intent intent);
}
