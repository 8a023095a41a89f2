/*
 * Builds one Retrofit client for the v2 service at construction and hands it out through a getter.
 * Requests pass full-body logging and then the OAuth interceptor, and 401 replies go to the shared
 * OAuth authenticator.
 */
package com.jalleno.promoincloud.domain.repository.api.retrofit;

import com.jalleno.promoincloud.domain.repository.api.retrofit.oauth.OauthAuthenticator;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitAPIv2Repository {
    private String endpoint;
    private Retrofitv2Service v2API;

    /**
     * The endpoint must be a valid base URL ending in a slash, or Retrofit's builder throws during
     * construction.
     */
    public RetrofitAPIv2Repository(String endpoint) {
        this.endpoint = endpoint;
        init();
    }

    private void init() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Interceptors run in the order added, so the logger records the request before the OAuth
        // interceptor changes it.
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
        this.v2API = retrofit.create(Retrofitv2Service.class);
    }

    public Retrofitv2Service getv2API() {
        return v2API;
    }
}
