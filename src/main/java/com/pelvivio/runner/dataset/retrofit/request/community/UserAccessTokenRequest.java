package com.pelvivio.runner.dataset.retrofit.request.community;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Carries a third-party (Facebook) access token; left out of the JSON while null.
 */
public class UserAccessTokenRequest extends CommunityVersionRequest {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
