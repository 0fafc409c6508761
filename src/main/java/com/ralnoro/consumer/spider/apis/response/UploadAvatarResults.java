package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;

/**
 * uploadUserAvatar's reply, which is not wrapped in RestResponse: {"success":true}.
 */
public class UploadAvatarResults extends BaseResults {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
