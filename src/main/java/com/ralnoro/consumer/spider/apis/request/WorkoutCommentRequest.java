/*
 * Request body that names a workout by guid and carries the comment text, on top of its
 * FitnessRequest base.
 */
package com.ralnoro.consumer.spider.apis.request;

/**
 * A comment on one workout: {"guid":"...","message":"..."}.
 */
public class WorkoutCommentRequest extends FitnessRequest {

    private String guid;
    private String message;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
