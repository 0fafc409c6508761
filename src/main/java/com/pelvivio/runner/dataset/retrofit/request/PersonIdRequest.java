package com.pelvivio.runner.dataset.retrofit.request;

import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Names another user by id; left out while null, which means the signed-in user.
 */
public class PersonIdRequest extends CommunityVersionRequest {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mobilePersonId;

    public String getMobilePersonId() {
        return mobilePersonId;
    }

    public void setMobilePersonId(String mobilePersonId) {
        this.mobilePersonId = mobilePersonId;
    }
}
