package com.jalleno.places.retrofit;

import com.jalleno.places.models.StoreV2;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Places API (base Endpoints.endpoint_app). The answer is a bare JSON list.
 */
public interface RetrofitAPPService {

    /**
     * The stores of the manager nearest to the given position, nearest first, at most count.
     */
    @GET("places/{manager_id}/stores")
    Call<List<StoreV2>> getNearbyStores(@Path("manager_id") int managerId, @Query("lang") String language,
                                        @Query("latitude") double latitude, @Query("longitude") double longitude,
                                        @Query("count") int count);
}
