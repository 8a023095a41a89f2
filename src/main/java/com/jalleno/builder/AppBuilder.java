package com.jalleno.builder;

import android.os.Handler;
import android.os.Looper;

import com.jalleno.builder.events.CategoriesEvent;
import com.jalleno.builder.events.FooterButtonsEvent;
import com.jalleno.builder.events.HomeButtonsEvent;
import com.jalleno.builder.events.NavDrawerButtonsEvent;
import com.jalleno.builder.events.NetworkErrorEvent;
import com.jalleno.builder.events.QRCodeSliderEvent;
import com.jalleno.builder.events.SettingsEvent;
import com.jalleno.builder.events.SliderEvent;
import com.jalleno.builder.events.WelcomeEvent;
import com.jalleno.builder.model.BuilderButton;
import com.jalleno.builder.model.BuilderCategory;
import com.jalleno.builder.model.BuilderSettings;
import com.jalleno.builder.model.BuilderSlide;
import com.jalleno.builder.model.BuilderWelcome;
import com.jalleno.builder.retrofit.RetrofitAPPAPIRepository;
import com.jalleno.builder.retrofit.RetrofitAPPService;
import com.jalleno.builder.retrofit.oauth.RetrofitOauthRepository;
import com.squareup.otto.Bus;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Client of the app-builder backend for one app: settings, buttons, slides, categories and the
 * welcome screen. Every answer reaches the caller as an event on getBus(), posted on the main
 * thread; a failed request posts NetworkErrorEvent. Answers are kept per request (and in Paper
 * through serialize/deserialize) and given again until a cache is invalidated.
 */
public class AppBuilder {

    private static AppBuilder sInstance;
    private static Bus sBus;
    private static RetrofitOauthRepository sOauthClient;

    private final int mAppId;
    private final RetrofitAPPService mApi;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Object> mCache = new HashMap<>();

    private interface EventOf<T> {
        Object make(T answer);
    }

    private AppBuilder(int appId, String endpointApp) {
        mAppId = appId;
        mApi = new RetrofitAPPAPIRepository(endpointApp).getPicAPI();
    }

    /**
     * Does nothing once initialised, so subscribers and cached answers survive the many callers;
     * destroy() first to switch app. The language is given with each request.
     */
    public static void init(int appId, String language, String endpointApp, String endpointOauth) {
        if (sInstance != null) return;
        sOauthClient = new RetrofitOauthRepository(endpointOauth);
        sInstance = new AppBuilder(appId, endpointApp);
    }

    /**
     * Drops the instance and its bus with every subscriber; answers still on their way are not
     * posted.
     */
    public static void destroy() {
        sInstance = null;
        sBus = null;
    }

    public static AppBuilder getInstance() {
        return sInstance;
    }

    public static Bus getBus() {
        if (sBus == null) {
            sBus = new Bus();
        }
        return sBus;
    }

    /**
     * Registering an object again is harmless: Otto refuses a second producer of an event type.
     */
    public static void subscribeToAppBuilder(Object subscriber) {
        try {
            getBus().register(subscriber);
        } catch (IllegalArgumentException alreadyRegistered) {
            // its handlers and producers are on the bus already
        }
    }

    public static RetrofitOauthRepository getOauthClient() {
        return sOauthClient;
    }

    public void requestSettings() {
        this.<BuilderSettings>request("settings", mApi.getSettings(mAppId), SettingsEvent::new);
    }

    public void requestCategories(String language) {
        this.<List<BuilderCategory>>request("categories_" + language, mApi.getCategories(mAppId, language), CategoriesEvent::new);
    }

    public void requestHomeButtons(String language) {
        this.<List<BuilderButton>>request("home_" + language, mApi.getHomeButtons(mAppId, language), HomeButtonsEvent::new);
    }

    public void requestNavDrawerItems(String language) {
        this.<List<BuilderButton>>request("drawer_" + language, mApi.getNavDrawerItems(mAppId, language), NavDrawerButtonsEvent::new);
    }

    public void requestFooterButtons(String language) {
        this.<List<BuilderButton>>request("footer_" + language, mApi.getFooterButtons(mAppId, language), FooterButtonsEvent::new);
    }

    public void requestSlider() {
        this.<List<BuilderSlide>>request("slider", mApi.getSlider(mAppId), SliderEvent::new);
    }

    public void requestQRCodeSlider() {
        this.<List<BuilderSlide>>request("qrcode_slider", mApi.getQRCodeSlider(mAppId), QRCodeSliderEvent::new);
    }

    public void requestWelcome(String language) {
        this.<BuilderWelcome>request("welcome_" + language, mApi.getWelcome(mAppId, language), WelcomeEvent::new);
    }

    /**
     * Forgets the answers kept in memory and in Paper.
     */
    public void invalidateCache() {
        mCache.clear();
        Paper.book().delete(paperKey());
    }

    /**
     * Asks the backend to drop what it cached for this app, and forgets the answers kept here, so
     * the next requests get fresh ones.
     */
    public void invalidateBackendCache() {
        mCache.clear();
        mApi.invalidateCache(mAppId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    public void serialize() {
        Paper.book().write(paperKey(), mCache);
    }

    /**
     * Adds the saved answers that are not in memory; newer answers in memory are kept.
     */
    public void deserialize() {
        HashMap<String, Object> saved = Paper.book().read(paperKey());
        if (saved == null) return;
        for (String key : saved.keySet()) {
            if (!mCache.containsKey(key)) {
                mCache.put(key, saved.get(key));
            }
        }
    }

    private String paperKey() {
        return "app_builder_" + mAppId;
    }

    @SuppressWarnings("unchecked")
    private <T> void request(final String key, Call<T> call, final EventOf<T> eventOf) {
        if (mCache.containsKey(key)) {
            post(null, null, eventOf.make((T) mCache.get(key)));
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    post(key, response.body(), eventOf.make(response.body()));
                } else {
                    post(null, null, new NetworkErrorEvent(response.code() + " " + response.message()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                post(null, null, new NetworkErrorEvent(t.getMessage()));
            }
        });
    }

    /**
     * Posts on the main thread, keeping the answer under key, unless this instance was destroyed.
     */
    private void post(final String key, final Object answer, final Object event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sInstance != AppBuilder.this) return;
                if (key != null) mCache.put(key, answer);
                getBus().post(event);
            }
        });
    }
}
