package com.jalleno.tokk.retrofit;

import com.jalleno.tokk.model.ActivateWearableBody;
import com.jalleno.tokk.model.AddDeviceBody;
import com.jalleno.tokk.model.UserWearablesResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths beginning with '/' resolve from the host root and drop any path in the base URL. The
 * requestCredit path resolves relative to the base URL instead.
 */
public interface RetrofitTOKKAPIService {

    //Richiede i wearable dell'utente
    @GET("/new_tokk/user_wearables.php")
    Call<List<UserWearablesResponse>> requestWearables(@Query("store_id") int store_id, @Query("user_id") long user_id);

    //Invia il device dell'utente al webservice
    @POST("/new_tokk/addDevice.php")
    Call<String> addDevice(@Body AddDeviceBody body);

    //richiede il budget assegnato al wearable specificato dall'id
    @GET("new_tokk/budget_promo_wearable.php")
    Call<Integer> requestCredit(@Query("wear_id") String wear_id);

    //attiva il wearable specificato dal wear_id
    @POST("/new_tokk/activate_wearable.php")
    Call<Void> activateWearable(@Body ActivateWearableBody wearableBody);
}
