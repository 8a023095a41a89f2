/*
 * Holds one process-wide access token shared by a lazily built interceptor and the authenticator
 * singleton. The interceptor restores a Paper-saved token on first creation and adds the current
 * token to each request. On a rejected call, authenticate fetches a client-credentials token,
 * saves it to Paper, and retries the request with it.
 */
package com.jalleno.builder.retrofit.oauth;

import com.jalleno.builder.AppBuilder;

import io.paperdb.Paper;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class OauthAuthenticator implements Authenticator {

    private static Interceptor sOauthInterceptor;
    private static OauthAuthenticator sOauthAuthenticator;

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Starts as an empty string, so the empty check in getOauthInterceptor is what triggers
     * loading the saved token.
     */
    private String mNewAccessToken = "";

    private OauthAuthenticator() {
    }

    public static OauthAuthenticator getInstance() {
        if (sOauthAuthenticator == null) {
            sOauthAuthenticator = new OauthAuthenticator();

        }
        return sOauthAuthenticator;
    }

    public static Interceptor getOauthInterceptor() {
        if (sOauthInterceptor == null) {
            OauthAuthenticator authenticator = getInstance();
            if (authenticator.getAccessToken() == null || authenticator.getAccessToken().equals("")) {
                if (Paper.book().exist("access_token")) {
                    authenticator.setAccessToken(Paper.book().read("access_token"));
                }
            }
            sOauthInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The token is read on every request rather than captured once, so a token
                    // stored later by authenticate is used by the next call.
                    String accessToken = OauthAuthenticator.getInstance().getAccessToken();
                    Headers requestHeaders = request.headers().newBuilder().add("Authorization", accessToken).build();
                    return chain.proceed(request.newBuilder().headers(requestHeaders).build());
                }
            };
        }
        return sOauthInterceptor;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Runs synchronously with execute on the thread of the rejected call; Retrofit gives a
        // null body when the token endpoint answers with a non-success status.
        AccessToken accessToken = AppBuilder.getOauthClient().getOauthApi().requestToken(CLIENT_ID, CLIENT_SECRET, "client_credentials").execute().body();
        // No token (the token request was refused): null gives up, so the call ends with its 401.
        if (accessToken == null) {
            return null;
        }
        mNewAccessToken = accessToken.getAccessToken();
        Paper.book().write("access_token", mNewAccessToken);
        // header replaces any Authorization value on the rejected request, so the retry carries
        // only the new token.
        return response.request().newBuilder()
                .header("Authorization", mNewAccessToken)
                .build();
    }

    public String getAccessToken() {
        return mNewAccessToken;
    }

    public void setAccessToken(String newAccessToken) {
        this.mNewAccessToken = newAccessToken;
    }
}
