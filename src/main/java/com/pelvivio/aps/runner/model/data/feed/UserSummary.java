/*
 * Holds a profile summary: post, follower and following counts, display name, picture URL, two
 * sharing statuses, an access flag and a user type. It is filled from explicit values, from a JSON
 * object, or from a com.pelvivio.runner.pojo.UserSummary, and it is passed between components as a
 * Parcelable. Both the JSON and pojo paths turn integer sharing values straight into ShareStatus
 * by ordinal. Both also default the display name to an empty string. The parcel form stores each
 * enum as its ordinal or -1 for null, and stores access as one byte.
 */
package com.pelvivio.aps.runner.model.data.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.aps.runner.model.data.MobileUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSummary implements Parcelable {
    private static final String JSON_KEY_DISPLAY_NAME = "displayName";
    private static final String JSON_KEY_FRIEND_SHARING = "friendSharing";
    private static final String JSON_KEY_PICTURE_URL = "pictureUrl";
    private static final String JSON_KEY_PUBLIC = "public";
    private static final String JSON_KEY_USER_SHARING = "userSharing";
    private static final String JSON_KEY_USER_TYPE = "userType";
    private static final String KEY_TOTAL_FOLLOWERS = "totalFollowers";
    private static final String KEY_TOTAL_FOLLOWING = "totalFollowing";
    private static final String KEY_TOTAL_POSTS = "totalPosts";
    /**
     * Set to true at the start of the JSON, pojo and Parcel constructors, so a null source, or a
     * JSON without "public", leaves access true.
     */
    boolean access;
    private String displayName;
    MobileUser.ShareStatus friendSharing;
    private String pictureUrl;
    private int totalFollowers;
    private int totalFollowing;
    private int totalPosts;
    MobileUser.UserType userType;
    MobileUser.ShareStatus userSharing;

    public UserSummary(int totalPosts, int totalFollowers, int totalFollowing, String displayName, String pictureUrl, MobileUser.ShareStatus userSharing, MobileUser.ShareStatus friendSharing, boolean access, MobileUser.UserType userType) {
        this.totalPosts = totalPosts;
        this.totalFollowers = totalFollowers;
        this.totalFollowing = totalFollowing;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
        this.userSharing = userSharing;
        this.friendSharing = friendSharing;
        this.access = access;
        this.userType = userType;
    }

    /**
     * A null json returns right after access is set, so the counts stay 0 and the strings and
     * enums stay null. In that case displayName is not defaulted to empty.
     */
    public UserSummary(JSONObject json) throws JSONException {
        this.access = true;
        if (json == null) {
            return;
        }
        if (json.has(KEY_TOTAL_POSTS)) {
            this.totalPosts = json.getInt(KEY_TOTAL_POSTS);
        }
        if (json.has(KEY_TOTAL_FOLLOWERS)) {
            this.totalFollowers = json.getInt(KEY_TOTAL_FOLLOWERS);
        }
        if (json.has(KEY_TOTAL_FOLLOWING)) {
            this.totalFollowing = json.getInt(KEY_TOTAL_FOLLOWING);
        }
        // A missing or JSON-null name becomes the empty string, so a non-null json always gives a
        // non-null displayName. pictureUrl has no such default and stays null in the same case.
        if (json.has(JSON_KEY_DISPLAY_NAME) && !json.isNull(JSON_KEY_DISPLAY_NAME)) {
            this.displayName = json.getString(JSON_KEY_DISPLAY_NAME);
        } else {
            this.displayName = "";
        }
        if (json.has(JSON_KEY_PICTURE_URL) && !json.isNull(JSON_KEY_PICTURE_URL)) {
            this.pictureUrl = json.getString(JSON_KEY_PICTURE_URL);
        }
        // The sharing numbers are used directly as ShareStatus ordinals, so the sender must number
        // them in the enum's declaration order. For example, 0 picks the first constant. A number
        // outside the range throws ArrayIndexOutOfBoundsException, while a missing or JSON-null
        // value becomes NO.
        if (!json.has(JSON_KEY_USER_SHARING) || json.isNull(JSON_KEY_USER_SHARING)) {
            this.userSharing = MobileUser.ShareStatus.NO;
        } else {
            this.userSharing = MobileUser.ShareStatus.values()[json.getInt(JSON_KEY_USER_SHARING)];
        }
        if (!json.has(JSON_KEY_FRIEND_SHARING) || json.isNull(JSON_KEY_FRIEND_SHARING)) {
            this.friendSharing = MobileUser.ShareStatus.NO;
        } else {
            this.friendSharing = MobileUser.ShareStatus.values()[json.getInt(JSON_KEY_FRIEND_SHARING)];
        }
        // The JSON key "public" controls access; when it is absent or JSON-null, the true set at
        // the start is kept.
        if (json.has(JSON_KEY_PUBLIC) && !json.isNull(JSON_KEY_PUBLIC)) {
            this.access = json.getBoolean(JSON_KEY_PUBLIC);
        }
        if (!json.has(JSON_KEY_USER_TYPE) || json.isNull(JSON_KEY_USER_TYPE)) {
            this.userType = MobileUser.UserType.DEFAULT;
        } else {
            this.userType = MobileUser.UserType.valueForName(json.getString(JSON_KEY_USER_TYPE));
        }
    }

    /**
     * Follows the JSON path: a null name becomes empty, and the integer sharing values index
     * ShareStatus directly. access is then replaced by the pojo's isAccess. A null pojo leaves
     * only access set, to true.
     */
    public UserSummary(com.pelvivio.runner.pojo.UserSummary spiderSummary) {
        this.access = true;
        if (spiderSummary == null) {
            return;
        }
        this.totalPosts = spiderSummary.getTotalPosts();
        this.totalFollowers = spiderSummary.getTotalFollowers();
        this.totalFollowing = spiderSummary.getTotalFollowing();
        this.displayName = spiderSummary.getDisplayName() != null ? spiderSummary.getDisplayName() : "";
        this.pictureUrl = spiderSummary.getPictureUrl();
        this.userSharing = MobileUser.ShareStatus.values()[spiderSummary.getUserSharing()];
        this.friendSharing = MobileUser.ShareStatus.values()[spiderSummary.getFriendSharing()];
        this.access = spiderSummary.isAccess();
        this.userType = MobileUser.UserType.valueForName(spiderSummary.getUserType());
    }

    protected UserSummary(Parcel in) {
        // This default is overwritten a few lines below by the byte read from the parcel.
        this.access = true;
        this.totalPosts = in.readInt();
        this.totalFollowers = in.readInt();
        this.totalFollowing = in.readInt();
        this.displayName = in.readString();
        this.pictureUrl = in.readString();
        // -1 is the null marker from writeToParcel; any other number is an ordinal into values(),
        // here and for the other two enums.
        int tmpUserSharing = in.readInt();
        this.userSharing = tmpUserSharing == -1 ? null : MobileUser.ShareStatus.values()[tmpUserSharing];
        int tmpFriendSharing = in.readInt();
        this.friendSharing = tmpFriendSharing == -1 ? null : MobileUser.ShareStatus.values()[tmpFriendSharing];
        this.access = in.readByte() != 0;
        int tmpUserType = in.readInt();
        this.userType = tmpUserType == -1 ? null : MobileUser.UserType.values()[tmpUserType];
    }

    public static final Creator<UserSummary> CREATOR = new Creator<UserSummary>() {
        @Override
        public UserSummary createFromParcel(Parcel in) {
            return new UserSummary(in);
        }

        @Override
        public UserSummary[] newArray(int size) {
            return new UserSummary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public MobileUser.ShareStatus getFriendSharing() {
        return this.friendSharing;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public int getTotalFollowers() {
        return this.totalFollowers;
    }

    public int getTotalFollowing() {
        return this.totalFollowing;
    }

    public int getTotalPosts() {
        return this.totalPosts;
    }

    public MobileUser.ShareStatus getUserSharing() {
        return this.userSharing;
    }

    public boolean isAccess() {
        return this.access;
    }

    public MobileUser.UserType getUserType() {
        return this.userType;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFriendSharing(MobileUser.ShareStatus friendSharing) {
        this.friendSharing = friendSharing;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setTotalFollowers(int totalFollowers) {
        this.totalFollowers = totalFollowers;
    }

    public void setTotalFollowing(int totalFollowing) {
        this.totalFollowing = totalFollowing;
    }

    public void setTotalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }

    public void setUserSharing(MobileUser.ShareStatus userSharing) {
        this.userSharing = userSharing;
    }

    public void setUserType(MobileUser.UserType userType) {
        this.userType = userType;
    }

    /**
     * Writes in the order the Parcel constructor reads: three counts, two strings, two sharing
     * ordinals, the access byte (1 for true, 0 for false), then the user type ordinal, with each
     * null enum written as -1.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalPosts);
        dest.writeInt(this.totalFollowers);
        dest.writeInt(this.totalFollowing);
        dest.writeString(this.displayName);
        dest.writeString(this.pictureUrl);
        dest.writeInt(this.userSharing == null ? -1 : this.userSharing.ordinal());
        dest.writeInt(this.friendSharing == null ? -1 : this.friendSharing.ordinal());
        dest.writeByte((byte) (this.access ? 1 : 0));
        dest.writeInt(this.userType == null ? -1 : this.userType.ordinal());
    }
}
