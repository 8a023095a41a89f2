/*
 * Holds process-wide static state shared by the app's components: REST clients, user and store
 * ids, the current stores, the last beacon list and the language table. onCreate builds the
 * clients, initialises the SDKs and Paper, and then writes the current values. serialize and
 * deserialize move that state between the static fields and Paper storage, and each one skips a
 * field according to whether it still holds its default. The beacon scanning code reads the
 * "user_id" key that this class writes.
 */
package com.jalleno.promoincloud.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.Menu;

import app.Config;

import com.facebook.FacebookSdk;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.log.LogLevel;
import com.jalleno.R;
import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.domain.model.Store;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPIv2Repository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPPAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOauthRepository;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EICApp extends MultiDexApplication {
    // Beacon polling last ID set and reset token
    public static String lastBeaconID = "";
    public static String currentBeaconID = "";

    /**
     * Both accessors are synchronized on the class, so a reader gets either the whole old array or
     * the whole new one. BeaconRangingService always installs a freshly built array and never
     * edits one in place.
     */
    public static synchronized String[] getLastBeaconList() {
        return lastBeaconList;
    }

    public static synchronized void setLastBeaconList(String[] lastBeaconList) {
        EICApp.lastBeaconList = lastBeaconList;
    }

    // Beacon polling values.
    private static String[] lastBeaconList = new String[0];
    /**
     * Persisted under "beacon_map" by serialize, and only when it is not empty.
     */
    public static Map<String, Integer> beaconMap = new HashMap<>();

    public static RetrofitBeaconAPIRepository restClient;
    public static RetrofitAPPAPIRepository appRestClient;
    public static RetrofitAPIv2Repository v2RestClient;
    public static RetrofitOauthRepository oauthRestClient;

    // Project ID for GCM
    public static final String GCM_PROJ_ID = "YOUR_GCM_PROJECT_ID";

    // Message keys
    public static final String TYPE = "type";
    public static final String ID = "id";

    public static final String MSG_KEY_ID = "id";
    public static final String MSG_KEY_TEXT = "text";
    public static final String MSG_KEY_TITLE = "title";
    public static final String MSG_KEY_TYPE = "type";

    // Shared Preference param
    public static final String PREF = "PREF";
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";

    // Tooltip container key
    public static final String FOOTER_SHOWCASE_ID = "footer showcase";

    // Pushed URL params
    public static final String pageKey = "page";
    public static final String LIST = "list";
    public static final String HISTORY = "history";
    public static final String MAP = "map";

    // User id
    public static long userID = 0;

    // Expire times at: tooltip, BT and beacon detection
    public static final int TIMEOUT_TOOLTIP = 5;
    public static final int TIMEOUT_BLUETOOTH = 120;
    public static final int TIMEOUT_BEACON = 15;

    // Keeps login state (if a user is logged in or not)
    public static String userEmail = "";
    public static String userName = "";
    public static String LANG = "it";

    // Keeps information about managed store
    public static Store store;
    public static int storeID = 0;
    public static int appID = 0;
    public static boolean isMasterCatalog = false;
    public static boolean emailValidated = false;

    // Menu
    public static Menu menu;

    // Server constants
    public static final int COMPATIBLE_SERVER_VERSION = 3;
    public static int HTTP_OK = 200;
    public static int HTTP_CREATED = 201;
    public static int HTTP_ACCEPTED = 202;
    public static int HTTP_NOT_FOUND = 404;
    public static int HTTP_CONFLICT = 409;
    public static int HTTP_BAD_REQUEST = 400;

    public static int DURATION = 2000;

    public static EICApp mInstance;

    public static Map<String, String> languagesMap;

    public static StoreV2 managerStore;
    public static StoreV2 selectedStore;

    public static StoreV2 physicalStore;

    public static List<Beacon> beacons;

    public static boolean locationPermissionDenied;
    public static boolean cameraPermissionDenied;

    public static RetrofitBeaconAPIRepository getRestClient() {
        return restClient;
    }

    public static RetrofitAPPAPIRepository getAppRestClient() {
        return appRestClient;
    }

    public static RetrofitAPIv2Repository getV2RestClient() { return v2RestClient; }

    public static RetrofitOauthRepository getOauthRestClient() {
        return oauthRestClient;
    }

    /**
     * Returns the instance that onCreate stores, so a call made after the application has started
     * gets the running application.
     */
    public static synchronized EICApp getInstance() {
        if (mInstance == null) {
            mInstance = new EICApp();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        // The REST clients are created first so that static getters return non-null clients once
        // startup has finished.
        super.onCreate();
        // Create REST client
        restClient = new RetrofitBeaconAPIRepository(Endpoints.endpoint);
        appRestClient = new RetrofitAPPAPIRepository(Endpoints.endpoint_app);
        v2RestClient = new RetrofitAPIv2Repository(Endpoints.endpoint_v2);
        oauthRestClient = new RetrofitOauthRepository(Endpoints.endpoint_oauth);

        mInstance = this;
        KontaktSDK
                .initialize(this)
                .setDebugLoggingEnabled(false)
                .setLogLevelEnabled(LogLevel.DEBUG, true);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Init PaperBook
        Paper.init(this);

        // The map is reset just before serialize, so its empty state is skipped and any stored
        // "beacon_map" is left in place.
        beaconMap = new HashMap<>();

        // At startup most static fields are still at their defaults, so only language is written
        // regardless of value.
        serialize();

        // The keys and the display names here are the same strings that getLanguageFlag accepts.
        languagesMap = new HashMap<>();
        languagesMap.put("it", "Italiano");
        languagesMap.put("fr", "Français");
        languagesMap.put("de", "Deutsche");
        languagesMap.put("pl", "Polski");
        languagesMap.put("es", "Español");
        languagesMap.put("pt", "Portuguese");
        languagesMap.put("en", "English");
        languagesMap.put("cn", "Chinese");
    }

    /**
     * Zero, null and empty values are skipped, so defaults never erase stored data. language is the
     * exception and is always written.
     */
    public void serialize() {
        // Store IDs
        if (appID != 0) {
            Paper.book().write("app_id", appID);
        }

        // The id is only written over an existing "user_id" key and is never created here. The
        // beacon code treats the presence of that key as a sign that a user exists.
        if (userID != 0 && Paper.book().exist("user_id")) {
            Paper.book().write("user_id", userID);
        }

        if (storeID != 0) {
            Paper.book().write("store_id", storeID);
        }

        if (userName != null && !userName.isEmpty()) {
            Paper.book().write("user_name", userName);
        }

        if (store != null) {
            Paper.book().write("store", store);
        }

        if (managerStore != null) {
            Paper.book().write("current_store", managerStore);
        }

        if (selectedStore != null) {
            Paper.book().write("selected_store", selectedStore);
        }

        // Written even when Config.LANGUAGE is null, so a null can be stored under this key.
        Paper.book().write("language", Config.LANGUAGE);

        if (beacons != null && beacons.size() > 0) {
            Paper.book().write("beacons", beacons);
        }

        if (beaconMap != null && beaconMap.size() > 0) {
            Paper.book().write("beacon_map", beaconMap);
        }
    }

    /**
     * Fills each field from storage only while it still holds its default, so values set in memory
     * since startup take priority. Calling it again only fills whatever is still empty.
     */
    @SuppressWarnings("unchecked")
    public void deserialize() {
        // Retrieve IDs
        if (appID == 0) {
            // The two-argument read returns 0 when nothing is stored under "app_id".
            appID = Paper.book().read("app_id", 0);
        }

        if (userID == 0 && Paper.book().exist("user_id")) {
            userID = Paper.book().read("user_id");
        }

        if (storeID == 0) {
            // The store id always comes from the integer resource, even though serialize writes
            // "store_id" to Paper.
            storeID = getResources().getInteger(R.integer.store_id);
        }

        // userEmail and userName start as "", so they are read back while empty.
        if (userEmail == null || userEmail.isEmpty()) {
            userEmail = Paper.book().read("user_email");
        }

        if (userName == null || userName.isEmpty()) {
            userName = Paper.book().read("user_name");
        }

        // Retrieve Stores
        if (managerStore == null) {
            managerStore = Paper.book().read("current_store");
        }

        if (selectedStore == null) {
            selectedStore = Paper.book().read("selected_store");
        }

        if (store == null) {
            store = Paper.book().read("store");
        }

        // Retrieve language
        if (Config.LANGUAGE == null) {
            // Falls back to "it" when no language has been stored.
            Config.LANGUAGE = Paper.book().read("language", "it");
        }

        if (beacons == null) {
            beacons = Paper.book().read("beacons");
        }

        if (beaconMap == null || beaconMap.size() == 0) {
            beaconMap = Paper.book().read("beacon_map");
        }

        // The permission flags are always reset, either to the stored value or to false, whatever
        // they held in memory.
        if (Paper.book().exist("location_permission_denied")) {
            locationPermissionDenied = Paper.book().read("location_permission_denied");
        } else {
            locationPermissionDenied = false;
        }

        if (Paper.book().exist("camera_permission_denied")) {
            cameraPermissionDenied = Paper.book().read("camera_permission_denied");
        } else {
            cameraPermissionDenied = false;
        }

        Log.d("EICApp", "State restored");
    }

    /**
     * Clears the preference file and destroys the default Paper book. This removes "user_id", so
     * the autostart receiver stops starting beacon scans until that key is written again.
     */
    public static void clearApplicationData(Context context) {
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().clear().apply();
        Paper.book().destroy();
    }

    /**
     * Accepts either a language code or its display name. For example "es" and "Español" both give
     * flag_spain. A null key throws NullPointerException when the switch runs.
     */
    public static int getLanguageFlag(String key) {
        switch (key) {
            case "it":
            case "Italiano":
                return R.drawable.flag_italy;
            case "fr":
            case "Français":
                return R.drawable.flag_france;
            case "de":
            case "Deutsche":
                return R.drawable.flag_germany;
            case "pl":
            case "Polski":
                return R.drawable.flag_poland;
            case "pt":
            case "Portuguese":
                return R.drawable.flag_portugal;
            case "es":
            case "Español":
                return R.drawable.flag_spain;
            case "en":
            case "English":
                return R.drawable.flag_uk;
            case "cn":
            case "Chinese":
                return R.drawable.flag_china;
        }

        // Any unmatched key, such as "ru", gets the Italian flag.
        return R.drawable.flag_italy;
    }
}
