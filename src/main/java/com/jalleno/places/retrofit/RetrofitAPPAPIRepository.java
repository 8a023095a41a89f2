/*
 * Builds one Retrofit service for the given base URL over an OkHttp client that logs each call,
 * adds the stored OAuth token to every request and, on a 401, fetches a new token and retries.
 */
package com.jalleno.places.retrofit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitAPPAPIRepository {

    private RetrofitAPPService picAPI;

    private String endpoint;

    public RetrofitAPPAPIRepository(String endpoint) {
        // Retrofit's baseUrl throws IllegalArgumentException if the endpoint has a path that does
        // not end in "/".
        this.endpoint = endpoint;
        init();
    }

    private void init() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Logging is added before the token interceptor, so it sees each request before the
        // Authorization header is attached.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(OauthAuthenticator.getOauthInterceptor())
                .authenticator(OauthAuthenticator.getInstance())
                .build();

        picAPI = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(RetrofitAPPService.class);
    }

    public RetrofitAPPService getPicAPI() {
        return picAPI;
    }

}
