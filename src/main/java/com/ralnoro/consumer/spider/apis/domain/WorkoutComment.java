/*
 * Jackson bean for one comment on a workout, with all five fields kept as text and unknown keys
 * skipped.
 */
package com.ralnoro.consumer.spider.apis.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A comment on a workout (getWorkoutComments' "comments").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutComment implements Serializable {

    /**
     * Text here, while PostComment holds userId as a long. The two comment shapes cannot be
     * swapped without converting the id.
     */
    private String userId;
    /**
     * A second user id kept beside userId. Both are plain strings, and either is null when the
     * server leaves it out.
     */
    private String facebookUserId;
    private String message;
    private String displayName;
    private String pictureUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
