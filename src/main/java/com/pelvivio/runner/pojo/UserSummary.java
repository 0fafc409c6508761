/*
 * Jackson bean for a user's community counts, name, picture, sharing states, visibility and type,
 * filled through setters with unknown keys skipped.
 */
package com.pelvivio.runner.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A user's community summary (getUserSummary's "userSummaryResult"). Sharing values are the
 * ShareStatus ordinals the server sends (0 = NO, 1 = YES, 2 = REQUESTED).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSummary implements Serializable {

    /**
     * The counts are primitive ints, so an absent key reads as 0.
     */
    private int totalPosts;
    private int totalFollowers;
    private int totalFollowing;
    private String displayName;
    private String pictureUrl;
    /**
     * Raw ints that are not mapped to an enum here, so any number the server sends, even one
     * outside 0 to 2, is stored as is.
     */
    private int userSharing;
    private int friendSharing;
    /**
     * The JSON key "public" is a Java keyword, so the field takes another name. The annotation
     * renames the whole property, so isAccess and setAccess also map to "public".
     */
    @JsonProperty("public")
    private boolean access = true;
    /**
     * Kept as the server's text, not converted to constants.
     */
    private String userType;

    public int getTotalPosts() {
        return totalPosts;
    }

    public void setTotalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }

    public int getTotalFollowers() {
        return totalFollowers;
    }

    public void setTotalFollowers(int totalFollowers) {
        this.totalFollowers = totalFollowers;
    }

    public int getTotalFollowing() {
        return totalFollowing;
    }

    public void setTotalFollowing(int totalFollowing) {
        this.totalFollowing = totalFollowing;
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

    public boolean isAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
