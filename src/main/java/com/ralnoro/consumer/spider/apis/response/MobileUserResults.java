/*
 * Reply that holds the signed-in user as the spider MobileUser type, not the pelvivio one.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.apis.domain.MobileUser;
import com.ralnoro.consumer.spider.rest.BaseResults;

/**
 * The signed-in user: {"mobileUser":{...}}.
 */
public class MobileUserResults extends BaseResults {

    /**
     * Null when the reply has no mobileUser key.
     */
    private MobileUser mobileUser;

    public MobileUser getMobileUser() {
        return mobileUser;
    }

    public void setMobileUser(MobileUser mobileUser) {
        this.mobileUser = mobileUser;
    }
}
