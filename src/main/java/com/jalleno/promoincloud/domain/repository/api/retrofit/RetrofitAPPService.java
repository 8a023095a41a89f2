/*
 * Retrofit declarations of the app API. Each method returns an unexecuted Call whose reply Gson
 * parses into the Response envelope around slides, beacons, stores, history, rewards and server
 * data. Path segments are filled by name from the annotated arguments. Paths that begin with a
 * slash resolve from the host root and drop any path part of the base URL.
 */
package com.jalleno.promoincloud.domain.repository.api.retrofit;

import com.jalleno.promoincloud.domain.model.Activator;
import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.domain.model.Slide;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.model.ActivatorBody;
import com.jalleno.promoincloud.domain.repository.api.model.BeaconSettingsResponse;
import com.jalleno.promoincloud.domain.repository.api.model.NotificationBody;
import com.jalleno.promoincloud.domain.repository.api.model.QRCodeStoreResponse;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.v2.HistoryBody;
import com.jalleno.promoincloud.domain.repository.api.model.v2.RewardsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RetrofitAPPService {

    @GET("/api/v1/{manager_id}/slider")
    Call<Response<List<Slide>>> getSlider(@Path("manager_id") int managerId);

    /**
     * Language is a path segment here, under v2, while the slider and beacon-settings paths use v1
     * and carry no language.
     */
    @GET("/api/v2/{lang}/{manager_id}/beacons")
    Call<Response<List<Beacon>>> getBeacons(@Path("lang") String language, @Path("manager_id") int managerId);

    @GET("/api/v1/{manager_id}/beacon/settings")
    Call<Response<BeaconSettingsResponse>> getBeaconSettings(@Path("manager_id") int managerId);

    /**
     * Doubles become path text through toString (45.5 gives "45.5"), and Retrofit rejects a null
     * path value. Start and count select the page of results.
     */
    @GET("/api/v1/{lang}/{manager_id}/stores/{latitude}/{longitude}/{radius}/{start}/{count}")
    Call<Response<List<StoreV2>>> getStores(@Path("lang") String language, @Path("manager_id") int managerId, @Path("latitude") Double latitude, @Path("longitude") Double longitude
            , @Path("radius") int radius, @Path("start") int start, @Path("count") int count);

    @GET("/api/v1/{manager_id}/stores/{store_id}/beacons")
    Call<Response<List<Beacon>>> getBeaconsOfStore(@Path("manager_id") int managerId, @Path("store_id") int storeId);

    @POST("/api/v1/{lang}/stores/pages/{manager_id}")
    Call<Response<QRCodeStoreResponse>> getStoreByActivatorID(@Path("lang") String language, @Path("manager_id") int managerId, @Body ActivatorBody activatorBody);

    @POST("/api/v1/users/history/add")
    Call<Response<String>> addHistory(@Body HistoryBody historyBody);

    @GET("/api/v1/{lang}/{manager_id}/users/{user_id}/history/{start}/{count}")
    Call<Response<List<StoreV2>>> getHistory(@Path("lang") String language, @Path("manager_id") int managerId, @Path("user_id") long userId, @Path("start") int start
            , @Path("count") int count);

    @GET("/api/v1/server/version")
    Call<Response<Integer>> getServerVersion();

    /**
     * This path has no leading slash, so it resolves under the base URL's path. Language travels
     * in the Accept-Language header, and the arguments bind by name even though appId comes before
     * userId.
     */
    @GET("api/v1/{user_id}/{app_id}/scores")
    Call<Response<RewardsResponse>> getRewards(@Header("Accept-Language") String language, @Path("app_id") int appId, @Path("user_id") long userId);

    @GET("/api/v1/{manager_id}/users/{user_id}/history/{store_id}")
    Call<Response<List<Activator>>> getActivatorHistory(@Path("manager_id") int managerId, @Path("user_id") long userId, @Path("store_id") int storeId);

    /**
     * The reply carries no data, only the envelope.
     */
    @POST("/api/v1/{manager_id}/notifications/subscribe")
    Call<Response<Void>> subscribeToNotifications(@Path("manager_id") int managerId, @Body NotificationBody notificationBody);
}
