package com.jalleno.promoincloud.domain.repository.api.retrofit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client for the OAuth API. It has neither the authenticator nor the OAuth interceptor, so a
 * refused token request is not answered with another one.
 */
public class RetrofitOauthRepository {

    private String endpoint;
    private RetrofitOauthService mOauthApi;

    public RetrofitOauthRepository(String endpoint) {
        this.endpoint = endpoint;
        this.init();
    }

    private void init() {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Only logging is added, so requests go out as built by Retrofit.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        // The endpoint must end in '/' or Retrofit throws on build.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        this.mOauthApi = retrofit.create(RetrofitOauthService.class);

    }

    public RetrofitOauthService getOauthApi() {
        return mOauthApi;
    }
}
