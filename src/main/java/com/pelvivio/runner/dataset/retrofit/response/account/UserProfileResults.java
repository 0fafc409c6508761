/*
 * Response body holding the account profile; getEntity and getUserProfile return the same field,
 * so code working through BaseResults and direct callers see one profile object.
 */
package com.pelvivio.runner.dataset.retrofit.response.account;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.ralnoro.consumer.spider.apis.domain.UserProfile;

/**
 * The user's account profile: {"userProfile":{...}}.
 */
public class UserProfileResults extends BaseResults<UserProfile> {

    private UserProfile userProfile;

    @Override
    public UserProfile getEntity() {
        return userProfile;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
