/*
 * Builds one Retrofit client for the gamification backend, on the first getInstance() call. It
 * logs each call at BASIC level, converts JSON with Gson and runs every callback on the main
 * looper.
 */
package com.jalleno.gamification.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.jalleno.gamification.Gamification;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the gamification backend. Its callbacks run on the main thread, where Gamification
 * posts its events.
 */
public class RetrofitGamificationAPIRepository {

    /**
     * Built once, so the endpoint is read only at that moment; later changes to
     * Gamification.endpoint_gamification do not reach this client.
     */
    private static RetrofitGamificationAPIRepository sInstance;

    private RetrofitGamificationAPIService mAPI;

    private RetrofitGamificationAPIRepository(String endpoint) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response status, size and time, but no headers or
        // bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mAPI = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .client(client)
                .build()
                .create(RetrofitGamificationAPIService.class);
    }

    public static RetrofitGamificationAPIRepository getInstance() {
        if (sInstance == null) {
            // If this URL has a path, Retrofit requires it to end in '/'.
            sInstance = new RetrofitGamificationAPIRepository(Gamification.endpoint_gamification);
        }
        return sInstance;
    }

    public RetrofitGamificationAPIService getAPI() {
        return mAPI;
    }
}
