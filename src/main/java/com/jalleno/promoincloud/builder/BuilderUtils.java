/*
 * Holds the app's configurable branding and module flags in static fields, and routes numeric
 * action codes to screens, intents or network calls. serialize and deserialize copy the fields to
 * and from the Paper key-value store under fixed keys. executeAction picks a navigation helper for
 * each code. Each helper either swaps a fragment into the activity's container, starts an external
 * intent, or makes a Retrofit call whose callback does the navigation. decodeAndLaunchApp turns a
 * scanned code into new server endpoints and a store registration. It rebuilds every REST client
 * and restarts the process on success, or restores the previous endpoints on failure. All state
 * here is static and shared with EICApp, Endpoints and OrderManagement.
 */
package com.jalleno.promoincloud.builder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import app.Config;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.jalleno.R;
import com.jalleno.builder.model.BuilderCategory;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.BeaconRangingService;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.model.v2.User;
import com.jalleno.promoincloud.domain.repository.api.model.ActivatorBody;
import com.jalleno.promoincloud.domain.repository.api.model.QRCodeStoreResponse;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.UserControlResponse;
import com.jalleno.promoincloud.domain.repository.api.model.v2.HistoryBody;
import com.jalleno.promoincloud.domain.repository.api.model.v2.RegisterBody;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPIv2Repository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitAPPAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOMAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOauthRepository;
import com.jalleno.promoincloud.ui.activity.QRCodeActivity;
import com.jalleno.promoincloud.ui.fragment.AccessManagementFragment;
import com.jalleno.promoincloud.ui.fragment.CatalogFragment;
import com.jalleno.promoincloud.ui.fragment.IdentityFragment;
import com.jalleno.promoincloud.ui.fragment.LiveConsoleFragment;
import com.jalleno.promoincloud.ui.fragment.MainFragment;
import com.jalleno.promoincloud.ui.fragment.MinimalStartFragment;
import com.jalleno.promoincloud.ui.fragment.OfferFragment;
import com.jalleno.promoincloud.ui.fragment.OrderHistoryFragment;
import com.jalleno.promoincloud.ui.fragment.PageFragment;
import com.jalleno.promoincloud.ui.fragment.RewardsFragment;
import com.jalleno.promoincloud.ui.fragment.StartFragment;
import com.jalleno.promoincloud.ui.fragment.TOKKBudgetFragment;
import com.jalleno.promoincloud.ui.fragment.TutorialFragment;
import com.jalleno.promoincloud.ui.fragment.WebViewFragment;
import com.jalleno.promoincloud.util.MessageUtil;
import com.jalleno.promoincloud.util.Utils;

import io.norveno.Norveno;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class BuilderUtils {

    /**
     * Request codes passed to startActivityForResult. The hosting activity's onActivityResult must
     * compare against these to tell a Bluetooth-enable result (1) from a QR scan result (2).
     */
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
    public static final int REQUEST_CODE_QRCODE = 2;

    public static final String MODULE_OM = "waom01";
    public static final String MODULE_ML = "appml";
    public static final String MODULE_BC = "appbc";
    public static final String MODULE_SL = "appsl";

    /**
     * SharedPreferences key that goToBeacon sets to true after the first welcome popup, so the
     * popup appears only on the first beacon action.
     */
    public static final String BEACON_WELCOME_MESSAGE_SHOWN = "Beacon_Welcome_Message_Shown";

    /**
     * Branding values with "#ffffff" and "" as defaults; invalidateCache restores exactly these
     * defaults.
     */
    public static String primaryColor = "#ffffff";
    public static String secondaryColor = "#ffffff";
    public static String appLogo = "";
    /**
     * Both lists stay null until assigned or deserialized. invalidateCache empties them in place
     * instead of replacing them, so every holder of the same list reference sees it empty.
     */
    public static List<BuilderCategory> categories;
    public static List<String> languages;
    public static String welcomeBGColor = "#ffffff";
    public static String welcomeTextColor = "#ffffff";
    public static String welcomeText = "";
    public static String welcomeImage = "";
    /**
     * Neither of these two fields is reset by invalidateCache or written by serialize.
     */
    public static BitmapDrawable welcomeImageDrawable;
    public static String google_analytics_id = "";

    /**
     * Flags written by serialize under module_ml, module_om, module_bc and module_sl.
     * module_om_active is passed into the offer and catalog fragments.
     */
    public static boolean module_ml_active = false;
    public static boolean module_om_active = false;
    public static boolean module_bc_active = false;
    public static boolean module_sl_active = false;
    public static boolean singleStoreApp = false;

    private static String lastBeaconId = "";
    private static String[] lastBeaconList;

    /**
     * Returns true when the logo is null or empty, or the welcome text is null. An empty welcome
     * text counts as present, so just after invalidateCache the result is true only because
     * appLogo became "".
     */
    public static boolean checkInfoMissing() {
        return appLogo == null || appLogo.equals("") || welcomeText == null;
    }

    /**
     * Resets the branding fields, the module flags and singleStoreApp in memory only; values
     * already written to Paper stay until the next serialize.
     */
    public static void invalidateCache() {
        primaryColor = "#ffffff";
        secondaryColor = "#ffffff";
        appLogo = "";
        welcomeBGColor = "#ffffff";
        welcomeTextColor = "#ffffff";
        welcomeText = "";
        welcomeImage = "";
        singleStoreApp = false;
        module_ml_active = false;
        module_bc_active = false;
        module_om_active = false;
        module_sl_active = false;
        if (languages != null)
            languages.clear();
        if (categories != null)
            categories.clear();
    }

    /**
     * A null string or list is skipped rather than written, so whatever Paper already holds under
     * that key survives. The five boolean flags are written on every call.
     */
    public static void serialize() {
        if (primaryColor != null)
            Paper.book().write("primary_color", primaryColor);
        if (secondaryColor != null)
            Paper.book().write("secondary_color", secondaryColor);
        if (appLogo != null)
            Paper.book().write("app_logo", appLogo);
        if (welcomeBGColor != null)
            Paper.book().write("welcome_bg_color", welcomeBGColor);
        if (welcomeTextColor != null)
            Paper.book().write("welcome_text_color", welcomeTextColor);
        if (welcomeText != null)
            Paper.book().write("welcome_text", welcomeText);
        if (welcomeImage != null)
            Paper.book().write("welcome_image", welcomeImage);
        if (categories != null)
            Paper.book().write("categories", categories);
        if (languages != null)
            Paper.book().write("languages", languages);
        Paper.book().write("module_ml", module_ml_active);
        Paper.book().write("module_om", module_om_active);
        Paper.book().write("module_bc", module_bc_active);
        Paper.book().write("module_sl", module_sl_active);
        Paper.book().write("single_app", singleStoreApp);
    }

    public static void deserialize() {
        // Reads back every key that serialize writes, overwriting the in-memory defaults. Paper
        // returns null for a key never written, so strings and lists can come back null;
        // checkInfoMissing tolerates that for appLogo and welcomeText.
        primaryColor = Paper.book().read("primary_color");
        secondaryColor = Paper.book().read("secondary_color");
        appLogo = Paper.book().read("app_logo");
        welcomeBGColor = Paper.book().read("welcome_bg_color");
        welcomeTextColor = Paper.book().read("welcome_text_color");
        welcomeText = Paper.book().read("welcome_text");
        welcomeImage = Paper.book().read("welcome_image");
        categories = Paper.book().read("categories");
        languages = Paper.book().read("languages");
        module_ml_active = Paper.book().read("module_ml");
        module_om_active = Paper.book().read("module_om");
        module_bc_active = Paper.book().read("module_bc");
        module_sl_active = Paper.book().read("module_sl");
        singleStoreApp = Paper.book().read("single_app");
    }

    /**
     * Registers the signed-in email against the new store. The whole scan code is the password,
     * and the email plus "_duplicate" is the name. On a created response the previous store, app
     * and user ids are kept under old_* keys, the new ids are stored, and the process restarts.
     * The new ids therefore take effect only through Paper after restart.
     */
    public static void launchApp(int storeID, int appID, String password, final Context context) {
        RegisterBody body = new RegisterBody();
        body.store_id = "" + storeID;
        body.email = Paper.book().<String>read("user_email");
        body.password = password;
        body.name = String.valueOf((Object) Paper.book().read("user_email")) + "_duplicate";
        body.a1 = "1";
        body.a2 = "1";
        body.platform_code = "android";
        Call<Response<User>> call = EICApp.getV2RestClient().getv2API().registerUser(body);

        // The dialog is dismissed first in both callbacks, so it closes on success and on every
        // kind of failure.
        final ProgressDialog progress = Utils.createProgressDialog(context, context.getString(R.string.loading));
        call.enqueue(new Callback<Response<User>>() {
            @Override
            public void onResponse(Call<Response<User>> call, retrofit2.Response<Response<User>> response) {
                progress.dismiss();
                // Anything but a body whose code is HTTP_CREATED is treated as a bad code,
                // including a null body from an error status. invalidCode also rolls back the
                // endpoints.
                if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) {
                    invalidCode(context);
                    return;
                }

                // The old ids are written before the new ones while EICApp still holds the current
                // values, so they remain readable under old_* keys after the restart.
                Paper.book().write("old_store_id", EICApp.storeID);
                Paper.book().write("old_app_id", EICApp.appID);
                Paper.book().write("old_user_id", EICApp.userID);
                Paper.book().write("store_id", storeID);
                Paper.book().write("app_id", appID);
                Paper.book().write("user_id", response.body().getData().getId());

                // Restarts the app process, so static fields such as the EICApp ids and Endpoints
                // are set up again from scratch on the next start.
                ProcessPhoenix.triggerRebirth(context);
            }

            @Override
            public void onFailure(Call<Response<User>> call, Throwable t) {
                progress.dismiss();

                invalidCode(context);
            }
        });
    }

    /**
     * Splits the code on the digit 3. The first and third segments become the store and app ids
     * via transformNumber. The second segment is shifted back five letters by cipher to give a
     * host prefix. Segments therefore cannot themselves contain a 3.
     */
    public static void decodeAndLaunchApp(String s, Context context) {
        String[] parts = s.split("3");
        int pass_store = transformNumber(parts[0]);
        String endpoint = cipher(parts[1], 5);
        int pass_app = transformNumber(parts[2]);
        // A decoded segment equal to "pic" means no prefix, so the hosts below become the bare
        // portal hosts.
        if (endpoint.equals("pic")) endpoint = "";
        Log.d("CAESAR", endpoint);
        Log.d("CAESAR", pass_store + "");
        Log.d("CAESAR", pass_app + "");

        // The current endpoints are saved under old_* keys before being overwritten, because
        // invalidCode reads them back to undo the switch.
        Paper.book().write("old_endpoint_app", Endpoints.endpoint_app);
        Paper.book().write("old_endpoint_v2", Endpoints.endpoint_v2);
        Paper.book().write("old_endpoint_oauth", Endpoints.endpoint_oauth);
        Paper.book().write("old_endpoint", Endpoints.endpoint);
        Paper.book().write("old_endpoint_om", Endpoints.endpoint_om);

        Endpoints.endpoint_app = "https://" + endpoint + "app.sampleportal.example/";
        Endpoints.endpoint_v2 = "https://" + endpoint + "portal.sampleportal.example/";
        Endpoints.endpoint_oauth = "https://" + endpoint + "oauth2.sampleportal.example/";
        Endpoints.endpoint = "https://" + endpoint + "portal.sampleportal.example/";
        Endpoints.endpoint_om = "https://" + endpoint + "om.sampleportal.example/";

        // The new endpoints are persisted under the plain keys; invalidCode deletes these again if
        // the code is rejected.
        Paper.book().write("endpoint_app", Endpoints.endpoint_app);
        Paper.book().write("endpoint_v2", Endpoints.endpoint_v2);
        Paper.book().write("endpoint_oauth", Endpoints.endpoint_oauth);
        Paper.book().write("endpoint", Endpoints.endpoint);
        Paper.book().write("endpoint_om", Endpoints.endpoint_om);

        // Clients are rebuilt before registering, so the registerUser call in launchApp already
        // goes to the new v2 endpoint.
        newClients();
        // The try covers only exceptions thrown while building and enqueuing the request. Network
        // and server failures arrive later through launchApp's callbacks, which call invalidCode
        // themselves.
        try {
            launchApp(pass_store, pass_app, s, context);
        } catch (Exception e) {
            invalidCode(context);
        }
    }

    /** Clients of the endpoints in use: a code switches them and an invalid code switches them back. */
    private static void newClients() {
        // Each client is bound to the endpoint value read at this moment, so this must run after
        // every change to Endpoints for the change to reach network calls.
        EICApp.restClient = new RetrofitBeaconAPIRepository(Endpoints.endpoint);
        EICApp.appRestClient = new RetrofitAPPAPIRepository(Endpoints.endpoint_app);
        EICApp.v2RestClient = new RetrofitAPIv2Repository(Endpoints.endpoint_v2);
        EICApp.oauthRestClient = new RetrofitOauthRepository(Endpoints.endpoint_oauth);
        OrderManagement.getInstance().setRestClient(new RetrofitOMAPIRepository(Endpoints.endpoint_om));
    }

    /** Tells the user that the code is invalid and goes back to the endpoints in use before it. */
    private static void invalidCode(Context context) {
        Toast.makeText(context, context.getString(R.string.invalid_code), Toast.LENGTH_SHORT).show();

        // The order matters: old values are restored first, then the old_* and current keys are
        // deleted, and the clients are rebuilt on the restored endpoints last.
        Endpoints.endpoint_app = Paper.book().read("old_endpoint_app");
        Endpoints.endpoint_v2 = Paper.book().read("old_endpoint_v2");
        Endpoints.endpoint_oauth = Paper.book().read("old_endpoint_oauth");
        Endpoints.endpoint = Paper.book().read("old_endpoint");
        Endpoints.endpoint_om = Paper.book().read("old_endpoint_om");

        Paper.book().delete("old_endpoint_app");
        Paper.book().delete("old_endpoint_v2");
        Paper.book().delete("old_endpoint_oauth");
        Paper.book().delete("old_endpoint");
        Paper.book().delete("old_endpoint_om");

        // Removing the current keys as well means nothing from the rejected code stays persisted.
        Paper.book().delete("endpoint_app");
        Paper.book().delete("endpoint_v2");
        Paper.book().delete("endpoint_oauth");
        Paper.book().delete("endpoint");
        Paper.book().delete("endpoint_om");
        newClients();
    }

    /**
     * Shifts each character down by n, concatenating into a new string. A character that would
     * fall below 'a' wraps by adding 26 − n instead. With n = 5, 'h' becomes 'c', while 'b'
     * becomes 'b' + 21 = 'w'.
     */
    private static String cipher(String s, int n) {
        String result = "";
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (((char) (s.charAt(i) - n)) < 'a') {
                result += (char) (s.charAt(i) + (26 - n));
            } else {
                result += (char) (s.charAt(i) - n);
            }
        }
        return result;
    }

    /**
     * Replaces each letter with its zero-based alphabet index written in decimal and concatenates
     * the digits before parsing. For example, "bc" gives "12" → 12 and "ak" gives "010" → 10.
     * Letters from k onward contribute two digits each.
     */
    private static int transformNumber(String s) {
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            result += "abcdefghijklmnopqrstuvwxyz".indexOf(s.toCharArray()[i]);
        }
        return Integer.parseInt(result);
    }

    /**
     * A code that matches no case performs no action. value carries the action's arguments, and
     * its needed size depends on the case. The id-based cases and cases 19 to 22 read
     * value.get(0), email needs two elements, and a link may use up to three.
     */
    public static void executeAction(int actionType, List<String> value, BaseActivity activity) {
        switch (actionType) {
            case 3:
                goToCatalog(value, activity);
                break;
            case 4:
                goToOffer(value, activity);
                break;
            case 5:
                // Page actions pass along the class's stored lastBeaconList, add a back-stack
                // entry, and are not treated as coming from the beacon screen.
                goToPage(value, lastBeaconList, activity, true, false);
                break;
            case 6:
                goToProfile(activity);
                break;
            case 7:
                goToLink(value, activity);
                break;
            case 8:
                goToEmail(value, activity);
                break;
            case 9:
                goToPhone(activity, value);
                break;
            case 11:
                goToMap(activity);
                break;
            case 2:
                goToQRCode(activity);
                break;
            case 1:
                goToBluetooth(activity);
                break;
            case 13:
                goToHistory(activity);
                break;
            case 12:
                goToStoreList(activity);
                break;
            case 10:
                goToHome(activity);
                break;
            case 15:
                goToCredit(activity);
                break;
            case 16:
                goToPopup(activity, value);
                break;
            case 14:
                goToBeacon(activity);
                break;
            case 18:
                goToOrderHistory(activity);
                break;
            case 19:
                decodeAndLaunchApp(value.get(0), activity);
                break;
            case 20:
                goToAccess(activity);
                break;
            case 21:
                goToChat(value.get(0), activity);
                break;
            case 22:
                goToNorveno(value.get(0), activity);
                break;
            case 23:
                goToGaming(activity);
                break;
            case 24:
                goToRewards(activity);
                break;
        }

        // Runs after every action, including unknown codes and actions whose navigation only
        // happens later in a network callback, so the drawer closes right away.
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawerLayout);
        if (drawerLayout != null)
            drawerLayout.closeDrawers();
    }

    public static void goToRewards(BaseActivity activity) {
        goToFragment(activity, RewardsFragment.newInstance());
    }

    /**
     * Unless this is a seller build or the email is already flagged as validated, the user-control
     * endpoint decides what happens. A num_day_validation of zero or more shows a warning that
     * offers to resend the validation email. A negative value opens the gaming site in a browser,
     * with the Base64 of the stored email as its token.
     */
    private static void goToGaming(final BaseActivity activity) {
        if (!Config.SELLER_APP && !EICApp.emailValidated) {
            final ProgressDialog pd = Utils.createProgressDialog(activity, activity.getString(R.string.loading));
            EICApp.getV2RestClient().getv2API().getUserControl(EICApp.userID, EICApp.storeID)
                    .enqueue(new Callback<Response<UserControlResponse>>() {
                        @Override
                        public void onResponse(Call<Response<UserControlResponse>> call, retrofit2.Response<Response<UserControlResponse>> response) {
                            pd.dismiss();
                            // A null body or a code other than HTTP_CREATED counts as a network
                            // error, and nothing is opened.
                            if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) {
                                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (response.body().getData().num_day_validation >= 0) {
                                final SweetAlertDialog dialog = Utils.createPopup(activity.getString(R.string.warning), activity.getString(R.string.control_validate_email), activity.getString(R.string.resend_validation_email),
                                        activity);
                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // The resend outcome is reported only on failure; on
                                        // success the warning dialog simply closes.
                                        EICApp.getV2RestClient().getv2API().resendValidationEmail(EICApp.userID, EICApp.storeID)
                                                .enqueue(new Callback<Response<Void>>() {
                                                    @Override
                                                    public void onResponse(Call<Response<Void>> call, retrofit2.Response<Response<Void>> response) {
                                                        dialog.dismiss();
                                                        if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) {
                                                            Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Response<Void>> call, Throwable t) {
                                                        dialog.dismiss();
                                                        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                });
                                dialog.show();
                            } else {
                                // Flag 0 is Base64.DEFAULT. The URL is handed to whatever app
                                // handles ACTION_VIEW for it.
                                final String gamingUrl = "https://"+ Endpoints.endpoint_gaming + "/?token=" + Base64.encodeToString(Paper.book().<String>read("user_email").getBytes(), 0);
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(gamingUrl));
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(Call<Response<UserControlResponse>> call, Throwable t) {
                            pd.dismiss();
                            Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // On the seller or validated path the same URL opens at once, without the server
            // check.
            final String gamingUrl = "https://"+ Endpoints.endpoint_gaming + "/?token=" + Base64.encodeToString(Paper.book().<String>read("user_email").getBytes(), 0);
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(gamingUrl));
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the same email-validation gate as goToGaming, but the allowed path starts the support
     * SDK with appID as the activator id instead of opening a URL.
     */
    public static void goToNorveno(String appID, final BaseActivity activity) {
        if (!Config.SELLER_APP && !EICApp.emailValidated) {
            final ProgressDialog pd = Utils.createProgressDialog(activity, activity.getString(R.string.loading));
            EICApp.getV2RestClient().getv2API().getUserControl(EICApp.userID, EICApp.storeID)
                    .enqueue(new Callback<Response<UserControlResponse>>() {
                        @Override
                        public void onResponse(Call<Response<UserControlResponse>> call, retrofit2.Response<Response<UserControlResponse>> response) {
                            pd.dismiss();
                            if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) {
                                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (response.body().getData().num_day_validation >= 0) {
                                final SweetAlertDialog dialog = Utils.createPopup(activity.getString(R.string.warning), activity.getString(R.string.control_validate_email), activity.getString(R.string.resend_validation_email),
                                        activity);
                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        EICApp.getV2RestClient().getv2API().resendValidationEmail(EICApp.userID, EICApp.storeID)
                                                .enqueue(new Callback<Response<Void>>() {
                                                    @Override
                                                    public void onResponse(Call<Response<Void>> call, retrofit2.Response<Response<Void>> response) {
                                                        dialog.dismiss();
                                                        if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) {
                                                            Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Response<Void>> call, Throwable t) {
                                                        dialog.dismiss();
                                                        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                });
                                dialog.show();
                            } else {
                                startNorveno(appID, activity);
                            }
                        }

                        @Override
                        public void onFailure(Call<Response<UserControlResponse>> call, Throwable t) {
                            pd.dismiss();
                            Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            startNorveno(appID, activity);
        }
    }

    /**
     * Configures Norveno with the application instance and activator id, then registers the stored
     * email and user name. The support screen opens from the success callback. The dialog is
     * dismissed only there, so it stays visible if that callback never fires.
     */
    private static void startNorveno(String activator_id, final BaseActivity activity) {
        final ProgressDialog pd = Utils.createProgressDialog(activity, activity.getString(R.string.loading));
        pd.show();
        Norveno.configure(EICApp.getInstance(), activator_id);
        Norveno.get()
                .registerUser(Paper.book().<String>read("user_email"))
                .name(Paper.book().<String>read("user_name"))
                .successCallback(new Norveno.Callback() {
                    @Override
                    public void callback() {
                        pd.dismiss();
                        Norveno.get().openSupport(activity);
                    }
                })
                .start();
    }

    /**
     * Builds the chat URL from the datasource code and the stored email, then loads it in an
     * in-app WebViewFragment pushed onto the back stack.
     */
    public static void goToChat(String datasourceCode, BaseActivity activity) {
        String chatUrl = "http://chat.livechat-host.example/?app_code=" + datasourceCode + "&email=" + Paper.book().<String>read("user_email");
        Log.d("CHAT", chatUrl);
        goToFragment(activity, WebViewFragment.newInstance(chatUrl));
    }

    public static void goToAccess(BaseActivity activity) {
        goToFragment(activity, AccessManagementFragment.newInstance());
    }

    public static void goToOrderHistory(BaseActivity activity) {
        goToFragment(activity, OrderHistoryFragment.newInstance());
    }

    public static void goToOffer(List<String> value, BaseActivity activity) {
        // Offer and catalog both reset selectedStore to the manager store before opening, so the
        // fragment works on that store. value.get(0) must parse as an int, or Integer.parseInt
        // throws NumberFormatException.
        EICApp.selectedStore = EICApp.managerStore;
        int offerId = Integer.parseInt(value.get(0));

        goToFragment(activity, OfferFragment.newInstance(offerId, module_om_active));
    }

    public static void goToCatalog(List<String> value, BaseActivity activity) {
        EICApp.selectedStore = EICApp.managerStore;
        int catalogId = Integer.parseInt(value.get(0));

        goToFragment(activity, CatalogFragment.newInstance(catalogId, false, module_om_active));
    }

    /**
     * Non-positive ids return without navigating. fromBeaconFragment pops the top back-stack entry
     * first, so the page takes that entry's place instead of stacking on top. trans decides
     * whether Back returns to the screen being replaced.
     */
    private static void goToPage(List<String> value, String[] lastBeaconList, BaseActivity activity, boolean trans, boolean fromBeaconFragment) {
        EICApp.selectedStore = EICApp.managerStore;
        int pageId = Integer.parseInt(value.get(0));
        if (pageId <= 0)
            return;

        if (fromBeaconFragment)
            activity.getSupportFragmentManager().popBackStack();
        PageFragment fragment = PageFragment.newInstance(pageId, lastBeaconList);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (trans)
            transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, which can happen when this runs from a network callback. Such a transaction may
        // be dropped if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    private static void goToProfile(BaseActivity activity) {
        goToFragment(activity, IdentityFragment.newInstance());
    }

    /**
     * Expects value to hold the recipient and then the subject, and does nothing while no store is
     * loaded. The message/rfc822 type steers the chooser toward mail apps, and a missing handler
     * only shows a toast.
     */
    private static void goToEmail(List<String> value, BaseActivity activity) {
        String email = value.get(0);
        String subject = value.get(1);

        if (EICApp.store == null)
            return;

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing while no store is loaded. ACTION_DIAL opens the dialer with the number filled
     * in but does not place the call, so no call permission is needed.
     */
    private static void goToPhone(BaseActivity activity, List<String> value) {
        String number = value.get(0);

        if (EICApp.store == null)
            return;

        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no phone apps installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private static void goToWebsite(BaseActivity activity) {
        if (EICApp.store == null)
            return;

        String url = EICApp.store.getWebsite();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));

        activity.startActivity(browserIntent);
    }

    private static void goToMap(BaseActivity activity) {
        goToFragment(activity, MainFragment.newInstance("map"));
    }

    /**
     * When camera permission was denied, the warning popup is built instead of starting the
     * scanner. Otherwise QRCodeActivity starts in scan mode, and its result returns to the
     * activity under REQUEST_CODE_QRCODE.
     */
    private static void goToQRCode(BaseActivity activity) {
        if (EICApp.cameraPermissionDenied) {
            Utils.createPopup(activity.getString(R.string.warning),
                    activity.getString(R.string.camera_permission_denied),
                    activity.getString(R.string.dialog_ok),
                    activity);
        } else {
            Intent intent = new Intent(activity, QRCodeActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("action", QRCodeActivity.QRCodeAction.ACTION_SCAN.getValue());
            intent.putExtras(extras);
            activity.startActivityForResult(intent, BuilderUtils.REQUEST_CODE_QRCODE);
        }
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, in which case nothing happens.
     * If the adapter is already on, the user only gets a toast.
     */
    private static void goToBluetooth(BaseActivity activity) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, BuilderUtils.REQUEST_CODE_ENABLE_BLUETOOTH);
            } else
                Toast.makeText(activity, activity.getString(R.string.start_beacon_already_enabled), Toast.LENGTH_SHORT).show();
        }
    }

    private static void goToHistory(BaseActivity activity) {
        goToFragment(activity, MainFragment.newInstance("history"));
    }

    private static void goToStoreList(BaseActivity activity) {
        goToFragment(activity, MainFragment.newInstance("list"));
    }

    /**
     * value[0] is the link and is required. If value[1] is "email" and an email is stored, the
     * Base64 email is added as a token query parameter. If value[2] is "webview", the link opens
     * in-app; every other case goes to an external browser. Nothing happens while no store is
     * loaded.
     */
    private static void goToLink(List<String> value, final BaseActivity activity) {
        String link = value.get(0);

        if (EICApp.store == null)
            return;

        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
        }
        if (value.size() > 1) {
            if (value.get(1).equals("email") && Paper.book().exist("user_email")) {
                Uri.Builder builder = Uri.parse(link).buildUpon();
                builder.appendQueryParameter("token", Base64.encodeToString(Paper.book().<String>read("user_email").getBytes(), 0));
                link = builder.build().toString();
            }
        }
        // A link containing both "page" and "sampleportal" is treated as a portal page. Its last
        // path segment is sent to the API, and the returned id opens a PageFragment. split drops
        // trailing empty strings, so a trailing slash still leaves the page name as the last
        // segment.
        if (link.contains("page") && link.contains("sampleportal")) {
            String[] tmp = link.split("/");
            String pageName = tmp[tmp.length - 1];
            EICApp.getRestClient().getBicAPI().getPageId(pageName).enqueue(new Callback<Response<Integer>>() {
                @Override
                public void onResponse(Call<Response<Integer>> call, retrofit2.Response<Response<Integer>> response) {
                    // A null body is routed to onFailure with a null Throwable, so both error
                    // paths show the same page_error message.
                    if (response.body() == null) {
                        onFailure(call, null);
                        return;
                    }
                    List<String> pageId = new ArrayList<>();
                    pageId.add("" + response.body().getData());
                    goToPage(pageId, null, activity, true, false);
                }

                @Override
                public void onFailure(Call<Response<Integer>> call, Throwable t) {
                    MessageUtil.showShortMessage(activity, activity.getString(R.string.page_error));
                }
            });
        } else {
            // The webview choice is honoured only when a third argument exists; with one or two
            // arguments the link always goes to an external browser.
            if (value.size() > 2) {
                if (value.get(2).equals("webview")) {
                    goToFragment(activity, WebViewFragment.newInstance(link));
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(link));
                    activity.startActivity(browserIntent);
                }
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(link));
                activity.startActivity(browserIntent);
            }
        }
    }

    private static void goToCredit(BaseActivity activity) {
        goToFragment(activity, TOKKBudgetFragment.newInstance());
    }

    /**
     * Reads the stored home_skin. Only "button_grid" and "full" navigate, and any other value
     * leaves the current screen unchanged. Nothing happens while no store is loaded.
     */
    private static void goToHome(BaseActivity activity) {
        if (EICApp.store == null)
            return;

        if (Paper.book().read("home_skin").equals("button_grid")) {
            goToFragment(activity, StartFragment.newInstance());
        } else if (Paper.book().read("home_skin").equals("full")) {
            goToFragment(activity, MinimalStartFragment.newInstance());
        }
    }

    /**
     * Shows value.get(0) in a cancelable AlertDialog with no buttons, so Back or a tap outside
     * dismisses it.
     */
    private static void goToPopup(BaseActivity activity, List<String> value) {
        String popupText = value.get(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(popupText);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * If Bluetooth is on, the ranging service starts at once. Otherwise the user is asked to
     * enable it under REQUEST_CODE_ENABLE_BLUETOOTH, and this method itself does not start the
     * service afterwards. Devices without an adapter get nothing.
     */
    private static void requestBluetooth(Activity activity) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, BuilderUtils.REQUEST_CODE_ENABLE_BLUETOOTH);
            } else
                startBeaconService(activity);
        }
    }

    private static void startBeaconService(Activity activity) {
        Intent beaconServiceIntent = new Intent(activity, BeaconRangingService.class);
        activity.startService(beaconServiceIntent);
    }

    /**
     * EICApp.getLastBeaconList must return a non-null array, because its length is read below
     * whenever an adapter exists.
     */
    private static void goToBeacon(final BaseActivity activity) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String[] lastBeaconsList = EICApp.getLastBeaconList();

        // Get a handle to SharedPreferences to check if welcome popup has been shown
        final SharedPreferences sharedPref = activity.getApplicationContext().getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if (!sharedPref.getBoolean(BEACON_WELCOME_MESSAGE_SHOWN, false)) {
            // Show message if first time
            Utils.createPopup("", activity.getString(R.string.beacon_start_message), activity.getString(R.string.ok_alert), activity).show();
            // save in the preferences
            sharedPref.edit().putBoolean(BEACON_WELCOME_MESSAGE_SHOWN, true).apply();
        }

        // With an adapter, the newest beacon (the last array element) opens the live console
        // through the presenter. Without beacons or without Bluetooth, the physical store's
        // console opens. The tutorial is the fallback when no physical store is known either.
        if (mBluetoothAdapter != null) {
            if (lastBeaconsList.length > 0) {
                final String beaconId = lastBeaconsList[lastBeaconsList.length - 1];
                activity.getPresenter().goToLiveConsole(beaconId);
            } else if (EICApp.physicalStore != null) {
                goToLiveConsole(activity, EICApp.physicalStore);
            } else {
                goToTutorial(activity);
            }
        } else if (EICApp.physicalStore != null) {
            goToLiveConsole(activity, EICApp.physicalStore);
        } else {
            goToTutorial(activity);
        }
    }

    /**
     * The store's String id is parsed to int for the fragment; a non-numeric id throws
     * NumberFormatException.
     */
    private static void goToLiveConsole(BaseActivity activity, StoreV2 store) {
        LiveConsoleFragment liveConsole = LiveConsoleFragment.newInstance(Integer.parseInt(store.getId()), store.getImage(), store.getName(), store.getAddress());
        goToFragment(activity, liveConsole);
    }

    public static void goToTutorial(BaseActivity activity) {
        TutorialFragment tutorial = TutorialFragment.newInstance();
        goToFragment(activity, tutorial);
    }

    /**
     * A null or empty beacon id only shows a toast. Otherwise two calls are chained: the visit is
     * recorded in history, then the store is looked up by beacon id in Config.LANGUAGE, and its
     * page_id opens a page. A history response that is not created ends silently, while network
     * failures of either call show page_error.
     */
    public static void addToHistory(final String beaconId, final BaseActivity activity) {
        HistoryBody body = new HistoryBody();
        body.beacon_id = beaconId;
        body.manager_id = EICApp.storeID;
        body.user_id = EICApp.userID;
        body.app_id = EICApp.appID;
        if (beaconId == null || beaconId.equals("")) {
            Toast.makeText(activity.getApplicationContext(), R.string.no_beacons, Toast.LENGTH_SHORT).show();
        } else {
            EICApp.getAppRestClient().getPicAPI().addHistory(body).enqueue(new Callback<Response<String>>() {
                @Override
                public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                    if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                        ActivatorBody body = new ActivatorBody();
                        body.beacon_id = beaconId;
                        EICApp.getAppRestClient().getPicAPI().getStoreByActivatorID(Config.LANGUAGE, EICApp.storeID, body).enqueue(new Callback<Response<QRCodeStoreResponse>>() {
                            @Override
                            public void onResponse(Call<Response<QRCodeStoreResponse>> call, retrofit2.Response<Response<QRCodeStoreResponse>> response) {
                                if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                                    List<String> value = new ArrayList<>();
                                    value.add("" + response.body().getData().page_id);
                                    goToPage(value, EICApp.getLastBeaconList(), activity, true, false);
                                } else {
                                    Toast.makeText(activity.getApplicationContext(), R.string.page_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Response<QRCodeStoreResponse>> call, Throwable t) {
                                Toast.makeText(activity.getApplicationContext(), R.string.page_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<Response<String>> call, Throwable t) {
                    Toast.makeText(activity.getApplicationContext(), R.string.page_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Every fragment helper ends here. The content of fragment_container is replaced with a fade,
     * and the transaction is added to the back stack so Back restores the previous fragment. It
     * commits with state loss allowed, for the same reason as in goToPage.
     */
    private static void goToFragment(BaseActivity activity, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

}
