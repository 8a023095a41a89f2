package com.jalleno.promoincloud.domain.repository.api.model.oauth;

/**
 * Answer of the OAuth2 token request.
 */
public class AccessToken {
    private String access_token;

    public String getAccessToken() {
        return access_token;
    }
}
