/*
 * Runs the app's main screen, built from a drawer, a toolbar, a sliding footer and a fragment
 * container whose fragments it swaps, and connects permissions, beacons, Bluetooth, NFC,
 * analytics, push and places notifications to it. onCreate asks for permissions in a chain, builds
 * the presenter and the drawer, and subscribes to the AppBuilder bus, whose NavDrawerButtonsEvent
 * and FooterButtonsEvent rebuild the drawer items and footer buttons. It also registers broadcast
 * receivers and a location listener that turn system changes into BeaconListEvent, BluetoothEvent
 * and LocationEvent posts on a private Otto bus, whose @Produce methods give each new subscriber
 * the current state. saveState and restoreState serialize and reload the shared singletons
 * (BuilderUtils, AppBuilder, OrderManagement, EICApp) and re-register the receivers, and onResume
 * runs restoreState every time. The static sActive flag tracks whether the screen is in front and
 * gates the beacon popups and the Bluetooth reminder.
 */
package com.jalleno.promoincloud.app;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.plattysoft.leonids.ParticleSystem;
import com.jalleno.R;
import com.jalleno.builder.AppBuilder;
import com.jalleno.builder.events.FooterButtonsEvent;
import com.jalleno.builder.events.NavDrawerButtonsEvent;
import com.jalleno.builder.model.BuilderButton;
import com.jalleno.gamification.Gamification;
import com.jalleno.gamification.event.ActionResponseEvent;
import com.jalleno.gamification.model.ActionResponse;
import com.jalleno.places.PlacesEngine;
import com.jalleno.places.events.ConnectionFailedEvent;
import com.jalleno.places.events.PlacesEvent;
import com.jalleno.promoincloud.analytics.AnalyticsTrackers;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.domain.model.NFCObject;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.model.NotificationBody;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.events.BeaconListEvent;
import com.jalleno.promoincloud.events.BluetoothEvent;
import com.jalleno.promoincloud.events.LocationEvent;
import com.jalleno.promoincloud.notifications.NotificationEngine;
import com.jalleno.promoincloud.ui.adapter.ItemLanguageAdapter;
import com.jalleno.promoincloud.ui.fragment.AccessManagementFragment;
import com.jalleno.promoincloud.ui.fragment.CartFragment;
import com.jalleno.promoincloud.ui.fragment.CheckoutFragment;
import com.jalleno.promoincloud.ui.fragment.GoogleMapFragment;
import com.jalleno.promoincloud.ui.fragment.LiveConsoleFragment;
import com.jalleno.promoincloud.ui.fragment.LiveRollerFragment;
import com.jalleno.promoincloud.ui.fragment.MinimalStartFragment;
import com.jalleno.promoincloud.ui.fragment.MultiCartFragment;
import com.jalleno.promoincloud.ui.fragment.OrderCompleteFragment;
import com.jalleno.promoincloud.ui.fragment.PageFragment;
import com.jalleno.promoincloud.ui.fragment.StartFragment;
import com.jalleno.promoincloud.ui.fragment.TOKKBudgetFragment;
import com.jalleno.promoincloud.util.BeaconUtil;
import com.jalleno.promoincloud.util.MessageUtil;
import com.jalleno.promoincloud.util.NFCUtil;
import com.jalleno.promoincloud.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.paperdb.Paper;

import java.util.List;
import java.util.Locale;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

import retrofit2.Call;
import retrofit2.Callback;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Classe <code>BaseActivity</code> di base per l'Activity principale dell'app
 */
public class BaseActivity extends ActivityManagePermission implements BaseView {
    /**
     * Request codes matched in onActivityResult; each must differ from the others so the switch
     * there can tell the results apart.
     */
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
    public static final int REQUEST_CODE_QRCODE = 2;
    public static final int REQUEST_ACCESS_QRCODE = 3;

    /**
     * Extra keys read from result Intents in onActivityResult: PAGE_ID and IS_QRCODE_ACTIVATOR for
     * REQUEST_CODE_QRCODE, QRCODE for REQUEST_ACCESS_QRCODE.
     */
    public static final String PAGE_ID = "PAGE_ID";
    public static final String IS_QRCODE_ACTIVATOR = "IS_QRCODE_ACTIVATOR";
    public static final String STORE_FROM_QRCODE = "STORE_FROM_QRCODE";
    public static final String QRCODE = "QRCODE";

    /**
     * Icon sizes in dp for drawer items and footer buttons, multiplied by the system display
     * density before Picasso resizes the images; at density 2.0 they become 32 and 64 pixels.
     */
    public static final int DRAWER_BUTTON_SIZE = 16;
    public static final int FOOTER_BUTTON_SIZE = 32;
    public static final float OFFERS_FAB_CLICK_THRESHOLD = 1000f;
    /**
     * Set when a page is opened from a QR scan; the next back press clears it and shrinks the
     * sliding footer to zero height.
     */
    boolean returnFromQRCode = false;
    /**
     * While true, every back press that gets past the start-screen checks only shows the press_end
     * toast and goes no further.
     */
    public boolean returnFromOrderComplete = false;
    /**
     * Checked on the next back press, which clears it and brings back the toolbar, the unlocked
     * drawer and the white hamburger icon.
     */
    public boolean returnFromTutorial = false;
    /**
     * Cleared by every back press that gets past the early returns in onBackPressed.
     */
    public boolean liveConsoleFragmentActive = false;
    private ActionBarDrawerToggle drawerToggle;
    public BasePresenter presenter;
    private LiveRollerFragment mLiveRollerFragment;
    /**
     * Tracks whether this instance is on the Gamification bus, so onResume registers at most once
     * and onPause unregisters only when it did register.
     */
    private boolean registeredToGamification;
    /**
     * Kept in a field because Picasso holds its Target weakly; a local variable could be collected
     * before the logo finishes loading.
     */
    private Target mToolbarTarget;
    /**
     * Only the most recent loading dialog is kept here, so dismissLoading can close just that one.
     */
    private ProgressDialog mLoadingDialog;
    private PlacesEngine mPlacesEngine;

    private AppBuilder mAppBuilder;

    /**
     * Guards requestLocation so only one location-settings dialog is open at a time; either dialog
     * button clears it.
     */
    private boolean mRequestingLocation = false;
    /**
     * Handler and task for the repeating Bluetooth reminder that onCreate schedules.
     */
    private Handler mEnableBluetoothHandler;
    private Runnable mEnableBluetoothTask;

    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.iv_drawer)
    ImageView drawerIV;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.sv_menu_items)
    ScrollView menuItemsSV;
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;
    @BindView(R.id.rl_left_drawer)
    RelativeLayout leftDrawerRL;
    @BindView(R.id.map_fragment)
    FrameLayout mapFragment;
    @BindView(R.id.footer)
    LinearLayout footer;
    @BindView(R.id.ib_offers)
    ImageButton offersIB;
    @BindView(R.id.footer_live_roller_container)
    FrameLayout liveRollerContainer;
    @BindView(R.id.sliding_layout)
    public SlidingUpPanelLayout slidingUpPanelLayout;
    @BindView(R.id.ib_lock_footer)
    ImageButton lockFooterIB;
    @BindView(R.id.live_roller_wizard)
    ImageView liveRollerWizardIV;
    @BindView(R.id.live_roller_wizard_click)
    ImageView liveRollerWizardImageIV;

    private NfcAdapter nfcAdapter;
    private Bus mProximityBus;

    AlertDialog.Builder bluetoothDialog;
    AlertDialog.Builder locationDialog;
    /**
     * Last beacon popup created by notifyNewBeacon; listBeaconReceiver checks whether it is still
     * showing before offering more beacons.
     */
    SweetAlertDialog beaconDialog;


    /**
     * Metodo onCreate
     *
     * @param savedInstanceState Bundle di partenza dell'Activity, se è una ricreazione
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Faccio l'inflate della view e collego i componenti
        setContentView(R.layout.activity_base);
        // Views are bound before super.onCreate and before everything else, because the rest of
        // onCreate and the callbacks it starts use the bound fields.
        ButterKnife.bind(this);

        super.onCreate(savedInstanceState);

        sActive = true;

        // Richiedo i permessi per la localizzazione e l'archiviazione, poi in ogni caso
        // chiedo quello per la fotocamera
        askCompactPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResult() {
            // Each outcome stores the location decision both in EICApp and in Paper storage, so it
            // outlasts the process, and then calls askCameraPermission, which in turn calls
            // askWriteExternalStorage; the requests therefore run one after another. A permanent
            // denial runs nothing, so the camera and storage requests are not made in that case.
            @Override
            public void permissionGranted() {

                EICApp.locationPermissionDenied = false;
                Paper.book().write("location_permission_denied", false);

                // Se l'utente ha accordato i permessi, allora avvio il servizio di ricerca per i beacon
                if (BuilderUtils.module_bc_active) {
                    // Stopping before starting restarts an instance that is already running
                    // instead of leaving it as it was.
                    Intent i = new Intent(BaseActivity.this, BeaconRangingService.class);
                    stopService(i);
                    startService(i);
                }

                // Places monitoring is tried again once the permission exists; requestPlaces
                // itself checks only that location services are on, not the permission.
                requestPlaces();

                askCameraPermission();
            }

            @Override
            public void permissionDenied() {
                Utils.createPopup(getString(R.string.warning), getString(R.string.location_permission_denied), getString(R.string.dialog_ok), BaseActivity.this);

                EICApp.locationPermissionDenied = true;
                Paper.book().write("location_permission_denied", true);

                askCameraPermission();
            }

            @Override
            public void permissionForeverDenied() {

            }
        });

        // The live roller fragment goes into the footer container and onto the back stack, so this
        // entry is counted by getBackStackEntryCount in onBackPressed.
        mLiveRollerFragment = LiveRollerFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.footer_live_roller_container, mLiveRollerFragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

        // Se l'Activity viene ricreata non ripeto l'inizializzazione
        if (savedInstanceState != null) {
            return;
        }

        // Disabled so the panel can't be dragged; its height is changed only by showFooter,
        // hideFooter and onBackPressed.
        slidingUpPanelLayout.setEnabled(false);

        // Avvio il presenter dell'Activity ed il menù laterale
        presenter = new BasePresenterImpl(this);
        // drawerToggle must exist before onPostCreate calls syncState on it.
        setNavDrawer();
        // Either prompts the user to turn Bluetooth on, with the answer arriving in
        // onActivityResult, or starts beacon ranging at once.
        requestBluetooth();

        if (savedInstanceState == null) {
            presenter.onCreate();
        }

        // Inizializzo Google Analytics
        if (BuilderUtils.google_analytics_id == null || !BuilderUtils.google_analytics_id.equals("")) {
            AnalyticsTrackers.initialize(this);
            AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP, BuilderUtils.google_analytics_id);
        }

        // L'app si iscrive alla topic news del server di Firebase Notifications
        NotificationEngine.getInstance().subscribeToTopic("news");

        // Dico al server di Notifiche l'id del dispositivo dell'utente, per ricevere notifiche mirate
        NotificationBody notificationBody = new NotificationBody();
        notificationBody.user_id = EICApp.userID;
        // The server gets the current Firebase token together with EICApp.userID; both callbacks
        // only log, so a failed call leaves the app running without targeted notifications.
        notificationBody.token = FirebaseInstanceId.getInstance().getToken();

        EICApp.getAppRestClient().getPicAPI().subscribeToNotifications(EICApp.storeID, notificationBody).enqueue(new Callback<Response<Void>>() {
            @Override
            public void onResponse(Call<Response<Void>> call, retrofit2.Response<Response<Void>> response) {
                if (response.body() != null) {
                    Log.d("NOTIFICATIONS", "Successfully subscribed to server: " + response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Response<Void>> call, Throwable t) {
                Log.d("NOTIFICATIONS", "Error on subscribing to server: " + t.getMessage());
            }
        });

        // init must come before getInstance; subscribing this activity lets the two requests below
        // be answered through navDrawerButtons and footerButtons.
        AppBuilder.init(EICApp.appID, Config.LANGUAGE, Endpoints.endpoint_app, Endpoints.endpoint_oauth);
        mAppBuilder = AppBuilder.getInstance();
        AppBuilder.subscribeToAppBuilder(this);

        mAppBuilder.requestNavDrawerItems(Config.LANGUAGE);
        mAppBuilder.requestFooterButtons(Config.LANGUAGE);

        // Both beacon actions feed the same receiver, and the Bluetooth receiver reacts to adapter
        // state changes. These are unregistered in onDestroy and on the exit paths, the Bluetooth
        // one also in onPause and saveState, and restoreState registers all of them again.
        if (BuilderUtils.module_bc_active) {
            // Preparo i receiver utilizzati nell'utilizzo dell'app per
            // controllare beacon, bluetooth e localizzazione
            registerReceiver(listBeaconReceiver, new IntentFilter(BeaconUtil.NEW_BEACON));
            registerReceiver(listBeaconReceiver, new IntentFilter(BeaconUtil.BEACON_LOST));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Updates come from the network provider with no minimum time or distance; the
            // listener ignores the fixes and only reacts to the provider being switched on or off.
            if (Utils.isLocationGranted(this)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }

            toggleFooterLiveRollerVisible(true);

        } else {
            toggleFooterLiveRollerVisible(false);
        }

        // Null on devices without NFC; onResume and onPause look the adapter up again on their
        // own.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // The launching Intent may carry a push notification payload; later Intents reach the
        // presenter through onNewIntent.
        presenter.handlePushNotification(getIntent());
        requestPlaces();

        // Every 120000 ms (two minutes) the task shows a reminder toast and reschedules itself,
        // but only while the screen is active, the beacon module is on and Bluetooth is off. The
        // first time any of these fails it stops rescheduling, and the reminder ends.
        mEnableBluetoothHandler = new Handler();
        mEnableBluetoothTask = new Runnable() {
            @Override
            public void run() {
                if (sActive && BuilderUtils.module_bc_active && !Utils.isBluetoothEnabled()) {
                    Toast.makeText(BaseActivity.this, getString(R.string.enable_interactive_contents), Toast.LENGTH_SHORT).show();
                    mEnableBluetoothHandler.postDelayed(mEnableBluetoothTask, 120000);
                    Log.i("BaseActivity", "Enable Bluetooth popup");
                }
            }
        };
        mEnableBluetoothHandler.postDelayed(mEnableBluetoothTask, 120000);

        // Registering this activity installs its three @Produce methods, so every later subscriber
        // at once gets the current beacon list, Bluetooth state and location state.
        mProximityBus = new Bus();
        mProximityBus.register(this);
    }

    /**
     * Second step of the permission chain: stores the camera decision in EICApp and Paper, then
     * asks for storage write access on either outcome; a permanent denial ends the chain here.
     */
    private void askCameraPermission() {
        askCompactPermissions(new String[]{
                Manifest.permission.CAMERA}, new PermissionResult() {
            @Override
            public void permissionGranted() {
                EICApp.cameraPermissionDenied = false;
                Paper.book().write("camera_permission_denied", false);
                askWriteExternalStorage();
            }

            @Override
            public void permissionDenied() {
                EICApp.cameraPermissionDenied = true;
                Paper.book().write("camera_permission_denied", true);
                askWriteExternalStorage();
            }

            @Override
            public void permissionForeverDenied() {

            }
        });
    }

    /**
     * Does nothing while location services are off. Otherwise it sets up the PlacesEngine
     * singleton with the store, language and endpoints, subscribes this activity so places and
     * placesError receive its events, and starts the background service; a failure to start is
     * only logged. During onCreate it can run twice, here and from the permission callback.
     */
    private void requestPlaces() {
        if (Utils.isLocationEnabled(this)) {
            mPlacesEngine = PlacesEngine.getInstance();
            mPlacesEngine.initialize(this, Config.LANGUAGE, EICApp.storeID, Endpoints.endpoint_app, Endpoints.endpoint_oauth, 5, R.mipmap.ic_launcher);
            PlacesEngine.subscribeToPlacesEvents(this);

            try {
                mPlacesEngine.startBackgroundService(this);
            } catch (Exception e) {
                Log.e("BaseActivity", e.getMessage());
            }
        }
    }

    /**
     * Last step of the permission chain; it only records the outcome under write_permission_denied
     * in Paper.
     */
    private void askWriteExternalStorage() {
        askCompactPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
            @Override
            public void permissionGranted() {
                Paper.book().write("write_permission_denied", false);
            }

            @Override
            public void permissionDenied() {
                Paper.book().write("write_permission_denied", true);
            }

            @Override
            public void permissionForeverDenied() {

            }
        });
    }

    @Override
    public void toggleOfferButtonVisible(boolean visible) {
        if (visible) {
            offersIB.setVisibility(View.VISIBLE);
        } else {
            offersIB.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the live console for the physical store when one is known; footerButtons later sets
     * the same action as the button's click listener.
     */
    @OnClick(R.id.ib_offers)
    public void onClickOffers() {
        goToLiveConsole(EICApp.physicalStore);
    }

    /**
     * A null store returns without any change. The store id is parsed as an int, so a non-numeric
     * id throws NumberFormatException. commitAllowingStateLoss lets the transaction run even after
     * the state has been saved, and the change is lost if the activity is then recreated.
     */
    @Override
    public void goToLiveConsole(StoreV2 storeV2) {
        if (storeV2 == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragmentLiveConsole = LiveConsoleFragment.newInstance(Integer.parseInt(storeV2.getId()),
                storeV2.getImage(), storeV2.getName(), storeV2.getAddress());
        transaction.replace(R.id.fragment_container, fragmentLiveConsole);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Metodo per l'avvio del servizio dei beacon
     */
    public void startBeaconService() {
        if (!Utils.isLocationGranted(this)) {
            // non può funzionare senza i permessi per la localizzazione
            return;
        }
        if (!BuilderUtils.module_bc_active) {
            return;
        }

        Intent i = new Intent(this, BeaconRangingService.class);
        stopService(i);
        startService(i);
    }

    @Override
    public void onBackPressed() {

        if (this.getCurrentFragment() instanceof LiveRollerFragment) {
            Log.d("BaseActivity", "TEST");
        }
        if (this.getCurrentFragment() instanceof StartFragment) {
            finish();
            return;
        } else if (this.getCurrentFragment() instanceof MinimalStartFragment) {
            MinimalStartFragment fragment = (MinimalStartFragment) this.getCurrentFragment();
            if (fragment.isMenuOpen()) {
                fragment.toggleSlidingLayer();
            } else {
                finish();
            }
            return;
        }

        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        if (returnFromQRCode) {
            returnFromQRCode = false;
            slidingUpPanelLayout.setPanelHeight(0);
        }

        if (returnFromOrderComplete) {
            Toast.makeText(this, R.string.press_end, Toast.LENGTH_SHORT).show();
            return;
        }

        if (Config.SELLER_APP && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (BuilderUtils.module_bc_active) {
                try {
                    unregisterReceiver(listBeaconReceiver);
                    unregisterReceiver(bluetoothReceiver);
                } catch (Exception ignored) {
                }
            }
            mAppBuilder.invalidateCache();
            BuilderUtils.invalidateCache();
            OrderManagement.getInstance().emptyAll();
            finish();
        }

        if (returnFromTutorial) {
            returnFromTutorial = false;
            toolbar.setVisibility(View.VISIBLE);
            getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getDrawerToggle().setHomeAsUpIndicator(R.drawable.hamburger_white);
        }

        liveConsoleFragmentActive = false;

        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            BuilderUtils.executeAction(10, null, this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Serialized on this activity; returns the APP tracker for the configured analytics id, which
     * onCreate set up through AnalyticsTrackers.initialize.
     */
    synchronized public Tracker getGoogleAnalyticsTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP, BuilderUtils.google_analytics_id);
    }

    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Forces queued hits, this screen view included, to be sent now instead of at the next
        // scheduled dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    /**
     * A null exception is ignored. The description is built by StandardExceptionParser from the
     * current thread's name, and every hit is marked non-fatal.
     */
    public void trackException(Exception e) {
        if (e != null) {
            Tracker t = getGoogleAnalyticsTracker();

            // Crea una eccezione.
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(this, null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    public void trackEvent(String category, String action, String label) {
        Tracker t = getGoogleAnalyticsTracker();

        // Crea un evento.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case acts only on RESULT_OK, so a cancelled request leaves everything as it was.
        switch (requestCode) {
            // The user turned Bluetooth on from requestBluetooth's prompt: ranging starts,
            // subscribers learn that Bluetooth is on, and from Lollipop on the user is asked to
            // turn on location services if they are off.
            case REQUEST_CODE_ENABLE_BLUETOOTH:
                if (resultCode == RESULT_OK) {
                    startBeaconService();

                    BluetoothEvent event = new BluetoothEvent();
                    event.active = true;
                    mProximityBus.post(event);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!Utils.isLocationEnabled(this)) {
                            requestLocation();
                        }
                    }
                }
                break;
            case REQUEST_CODE_QRCODE:
                if (resultCode == RESULT_OK) {
                    // Makes the next back press shrink the footer to zero height.
                    returnFromQRCode = true;

                    int pageId = data.getExtras().getInt(PAGE_ID);
                    boolean isQrcodeActivator = data.getExtras().getBoolean(IS_QRCODE_ACTIVATOR);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // For an activator code the live console is committed first and the page is
                    // stacked on top of it, so back from the page lands on the live console. The
                    // page needs a fresh FragmentTransaction because the first one is already
                    // committed.
                    if (isQrcodeActivator) {
                        Fragment fragmentLiveConsole = LiveConsoleFragment.newInstance(Integer.parseInt(EICApp.physicalStore.getId()),
                                EICApp.physicalStore.getImage(), EICApp.physicalStore.getName(), EICApp.physicalStore.getAddress());
                        transaction.replace(R.id.fragment_container, fragmentLiveConsole);
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                    }

                    transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = PageFragment.newInstance(pageId, null);
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();

                }
                break;
            case REQUEST_ACCESS_QRCODE:
                if (resultCode == RESULT_OK) {

                    String qrCode = data.getExtras().getString(QRCODE);
                    // Precondition: the current fragment must be an AccessManagementFragment,
                    // otherwise this cast throws ClassCastException.
                    AccessManagementFragment accessManagementFragment = (AccessManagementFragment) getCurrentFragment();
                    accessManagementFragment.registerCard(qrCode);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("BaseActivity", "onResume");
        sActive = true;
        sOnStop = false;

        EICApp.lastBeaconID = "";

        // restoreState runs on every resume, not only after recreation, so the drawer, footer,
        // receivers and live roller are rebuilt each time the screen comes back.
        restoreState();

        // The activity in front takes the gamification results (actionResponse).
        if (!registeredToGamification) {
            try {
                Gamification.getBus().register(this);
                registeredToGamification = true;
            } catch (IllegalArgumentException anotherInFront) {
                // another BaseActivity's producers are on the bus
            }
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // Foreground dispatch with no filters sends every discovered tag to this activity
            // while it is in front; FLAG_ACTIVITY_SINGLE_TOP makes the tag arrive through
            // onNewIntent instead of starting a new instance.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        // Only the Bluetooth receiver is dropped here; the beacon receiver stays registered until
        // onDestroy, or until restoreState registers it again. Unregistering a receiver that isn't
        // registered throws IllegalArgumentException, which is swallowed.
        if (BuilderUtils.module_bc_active) {
            try {
                unregisterReceiver(bluetoothReceiver);
            } catch (Exception ignored) {
            }
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
        // With sActive false, notifyNewBeacon raises no popups and the Bluetooth reminder task
        // stops rescheduling.
        sActive = false;
        if (registeredToGamification) {
            Gamification.getBus().unregister(this);
            registeredToGamification = false;
        }

        super.onPause();
    }


    /**
     * Static, so they describe whichever BaseActivity instance last changed them; sActive is read
     * by notifyNewBeacon and by the Bluetooth reminder task.
     */
    public static boolean sActive;
    public static boolean sOnStop;

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("BaseActivity", "onStop");
        sOnStop = true;

        sActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("BaseActivity", "onDestroy");
        // Receivers are dropped under the same module check used when registering them, with
        // errors from ones already gone swallowed; the location listener is removed in every case.
        if (BuilderUtils.module_bc_active) {
            try {
                unregisterReceiver(listBeaconReceiver);
                unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {

            }
        }
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("BaseActivity", "onSaveInstanceState");

        // Salvo le informazioni collezionate
        saveState();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("BaseActivity", "onRestoreInstanceState");

        // Ripristino le informazioni salvate precedentemente
        restoreState();
    }

    /**
     * Persists the shared singletons so restoreState can reload them after recreation; AppBuilder
     * is skipped if it was never set up. It also drops the Bluetooth receiver, which restoreState
     * registers again.
     */
    @Override
    public void saveState() {
        // Serializzo tutti gli oggetti che mi servono
        BuilderUtils.serialize();
        if (mAppBuilder != null) {
            mAppBuilder.serialize();
        }
        OrderManagement.getInstance().serialize();
        EICApp.getInstance().serialize();

        if (BuilderUtils.module_bc_active) {
            try {
                unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Order matters: AppBuilder must be initialised before its deserialize, and
     * BuilderUtils.deserialize runs before module_bc_active is read below, so that flag reflects
     * the restored state. The presenter and the proximity bus are created only when missing, so
     * the repeated calls from onResume keep the same instances.
     */
    @Override
    public void restoreState() {
        // Deserializzo tutti gli oggetti serializzati nel saveState
        if (presenter == null) {
            this.presenter = new BasePresenterImpl(this);
        }

        AppBuilder.init(EICApp.appID, Config.LANGUAGE, Endpoints.endpoint_app, Endpoints.endpoint_oauth);
        mAppBuilder = AppBuilder.getInstance();
        AppBuilder.subscribeToAppBuilder(this);

        setToolbar();
        BuilderUtils.deserialize();
        mAppBuilder.deserialize();

        if (BuilderUtils.module_bc_active) {
            // Unlike in onCreate, this replacement is not added to the back stack.
            mLiveRollerFragment = LiveRollerFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.footer_live_roller_container, mLiveRollerFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commitAllowingStateLoss();

            toggleFooterLiveRollerVisible(true);
        } else {
            toggleFooterLiveRollerVisible(false);
        }

        OrderManagement.getInstance().deserialize();
        EICApp.getInstance().deserialize();

        // The answers arrive later through navDrawerButtons and footerButtons, which clear and
        // rebuild their views, so requesting again on each resume does not duplicate items.
        mAppBuilder.requestNavDrawerItems(Config.LANGUAGE);
        mAppBuilder.requestFooterButtons(Config.LANGUAGE);

        if (BuilderUtils.module_bc_active) {
            // Those still registered (by onCreate or the last resume) go first, so that each
            // broadcast reaches them once.
            try {
                unregisterReceiver(listBeaconReceiver);
                unregisterReceiver(bluetoothReceiver);
            } catch (Exception ignored) {
            }
            // registra i receiver per il refresh della view
            registerReceiver(listBeaconReceiver, new IntentFilter(BeaconUtil.NEW_BEACON));
            registerReceiver(listBeaconReceiver, new IntentFilter(BeaconUtil.BEACON_LOST));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        }

        setNavDrawer();

        // Forces onCreateOptionsMenu, which stores the menu in EICApp.menu, when no menu has been
        // built yet.
        if (EICApp.menu == null) {
            invalidateOptionsMenu();
        }

        slidingUpPanelLayout.setEnabled(false);

        if (mProximityBus == null) {
            mProximityBus = new Bus();
            mProximityBus.register(this);
        }
    }

    /**
     * Adds the home fragment chosen by the stored home_skin value: button_grid gives StartFragment
     * and full gives MinimalStartFragment, while any other value adds nothing. add places the
     * fragment on top of whatever the container already holds.
     */
    @Override
    public void createInitialView() {
        if (null != fragmentContainer) {
            if (Paper.book().read("home_skin").equals("button_grid")) {
                StartFragment startFragment = StartFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, startFragment).commit();
            } else if (Paper.book().read("home_skin").equals("full")) {
                MinimalStartFragment startFragment = MinimalStartFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, startFragment).commit();
            }
        }
    }

    /**
     * The logo bitmap is wrapped in a throwaway ImageView only to obtain a Drawable for setLogo;
     * once it loads, the title is cleared so only the logo shows. A failed load leaves the toolbar
     * as it was.
     */
    private void setToolbar() {
        setSupportActionBar(toolbar);

        mToolbarTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ImageView temp = new ImageView(BaseActivity.this);
                temp.setImageBitmap(bitmap);
                Drawable logo = temp.getDrawable();
                toolbar.setLogo(logo);
                toolbar.setTitle("");
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        String appLogo = Paper.book().read("app_logo");
        Picasso.with(this).load(appLogo).into(mToolbarTarget);

        // The toolbar is hidden only while a MinimalStartFragment is current.
        if (this.getCurrentFragment() instanceof MinimalStartFragment) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The built-in drawer indicator is disabled and a white hamburger icon is set in its place, so
     * navigation clicks don't open the drawer on their own; the click listener calls toggleDrawer
     * instead.
     */
    private void setNavDrawer() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.hamburger_white);

        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle comes from onCreate, or on recreation from restoreState, which
        // onRestoreInstanceState runs before onPostCreate; syncState matches the icon to the
        // drawer's current state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Metodo chiamato per la creazione del menu. Si connettono i Button ai menù
     *
     * @param menu Menu dell'app
     * @return Sempre <code>true</code>
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is stored in EICApp.menu for other code and for restoreState's check. Colors,
        // title and the cart, language and exit items are set up only when EICApp.store is known;
        // before that, the menu keeps its inflated defaults apart from the three icons.
        getMenuInflater().inflate(R.menu.menu_base, menu);
        EICApp.menu = menu;

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        MenuItem filterItem = menu.findItem(R.id.action_filter);

        MenuItem languageItem = menu.findItem(R.id.action_language);
        MenuItem exitItem = menu.findItem(R.id.action_exit);

        searchItem.setIcon(R.drawable.search_white);
        filterItem.setIcon(R.drawable.filter_white);
        cartItem.setIcon(R.drawable.cart_white);

        if (EICApp.store != null) {
            toolbar.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

            footer.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

            if (EICApp.store.getAppText() != null && !EICApp.store.getAppText().equals("")) {
                toolbar.setTitle(EICApp.store.getAppText());
            }

            if (EICApp.store.getAppDrawerBackground() != null && !EICApp.store.getAppDrawerBackground().equals("")) {
                toolbar.setTitleTextColor(Color.parseColor("#" + EICApp.store.getAppDrawerBackground()));
            }


            // The cart gets a custom action view with a count badge, filled below from
            // OrderManagement's item count.
            cartItem.setActionView(R.layout.cart_item_count);

            ImageView cartIcon = cartItem.getActionView().findViewById(R.id.iv_cart_button);

            cartItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToMultiCart();
                }
            });

            // the listener also needs to be assigned to the actual item

            cartItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    navigateToMultiCart();
                    return true;
                }
            });

            // The cart is hidden when the om_active flag stored in Paper is false.
            if (!(boolean) Paper.book().read("om_active")) {
                cartItem.setVisible(false);
            }

            languageItem.setVisible(false);
            languageItem.setIcon(ResourcesCompat.getDrawable(getResources(), EICApp.getLanguageFlag(Config.LANGUAGE), null));

            TextView counterTV = cartItem.getActionView().findViewById(R.id.tv_item_count);

            counterTV.setText("" + OrderManagement.getInstance().getItemsCount());

            if (Config.SELLER_APP) {
                exitItem.setVisible(true);
                exitItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        exitButton();
                        return true;
                    }
                });
            }

            // The language picker appears only with the multi-language module and more than one
            // language to choose from.
            if (BuilderUtils.module_ml_active && BuilderUtils.languages.size() > 1) {
                languageItem.setVisible(true);
                languageItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        showLanguageSelection();
                        return true;
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void exitButton() {
        if (BuilderUtils.module_bc_active) {
            try {
                unregisterReceiver(listBeaconReceiver);
                unregisterReceiver(bluetoothReceiver);
            } catch (Exception ignored) {
            }
        }
        mAppBuilder.invalidateCache();
        BuilderUtils.invalidateCache();
        OrderManagement.getInstance().emptyAll();
        finish();
    }

    @Override
    public void showLanguageSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.lang));

        final List<String> availableLanguages = BuilderUtils.languages;
        String languages[] = new String[availableLanguages.size()];

        int i = 0;
        for (String l : availableLanguages) {
            languages[i] = EICApp.languagesMap.get(l);
            i++;
        }

        builder.setAdapter(new ItemLanguageAdapter<String>(this, languages), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Configuration configuration = getBaseContext().getResources().getConfiguration();
                Locale locale = new Locale(availableLanguages.get(which));
                Locale.setDefault(locale);
                configuration.locale = locale;

                getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(getString(R.string.lang_storage), availableLanguages.get(which));
                editor.apply();

                ProcessPhoenix.triggerRebirth(BaseActivity.this);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creazione della view
     *
     * @param parent  view parent
     * @param name    view name
     * @param context view context
     * @param attrs   view attributes
     * @return view generata
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        // Runs for every view inflated into this activity, so the flags and status bar color are
        // applied again each time; BuilderUtils.primaryColor must already be a parseable color
        // string, since Color.parseColor throws on an invalid one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Da LOLLIPOP in poi si colora la status bar con una tinta scura del colore primario
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Utils.calculateDarkColor(Color.parseColor(BuilderUtils.primaryColor)));
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void navigateToMultiCart() {
        if (BuilderUtils.singleStoreApp) {
            EICApp.selectedStore = EICApp.managerStore;
            Fragment cartFragment = CartFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, cartFragment);
            transaction.addToBackStack(null);
            transaction.commit();

        } else {
            Fragment fragment = MultiCartFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Metodo per dare un messaggio di errore
     */
    public void showError() {
        MessageUtil.showShortMessage(this, getString(R.string.page_error));
    }

    @OnClick(R.id.ll_drawer_jalleno_link)
    protected void onClickJalleNoWebsite() {
        String url = "http://www.vendor-one.example";

        if ("unico".equals("farla")) {
            url = "http://www.vendor-two.example";
        }

        // A scheme is added when missing so ACTION_VIEW resolves the address as a web link.
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @OnClick(R.id.ll_drawer_jalleno_mail)
    protected void onClickJalleNoMail() {
        String email = "info@vendor-one.example";

        if ("unico".equals("farla")) {
            email = "info@vendor-two.example";
        }

        // ACTION_SENDTO with a mailto Uri limits the handlers to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        startActivity(emailIntent);
    }

    /**
     * Walks the user through three footer buttons in order, home, QR code and beacon, with a 100
     * ms delay between steps; the last step shows the end text instead of next. The sequence is
     * keyed by EICApp.FOOTER_SHOWCASE_ID.
     */
    public void startWizard() {

        ImageButton homeFooterBtn = findViewById(R.id.ib_home_footer);
        ImageButton qrcodeFooterBtn = findViewById(R.id.ib_qrcode_footer);
        ImageButton beaconFooterBtn = findViewById(R.id.ib_lock_footer);

        final ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100); // delay between each showcase view
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, EICApp.FOOTER_SHOWCASE_ID);
        sequence.setConfig(config);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(homeFooterBtn)
                .setContentText(getString(R.string.home_wizard))
                .setDismissText(getString(R.string.next_wizard))
                .build());

        sequence.addSequenceItem(qrcodeFooterBtn, getString(R.string.qrcode_wizard), getString(R.string.next_wizard));

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(beaconFooterBtn)
                .setContentText(getString(R.string.beacon_wizard))
                .setDismissText(getString(R.string.end_wizard))
                .build());

        sequence.start();
    }

    @Override
    public String[] getLastBeaconList() {
        return EICApp.getLastBeaconList();
    }

    @Override
    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    @Override
    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void hideFooter() {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                getResources().getDisplayMetrics());
        slidingUpPanelLayout.setPanelHeight(height);
        toggleFooterLiveRollerVisible(false);
    }

    @Override
    public void showFooter() {
        // 50 dp is converted to pixels for the panel height, giving 100 px at density 2.0, while
        // hideFooter sets 0; the live roller follows the footer, still subject to the per-fragment
        // rules in toggleFooterLiveRollerVisible.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        slidingUpPanelLayout.setPanelHeight(height);
        toggleFooterLiveRollerVisible(true);
    }

    @Override
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Metodo che viene chiamato alla ricezione di qualsiasi intent che sia riguardi le notifiche, sia NFC
     *
     * @param intent Intent ricevuto
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // Built on demand so the push handling below always has a presenter.
        if (this.presenter == null) {
            this.presenter = new BasePresenterImpl(this);
        }

        // NDEF intents are kept away from push handling; every other intent goes to the presenter,
        // plain TAG_DISCOVERED ones from foreground dispatch included.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            presenter.handlePushNotification(intent);
        }

        Fragment fragment;
        // If looking up the current fragment fails, the error is logged and the NFC handling is
        // skipped.
        try {
            fragment = getCurrentFragment();
        } catch (Exception e) {
            Log.e("BaseActivity", e.getMessage());
            return;
        }

        if (fragment instanceof TOKKBudgetFragment) {
            TOKKBudgetFragment tokkFragment = (TOKKBudgetFragment) fragment;

            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
                System.out.println("NEW INTENT");
            }

            if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {

                Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

                // NFC tags are acted on only while a TOKKBudgetFragment is in front and in the
                // "state_activate_nfc" or "state_register" state. Only the first NDEF message is read.
                if (tokkFragment.state.equals("state_activate_nfc") || tokkFragment.state.equals("state_register")) {

                    // A tag without NDEF messages shows the no_tag toast, and a first message that
                    // can't be read shows invalid_tag; otherwise the wearable id read from it is
                    // passed to the fragment.
                    if (rawMsgs != null && rawMsgs.length > 0) {
                        NdefMessage msg = (NdefMessage) rawMsgs[0];
                        NFCObject nfcObject = NFCUtil.readTextFromMessage(msg);
                        if (nfcObject == null) {
                            Toast.makeText(this, getString(R.string.invalid_tag), Toast.LENGTH_SHORT).show();
                        } else {
                            tokkFragment.activateWearableNFC(nfcObject.wear_id);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.no_tag), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }

    }

    @Override
    public Fragment getCurrentFragment() {
        // The fragment now in fragment_container, or null when it is empty; most screen-dependent
        // choices in this class depend on its type.
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Metodo che funge da notifica per le scoperte dei beacon
     */
    public void beaconNotification() {
        // Request code 0 with FLAG_UPDATE_CURRENT and notification id 0 mean each call replaces
        // the previous notification and pending intent instead of adding another. Tapping it opens
        // BaseActivity, and auto-cancel then removes it.
        Intent intent = new Intent(this, BaseActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.new_interactive_content))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public BasePresenter getPresenter() {
        return this.presenter;
    }

    /**
     * Each call creates a new dialog and overwrites the field, so dismissLoading closes only the
     * most recent one; calls must be paired one to one.
     */
    @Override
    public void showLoading() {
        mLoadingDialog = Utils.createProgressDialog(this, getString(R.string.loading));
        mLoadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @OnClick(R.id.ll_drawer_logout)
    public void logout() {

        if (BuilderUtils.module_om_active) {

            Utils.createPopup(getString(R.string.warning), getString(R.string.logout_popup_content),
                    getString(R.string.dialog_ok), BaseActivity.this).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    executeLogout();
                }
            });
        } else {
            Utils.createPopup(getString(R.string.warning), getString(R.string.logout_are_you_sure),
                    getString(R.string.dialog_ok), BaseActivity.this).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    executeLogout();
                }
            });
        }
    }

    /**
     * Clears stored app data, then restarts the process so the app starts again from that cleared
     * state.
     */
    public void executeLogout() {
        EICApp.clearApplicationData(BaseActivity.this);
        ProcessPhoenix.triggerRebirth(BaseActivity.this);
    }

    /**
     * Eventi di prossimità
     */

    @Override
    public void subscribeToProximityEvents(Object target) {
        // Registers any object with @Subscribe methods for the proximity events; thanks to the
        // producers below, it receives the current values at once. Registration errors, such as a
        // second producer for the same event type, are swallowed.
        try {
            mProximityBus.register(target);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Otto calls these producers whenever a subscriber registers, handing it the current beacon
     * list, Bluetooth state and location state without waiting for the next change.
     */
    @Produce
    public BeaconListEvent produceBeacons() {
        BeaconListEvent produce = new BeaconListEvent();
        produce.beacons = getLastBeaconList();
        return produce;
    }

    @Produce
    public BluetoothEvent produceBluetooth() {
        BluetoothEvent produce = new BluetoothEvent();
        produce.active = Utils.isBluetoothEnabled();
        return produce;
    }

    @Produce
    public LocationEvent produceLocation() {
        LocationEvent produce = new LocationEvent();
        produce.active = Utils.isLocationEnabled(this);
        return produce;
    }

    /**
     * Metodo che gestisce il listener sul receiver delle scoperte dei nuovi Beacon
     */
    private BroadcastReceiver listBeaconReceiver = new BroadcastReceiver() {

        // In caso ci sia un beacon nuovo in ascolto, allora esegui le operazioni di notifica
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BaseActivity: ", "Beacons Snapshot");

            // Every NEW_BEACON or BEACON_LOST broadcast posts the whole current list, not only the
            // changed beacon. The loop then offers each beacon to notifyNewBeacon and stops as
            // soon as a beacon popup is showing: for beacons A, B, C where A is still throttled
            // and B raises a popup, C is never tried, and if a popup is already open none are.
            BeaconListEvent event = new BeaconListEvent();
            event.beacons = getLastBeaconList();
            mProximityBus.post(event);

            if (event.beacons.length > 0) {
                for (final String beaconID : event.beacons) {
                    if (beaconDialog != null && beaconDialog.isShowing()) {
                        break;
                    }
                    notifyNewBeacon(beaconID);
                }
            }
        }
    };

    /**
     * Metodo chiamato per notificare all'app la scoperta di un nuovo beacon, tale mostrando
     * una popup di notifica all'utente
     *
     * @param beaconID l'id del beacon per controllare sul server di riferimento la notifica
     */
    @Override
    public void notifyNewBeacon(final String beaconID) {
        // currentBeaconID is updated even while the screen is inactive; popups appear only when
        // sActive.
        EICApp.currentBeaconID = beaconID;

        if (!sActive) return;

        final Beacon beacon = BeaconUtil.getBeaconByID(beaconID);

        // timingPopup is the minimum gap in seconds between popups for this beacon, tracked under
        // the Paper key timing_ plus the id. A value of zero or less never shows a popup;
        // otherwise the first sighting shows one and stores the time. Example: with 30 and a last
        // popup at 100000 ms, a sighting at 125000 ms is 25000 ms later, under 30000, so nothing
        // shows; one at 130000 ms shows and stores 130000.
        double timingPopup = beacon.getTimingPopup();

        long currentTimestamp = System.currentTimeMillis();

        if (timingPopup > 0) {
            if (!Paper.book().exist("timing_" + beaconID)) {

                Paper.book().write("timing_" + beaconID, currentTimestamp);

                beaconDialog = Utils.createPopup(beacon.getPopupTitle(), beacon.getPopupDescription(), beacon.getPopupButton(), BaseActivity.this);

                beaconDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        // Only the confirm button passes the beacon on to the presenter.
                        presenter.newBeaconDiscovered(beaconID);
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                int vibrationTime = 500; // in millisecondi
                v.vibrate(vibrationTime);
            } else {
                long oldTimestamp = Paper.book().read("timing_" + beaconID);

                if ((currentTimestamp - oldTimestamp) >= timingPopup * 1000) {

                    Paper.book().write("timing_" + beaconID, currentTimestamp);

                    beaconDialog = Utils.createPopup(beacon.getPopupTitle(), beacon.getPopupDescription(), beacon.getPopupButton(), BaseActivity.this);

                    beaconDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            presenter.newBeaconDiscovered(beaconID);
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });

                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    int vibrationTime = 500; // in millisecondi
                    v.vibrate(vibrationTime);
                }
            }
        }
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On STATE_ON, location services are requested if they are off, the ranging service is
            // restarted, and subscribers learn that Bluetooth is on; STATE_OFF only posts the
            // inactive event and leaves the service alone. The turning states, and the ERROR
            // default for a missing extra, match no case and are ignored.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Intent i = new Intent(BaseActivity.this, BeaconRangingService.class);
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:

                        BluetoothEvent bluetoothEvent = new BluetoothEvent();
                        bluetoothEvent.active = false;
                        mProximityBus.post(bluetoothEvent);

                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (!Utils.isLocationEnabled(BaseActivity.this)) {
                                requestLocation();
                            }
                        }
                        stopService(i);
                        startService(i);

                        BluetoothEvent event = new BluetoothEvent();
                        event.active = true;
                        mProximityBus.post(event);

                        break;
                }
            }
        }
    };

    /**
     * Returns false when the beacon module is off or when the system enable prompt has just been
     * launched, and true when the device has no Bluetooth adapter or Bluetooth is already on.
     * After the prompt, the rest happens in onActivityResult under REQUEST_CODE_ENABLE_BLUETOOTH;
     * when Bluetooth is already on, ranging starts here and from Lollipop on location services are
     * requested if they are off.
     */
    public boolean requestBluetooth() {
        if (!BuilderUtils.module_bc_active) {
            return false;
        }

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return true;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetoothIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
                return false;
            } else {
                startBeaconService();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!Utils.isLocationEnabled(this)) {
                        requestLocation();
                    }
                }
            }
        }

        return true;
    }

    /**
     * Shows at most one dialog at a time: the flag is set before showing and cleared by either
     * button. Confirming opens the system location settings, and locationListener then sees the
     * change through onProviderEnabled.
     */
    public void requestLocation() {
        if (mRequestingLocation) return;

        mRequestingLocation = true;

        locationDialog = new AlertDialog.Builder(this);
        locationDialog.setMessage(getResources().getString(R.string.gps_dialog));
        locationDialog.setPositiveButton(getResources().getString(R.string.gps_dialog_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
                dialog.dismiss();
                mRequestingLocation = false;
            }
        });
        locationDialog.setNegativeButton(getString(R.string.gps_dialog_deny), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mRequestingLocation = false;
            }
        });
        locationDialog.show();
    }

    /**
     * Fixes and status changes are ignored; only the network provider being switched on or off
     * matters. Switching on posts an active LocationEvent and, with the beacon module, restarts
     * the ranging service; switching off only posts an inactive event.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {

            LocationEvent event = new LocationEvent();
            event.active = true;
            mProximityBus.post(event);

            if (BuilderUtils.module_bc_active) {
                Intent i = new Intent(BaseActivity.this, BeaconRangingService.class);
                stopService(i);
                startService(i);
            }
        }

        public void onProviderDisabled(String provider) {

            LocationEvent event = new LocationEvent();
            event.active = false;
            mProximityBus.post(event);
        }
    };

    /**
     * Mostra o toglie il livello live roller
     */
    public void toggleFooterLiveRollerVisible(boolean visible) {
        // The visible argument is a request that the current fragment can overrule: with the live
        // console, either start screen, the cart, checkout, order complete or TOKK budget screen
        // in front, the live roller stays hidden whatever is passed. Without the beacon module it
        // is always hidden.
        if (!BuilderUtils.module_bc_active) {
            liveRollerContainer.setVisibility(View.GONE);
            return;
        }

        Fragment f = getCurrentFragment();

        if (f instanceof LiveConsoleFragment) {
            visible = false;
        } else if (f instanceof StartFragment) {
            visible = false;
        } else if (f instanceof MinimalStartFragment) {
            visible = false;
        } else if (f instanceof CartFragment) {
            visible = false;
        } else if (f instanceof CheckoutFragment) {
            visible = false;
        } else if (f instanceof OrderCompleteFragment) {
            visible = false;
        } else if (f instanceof TOKKBudgetFragment) {
            visible = false;
        }

        if (visible) {
            liveRollerContainer.setVisibility(View.VISIBLE);
        } else {
            liveRollerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the two overlay images and fades them to 0.9 alpha unless one of the listed fragments
     * is in front; this list includes GoogleMapFragment and leaves out TOKKBudgetFragment, unlike
     * the one in toggleFooterLiveRollerVisible. Tapping the first image hides both.
     */
    public void showLiveRollerWizard() {

        Fragment f = getCurrentFragment();

        if (f instanceof LiveConsoleFragment || f instanceof StartFragment || f instanceof MinimalStartFragment
                || f instanceof CartFragment || f instanceof CheckoutFragment || f instanceof OrderCompleteFragment
                || f instanceof GoogleMapFragment) {
        } else {
            liveRollerWizardIV.setVisibility(View.VISIBLE);
            liveRollerWizardIV.animate().alpha(0.9f);

            liveRollerWizardImageIV.setVisibility(View.VISIBLE);
            liveRollerWizardImageIV.animate().alpha(0.9f);

            liveRollerWizardIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveRollerWizardIV.setVisibility(View.GONE);
                    liveRollerWizardImageIV.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * App Builder methods
     */
    @Subscribe
    public void navDrawerButtons(NavDrawerButtonsEvent navDrawerButtonsEvent) {
        // Rebuilds the drawer from the AppBuilder answer and ignores a null list. The first button
        // also supplies the drawer style: its bg_color, bg_image and text_color set the header
        // background, header image and text colors, with a white background and black text when
        // they are empty.
        List<BuilderButton> builderButtons = navDrawerButtonsEvent.getBuilderButtons();

        if (builderButtons == null)
            return;

        LinearLayout llDrawerContent = drawerLayout.findViewById(R.id.ll_drawer_content);
        LinearLayout llMenuItems = drawerLayout.findViewById(R.id.ll_menu_items);

        float density = getResources().getDisplayMetrics().density;
        // dp to pixels with rounding to nearest: a 16 dp padding at density 1.5 is 24 + 0.5 =
        // 24.5, kept as 24, and the 1 dp divider at density 2.625 is 3.125, kept as 3.
        int dpAsPixels = (int) (16 * density + 0.5f);
        int dpAsPixelsDivider = (int) (1 * density + 0.5f);

        if (builderButtons.get(0).bg_color == null || builderButtons.get(0).bg_color.equals(""))
            builderButtons.get(0).bg_color = "#ffffff";

        if (builderButtons.get(0).text_color == null || builderButtons.get(0).text_color.equals(""))
            builderButtons.get(0).text_color = "#000000";

        llDrawerContent.setBackgroundColor(Color.parseColor(builderButtons.get(0).bg_color));
        Picasso.with(this).load(builderButtons.get(0).bg_image).into(drawerIV);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.user_circle);
        // The user_circle drawable is tinted with the secondary color by its concrete type; a
        // drawable of any other type keeps its own color.
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(Color.parseColor(BuilderUtils.secondaryColor));
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(Color.parseColor(BuilderUtils.secondaryColor));
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(Color.parseColor(BuilderUtils.secondaryColor));
        }

        TextView tvUserCircle = drawerLayout.findViewById(R.id.tv_user_circle);
        // The circle shows the first character of the stored user email, and the full email
        // appears beside it.
        tvUserCircle.setText("" + Paper.book().read("user_email").toString().charAt(0));
        tvUserCircle.setTextColor(Color.parseColor(builderButtons.get(0).text_color));
        tvUserCircle.setBackground(drawable);

        TextView tvEmail = drawerLayout.findViewById(R.id.tv_email);
        tvEmail.setText("" + Paper.book().read("user_email").toString());
        tvEmail.setTextColor(Color.parseColor(builderButtons.get(0).text_color));

        LinearLayout logoutLL = drawerLayout.findViewById(R.id.ll_drawer_logout);
        Drawable d = getResources().getDrawable(R.drawable.logout);
        d.setColorFilter(new LightingColorFilter(Color.parseColor(builderButtons.get(0).text_color), Color.parseColor(builderButtons.get(0).text_color)));

        TextView tvLogout = drawerLayout.findViewById(R.id.tv_drawer_logout);

        // Old items are removed first, so repeated events from each restoreState never duplicate
        // entries.
        llMenuItems.removeAllViews();

        for (final BuilderButton button : builderButtons) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setClickable(true);
            linearLayout.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imageParams);
            imageView.setAdjustViewBounds(true);
            // A 16 dp icon; at a system density of 3.0, Picasso resizes it to 48 px square.
            int finalPixels = (int) (DRAWER_BUTTON_SIZE * Resources.getSystem().getDisplayMetrics().density);
            Picasso.with(getApplicationContext()).load(button.image).resize(finalPixels, finalPixels).into(imageView);
            linearLayout.addView(imageView);

            TextView textView = new TextView(this);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(textParams);
            textView.setPadding(dpAsPixels, 0, 0, 0);
            textView.setGravity(4);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
            } else {
                textView.setTextAppearance(android.R.style.TextAppearance_Small);
            }

            if (button.text_color == null || button.text_color.equals(""))
                button.text_color = "#000000";

            textView.setTextColor(Color.parseColor(button.text_color));
            // tvLogout is recolored on every pass, so the logout label ends up with the last
            // button's text color.
            tvLogout.setTextColor(Color.parseColor(button.text_color));

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's action_type and action_params go to BuilderUtils.executeAction,
                    // which decides what the tap does.
                    BuilderUtils.executeAction(button.action_type, button.action_params, BaseActivity.this);
                }
            });

            textView.setText(button.text);
            linearLayout.addView(textView);

            llMenuItems.addView(linearLayout);

            ImageView divider = new ImageView(this);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpAsPixelsDivider);
            divider.setBackgroundColor(Color.parseColor("#a2a2a2"));
            divider.setLayoutParams(dividerParams);
            divider.setAdjustViewBounds(true);
            llMenuItems.addView(divider);
        }

        // The logout row is appended after all items and dividers, so it is always last.
        llMenuItems.addView(logoutLL);
    }


    @Subscribe
    public void footerButtons(FooterButtonsEvent footerButtonsEvent) {
        // Rebuilds the footer, ignoring a null list: the first button's bg_color, or the primary
        // color when it is empty, fills the background. Each button then becomes an equal-width
        // ImageButton (weight 1) with a 32 dp icon, and the offers button is appended last with
        // its live console action.
        List<BuilderButton> builderButtons = footerButtonsEvent.getBuilderButtons();

        if (builderButtons == null)
            return;

        float density = getResources().getDisplayMetrics().density;
        // 5 dp of padding; at density 2.0 that is 10.5, kept as 10 px.
        int dpAsPixels = (int) (5 * density + 0.5f);

        String color = builderButtons.get(0).bg_color;

        if (color != null && !color.equals("")) {
            footer.setBackgroundColor(Color.parseColor(color));
        } else {
            footer.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        }

        footer.removeAllViews();

        for (final BuilderButton button : builderButtons) {
            ImageButton imageButton = new ImageButton(this);
            imageButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            imageButton.setAdjustViewBounds(true);
            imageButton.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            int finalIconSize = (int) (FOOTER_BUTTON_SIZE * Resources.getSystem().getDisplayMetrics().density);
            Picasso.with(this).load(button.image).resize(finalIconSize, finalIconSize).into(imageButton);
            footer.addView(imageButton);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuilderUtils.executeAction(button.action_type, button.action_params, BaseActivity.this);
                }
            });
        }

        offersIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLiveConsole(EICApp.physicalStore);
            }
        });

        footer.addView(offersIB);
    }

    /**
     * Gamification
     */
    @Subscribe
    public void actionResponse(ActionResponseEvent actionResponseEvent) {
        // Received only between onResume and onPause, while registered on the Gamification bus. It
        // first shows the base points gained; only once that popup is confirmed does a level-up,
        // if any, get its own popup, a one-shot burst of 64 particles lasting 1000 ms over the
        // fragment container, and a 500 ms vibration.
        final ActionResponse actionResponse = actionResponseEvent.getActionResponse();

        SweetAlertDialog dialog = Utils.createPopup("Congratulazioni!", "Hai guadagnato " + actionResponse.gainedPoints.BASE + " punti!", "OK", this);

        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {

                if (actionResponse.gainedLevel != null) {
                    if (actionResponse.gainedLevel.size() > 0) {
                        // Only the last entry of gainedLevel is shown, so gaining several levels
                        // at once announces just that one.
                        Utils.createPopup("Nuovo livello!", actionResponse.gainedLevel.get(actionResponse.gainedLevel.size() - 1), "OK", BaseActivity.this);
                        ParticleSystem ps = new ParticleSystem(BaseActivity.this, 64, R.drawable.particle, 1000);
                        ps.setSpeedRange(0.2f, 0.5f)
                                .setFadeOut(200)
                                .oneShot(findViewById(R.id.fragment_container), 1000);
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        int vibrationTime = 500; // in millisecondi
                        v.vibrate(vibrationTime);
                    }
                }
                sDialog.dismiss();
            }
        });
    }

    /**
     * Places: notifica il luogo più vicino alla posizione corrente
     */
    @Subscribe
    public void places(PlacesEvent placesEvent) {
        // Empty or null results are ignored. Otherwise it finds the place closest to the current
        // location by straight-line distance and pushes a local notification naming it, linked to
        // its page. Example: places at 300 m, 120 m and 450 m start from 300 and end with the 120
        // m place; on a tie the earlier place stays, since only a strictly smaller distance
        // replaces it.
        if (placesEvent.getPlaces() == null || placesEvent.getPlaces().size() == 0) return;

        List<com.jalleno.places.models.StoreV2> places = placesEvent.getPlaces();
        Location currentLocation = placesEvent.getCurrentLocation();

        com.jalleno.places.models.StoreV2 nearest = places.get(0);
        Location placeLocation = new Location("");
        placeLocation.setLatitude(nearest.getLat());
        placeLocation.setLongitude(nearest.getLng());
        float distance = currentLocation.distanceTo(placeLocation);

        for (com.jalleno.places.models.StoreV2 place : places) {
            placeLocation = new Location("");
            placeLocation.setLatitude(place.getLat());
            placeLocation.setLongitude(place.getLng());
            float placeDistance = currentLocation.distanceTo(placeLocation);
            if (distance > placeDistance) {
                distance = placeDistance;
                nearest = place;
            }
        }

        NotificationEngine.getInstance().pushNotification(getString(R.string.app_name), nearest.getName(), 5, nearest.getPage_id(), this);
    }

    @Subscribe
    public void placesError(ConnectionFailedEvent connectionFailedEvent) {

    }
}
