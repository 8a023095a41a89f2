/*
 * Describes what the base presenter can ask of its screen: loading indicators, navigation, drawer
 * and toolbar access, showing or hiding the footer and offer button, and saving and restoring
 * state.
 */
package com.jalleno.promoincloud.app;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import com.jalleno.promoincloud.domain.model.v2.StoreV2;

public interface BaseView {
    BasePresenter getPresenter();

    void showLoading();

    void dismissLoading();

    void navigateToMultiCart();

    /**
     * Gives the beacon ids seen most recently.
     */
    String[] getLastBeaconList();

    void createInitialView();

    void notifyNewBeacon(String beacon_id);

    /**
     * Takes the domain v2 StoreV2, which is a different class from the places models StoreV2.
     */
    void goToLiveConsole(StoreV2 store);

    DrawerLayout getDrawer();

    Toolbar getToolbar();

    ActionBarDrawerToggle getDrawerToggle();

    void exitButton();

    void toggleDrawer();

    void toggleOfferButtonVisible(boolean visible);

    void hideToolbar();

    void showToolbar();

    void hideFooter();

    void showFooter();

    void saveState();

    void restoreState();

    Fragment getCurrentFragment();

    /**
     * The target passed in is typed as Object, so any subscriber type is accepted.
     */
    void subscribeToProximityEvents(Object target);

    void showLanguageSelection();
}
