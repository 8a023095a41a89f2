/*
 * Supplies OAuth client-credential tokens to OkHttp. The shared interceptor attaches the current
 * token as the Authorization header on every request, first restoring it from Paper storage when
 * memory holds none. When a response comes back 401, OkHttp calls authenticate, which
 * synchronously requests a new token, keeps it in memory and in Paper, and returns the failed
 * request rebuilt with the new header for a retry. The interceptor and authenticator share one
 * lazily created instance, so the token written in authenticate is what later requests send.
 */
package com.jalleno.places.retrofit;

import com.jalleno.places.PlacesEngine;
import com.jalleno.places.models.AccessToken;

import io.paperdb.Paper;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class OauthAuthenticator implements Authenticator {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    private static OauthAuthenticator sOauthAuthenticator = null;
    private static Interceptor sOauthInterceptor = null;
    /**
     * Starts empty so the interceptor's first call finds no token and loads the one saved by an
     * earlier run, if any.
     */
    private String mNewAccessToken = "";

    public static OauthAuthenticator getInstance() {
        if (sOauthAuthenticator == null) {
            sOauthAuthenticator = new OauthAuthenticator();
        }
        return sOauthAuthenticator;
    }

    public static Interceptor getOauthInterceptor() {
        if (sOauthInterceptor == null) {
            sOauthInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {

                    OauthAuthenticator oauth = OauthAuthenticator.getInstance();

                    // Restore the persisted token when none is held in memory
                    if ((oauth.getAccessToken() == null || oauth.getAccessToken().equals("")) && Paper.book().exist(
                            "access_token")) {
                        oauth.setAccessToken(Paper.book().read("access_token"));
                    }

                    Request request = chain.request();

                    // Same singleton as oauth above, so this is the restored token when one was
                    // loaded; it can still be empty if nothing was ever saved.
                    String accessToken = OauthAuthenticator.getInstance().getAccessToken();

                    // add appends an Authorization header; the value is the token string alone,
                    // with no scheme prefix.
                    Headers headers = request.headers()
                            .newBuilder()
                            .add("Authorization", accessToken)
                            .build();

                    request = request.newBuilder().headers(headers).build();
                    return chain.proceed(request);
                }
            };
        }
        return sOauthInterceptor;
    }

    private OauthAuthenticator() {
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // execute() blocks the OkHttp thread handling the 401 until the token request finishes; a
        // network failure throws IOException out of authenticate.
        final retrofit2.Response<AccessToken> tokenResponse = PlacesEngine.sOauthApi.getOauthApi().requestToken(CLIENT_ID, CLIENT_SECRET, "client_credentials").execute();
        // A refused token request has no body: null gives up, so the call ends with its 401.
        if (tokenResponse.body() == null) {
            return null;
        }
        mNewAccessToken = tokenResponse.body().getAccessToken();
        // Persisting the token lets the interceptor restore it after the process restarts instead
        // of starting with a 401.
        Paper.book().write("access_token", mNewAccessToken);
        // header() replaces any Authorization value on the retried request rather than appending a
        // second one.
        return response.request().newBuilder().header("Authorization", mNewAccessToken).build();
    }

    public String getAccessToken() {
        return mNewAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mNewAccessToken = accessToken;
    }
}
