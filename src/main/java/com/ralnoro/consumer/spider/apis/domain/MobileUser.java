/*
 * Jackson bean for one user from the spider APIs, filled through setters with unknown keys
 * skipped.
 */
package com.ralnoro.consumer.spider.apis.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A user as the spider APIs send it. Unlike com.pelvivio.runner.pojo.MobileUser, the sharing values
 * stay the server's ints (0 = NO, 1 = YES, 2 = REQUESTED) and the user type its text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileUser implements Serializable {

    /**
     * Boxed, so a user sent without an id keeps userId null rather than 0. Unboxing that null into
     * a long throws a NullPointerException.
     */
    private Long userId;
    private String displayName;
    private String firstName;
    private String lastName;
    private String pictureUrl;
    /**
     * The JSON key "public" is a Java keyword, so the field takes a legal name. The annotation
     * renames the whole property, so the isAccess getter and setAccess setter also map to
     * "public".
     */
    @JsonProperty("public")
    private boolean access = true;
    /**
     * Primitives, so an absent userSharing or friendSharing reads as 0.
     */
    private int userSharing;
    private int friendSharing;
    /**
     * Kept as the server's text, not converted to constants.
     */
    private String userType;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public boolean isAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public int getUserSharing() {
        return userSharing;
    }

    public void setUserSharing(int userSharing) {
        this.userSharing = userSharing;
    }

    public int getFriendSharing() {
        return friendSharing;
    }

    public void setFriendSharing(int friendSharing) {
        this.friendSharing = friendSharing;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
