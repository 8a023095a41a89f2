/*
 * Presenter for the base screen that runs network calls and turns their results into view actions.
 * Each call is enqueued through Retrofit, and every handler checks for a body whose code equals
 * EICApp.HTTP_CREATED before treating it as success. Results are written into shared static fields
 * on EICApp, such as the current physical store, the beacon list and map, and the email-validated
 * flag. The view is cast to Activity or BaseActivity in callbacks, so it must be a BaseActivity.
 * The beacon flow chains two calls, recording a history entry, then fetching the store, then
 * opening the beacon's page.
 */
package com.jalleno.promoincloud.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.Config;

import com.jalleno.R;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.domain.repository.api.model.ActivatorBody;
import com.jalleno.promoincloud.domain.repository.api.model.QRCodeStoreResponse;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.UserControlResponse;
import com.jalleno.promoincloud.domain.repository.api.model.v2.HistoryBody;
import com.jalleno.promoincloud.ui.activity.ResetPasswordActivity;
import com.jalleno.promoincloud.util.BeaconUtil;
import com.jalleno.promoincloud.util.Utils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class BasePresenterImpl implements BasePresenter {

    /**
     * Callbacks cast this to BaseActivity for toasts, intents and dialogs, so any other BaseView
     * implementation fails with ClassCastException.
     */
    private BaseView baseView;

    Handler mBeaconRefreshHandler;
    Runnable mBeaconRefreshTask;

    final int BEACON_REFRESH_INTERVAL = 180000;//ms, 3 minutes

    Handler mOfferFABRefreshHandler;
    Runnable mOfferFABRefreshTask;

    final int OFFER_FAB_REFRESH_INTERVAL = 86400000;//ms, 24 hours

    public BasePresenterImpl(BaseView view) {
        this.baseView = view;
    }

    public void onCreate() {
        baseView.createInitialView();

        // The user account check runs only outside seller builds.
        if (!Config.SELLER_APP) {
            controlUser();
        }
    }

    @Override
    public boolean onCartClick() {
        baseView.navigateToMultiCart();
        // Returning true marks the cart click as handled.
        return true;
    }

    @Override
    public void newBeaconDiscovered(final String beaconID) {
        String pageName = BeaconUtil.getPageNameFromBeaconId(beaconID);
        // A beacon with no page name is unknown to the app and is ignored silently, with no
        // request and no message.
        if (null == pageName) {
            return;
        }

        HistoryBody historyBody = new HistoryBody();
        historyBody.beacon_id = beaconID;
        historyBody.manager_id = EICApp.storeID;
        historyBody.user_id = EICApp.userID;
        historyBody.app_id = EICApp.appID;

        // An empty or null id shows the no_beacons toast instead of contacting the server.
        if (beaconID != null && !beaconID.equals("")) {
            Call<Response<String>> call = EICApp.getAppRestClient().getPicAPI().addHistory(historyBody);
            call.enqueue(new Callback<Response<String>>() {
                @Override
                public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {

                    // The store lookup starts only after the history entry is created; any other
                    // code just hides the loading indicator without a message.
                    if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {

                        final ActivatorBody activatorBody = new ActivatorBody();
                        activatorBody.beacon_id = beaconID;
                        Call<Response<QRCodeStoreResponse>> storeCall = EICApp.getAppRestClient().getPicAPI().getStoreByActivatorID(Config.LANGUAGE, EICApp.storeID, activatorBody);
                        storeCall.enqueue(new Callback<Response<QRCodeStoreResponse>>() {
                            @Override
                            public void onResponse(Call<Response<QRCodeStoreResponse>> call, retrofit2.Response<Response<QRCodeStoreResponse>> response) {
                                // Loading is hidden before checking the result, so it closes on
                                // both the success and the error path.
                                baseView.dismissLoading();
                                if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                                    EICApp.physicalStore = response.body().getData().store_data;
                                    List<String> params = new ArrayList<>();
                                    // The "" + prefix turns the page id into a string whatever its
                                    // type, so a null id becomes the text "null".
                                    params.add("" + BeaconUtil.getPageIDFromBeaconId(beaconID));
                                    // action 5 opens the page linked to the beacon
                                    BuilderUtils.executeAction(5, params, (BaseActivity) baseView);
                                } else
                                    Toast.makeText((Activity) baseView, R.string.page_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(Call<Response<QRCodeStoreResponse>> call, Throwable t) {
                                baseView.dismissLoading();
                                Toast.makeText((Activity) baseView, R.string.page_error, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else
                        baseView.dismissLoading();

                }

                @Override
                public void onFailure(Call<Response<String>> call, Throwable t) {
                    baseView.dismissLoading();
                    Toast.makeText((Activity) baseView, R.string.page_error, Toast.LENGTH_SHORT).show();
                }
            });

            // Retrofit delivers callbacks on the main thread after this method returns, so showing
            // loading after enqueue still happens before any dismissLoading.
            baseView.showLoading();
        } else
            Toast.makeText((Activity) baseView, R.string.no_beacons, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void goToLiveConsole(String beacon_id) {
        ActivatorBody activatorBody = new ActivatorBody();
        activatorBody.beacon_id = beacon_id;
        Call<Response<QRCodeStoreResponse>> call = EICApp.getAppRestClient().getPicAPI().getStoreByActivatorID(Config.LANGUAGE, EICApp.storeID, activatorBody);
        // Unlike the beacon flow, this is a single request; on success the fetched store is saved
        // globally and passed to the view.
        baseView.showLoading();
        call.enqueue(new Callback<Response<QRCodeStoreResponse>>() {
            @Override
            public void onResponse(Call<Response<QRCodeStoreResponse>> call, retrofit2.Response<Response<QRCodeStoreResponse>> response) {
                baseView.dismissLoading();
                if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                    EICApp.physicalStore = response.body().getData().store_data;
                    baseView.goToLiveConsole(EICApp.physicalStore);
                } else
                    Toast.makeText((Activity) baseView, R.string.page_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Response<QRCodeStoreResponse>> call, Throwable t) {
                baseView.dismissLoading();
                Toast.makeText((Activity) baseView, R.string.page_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void controlUser() {
        // Does nothing when either id is 0.
        if (EICApp.userID != 0 && EICApp.storeID != 0) {
            Call<Response<UserControlResponse>> call = EICApp.getV2RestClient().getv2API().getUserControl(EICApp.userID, EICApp.storeID);
            call.enqueue(new Callback<Response<UserControlResponse>>() {
                @Override
                public void onResponse(Call<Response<UserControlResponse>> call, retrofit2.Response<Response<UserControlResponse>> response) {
                    if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                        UserControlResponse userControl = response.body().getData();
                        // Branches are checked in order: a required password change wins, then the
                        // reminder, then the validated case. For example, edit_password false,
                        // num_day_validation 14 and a stored 7 shows the popup and stores 14, and
                        // a later call with 14 shows nothing.
                        if (userControl.edit_password) {
                            Intent i = new Intent((BaseActivity) baseView, ResetPasswordActivity.class);
                            ((BaseActivity) baseView).startActivity(i);
                        } else if (userControl.num_day_validation % 7 == 0 && (!Paper.book().exist("num_day_validation") || (Integer) Paper.book().read("num_day_validation") != userControl.num_day_validation)) {
                            Paper.book().write("num_day_validation", userControl.num_day_validation);

                            Utils.createPopup(((BaseActivity) baseView).getString(R.string.warning), ((BaseActivity) baseView).getString(R.string.control_validate_email), ((BaseActivity) baseView).getString(R.string.dialog_ok), ((BaseActivity) baseView)).show();
                        } else if (userControl.num_day_validation < 0) {
                            EICApp.emailValidated = true;
                        }
                    } else {

                        // Any non-success response closes the activity, just as a network failure
                        // does.
                        Toast.makeText((BaseActivity) baseView, ((BaseActivity) baseView).getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        ((BaseActivity) baseView).finish();
                    }
                }

                @Override
                public void onFailure(Call<Response<UserControlResponse>> call, Throwable t) {

                    Toast.makeText((BaseActivity) baseView, ((BaseActivity) baseView).getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    ((BaseActivity) baseView).finish();
                }
            });
        }
    }

    @Override
    public void requestBeacons() {
        // Beacons are fetched for the current store in the configured language.
        Call<Response<List<Beacon>>> call = EICApp.getAppRestClient().getPicAPI().getBeacons(Config.LANGUAGE, EICApp.storeID);
        call.enqueue(new Callback<Response<List<Beacon>>>() {
            @Override
            public void onResponse(Call<Response<List<Beacon>>> call, retrofit2.Response<Response<List<Beacon>>> response) {
                // On a null body the previous beacon list and map stay as they were.
                if (response.body() == null) {
                    Log.e("BasePresenter", "Beacons response failed!");
                    return;
                }

                // A fresh map replaces the old one, and if two beacons share an id the later one's
                // page id wins.
                EICApp.beaconMap = new HashMap<>();
                for (Beacon beacon : response.body().getData()) {
                    EICApp.beaconMap.put(beacon.getBeaconId(), beacon.getPageId());
                }

                EICApp.beacons = response.body().getData();
            }

            @Override
            public void onFailure(Call<Response<List<Beacon>>> call, Throwable t) {
                Log.e("BasePresenter", "Server Error on get beacons");
            }
        });
    }

    @Override
    public void handlePushNotification(Intent intent) {
        if (intent.hasExtra("action_id") || intent.getStringExtra("action_id") == null) {
            // Any failure here, including a missing or non-numeric action_id that makes parseInt
            // throw, is caught and only logged.
            try {
                int actionType = Integer.parseInt(intent.getStringExtra("action_id"));

                // Only a non-empty action_param becomes a parameter, so the action gets either one
                // parameter or none.
                String value = intent.getStringExtra("action_param");
                List<String> actionParams = new ArrayList<>();
                if (!Utils.isNullOrVoid(value))
                    actionParams.add(value);
                // action 5 without a parameter falls back to action 10
                BuilderUtils.executeAction(actionType == 5 && actionParams.isEmpty() ? 10 : actionType, actionParams, (BaseActivity) baseView);

            } catch (Exception e) {
                Log.e("handlePushNotification", "Notification error");
            }
        }
    }
}
