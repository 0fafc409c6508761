package com.ralnoro.consumer.spider.apis.request;

/**
 * A high five on one workout: {"guid":"..."}.
 */
public class WorkoutHighFiveRequest extends FitnessRequest {

    private String guid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
