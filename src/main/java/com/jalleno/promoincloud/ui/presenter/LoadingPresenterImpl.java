/*
 * Runs app startup: it sets up the store and app ids, starts the builder, then steps through a
 * chain of asynchronous requests, each started from the previous one's success callback. Builder
 * replies arrive as bus events on the subscriber methods, and the store, beacon and version
 * requests use Retrofit callbacks. Results go into static fields on EICApp, BuilderUtils, Config
 * and BeaconRangingService, and some are also saved with Paper, so later code reads them from
 * there. Each failed request shows a toast and finishes the activity; a successful run ends in
 * StartActivity or in a blocking update popup.
 */
package com.jalleno.promoincloud.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import app.Config;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalleno.R;
import com.jalleno.builder.AppBuilder;
import com.jalleno.builder.events.CategoriesEvent;
import com.jalleno.builder.events.NetworkErrorEvent;
import com.jalleno.builder.events.SettingsEvent;
import com.jalleno.promoincloud.app.BeaconRangingService;
import com.jalleno.promoincloud.app.BeaconServiceAutostart;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.domain.model.Store;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.model.BeaconSettingsResponse;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPIv2Repository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPPAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOMAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOauthRepository;
import com.jalleno.promoincloud.ui.activity.StartActivity;
import com.jalleno.promoincloud.util.DialogUtil;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.otto.Subscribe;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Presenter for the loading screen. It runs a fixed chain: settings, categories, store, store v2,
 * beacons, beacon settings when the bc module is on, then server version, and finally
 * StartActivity. A failure at any step shows a message and finishes the activity.
 */
public class LoadingPresenterImpl implements LoadingPresenter {

    /**
     * Hosting activity. It supplies context, strings and preferences, and it is finished on each
     * failure and when a non-seller app moves on to StartActivity.
     */
    Activity mActivity;
    /**
     * Set once the beacon list has been loaded. getBeacons checks it, so after a successful load
     * further calls start no new request and the rest of the chain does not run again.
     */
    boolean mLoaded;
    /**
     * Builder singleton, fetched after init. builderSettings uses it to send the follow-up content
     * requests.
     */
    AppBuilder mAppBuilder;


    /**
     * All startup work starts here. Without a connection only an alert is shown: the presenter is
     * not registered on the bus and sends no request, so the chain never starts.
     */
    public LoadingPresenterImpl(Activity activity) {
        this.mActivity = activity;
        if ( !Utils.isConnected(mActivity)) {
            DialogUtil.showDialog(mActivity, mActivity.getString(R.string.title_alert), mActivity.getString(R.string.message_alert));
            return;
        }
        // When the old_store_id key exists, the saved store, app and user ids and all five
        // endpoints replace the current values. Each REST client is then rebuilt from those
        // endpoints, so every later request goes to the restored servers.
        if(Paper.book().exist("old_store_id")) {
            EICApp.storeID = Paper.book().read("store_id");
            EICApp.appID = Paper.book().read("app_id");
            EICApp.userID = Paper.book().read("user_id");
            Endpoints.endpoint_app = Paper.book().read("endpoint_app");
            Endpoints.endpoint_v2 = Paper.book().read("endpoint_v2");
            Endpoints.endpoint_oauth = Paper.book().read("endpoint_oauth");
            Endpoints.endpoint = Paper.book().read("endpoint");
            Endpoints.endpoint_om = Paper.book().read("endpoint_om");

            EICApp.restClient = new RetrofitBeaconAPIRepository(Endpoints.endpoint);
            EICApp.appRestClient = new RetrofitAPPAPIRepository(Endpoints.endpoint_app);
            EICApp.v2RestClient = new RetrofitAPIv2Repository(Endpoints.endpoint_v2);
            EICApp.oauthRestClient = new RetrofitOauthRepository(Endpoints.endpoint_oauth);
            OrderManagement.getInstance().setRestClient(new RetrofitOMAPIRepository(Endpoints.endpoint_om));
        }

        // If either id is 0, both ids are read from the integer resources together. For example,
        // appID 0 with storeID 7 still replaces storeID with the resource value.
        if(EICApp.appID == 0 || EICApp.storeID == 0) {
            EICApp.storeID = mActivity.getResources().getInteger(R.integer.store_id);
            EICApp.appID = mActivity.getResources().getInteger(R.integer.app_id);
        }

        // The builder is set up with the final app id and the current language and endpoints, so
        // this call must come after the restore and fallback above.
        AppBuilder.init(EICApp.appID, Config.LANGUAGE, Endpoints.endpoint_app, Endpoints.endpoint_oauth);
        AppBuilder.getBus().register(this); // registers this presenter on the builder bus
        mAppBuilder = AppBuilder.getInstance();
        mAppBuilder.invalidateBackendCache();
        // The presenter is registered before the settings request so that the SettingsEvent or
        // NetworkErrorEvent can reach it. builderSettings carries the chain on.
        mAppBuilder.requestSettings();
    }

    @Override
    public void goToStartActivity() {
        Intent intent = new Intent(mActivity, StartActivity.class);
        // The loading activity's launch extras are copied onto the StartActivity intent, so
        // whatever started the app reaches the next screen.
        if (mActivity.getIntent().getExtras() != null) {
            intent.putExtras(mActivity.getIntent().getExtras());
        }

        // Outside the seller app, StartActivity opens in a fresh task with the old task cleared
        // and the loading activity finished, so back does not return here. The seller app keeps
        // the loading screen on the back stack.
        if (!Config.SELLER_APP) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.finish();
        }
        mActivity.startActivity(intent);
    }

    @Override
    @Subscribe
    public void builderSettings(SettingsEvent settingsEvent) {

        // settings active modules
        BuilderUtils.primaryColor = settingsEvent.getBuilderSettings().primary_color;
        BuilderUtils.secondaryColor = settingsEvent.getBuilderSettings().secondary_color;
        // Colour fallbacks: an empty primary becomes "#ffffff", and an empty secondary copies the
        // primary after that fallback, so when both are empty both end up "#ffffff".
        if(Utils.isNullOrVoid(BuilderUtils.primaryColor))
            BuilderUtils.primaryColor = "#ffffff";
        if(Utils.isNullOrVoid(BuilderUtils.secondaryColor))
            BuilderUtils.secondaryColor = BuilderUtils.primaryColor;
        BuilderUtils.appLogo = settingsEvent.getBuilderSettings().logo;
        BuilderUtils.singleStoreApp = settingsEvent.getBuilderSettings().single_store;
        // The flags are those of this event's modules alone: an app opened earlier may have set
        // others. Unknown codes are ignored.
        BuilderUtils.module_bc_active = BuilderUtils.module_ml_active = BuilderUtils.module_om_active = BuilderUtils.module_sl_active = false;
        for (String module : settingsEvent.getBuilderSettings().modules) {
            switch (module) {
                case "appbc": // bc
                    BuilderUtils.module_bc_active = true;
                    break;
                case "appml": // ml
                    BuilderUtils.module_ml_active = true;
                    break;
                case "waom01": // orders modules
				    BuilderUtils.module_om_active = true;
                    break;
                case "appsl": // slides
                    BuilderUtils.module_sl_active = true;
                    break;
                default:
                    break;
            }
        }

        // Order management follows the om flag, and its saved state is restored only when the
        // module is active.
        OrderManagement.getInstance().setActive(BuilderUtils.module_om_active);
        if (BuilderUtils.module_om_active) {
            OrderManagement.getInstance().deserialize();
        }

        Paper.book().write("app_code_enabled", settingsEvent.getBuilderSettings().app_code_enabled);

        BuilderUtils.google_analytics_id = settingsEvent.getBuilderSettings().google_analytics_id;
        BuilderUtils.languages = settingsEvent.getBuilderSettings().languages;

        // Saves BuilderUtils once the settings fields are set. categories saves it again after the
        // categories arrive.
        BuilderUtils.serialize();

        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Language handling runs only with the ml module. Otherwise Config.LANGUAGE keeps its
        // current value for all the requests that follow.
        if(BuilderUtils.module_ml_active){
            // No stored language yet: the device language is matched against the offered ones. For
            // example, a device set to "it" with languages ["en","it"] stores and uses "it". With
            // no match, the current Config.LANGUAGE is stored instead.
            if (!sharedPreferences.contains(mActivity.getString(R.string.lang_storage))) {
                Locale locale = mActivity.getResources().getConfiguration().locale;

                boolean found = false;

                for (String lang : BuilderUtils.languages) {
                    if (locale.getLanguage().equals(lang)) {
                        Config.LANGUAGE = lang;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(mActivity.getString(R.string.lang_storage), lang);
                        editor.apply();
                        found = true;
                    }
                }

                if (!found) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(mActivity.getString(R.string.lang_storage), Config.LANGUAGE);
                    editor.apply();
                }
            } else {
                // A stored language takes priority. It becomes the default locale and is written
                // into the base context's resource configuration, so resources resolve in that
                // language.
                Config.LANGUAGE = sharedPreferences.getString(mActivity.getString(R.string.lang_storage), Config.LANGUAGE);

                Configuration config = mActivity.getBaseContext().getResources().getConfiguration();

                Locale locale = new Locale(Config.LANGUAGE);
                Locale.setDefault(locale);
                config.locale = locale;
                mActivity.getBaseContext()
                        .getResources()
                        .updateConfiguration(config,
                                mActivity.getBaseContext().getResources().getDisplayMetrics());
            }
        }

        Paper.book().write("home_skin", settingsEvent.getBuilderSettings().home_skin);

		// These requests use the language chosen above. This class subscribes only to the
		// categories reply, and that event moves the chain on; the other replies are not waited
		// for here.
		mAppBuilder.requestHomeButtons(Config.LANGUAGE);
        mAppBuilder.requestNavDrawerItems(Config.LANGUAGE);
        mAppBuilder.requestFooterButtons(Config.LANGUAGE);
        mAppBuilder.requestSlider();
        mAppBuilder.requestCategories(Config.LANGUAGE);
    }

    /**
     * Saves the categories and BuilderUtils before starting the store request, the first Retrofit
     * step.
     */
    @Override
    @Subscribe
    public void categories(CategoriesEvent categoriesEvent){
        BuilderUtils.categories = categoriesEvent.getCategories();
        BuilderUtils.serialize();

        getStoreSettings();
    }

    /**
     * Any network error reported on the builder bus ends loading, with the event's message as the
     * toast.
     */
    @Override
    @Subscribe
    public void networkError(NetworkErrorEvent networkErrorEvent) {
        Toast.makeText(mActivity, networkErrorEvent.getMessage(), Toast.LENGTH_LONG).show();
        mActivity.finish();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // getStoreSettings step
    @Override
    public void getStoreSettings() {
        // Success goes on to getStoreV2 without checking the code in the body; an error status
        // (no body) is a failure.
        EICApp.getRestClient().getBicAPI().getStoreById(EICApp.storeID).enqueue(new Callback<Response<Store>>() {
            @Override
            public void onResponse(Call<Response<Store>> call, retrofit2.Response<Response<Store>> response) {
                // An error status gives no body. It is passed to onFailure with a null throwable,
                // which only uses the activity.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                EICApp.store = response.body().getData();

                getStoreV2();
            }

            @Override
            public void onFailure(Call<Response<Store>> call, Throwable t) {
                Toast.makeText(mActivity, mActivity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }
        });
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // getStoreV2 step
    @Override
    public void getStoreV2() {
        EICApp.getV2RestClient().getv2API().getStore(Config.LANGUAGE, EICApp.storeID).enqueue(new Callback<Response<StoreV2>>() {
            @Override
            public void onResponse(Call<Response<StoreV2>> call, retrofit2.Response<Response<StoreV2>> response) {
                // Unlike the store step, this one needs the body's code to equal HTTP_CREATED. The
                // StoreV2 is kept as managerStore.
                if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                    EICApp.managerStore = response.body().getData();
                    getBeacons();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<Response<StoreV2>> call, Throwable t) {
                Toast.makeText(mActivity, mActivity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // getBeacons step

    @Override
    public void getBeacons() {
        if (mLoaded)
            return;

        EICApp.getAppRestClient().getPicAPI().getBeacons(Config.LANGUAGE, EICApp.storeID).enqueue(new Callback<Response<List<Beacon>>>() {
            @Override
            public void onResponse(Call<Response<List<Beacon>>> call, retrofit2.Response<Response<List<Beacon>>> response) {
                // A missing body ends loading with the page error message rather than the network
                // error.
                if (response.body() == null) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                    return;
                }

                // New collections replace the earlier ones. When the body has no data they stay
                // empty and nothing is written to Paper, so the saved copies keep their old
                // contents.
                EICApp.beaconMap = new HashMap<>();
                EICApp.beacons = new ArrayList<>();

                // beaconMap maps each beacon id to its page id; if a beacon id appears twice, the
                // last page id wins.
                if (response.body().getData() != null) {
                    for (Beacon beacon : response.body().getData())
                        EICApp.beaconMap.put(beacon.getBeaconId(), beacon.getPageId());
                    EICApp.beacons = response.body().getData();
                    Paper.book().write("beacon_map", EICApp.beaconMap);
                    Paper.book().write("beacons", EICApp.beacons);
                }

                // The beacon service is started whether or not beacons came back. mLoaded is set
                // before branching, so the guard applies from here on.
                BeaconServiceAutostart.startService(mActivity);
                mLoaded = true;
                if (BuilderUtils.module_bc_active)
                    getBeaconSettings();
                else
                    checkServerVersion();
            }

            @Override
            public void onFailure(Call<Response<List<Beacon>>> call, Throwable t) {
                Toast.makeText(mActivity, mActivity.getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }
        });
    }

    @Override
    public void getBeaconSettings() {
        EICApp.getAppRestClient().getPicAPI().getBeaconSettings(EICApp.storeID).enqueue(new Callback<Response<BeaconSettingsResponse>>() {
            @Override
            public void onResponse(Call<Response<BeaconSettingsResponse>> call, retrofit2.Response<Response<BeaconSettingsResponse>> response) {
                // A missing body or a code other than HTTP_CREATED ends loading with the page
                // error.
                if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                    // The server value is multiplied by 1000 before it is stored; for example, 30
                    // becomes 30000.
                    BeaconRangingService.BEACON_PUSH_INTERVAL = response.body().getData().beacon_push_interval * 1000;
                    checkServerVersion();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<Response<BeaconSettingsResponse>> call, Throwable t) {
                Toast.makeText(mActivity, mActivity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // checkServerVersion step

    @Override
    public void checkServerVersion() {
        EICApp.getAppRestClient().getPicAPI().getServerVersion().enqueue(new Callback<Response<Integer>>() {
            @Override
            public void onResponse(Call<Response<Integer>> call, retrofit2.Response<Response<Integer>> response) {
                // A version above 3 blocks the app with a non-cancelable popup. Confirming opens
                // the store listing for this package and finishes. A version of 3 or lower goes on
                // to StartActivity.
                if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                    // the server asks for an app version newer than 3
                    if (EICApp.COMPATIBLE_SERVER_VERSION < response.body().getData()) {
                        SweetAlertDialog dialog = Utils.createPopup(mActivity.getString(R.string.wrong_version_title), mActivity.getString(R.string.wrong_version_content), mActivity.getString(R.string.dialog_ok), mActivity);
                        dialog.setCancelable(false);
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getApplicationContext().getPackageName()));
                                mActivity.startActivity(intent);
                                mActivity.finish();
                            }
                        });

                        // clearApplicationData is called right after the popup is set up, without
                        // waiting for the confirm click, and this path never reaches
                        // StartActivity.
                        EICApp.clearApplicationData(mActivity);
                    } else {
                        goToStartActivity();
                    }
                } else {
                    // A missing body or a code other than HTTP_CREATED is reported as a network
                    // error.
                    Toast.makeText(mActivity, mActivity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    mActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<Response<Integer>> call, Throwable t) {
                Toast.makeText(mActivity, mActivity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }
        });
    }
}
