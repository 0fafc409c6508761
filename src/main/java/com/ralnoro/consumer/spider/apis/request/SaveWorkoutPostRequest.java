package com.ralnoro.consumer.spider.apis.request;

/**
 * Registers the device for workout-update pushes: the device OS, its push token and the time
 * of the last update it has seen.
 */
public class SaveWorkoutPostRequest extends FitnessRequest {

    private String deviceOS;
    private String deviceToken;
    private long lastUpdateTime;

    public String getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
