package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;

public class RegisterAndroidResults extends BaseResults {

    private AndroidRegistration registerAndroid;


    public AndroidRegistration getRegisterAndroid() {
        return null;
    }

    public void setRegisterAndroid(final AndroidRegistration registerAndroid) {
    }

    public boolean isSuccess() {
        return false;
    }

    public abstract static class AndroidRegistration {

    }
}
