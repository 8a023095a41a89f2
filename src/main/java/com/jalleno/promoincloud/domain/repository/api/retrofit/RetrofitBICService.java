package com.jalleno.promoincloud.domain.repository.api.retrofit;

import com.jalleno.promoincloud.domain.model.Catalog;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.domain.model.Page;
import com.jalleno.promoincloud.domain.model.Store;
import com.jalleno.promoincloud.domain.repository.api.model.MainWrapper;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.SubscribeBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Portal API (base Endpoints.endpoint): catalogs, items, offers, pages and stores. Paths are
 * relative to the base URL.
 */
public interface RetrofitBICService {

    @GET("catalogs/{catalog_id}")
    Call<MainWrapper<Catalog>> getCatalogById(@Header("Accept-Language") String language, @Path("catalog_id") int catalogId);

    @GET("items/{item_id}")
    Call<MainWrapper<Item>> getItemById(@Header("Accept-Language") String language, @Path("item_id") int itemId);

    /**
     * The language goes in a header: Retrofit takes no @Path after a @Query.
     */
    @GET("pages/{page_id}")
    Call<MainWrapper<Page>> getPageById(@Header("Accept-Language") String language, @Path("page_id") int pageId);

    @GET("offers/{offer_id}")
    Call<MainWrapper<Offer>> getOfferById(@Header("Accept-Language") String language, @Path("offer_id") int offerId);

    /**
     * Only the code of the answer is read.
     */
    @POST("users")
    Call<MainWrapper<Object>> registerUser();

    /**
     * Turns the last segment of a page link into the page id.
     */
    @GET("pages/name/{page_name}")
    Call<Response<Integer>> getPageId(@Path("page_name") String pageName);

    @GET("stores/{store_id}")
    Call<Response<Store>> getStoreById(@Path("store_id") int storeId);

    /**
     * Code 0 in the answer means subscribed.
     */
    @POST("stores/{store_id}/subscribe")
    Call<Response<Void>> subscribeAccount(@Path("store_id") String storeId, @Body SubscribeBody subscribeBody);
}
