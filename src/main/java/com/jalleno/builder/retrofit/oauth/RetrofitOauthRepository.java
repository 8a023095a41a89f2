/*
 * Builds a Retrofit service for the OAuth token endpoint at the given base URL. It uses Retrofit's
 * default client with no interceptor or authenticator, so token requests get no Authorization
 * header added.
 */
package com.jalleno.builder.retrofit.oauth;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitOauthRepository {

    private RetrofitOauthService mOauthApi;
    private String endpoint;

    public RetrofitOauthRepository(String endpoint) {
        this.endpoint = endpoint;
        init();
    }

    private void init() {
        mOauthApi = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RetrofitOauthService.class);
    }

    public RetrofitOauthService getOauthApi() {
        return mOauthApi;
    }
}
