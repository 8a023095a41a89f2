package com.jalleno.builder.retrofit.oauth;

/**
 * Answer of the OAuth2 token request.
 */
public class AccessToken {
    private String access_token;

    public String getAccessToken() {
        return access_token;
    }
}
