package com.ralnoro.consumer.spider.apis.request;

/**
 * Makes the signed-in user's profile public or not: {"sharing":true}.
 */
public class ShareProfileRequest extends FitnessRequest {

    private boolean sharing;

    public boolean getSharing() {
        return sharing;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }
}
