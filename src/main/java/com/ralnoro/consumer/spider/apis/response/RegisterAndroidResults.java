/*
 * Response for registering an Android device, where success is judged only by whether the
 * registerAndroid object came back.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralnoro.consumer.spider.rest.BaseResults;

public class RegisterAndroidResults extends BaseResults {

    private AndroidRegistration registerAndroid;


    public AndroidRegistration getRegisterAndroid() {
        return registerAndroid;
    }

    public void setRegisterAndroid(final AndroidRegistration registerAndroid) {
        this.registerAndroid = registerAndroid;
    }

    /**
     * The registration succeeded when the server answered with its registerAndroid entry.
     */
    public boolean isSuccess() {
        return registerAndroid != null;
    }

    /**
     * Unknown keys are ignored, so any JSON object here deserializes into an empty instance; only
     * its presence matters.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AndroidRegistration {

    }
}
