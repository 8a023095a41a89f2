package com.jalleno.places;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.jalleno.places.events.ConnectionFailedEvent;
import com.jalleno.places.events.PlacesEvent;
import com.jalleno.places.models.StoreV2;
import com.jalleno.places.retrofit.RetrofitAPPAPIRepository;
import com.jalleno.places.retrofit.RetrofitOauthRepository;
import com.squareup.otto.Bus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Finds the stores near the device: PlacesService follows the location and, for each fix, the
 * places API gives the nearest stores, posted as PlacesEvent on the main thread
 * (ConnectionFailedEvent when there is no location or no answer).
 */
public class PlacesEngine {

    /**
     * Read by the places OauthAuthenticator to fetch a token after a 401.
     */
    public static RetrofitOauthRepository sOauthApi;

    private static PlacesEngine sInstance;
    private static Bus sBus;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private RetrofitAPPAPIRepository mApi;
    private String mLanguage;
    private int mStoreId;
    private int mCount;

    private PlacesEngine() {
    }

    public static PlacesEngine getInstance() {
        if (sInstance == null) {
            sInstance = new PlacesEngine();
        }
        return sInstance;
    }

    static Bus getBus() {
        if (sBus == null) {
            sBus = new Bus();
        }
        return sBus;
    }

    /**
     * Sets what the next store requests use: language, manager (store) id, endpoints and how many
     * stores to ask for. The notification icon is the caller's to use.
     */
    public void initialize(Context context, String language, int storeId, String endpointApp, String endpointOauth,
                           int count, int notificationIcon) {
        mLanguage = language;
        mStoreId = storeId;
        mCount = count;
        mApi = new RetrofitAPPAPIRepository(endpointApp);
        sOauthApi = new RetrofitOauthRepository(endpointOauth);
    }

    /**
     * Registering an object again is harmless: Otto refuses a second producer of an event type.
     */
    public static void subscribeToPlacesEvents(Object subscriber) {
        try {
            getBus().register(subscriber);
        } catch (IllegalArgumentException alreadyRegistered) {
            // its handlers and producers are on the bus already
        }
    }

    public void startBackgroundService(Context context) {
        context.startService(new Intent(context, PlacesService.class));
    }

    /**
     * Asks the places API for the stores near location; called by PlacesService for each fix.
     */
    void requestStores(final Location location) {
        mApi.getPicAPI().getNearbyStores(mStoreId, mLanguage, location.getLatitude(), location.getLongitude(), mCount)
                .enqueue(new Callback<List<StoreV2>>() {
                    @Override
                    public void onResponse(Call<List<StoreV2>> call, Response<List<StoreV2>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            post(new PlacesEvent(response.body(), location));
                        } else {
                            post(new ConnectionFailedEvent());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<StoreV2>> call, Throwable t) {
                        post(new ConnectionFailedEvent());
                    }
                });
    }

    void post(final Object event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                getBus().post(event);
            }
        });
    }
}
