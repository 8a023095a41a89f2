package com.jalleno.places.retrofit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitOauthRepository {

    private RetrofitOauthService mOauthApi;

    private String endpoint;

    /**
     * The same base URL rule applies here: its path must end with '/'.
     */
    public RetrofitOauthRepository(String endpoint) {

        this.endpoint = endpoint;
        init();
    }

    private void init() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Unlike the app client, this one adds neither the token interceptor, so token requests go
        // out without an Authorization header, nor the authenticator, so a refused token request
        // is not answered with another one.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        mOauthApi = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(RetrofitOauthService.class);
    }

    public RetrofitOauthService getOauthApi() {
        return mOauthApi;
    }
}
