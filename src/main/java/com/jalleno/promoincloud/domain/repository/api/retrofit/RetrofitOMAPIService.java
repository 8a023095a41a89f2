/*
 * Retrofit declarations for order management: store settings, a user's order history per store,
 * checking draft products and placing an order. Each reply is wrapped in the Response envelope.
 */
package com.jalleno.promoincloud.domain.repository.api.retrofit;

import com.jalleno.promoincloud.domain.model.Order;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.OMSettings;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.OrderBody;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.OrderCompleteResponse;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.ProductBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RetrofitOMAPIService {

    @GET("/api/v2/{lang}/store/{store_id}/settings")
    Call<Response<OMSettings>> getSettings(@Path("lang") String language, @Path("store_id") int storeId);

    /**
     * No leading slash, so this path resolves under the base URL's path, while the others start at
     * the host root.
     */
    @GET("api/v1/history/user/{user_id}/{store_id}")
    Call<Response<List<Order>>> getOrderHistory(@Path("user_id") long userId, @Path("store_id") int storeId);

    /**
     * Takes the same OrderBody type as addOrder and returns a list of ProductBody.
     */
    @POST("/api/v1/order/control")
    Call<Response<List<ProductBody>>> checkProducts(@Body OrderBody draftOrder);

    @POST("/api/v1/order/add")
    Call<Response<OrderCompleteResponse>> addOrder(@Body OrderBody orderBody);
}
