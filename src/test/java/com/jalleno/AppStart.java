package com.jalleno;

import com.jalleno.promoincloud.ui.activity.LoadingActivity;
import com.jalleno.promoincloud.ui.sellers.SellerButtonsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Config;
import stubserver.StubServer;

/**
 * Starts the app as its host does (README): the stand-in server, then the launcher activity
 * (LoadingActivity, or SellerButtonsActivity for the seller build: -Dseller=true), through the
 * loading chain to the first screen a user meets, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        StubServer.start();
        Config.SELLER_APP = Boolean.getBoolean("seller");
        AppDriver app = new AppDriver();
        app.start(Config.SELLER_APP ? SellerButtonsActivity.class : LoadingActivity.class);
        System.out.println("=== First screen ===\n" + app.screen());
    }
}
