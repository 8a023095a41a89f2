/*
 * Builds one Retrofit service for the app API at the given base URL. Its OkHttp client stamps the
 * stored access token on each request and logs the call. When a call is rejected as unauthorized,
 * it asks OauthAuthenticator for a fresh token and retries.
 */
package com.jalleno.builder.retrofit;

import com.jalleno.builder.retrofit.oauth.OauthAuthenticator;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitAPPAPIRepository {

    private RetrofitAPPService picAPI;
    private String endpoint;

    public RetrofitAPPAPIRepository(String endpoint) {
        this.endpoint = endpoint;
        init();
    }

    private void init() {
        // Fetched before the client is built; creating the shared interceptor the first time also
        // loads any token saved with Paper into the authenticator.
        Interceptor oauthInterceptor = OauthAuthenticator.getOauthInterceptor();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Application interceptors run in the order they are added, so the logging interceptor
        // gets the request after the Authorization header is attached.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .authenticator(OauthAuthenticator.getInstance())
                .addInterceptor(oauthInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();

        // Retrofit throws if a base URL that has a path does not end in a slash; endpoint comes
        // straight from the constructor.
        picAPI = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(RetrofitAPPService.class);
    }

    public RetrofitAPPService getPicAPI() {
        return picAPI;
    }
}
