/*
 * Holds the order-management Retrofit proxy, created once when the repository is built. Its client
 * logs full bodies, applies the OAuth interceptor to each request and hands 401 replies to the
 * shared OAuth authenticator.
 */
package com.jalleno.promoincloud.domain.repository.api.retrofit;

import com.jalleno.promoincloud.domain.repository.api.retrofit.oauth.OauthAuthenticator;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitOMAPIRepository {

    private String endpoint;

    private RetrofitOMAPIService omAPI;

    /**
     * Construction does all setup; an endpoint that is not a valid base URL ending in a slash
     * makes Retrofit throw here.
     */
    public RetrofitOMAPIRepository(String endpoint) {
        this.endpoint = endpoint;
        init();
    }

    private void init() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Order matters: the logger runs first, so it prints requests without the OAuth
        // interceptor's edits.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .authenticator(OauthAuthenticator.getInstance())
                .addInterceptor(loggingInterceptor)
                .addInterceptor(OauthAuthenticator.getOauthInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        this.omAPI = retrofit.create(RetrofitOMAPIService.class);
    }

    public RetrofitOMAPIService getOMAPI() {
        return omAPI;
    }
}
