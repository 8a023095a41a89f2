/*
 * Shows a fixed grid of demo seller apps, and when one is tapped it reconfigures the whole app for
 * that choice before opening BaseActivity. A tap sets the global store and app ids, picks one of
 * three backend endpoint sets, rebuilds every REST client and re-creates AppBuilder, registering
 * this activity on its event bus. The flow then runs through bus events and callbacks in order:
 * builderSettings stores theme, modules and language and requests categories, categories trigger
 * the store lookup, the store triggers the beacon lookup, and the beacons open BaseActivity. A
 * failure at any step shows a toast and finishes this activity.
 */
package com.jalleno.promoincloud.ui.sellers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import app.Config;

import com.jalleno.R;
import com.jalleno.builder.AppBuilder;
import com.jalleno.builder.events.CategoriesEvent;
import com.jalleno.builder.events.NetworkErrorEvent;
import com.jalleno.builder.events.SettingsEvent;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.AppListResponse;
import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.domain.model.Store;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPIv2Repository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPPAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOMAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOauthRepository;
import com.jalleno.promoincloud.ui.adapter.SellerAppsAdapter;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.otto.Subscribe;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;

public class AppListActivity extends AppCompatActivity
{
    /**
     * Builder for the app chosen by the latest tap; builderSettings reads it again to repeat
     * requests in the language settled there.
     */
    private AppBuilder mAppBuilder;

    /**
     * Created on each tap and dismissed only in goToBaseActivity, once the whole chain has
     * succeeded.
     */
    private ProgressDialog mProgress;

    public static final String APPS = "apps";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        // The entries are hardcoded. Each name serves both as the grid label and as the key that
        // selects the endpoint set on tap.
        final List<AppListResponse> appList = new ArrayList<>();

        AppListResponse restaurant = new AppListResponse();
        restaurant.app_id = 1;
        restaurant.store_id = 3;
        restaurant.store_name = "Ristorante";
        restaurant.icon = R.drawable.seller_restaurant;
        appList.add(restaurant);

        AppListResponse hotel = new AppListResponse();
        hotel.app_id = 5;
        hotel.store_id = 336;
        hotel.store_name = "Hotel";
        hotel.icon = R.drawable.seller_hotel;
        appList.add(hotel);

        AppListResponse clothing = new AppListResponse();
        clothing.app_id = 12;
        clothing.store_id = 384;
        clothing.store_name = "Abbigliamento";
        clothing.icon = R.drawable.seller_shirt;
        appList.add(clothing);

        AppListResponse franchisor = new AppListResponse();
        franchisor.app_id = 9;
        franchisor.store_id = 349;
        franchisor.store_name = "Franchisor";
        franchisor.icon = R.drawable.seller_franchisor;
        appList.add(franchisor);

        AppListResponse telephony = new AppListResponse();
        telephony.app_id = 7;
        telephony.store_id = 367;
        telephony.store_name = "Telefonia";
        telephony.icon = R.drawable.seller_telephony;
        appList.add(telephony);

        AppListResponse amusementPark = new AppListResponse();
        amusementPark.app_id = 18;
        amusementPark.store_id = 392;
        amusementPark.store_name = "Parco Divertimento";
        amusementPark.icon = R.drawable.seller_park;
        appList.add(amusementPark);

        AppListResponse sportsCentre = new AppListResponse();
        sportsCentre.app_id = 11;
        sportsCentre.store_id = 342;
        sportsCentre.store_name = "Centro Sportivo";
        sportsCentre.icon = R.drawable.seller_sport;
        appList.add(sportsCentre);

        AppListResponse company = new AppListResponse();
        company.app_id = 3;
        company.store_id = 318;
        company.store_name = "Azienda";
        company.icon = R.drawable.seller_company;
        appList.add(company);

        // This entry carries the same app and store ids as Azienda, so both tiles load the same
        // backend app and store and differ only in label and icon.
        AppListResponse entertainment = new AppListResponse();
        entertainment.app_id = 3;
        entertainment.store_id = 318;
        entertainment.store_name = "Intrattenimento";
        entertainment.icon = R.drawable.seller_entertainment;
        appList.add(entertainment);

        AppListResponse training = new AppListResponse();
        training.app_id = 2;
        training.store_id = 347;
        training.store_name = "Formazione";
        training.icon = R.drawable.seller_academy;
        appList.add(training);

        AppListResponse pharmacy = new AppListResponse();
        pharmacy.app_id = 6;
        pharmacy.store_id = 1;
        pharmacy.store_name = "Farmacia";
        pharmacy.icon = R.drawable.seller_pharmacy;
        appList.add(pharmacy);

        // Sorting happens before the grid items are built, so a grid position equals an index in
        // appList, which the click handler relies on to find ids. String.compareTo orders by
        // character code, giving Abbigliamento, Azienda, Centro Sportivo first and Ristorante,
        // Telefonia last.
        Collections.sort(appList, new Comparator<AppListResponse>()
        {
            @Override
            public int compare(AppListResponse lhs, AppListResponse rhs)
            {
                return lhs.store_name.compareTo(rhs.store_name);
            }
        });

        List<SellerAppsAdapter.AppItem> listItem = new ArrayList<>();

        for (AppListResponse appListResponse : appList)
        {
            SellerAppsAdapter.AppItem item = new SellerAppsAdapter.AppItem();
            item.title = appListResponse.store_name;
            item.icon = appListResponse.icon;
            listItem.add(item);
        }

        SellerAppsAdapter adapter = new SellerAppsAdapter(listItem, this);
        GridView list = findViewById(R.id.apps_gv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A new dialog is created on every tap, replacing the reference to any earlier
                // one.
                mProgress = Utils.createProgressDialog(AppListActivity.this, getString(R.string.loading));

                // These static ids are read later by getStoreSettings and by the QR history call,
                // so they are set before any request of this tap starts.
                EICApp.storeID = appList.get(position).store_id;
                EICApp.appID = appList.get(position).app_id;

                // The endpoint set is chosen by exact, case-sensitive name: Ristorante and
                // Farmacia each get their own hosts, and every other entry shares the default set.
                if (appList.get(position).store_name.equals("Ristorante"))
                {
                    Endpoints.endpoint_app = "https://demoapp.cloudvendor.example/";
                    Endpoints.endpoint_v2 = "https://demoportal.cloudvendor.example/";
                    Endpoints.endpoint_oauth = "https://demooauth2.cloudvendor.example/";
                    Endpoints.endpoint = "https://demoportal.cloudvendor.example/";
                    Endpoints.endpoint_om = "https://demoom.cloudvendor.example/";
                }
                else if (appList.get(position).store_name.equals("Farmacia"))
                {
                    Endpoints.endpoint_app = "https://app.pharmacyclient.example/";
                    Endpoints.endpoint_v2 = "https://portal.pharmacyclient.example/";
                    Endpoints.endpoint_oauth = "https://oauth2.pharmacyclient.example/";
                    Endpoints.endpoint = "https://portal.pharmacyclient.example/";
                    Endpoints.endpoint_om = "https://om.pharmacyclient.example/";
                }
                else
                {
                    Endpoints.endpoint_app = "https://app.cloudvendor.example/";
                    Endpoints.endpoint_v2 = "https://portal.cloudvendor.example/";
                    Endpoints.endpoint_oauth = "https://oauth2.cloudvendor.example/";
                    Endpoints.endpoint = "https://portal.cloudvendor.example/";
                    Endpoints.endpoint_om = "https://om.cloudvendor.example/";
                }

                // Each client is built from an Endpoints value, so all five are rebuilt here after
                // those values change for the chosen app.
                EICApp.restClient = new RetrofitBeaconAPIRepository(Endpoints.endpoint);
                EICApp.appRestClient = new RetrofitAPPAPIRepository(Endpoints.endpoint_app);
                EICApp.v2RestClient = new RetrofitAPIv2Repository(Endpoints.endpoint_v2);
                EICApp.oauthRestClient = new RetrofitOauthRepository(Endpoints.endpoint_oauth);
                OrderManagement.getInstance().setRestClient(new RetrofitOMAPIRepository(Endpoints.endpoint_om));

                /*
                 * Applying the builder settings.
                 */
                AppBuilder.destroy();
                // The previous builder is destroyed first, so init starts fresh from the newly
                // chosen app id, language and endpoints.
                AppBuilder.init(appList.get(position).app_id, Config.LANGUAGE, Endpoints.endpoint_app, Endpoints.endpoint_oauth);
                // Registration is what routes SettingsEvent, CategoriesEvent and NetworkErrorEvent
                // to the @Subscribe methods below; without it the chain never reaches
                // BaseActivity.
                AppBuilder.getBus().register(AppListActivity.this);
                mAppBuilder = AppBuilder.getInstance();
                // These requests use the language current at tap time. builderSettings repeats the
                // home, drawer, footer and slider requests once the language may have changed.
                mAppBuilder.invalidateBackendCache();
                mAppBuilder.requestHomeButtons(Config.LANGUAGE);
                mAppBuilder.requestNavDrawerItems(Config.LANGUAGE);
                mAppBuilder.requestFooterButtons(Config.LANGUAGE);
                mAppBuilder.requestSlider();
				// The settings reply arrives in builderSettings, which continues the flow.
				mAppBuilder.requestSettings();
            }
        });
    }

    private void goToBaseActivity()
    {
        // The dialog was created in the click handler. This activity is not finished, so it stays
        // on the back stack beneath BaseActivity.
        mProgress.dismiss();
        Intent base = new Intent(this, BaseActivity.class);
        startActivity(base);
    }

    /**
     * This method will be notified when we set the builder with settings. When this happen
     * we set the bools and the settings for the application.
     *
     * @param settingsEvent
     */
    @Subscribe
    public void builderSettings(SettingsEvent settingsEvent)
    {
        // Colours come straight from the settings and are patched below when null or empty.
        // Primary falls back to white and secondary falls back to the possibly patched primary, so
        // an empty pair becomes #ffffff for both.
        BuilderUtils.primaryColor = settingsEvent.getBuilderSettings().primary_color;
        BuilderUtils.secondaryColor = settingsEvent.getBuilderSettings().secondary_color;

        /*
         * Validate colors.
         */
        if (Utils.isNullOrVoid(BuilderUtils.primaryColor))
        {
            BuilderUtils.primaryColor = "#ffffff";
        }
        if (Utils.isNullOrVoid(BuilderUtils.secondaryColor))
        {
            BuilderUtils.secondaryColor = BuilderUtils.primaryColor;
        }

        BuilderUtils.appLogo = settingsEvent.getBuilderSettings().logo;
        BuilderUtils.singleStoreApp = settingsEvent.getBuilderSettings().single_store;
        // Only this app's modules: an app chosen earlier may have set others.
        BuilderUtils.module_sl_active = BuilderUtils.module_bc_active = BuilderUtils.module_ml_active = BuilderUtils.module_om_active = false;
        // Module codes not matched below are ignored, and the loop only ever sets flags to true.
        for (String module : settingsEvent.getBuilderSettings().modules)
        {
            switch (module)
            {
                case "appsl":
                    BuilderUtils.module_sl_active = true;
                    break;
                case "appbc":
                    BuilderUtils.module_bc_active = true;
                    break;
                case "appml":
                    BuilderUtils.module_ml_active = true;
                    break;
                case "waom01":
                    BuilderUtils.module_om_active = true;
                    break;
            }
        }

        // Order management is switched to match the flag, and its saved state is restored only
        // when the module is active.
        OrderManagement.getInstance().setActive(BuilderUtils.module_om_active);
        if (BuilderUtils.module_om_active)
        {
            OrderManagement.getInstance().deserialize();
        }

        Paper.book().write("app_code_enabled", settingsEvent.getBuilderSettings().app_code_enabled);

        BuilderUtils.google_analytics_id = settingsEvent.getBuilderSettings().google_analytics_id;

        /*
         * Languages available for the store.
         */
        BuilderUtils.languages = settingsEvent.getBuilderSettings().languages;
        // Called after every BuilderUtils field above is assigned, so serialization sees this
        // app's values rather than those of an earlier choice.
        BuilderUtils.serialize();

        /*
         * Get the preference file's settings.
         */
        SharedPreferences sharedPreferences = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        /*
         * If no language is saved yet we take the device language, when the store
         * supports it, and save it in the preferences; otherwise we apply the saved one.
         */
        if (BuilderUtils.module_ml_active)
        {
            // Language handling runs only when module_ml_active is set; otherwise Config.LANGUAGE
            // stays unchanged.
            if (!sharedPreferences.contains(getString(R.string.lang_storage)))
            {
                boolean found = false;

                /*
                 * Get the default language of android.
                 */
                Locale locale = getResources().getConfiguration().locale;
                // Only the language part of the device locale is compared. With device locale
                // it_IT and store languages en and it, Config.LANGUAGE becomes it and is saved.
                // The loop has no break, so a language listed twice is written twice.
                for (String language : BuilderUtils.languages)
                {
                    if (locale.getLanguage().equals(language))
                    {
                        /*
                         * Setting the language that will be available for the application.
                         */
                        Config.LANGUAGE = language;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(getString(R.string.lang_storage), language);
                        editor.apply();
                        found = true;
                    }
                }
                // No store language matches the device, so the current Config.LANGUAGE is saved
                // unchanged. Later runs then take the else branch and reuse it.
                if (!found)
                {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(getString(R.string.lang_storage), Config.LANGUAGE);
                    editor.apply();
                }
            }
            else
            {
                // Config.LANGUAGE is passed only as the default for getString; the saved value
                // otherwise replaces it.
                Config.LANGUAGE = sharedPreferences.getString(this.getString(R.string.lang_storage), Config.LANGUAGE);

                /*
                 * Apply the saved language.
                 */
                Configuration config = getBaseContext().getResources().getConfiguration();
                Locale locale = new Locale(Config.LANGUAGE);
                Locale.setDefault(locale);
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        }

        /*
         * Setting the home skin.
         */
        Paper.book().write("home_skin", settingsEvent.getBuilderSettings().home_skin);

        /*
         * Get data from the builder: home, navigation drawer and footer buttons and slider.
         */
        mAppBuilder.requestHomeButtons(Config.LANGUAGE);
        mAppBuilder.requestNavDrawerItems(Config.LANGUAGE);
        mAppBuilder.requestFooterButtons(Config.LANGUAGE);
        mAppBuilder.requestSlider();

        /*
         * Get list of categories.
         */
        mAppBuilder.requestCategories(Config.LANGUAGE);
    }

    /**
     * This method will be notified after the categories of the store are downloaded.
     *
     * @param categoriesEvent
     */
    @Subscribe
    public void categories(CategoriesEvent categoriesEvent)
    {
        // Categories are kept globally before the store lookup starts; this handler is the only
        // caller of getStoreSettings.
        BuilderUtils.categories = categoriesEvent.getCategories();

        getStoreSettings();
    }

    /**
     * Any network error reported by the builder ends this activity after a long toast of its
     * message.
     */
    @Subscribe
    public void networkError(NetworkErrorEvent error)
    {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        finish();
    }

    private void getStoreSettings()
    {
        // The store is fetched by the storeID set on tap.
        EICApp
            .getRestClient()
            .getBicAPI()
            .getStoreById(EICApp.storeID)
            .enqueue(new Callback<Response<Store>>()
            {
                @Override
                public void onResponse(Call<Response<Store>> call, retrofit2.Response<Response<Store>> response)
                {
                    // A missing body or missing data is treated like a network failure, with a
                    // toast and finish.
                    if (response.body() == null || response.body().getData() == null)
                    {
                        onFailure(call, null);
                        return;
                    }
                    // The store is kept globally, and its own id, not EICApp.storeID, feeds the
                    // beacon lookup.
                    EICApp.store = response.body().getData();
                    getBeacons(EICApp.store.getId());
                }

                @Override
                public void onFailure(Call<Response<Store>> call, Throwable t)
                {
                    Toast.makeText(AppListActivity.this, "Errore on load store", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
    }

    private void getBeacons(String store_id)
    {
        // The store id arrives as a String and is parsed to int, so it must hold a decimal integer
        // or Integer.parseInt throws NumberFormatException.
        EICApp
            .getAppRestClient()
            .getPicAPI()
            .getBeacons(Config.LANGUAGE, Integer.parseInt(store_id))
            .enqueue(new Callback<Response<List<Beacon>>>()
            {
                @Override
                public void onResponse(Call<Response<List<Beacon>>> call, retrofit2.Response<Response<List<Beacon>>> response)
                {
                    if (response.body() == null)
                    {
                        Toast.makeText(AppListActivity.this, getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // Each beacon id is mapped to its page id in the shared beaconMap.
                    for (Beacon beacon : response.body().getData())
                    {
                        EICApp.beaconMap.put(beacon.getBeaconId(), beacon.getPageId());
                    }

                    // The full list is kept as well, then BaseActivity opens; this is the only
                    // successful end of a tap's chain.
                    EICApp.beacons = response.body().getData();
                    goToBaseActivity();
                }

                @Override
                public void onFailure(Call<Response<List<Beacon>>> call, Throwable t)
                {
                    Toast.makeText(AppListActivity.this, getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
    }
}
