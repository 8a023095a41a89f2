/*
 * Builds the documents Retrofit proxy once in the constructor. Unlike the app and order clients,
 * its OkHttp client has the OAuth authenticator but not the OAuth interceptor. Requests therefore
 * go out unchanged, and credentials come into play only when a reply is a 401 challenge.
 */
package com.jalleno.promoincloud.domain.repository.api.retrofit;

import com.jalleno.promoincloud.domain.repository.api.retrofit.oauth.OauthAuthenticator;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitDocumentsAPIRepository {
    private String endpoint;
    private RetrofitDocumentsService documentsAPI;

    public RetrofitDocumentsAPIRepository(String endpoint) {
        this.endpoint = endpoint;
        init();
    }

    private void init() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Without the OAuth interceptor, the authenticator is the only OAuth hook on this client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .authenticator(OauthAuthenticator.getInstance())
                .addInterceptor(loggingInterceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        this.documentsAPI = retrofit.create(RetrofitDocumentsService.class);
    }

    public RetrofitDocumentsService getDocumentsAPI() {
        return documentsAPI;
    }
}
