/*
 * Jackson bean for one recent-activity entry, filled through setters with unknown keys skipped.
 * Every id except postId is kept as text.
 */
package com.pelvivio.runner.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One entry of the signed-in user's recent activity (a high five or comment on their workout or
 * post): {"message","pictureUrl","workoutGuid","userId","facebookUserId","displayName","type","postId"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecentActivity implements Serializable {

    private String message;
    private String pictureUrl;
    private String workoutGuid;
    /**
     * Text here, while PostComment holds userId as a long. Values from the two classes must be
     * converted to one form before they are compared.
     */
    private String userId;
    /**
     * A second user id kept beside userId. Each is a plain string and is null when the server
     * leaves it out.
     */
    private String facebookUserId;
    private String displayName;
    /**
     * Stored as the server's text with no mapping to constants, so callers compare the raw string.
     */
    private String type;
    /**
     * A primitive long, so an entry sent without postId reads as 0 rather than null.
     */
    private long postId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getWorkoutGuid() {
        return workoutGuid;
    }

    public void setWorkoutGuid(String workoutGuid) {
        this.workoutGuid = workoutGuid;
    }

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }
}
