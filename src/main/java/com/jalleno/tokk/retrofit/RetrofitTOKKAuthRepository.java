/*
 * Builds one Retrofit client for RetrofitTOKKAuthService against a given base URL and hands out
 * the generated proxy. getInstance lazily keeps a shared copy pointed at a fixed URL.
 */
package com.jalleno.tokk.retrofit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitTOKKAuthRepository {

    private static RetrofitTOKKAuthRepository instance;

    private RetrofitTOKKAuthService mOauthApi;

    private String endpoint;

    public RetrofitTOKKAuthRepository(String endpoint){
        this.endpoint = endpoint;
        init();
    }

    /**
     * Runs from the constructor after endpoint is assigned, because baseUrl reads that field.
     */
    private void init(){

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs request and response lines only, not headers or bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        mOauthApi = retrofit.create(RetrofitTOKKAuthService.class);

    }

    public RetrofitTOKKAuthService getOauthApi() {
        return mOauthApi;
    }

    public static RetrofitTOKKAuthRepository getInstance(){

        // Created on the first call only; later calls return that same object.
        if(instance==null) {
            instance = new RetrofitTOKKAuthRepository("https://service.example/");
        }

        return instance;
    }
}
