/*
 * Declares the Retrofit endpoints for account sign-up and login, password reset and recovery,
 * access-card management, store lookup and per-store user data. Each method only builds a Call,
 * and nothing is sent until the caller runs execute or enqueue. Every reply is unwrapped through
 * the shared Response envelope, with Void where only the envelope's code and message matter. Path
 * arguments fill the braces in each route, and Body arguments are serialized by the converter of
 * whatever Retrofit instance creates this interface.
 */
package com.jalleno.promoincloud.domain.repository.api.retrofit;

import com.jalleno.promoincloud.domain.model.AccessCard;
import com.jalleno.promoincloud.domain.model.FacebookSignInBody;
import com.jalleno.promoincloud.domain.model.GoogleSignInBody;
import com.jalleno.promoincloud.domain.model.RemoveCardBody;
import com.jalleno.promoincloud.domain.model.ResetPasswordBody;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.model.v2.User;
import com.jalleno.promoincloud.domain.repository.api.model.AssociateCardBody;
import com.jalleno.promoincloud.domain.repository.api.model.AssociationBody;
import com.jalleno.promoincloud.domain.repository.api.model.IdentityResponse;
import com.jalleno.promoincloud.domain.repository.api.model.QRCodeStoreResponse;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.UserControlResponse;
import com.jalleno.promoincloud.domain.repository.api.model.v2.LoginBody;
import com.jalleno.promoincloud.domain.repository.api.model.v2.RecoverPasswordBody;
import com.jalleno.promoincloud.domain.repository.api.model.v2.RegisterBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface Retrofitv2Service {

    /**
     * Routes without a leading slash, up to getCardList, resolve relative to the base URL's path.
     * Those starting with one, from getStore on, resolve from the host root, so a path segment in
     * the base URL affects only the first group.
     */
    @POST("api/v1/users/registerFacebookUser")
    Call<Response<User>> facebookRegister(@Body FacebookSignInBody signInBody);

    @POST("api/v1/users/registerGoogleUser")
    Call<Response<User>> googleRegister(@Body GoogleSignInBody signInBody);

    @POST("api/v1/users/password/save")
    Call<Response<Void>> resetPassword(@Body ResetPasswordBody resetPasswordBody);

    @POST("api/v1/users/associate/card")
    Call<Response<Void>> associateCard(@Body AssociateCardBody associateCardBody);

    @POST("api/v1/users/remove/card")
    Call<Response<Void>> removeCard(@Body RemoveCardBody removeCardBody);

    /**
     * The id pair is given user first, then store, as in getUserControl; getIdentityCodes takes
     * them in the reverse order.
     */
    @GET("api/v1/users/{user_id}/mail/register/{store_id}")
    Call<Response<Void>> resendValidationEmail(@Path("user_id") long userId, @Path("store_id") int storeId);

    @GET("api/v1/users/{user_id}/cards")
    Call<Response<List<AccessCard>>> getCardList(@Path("user_id") long user_id);

    @GET("/api/v1/{lang}/stores/{store_id}")
    Call<Response<StoreV2>> getStore(@Path("lang") String lang,@Path("store_id") int storeId);

    @GET("/api/v1/users/{user_id}/{store_id}/control")
    Call<Response<UserControlResponse>> getUserControl(@Path("user_id") long userId, @Path("store_id") int storeId);

    @POST("/api/v1/users/associate")
    Call<Response<Void>> associateUser(@Body AssociationBody associationBody);

    @GET("/api/v1/{lang}/stores/pages/{token}")
    Call<Response<QRCodeStoreResponse>> getStoreByToken(@Path("lang") String lang, @Path("token") String token);

    /**
     * The only route under v2; login and password reset below still use v1.
     */
    @POST("/api/v2/users/register")
    Call<Response<User>> registerUser(@Body RegisterBody registerBody);

    @POST("/api/v1/users/login")
    Call<Response<User>> loginUser(@Body LoginBody loginBody);

    @POST("/api/v1/users/resetPassword")
    Call<Response<Void>> resetPasswordUser(@Body RecoverPasswordBody recoverPasswordBody);

    /**
     * Path order is store then user, the reverse of getUserControl and resendValidationEmail.
     */
    @GET("/api/v1/users/code/{store_id}/{user_id}")
    Call<Response<IdentityResponse>> getIdentityCodes(@Path("store_id") int store_id, @Path("user_id") long user_id);


}
