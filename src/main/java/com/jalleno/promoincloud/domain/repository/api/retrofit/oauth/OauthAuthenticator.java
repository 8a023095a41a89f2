/*
 * Supplies OAuth credentials to OkHttp in two steps that share one token held by the singleton.
 * The interceptor adds an Authorization header with the current token to each outgoing request. It
 * first loads the token saved under the Paper key "access_token" when none is held in memory. When
 * a response comes back 401, OkHttp calls authenticate, which synchronously fetches a fresh
 * client-credentials token, saves it in memory and in Paper, and returns the original request with
 * the new header for a retry.
 */
package com.jalleno.promoincloud.domain.repository.api.retrofit.oauth;

import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.domain.repository.api.model.oauth.AccessToken;
import com.jalleno.promoincloud.util.Utils;

import io.paperdb.Paper;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import retrofit2.Call;

public class OauthAuthenticator implements Authenticator {

    /**
     * Sent with CLIENT_SECRET as the client credentials in the token request made by authenticate.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    private static OauthAuthenticator sOauthAuthenticator;
    /**
     * The token in use, shared by the interceptor and authenticate; the interceptor seeds it from
     * storage through the setter, and authenticate replaces it.
     */
    private String mNewAccessToken = "";
    private static Interceptor sOauthInterceptor;

    private OauthAuthenticator() {
        mNewAccessToken = "";
    }

    public static OauthAuthenticator getInstance() {
        if (sOauthAuthenticator == null) {
            sOauthAuthenticator = new OauthAuthenticator();
        }
        return sOauthAuthenticator;
    }

    /**
     * Built once and cached, so every client given this interceptor shares one instance and reads
     * the same singleton token.
     */
    public static Interceptor getOauthInterceptor() {

        if (sOauthInterceptor == null) {
            sOauthInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {

                    // Load the saved token if none is held yet
                    OauthAuthenticator oauthAuthenticator = OauthAuthenticator.getInstance();
                    if (Utils.isNullOrVoid(oauthAuthenticator.getAccessToken())) {
                        if (Paper.book().exist("access_token")) {
                            String oauthToken = Paper.book().read("access_token");
                            oauthAuthenticator.setAccessToken(oauthToken);
                        }
                    }

                    Request request = chain.request();
                    // Re-read through getInstance so that the value just loaded, or one set by
                    // authenticate, is the one sent.
                    String authToken = OauthAuthenticator.getInstance().getAccessToken();
                    Headers.Builder headerBuilder = request.headers().newBuilder();
                    // add appends rather than replaces, so a request that already carries an
                    // Authorization header would leave with two of them.
                    headerBuilder.add("Authorization", authToken);
                    Headers header = headerBuilder.build();

                    Request.Builder requestBuilder = request.newBuilder().headers(header);

                    request = requestBuilder.build();

                    // Proceed with the request
                    return chain.proceed(request);
                }
            };
        }
        return sOauthInterceptor;
    }


    @Override
    public Request authenticate(Route route, Response response) throws IOException {

        Call<AccessToken> call = EICApp.getOauthRestClient().getOauthApi().requestToken(CLIENT_ID, CLIENT_SECRET,
                "client_credentials");
        // Blocks OkHttp's calling thread until the token endpoint answers; an IOException here
        // propagates out of the original call.
        retrofit2.Response<AccessToken> authToken = call.execute();
        // A refused token request has no body: null gives up, so the call ends with its 401.
        if (authToken.body() == null) {
            return null;
        }
        mNewAccessToken = authToken.body().getAccessToken();
        // Persisting lets the interceptor restore the token after a process restart, when
        // mNewAccessToken starts empty again.
        Paper.book().write("access_token", mNewAccessToken);

        // header replaces any existing Authorization value, so the retried request carries only
        // the new token.
        return response.request().newBuilder()
                .header("Authorization", mNewAccessToken)
                .build();
    }

    public String getAccessToken() {
        return mNewAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mNewAccessToken = accessToken;
    }
}
