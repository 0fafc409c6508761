/*
 * Records one user who cheered a post: their id, display name, picture URL and user type, carried
 * inside Post's cheers list and parcelled on its own. Unlike Author, the id is a primitive long,
 * so it defaults to 0 and can never be null. equals and hashCode cover all four fields.
 */
package com.pelvivio.runner.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PostCheer implements Serializable, Parcelable {
    public static final Creator<PostCheer> CREATOR = new Creator<PostCheer>() {
        @Override
        public PostCheer createFromParcel(Parcel in) {
            return new PostCheer(in);
        }

        @Override
        public PostCheer[] newArray(int size) {
            return new PostCheer[size];
        }
    };

    private long userId;
    private String displayName;
    private String pictureUrl;
    private String userType;

    public PostCheer() {
    }

    protected PostCheer(Parcel in) {
        // Read order must match writeToParcel: the long first, then the three strings.
        userId = in.readLong();
        displayName = in.readString();
        pictureUrl = in.readString();
        userType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(displayName);
        dest.writeString(pictureUrl);
        dest.writeString(userType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PostCheer)) return false;

        PostCheer postCheer = (PostCheer) o;

        // The primitive id is compared with != directly, so it needs no null handling.
        if (userId != postCheer.userId) return false;
        if (displayName != null ? !displayName.equals(postCheer.displayName) : postCheer.displayName != null)
            return false;
        if (pictureUrl != null ? !pictureUrl.equals(postCheer.pictureUrl) : postCheer.pictureUrl != null)
            return false;
        return userType != null ? userType.equals(postCheer.userType) : postCheer.userType == null;

    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, the same as
        // Long.hashCode; for example id 4294967301 has high half 1 and low half 5, giving 4 before
        // the strings are mixed in with multiplier 31.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (pictureUrl != null ? pictureUrl.hashCode() : 0);
        result = 31 * result + (userType != null ? userType.hashCode() : 0);
        return result;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
