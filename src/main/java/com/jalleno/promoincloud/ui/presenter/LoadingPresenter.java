package com.jalleno.promoincloud.ui.presenter;

import com.jalleno.builder.events.CategoriesEvent;
import com.jalleno.builder.events.NetworkErrorEvent;
import com.jalleno.builder.events.SettingsEvent;

/**
 * Presenter of the loading chain: builder settings, categories, store, beacons, server version,
 * then the first screen.
 */
public interface LoadingPresenter {
    void goToStartActivity();

    void builderSettings(SettingsEvent settingsEvent);

    void categories(CategoriesEvent categoriesEvent);

    void networkError(NetworkErrorEvent networkErrorEvent);

    void getStoreSettings();

    void getStoreV2();

    void getBeacons();

    void getBeaconSettings();

    void checkServerVersion();
}
