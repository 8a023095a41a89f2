/*
 * Implements the domain Repository on top of the BIC Retrofit service. Each method runs its call
 * synchronously on the calling thread, passes Config.LANGUAGE as the language where the call takes
 * one, and unwraps the data of the Response envelope. Any failure becomes the matching domain
 * exception. The client is built once in the constructor with logging, the OAuth interceptor and
 * the OAuth authenticator.
 */
package com.jalleno.promoincloud.domain.repository.api.retrofit;

import android.util.Log;

import app.Config;

import com.jalleno.promoincloud.domain.LogUtils;
import com.jalleno.promoincloud.domain.model.Catalog;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.domain.model.Page;
import com.jalleno.promoincloud.domain.repository.Repository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.oauth.OauthAuthenticator;
import com.jalleno.promoincloud.domain.repository.exception.GetCatalogException;
import com.jalleno.promoincloud.domain.repository.exception.GetItemException;
import com.jalleno.promoincloud.domain.repository.exception.GetOfferException;
import com.jalleno.promoincloud.domain.repository.exception.GetPageException;
import com.jalleno.promoincloud.domain.repository.exception.RegisterUserException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBeaconAPIRepository implements Repository {
    private String endpoint;
    private RetrofitBICService bicAPI;

    public RetrofitBeaconAPIRepository(String endpoint) {
        this.endpoint = endpoint;
        init();
    }

    /**
     * Logging precedes the OAuth interceptor, so logged requests lack that interceptor's changes.
     */
    private void init() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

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
        this.bicAPI = retrofit.create(RetrofitBICService.class);
    }

    /**
     * Exposes the raw service for endpoints this class does not wrap.
     */
    public RetrofitBICService getBicAPI() {
        return bicAPI;
    }

    @Override
    public Catalog getCatalog(int id) throws GetCatalogException {
        try {
            return bicAPI.getCatalogById(Config.LANGUAGE, id).execute().body().getData();
        } catch (Exception e) {
            Log.e(LogUtils.generateTag(this), "Error on catalog api repository");
            // Only the stack trace is copied; the original message and cause are not attached to
            // the new exception.
            GetCatalogException exception = new GetCatalogException();
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    @Override
    public Item getItem(int id) throws GetItemException {
            try {
                return bicAPI.getItemById(Config.LANGUAGE, id).execute().body().getData();
            } catch (Exception e) {
                Log.e(LogUtils.generateTag(this), "Error on item api repository");
                GetItemException exception = new GetItemException();
                exception.setStackTrace(e.getStackTrace());
                throw exception;
            }
    }

    @Override
    public Page getPage(int id) throws GetPageException {
        try {
            return bicAPI.getPageById(Config.LANGUAGE, id).execute().body().getData();
        } catch (Exception e) {
            Log.e(LogUtils.generateTag(this), "Error on page api repository");
            GetPageException exception = new GetPageException();
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    @Override
    public Offer getOffer(int id) throws GetOfferException {
        try {
            return bicAPI.getOfferById(Config.LANGUAGE, id).execute().body().getData();
        } catch (Exception e) {
            Log.e(LogUtils.generateTag(this), "Error on offer api repository");
            GetOfferException exception = new GetOfferException();
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    @Override
    public int registerUser() throws RegisterUserException {
        try {
            return bicAPI.registerUser().execute().body().getCode();
        } catch (Exception e) {
            Log.e(LogUtils.generateTag(this), "Error on register user api repository");
            RegisterUserException exception = new RegisterUserException();
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }
}
