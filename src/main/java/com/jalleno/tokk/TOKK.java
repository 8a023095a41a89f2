package com.jalleno.tokk;

import android.os.Handler;
import android.os.Looper;

import com.jalleno.tokk.events.TOKKDeviceNotFoundEvent;
import com.jalleno.tokk.events.TOKKNetworkErrorEvent;
import com.jalleno.tokk.events.TOKKUserWearablesEvent;
import com.jalleno.tokk.events.TOKKWearActivatedEvent;
import com.jalleno.tokk.model.ActivateWearableBody;
import com.jalleno.tokk.model.UserWearablesResponse;
import com.jalleno.tokk.retrofit.RetrofitTOKKAPIRepository;
import com.squareup.otto.Bus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Client of the TOKK wearables backend. Each request posts exactly one event on getBus(), on the
 * main thread: its result, TOKKDeviceNotFoundEvent or TOKKNetworkErrorEvent.
 */
public class TOKK {

    private static TOKK sInstance;
    private static Bus sBus;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private TOKK() {
    }

    /**
     * Gives a new bus each time, so a screen that registers again when it is created starts clean.
     */
    public static void init() {
        if (sInstance == null) {
            sInstance = new TOKK();
        }
        sBus = new Bus();
    }

    public static Bus getBus() {
        return sBus;
    }

    public static TOKK getInstance() {
        return sInstance;
    }

    /**
     * Posts TOKKUserWearablesEvent with the user's wearables in the store (possibly none).
     */
    public void requestWearables(int storeId, long userId) {
        RetrofitTOKKAPIRepository.getInstance().getTOKKAPI().requestWearables(storeId, userId)
                .enqueue(new Callback<List<UserWearablesResponse>>() {
                    @Override
                    public void onResponse(Call<List<UserWearablesResponse>> call, Response<List<UserWearablesResponse>> response) {
                        if (response.isSuccessful()) {
                            List<UserWearablesResponse> list = response.body();
                            post(new TOKKUserWearablesEvent(list != null ? list : new ArrayList<UserWearablesResponse>()));
                        } else {
                            post(new TOKKNetworkErrorEvent());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<UserWearablesResponse>> call, Throwable t) {
                        post(new TOKKNetworkErrorEvent());
                    }
                });
    }

    /**
     * Gives the wearable with this code (typed or read by NFC) to the user; posts
     * TOKKWearActivatedEvent, or TOKKDeviceNotFoundEvent when no wearable has the code.
     */
    public void activateWearable(String wearId, int storeId, long userId) {
        ActivateWearableBody body = new ActivateWearableBody();
        body.wear_id = wearId;
        body.activated = true;
        body.user_id = userId;
        body.store_id = storeId;
        RetrofitTOKKAPIRepository.getInstance().getTOKKAPI().activateWearable(body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    post(new TOKKWearActivatedEvent());
                } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                    post(new TOKKDeviceNotFoundEvent());
                } else {
                    post(new TOKKNetworkErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                post(new TOKKNetworkErrorEvent());
            }
        });
    }

    private void post(final Object event) {
        // the bus at answer time: init() may have replaced it meanwhile
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                sBus.post(event);
            }
        });
    }
}
