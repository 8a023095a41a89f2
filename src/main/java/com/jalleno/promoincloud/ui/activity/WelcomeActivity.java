/*
 * Shows the branded welcome screen and gathers startup state that later screens use. onCreate
 * initialises AppBuilder, registers on its bus and requests welcome content, which arrives later
 * in welcomeSettings and repaints the background, title and button. Meanwhile it fetches the store
 * into EICApp.managerStore, closing the screen on failure. It then paints the screen with the
 * current BuilderUtils values, tints the status bar and starts a chained permission request:
 * location, then camera, then storage, saving each outcome to Paper. The begin button opens
 * StartActivity as the root of a new task, and onDestroy undoes the bus registration made here.
 */
package com.jalleno.promoincloud.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalleno.R;
import com.jalleno.builder.AppBuilder;
import com.jalleno.builder.events.WelcomeEvent;
import com.jalleno.builder.model.BuilderWelcome;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.ui.sellers.AppListActivity;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.paperdb.Paper;

import java.util.Locale;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

import retrofit2.Call;
import retrofit2.Callback;

public class WelcomeActivity extends ActivityManagePermission {

    @BindView(R.id.iv_logo_welcome)
    ImageView logoWelcomeIV;
    @BindView(R.id.ll_welcome_main)
    LinearLayout welcomeMainLL;
    @BindView(R.id.btn_begin)
    Button beginBTN;
    @BindView(R.id.tv_welcome_title)
    TextView welcomeTitleTV;
    @BindView(R.id.tv_welcome_subtitle)
    TextView welcomeSubtitleTV;
    private Target mWelcomeTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        // labelRes is the resource id of the app label; for example, a layout title "Welcome" and
        // label "Shop" give "Welcome SHOP!".
        int appName = this.getApplicationInfo().labelRes;
        welcomeTitleTV.setText(String.format("%s %s!", welcomeTitleTV.getText().toString(), this.getString(appName).toUpperCase()));

        AppBuilder.init(EICApp.appID, Config.LANGUAGE, Endpoints.endpoint_app, Endpoints.endpoint_oauth);
        // This registration is matched by the unregister call in onDestroy; without it,
        // WelcomeEvent would never reach welcomeSettings.
        AppBuilder.getBus().register(this);
        // These defaults are set before the request, so welcomeSettings replaces them only with
        // non-empty colors from the event.
        BuilderUtils.welcomeTextColor = "#ffffff";
        BuilderUtils.welcomeBGColor = "#000000";
        AppBuilder.getInstance().requestWelcome(Config.LANGUAGE);
        EICApp.getV2RestClient().getv2API().getStore(Config.LANGUAGE, EICApp.storeID).enqueue(new Callback<Response<StoreV2>>() {
            @Override
            public void onResponse(Call<Response<StoreV2>> call, retrofit2.Response<Response<StoreV2>> response) {
                // This endpoint reports success as HTTP_CREATED. Any other code, an error status
                // (no body) or a network failure shows a toast and closes the screen.
                if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                    // The store is kept in a static field so that other screens can read it.
                    EICApp.managerStore = response.body().getData();
                } else {
                    Toast.makeText(WelcomeActivity.this, WelcomeActivity.this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    WelcomeActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call<Response<StoreV2>> call, Throwable t) {
                Toast.makeText(WelcomeActivity.this, WelcomeActivity.this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                WelcomeActivity.this.finish();
            }
        });

        BuilderUtils.serialize();
        Log.d("WelcomeActivity", "appLogo: " + BuilderUtils.appLogo);
        logoWelcomeIV.setVisibility(View.VISIBLE);
        Picasso.with(this).load(BuilderUtils.appLogo).into(logoWelcomeIV);

        // Kept in a field because Picasso holds targets by weak reference, and a local target
        // could be collected before the bitmap arrives; welcomeSettings also reuses it.
        mWelcomeTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                welcomeMainLL.setBackground(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed download falls back to the plain background color.
                welcomeMainLL.setBackgroundColor(Color.parseColor(BuilderUtils.welcomeBGColor));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // With no image, the background is only a color and Picasso is not called.
        if(BuilderUtils.welcomeImage == null || BuilderUtils.welcomeImage.equals("")) {
            welcomeMainLL.setBackgroundColor(Color.parseColor(BuilderUtils.welcomeBGColor));
        } else {
            Picasso.with(this).load(BuilderUtils.welcomeImage).into(mWelcomeTarget);
        }

        // The status bar calls used here exist only from Lollipop (API 21).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException if primaryColor is not a parsable
            // string such as "#3F51B5".
            getWindow().setStatusBarColor(Utils.calculateDarkColor(Color.parseColor(BuilderUtils.primaryColor)));
        }

        // Location first, then camera, then external storage
        askCompactPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, new PermissionResult() {
            @Override
            public void permissionGranted() {

                // Both grant and denial continue to the camera request; a permanent denial has an
                // empty handler, so the chain stops there.
                EICApp.locationPermissionDenied = false;
                Paper.book().write("location_permission_denied", false);
                askCameraPermission();
            }

            @Override
            public void permissionDenied() {
                // A denial also shows a warning popup, and the flag goes to both EICApp and Paper.
                Utils.createPopup(getString(R.string.warning), getString(R.string.location_permission_denied), getString(R.string.dialog_ok), WelcomeActivity.this);
                EICApp.locationPermissionDenied = true;
                Paper.book().write("location_permission_denied", true);
                askCameraPermission();

            }

            @Override
            public void permissionForeverDenied() {

            }
        });

        welcomeTitleTV.setTextColor(Color.parseColor(BuilderUtils.welcomeTextColor));

        welcomeTitleTV.setText(BuilderUtils.welcomeText);
        beginBTN.setTextColor(Color.parseColor(BuilderUtils.welcomeTextColor));
        Log.d("WELCOME", Config.LANGUAGE);
        // Switching the default locale and the resources' configuration to Config.LANGUAGE makes
        // the getString call below resolve the begin label in that language.
        Locale locale = new Locale(Config.LANGUAGE);
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = locale;

        getBaseContext().getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());
        beginBTN.setText(getString(R.string.begin));
    }

    @OnClick(R.id.btn_begin)
    protected void onClickBegin() {
        restorePreferences();
    }

    private void restorePreferences() {
        goToStartActivity();
    }

    private void goToStartActivity() {
        // State is deserialized before StartActivity is created.
        EICApp.getInstance().deserialize();
        Intent intent = new Intent(this, StartActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so StartActivity is the only
        // activity and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    private void goToBaseActivity() {
        Intent i = new Intent(WelcomeActivity.this, BaseActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("WELCOME", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("WELCOME", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("WELCOME", "onDestroy");
        // Without this, the bus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        AppBuilder.getBus().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("WELCOME", "onRestart");
    }

    @Subscribe
    public void welcomeSettings(WelcomeEvent event) {
        // Image and text are copied as given, even when null or empty; the two colors change only
        // when the event supplies non-empty values.
        BuilderWelcome builderWelcome = event.getBuilderWelcome();
        BuilderUtils.welcomeImage = builderWelcome.image;
        BuilderUtils.welcomeText = builderWelcome.text;
        if (!Utils.isNullOrVoid(builderWelcome.text_color))
            BuilderUtils.welcomeTextColor = builderWelcome.text_color;
        if (!Utils.isNullOrVoid(builderWelcome.bg_color))
            BuilderUtils.welcomeBGColor = builderWelcome.bg_color;
        // The event comes after onCreate painted the screen: paint it again with these values.
        welcomeMainLL.setBackgroundColor(Color.parseColor(BuilderUtils.welcomeBGColor));
        // The image is requested only when set; otherwise the background keeps the color painted
        // just above.
        if (!Utils.isNullOrVoid(BuilderUtils.welcomeImage))
            Picasso.with(this).load(BuilderUtils.welcomeImage).into(mWelcomeTarget);
        welcomeTitleTV.setTextColor(Color.parseColor(BuilderUtils.welcomeTextColor));
        welcomeTitleTV.setText(BuilderUtils.welcomeText);
        beginBTN.setTextColor(Color.parseColor(BuilderUtils.welcomeTextColor));
    }

    @Override
    public void onBackPressed() {
        // In a seller app, back clears the builder caches and the order state before returning to
        // the app list; otherwise it just closes the screen.
        if (Config.SELLER_APP) {
            AppBuilder.getInstance().invalidateCache();
            BuilderUtils.invalidateCache();
            OrderManagement.getInstance().emptyAll();
            startActivity(new Intent(WelcomeActivity.this, AppListActivity.class));
            finish();
        } else
            finish();
    }

    private void askCameraPermission() {
        askCompactPermissions(new String[]{"android.permission.CAMERA"}, new PermissionResult() {
            @Override
            public void permissionGranted() {

                EICApp.cameraPermissionDenied = false;
                Paper.book().write("camera_permission_denied", false);
                // Both outcomes continue to the storage request, mirroring the location step.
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
                // user has check 'never ask me again'.
                // you need to open setting manually if you really need it.
            }
        });
    }

    private void askWriteExternalStorage() {
        askCompactPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionResult() {
            @Override
            public void permissionGranted() {

                // The storage outcome is saved only to Paper, whereas location and camera also set
                // an EICApp flag.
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
}
