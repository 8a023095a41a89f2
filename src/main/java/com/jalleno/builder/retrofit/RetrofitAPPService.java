/*
 * Declares the calls AppBuilder makes for one app's configuration. Each method returns an
 * unexecuted Call that AppBuilder enqueues once and then caches under a request key. The {app_id}
 * path segment is filled from appId, and the lang query goes only on the language-dependent
 * requests.
 */
package com.jalleno.builder.retrofit;

import com.jalleno.builder.model.BuilderButton;
import com.jalleno.builder.model.BuilderCategory;
import com.jalleno.builder.model.BuilderSettings;
import com.jalleno.builder.model.BuilderSlide;
import com.jalleno.builder.model.BuilderWelcome;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * App-builder API (base Endpoints.endpoint_app): the configuration of one app. Answers are bare
 * JSON objects or lists.
 */
public interface RetrofitAPPService {

    /**
     * Has no language parameter, so AppBuilder keeps a single "settings" answer for all languages.
     */
    @GET("builder/{app_id}/settings")
    Call<BuilderSettings> getSettings(@Path("app_id") int appId);

    /**
     * The lang query changes the answer, which is why AppBuilder adds the language to the cache
     * key ("categories_it" for "it").
     */
    @GET("builder/{app_id}/categories")
    Call<List<BuilderCategory>> getCategories(@Path("app_id") int appId, @Query("lang") String language);

    /**
     * The three button lists share the BuilderButton type and differ only in the last path
     * segment.
     */
    @GET("builder/{app_id}/buttons/home")
    Call<List<BuilderButton>> getHomeButtons(@Path("app_id") int appId, @Query("lang") String language);

    @GET("builder/{app_id}/buttons/drawer")
    Call<List<BuilderButton>> getNavDrawerItems(@Path("app_id") int appId, @Query("lang") String language);

    @GET("builder/{app_id}/buttons/footer")
    Call<List<BuilderButton>> getFooterButtons(@Path("app_id") int appId, @Query("lang") String language);

    /**
     * Has no language, like the QR code slider below.
     */
    @GET("builder/{app_id}/slider")
    Call<List<BuilderSlide>> getSlider(@Path("app_id") int appId);

    @GET("builder/{app_id}/slider/qrcode")
    Call<List<BuilderSlide>> getQRCodeSlider(@Path("app_id") int appId);

    /**
     * Answers one object, not a list, and depends on the language.
     */
    @GET("builder/{app_id}/welcome")
    Call<BuilderWelcome> getWelcome(@Path("app_id") int appId, @Query("lang") String language);

    /**
     * Asks the backend to drop what it has cached for this app.
     */
    @DELETE("builder/{app_id}/cache")
    Call<Void> invalidateCache(@Path("app_id") int appId);
}
