/*
 * Declares the form-encoded POST that exchanges client credentials and a grant type for the places
 * module's own AccessToken.
 */
package com.jalleno.places.retrofit;

import com.jalleno.places.models.AccessToken;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * OAuth2 token endpoint used by the places engine.
 */
public interface RetrofitOauthService {

    /**
     * PlacesEngine creates this service's repository in initialize, and its authenticator uses it
     * to get a new token after a 401.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessToken> requestToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType);
}
