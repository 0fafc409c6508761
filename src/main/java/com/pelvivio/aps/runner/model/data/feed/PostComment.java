/*
 * Holds one comment: its author's id, display name, picture URL and user type, plus the message
 * text and creation date. An instance is filled from explicit values, from a JSON object, or from
 * a com.pelvivio.runner.pojo.PostComment, and it is passed around as a Parcelable. The JSON path
 * parses the date with FeedConstants.UTC_DATE_FORMAT. The parcel form keeps the date as epoch
 * milliseconds and the user type as an ordinal, using -1 for null in both cases.
 */
package com.pelvivio.aps.runner.model.data.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.aps.runner.model.data.MobileUser;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PostComment implements Parcelable {
    private static final String KEY_CREATED_DATE = "createdDate";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_PICTURE_URL = "pictureUrl";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_TYPE = "userType";
    private Date createdDate;
    private String displayName;
    private String message;
    private String pictureUrl;
    private long userId;
    private MobileUser.UserType userType;

    public PostComment(long userId, String displayName, String message, String pictureUrl, Date createdDate, MobileUser.UserType userType) {
        this.userId = userId;
        this.displayName = displayName;
        this.message = message;
        this.pictureUrl = pictureUrl;
        this.createdDate = createdDate;
        this.userType = userType;
    }

    /**
     * Fields are read only when their key exists, so absent keys leave userId at 0 and the strings
     * and date null. A null json skips every assignment, including the DEFAULT fallback, so
     * userType stays null in that case.
     */
    public PostComment(JSONObject json) throws JSONException {
        if (json != null) {
            if (json.has(KEY_USER_ID)) {
                this.userId = json.getLong(KEY_USER_ID);
            }
            if (json.has(KEY_DISPLAY_NAME)) {
                this.displayName = json.getString(KEY_DISPLAY_NAME);
            }
            if (json.has(KEY_MESSAGE)) {
                this.message = json.getString(KEY_MESSAGE);
            }
            if (json.has(KEY_PICTURE_URL)) {
                this.pictureUrl = json.getString(KEY_PICTURE_URL);
            }
            // A ParseException is caught and leaves the date null, so a malformed date string does
            // not stop the rest of the comment from loading; a missing key also leaves it null.
            if (json.has(KEY_CREATED_DATE)) {
                try {
                    this.createdDate = FeedConstants.UTC_DATE_FORMAT.parse(json.getString(KEY_CREATED_DATE));
                } catch (ParseException e) {
                    this.createdDate = null;
                }
            }
            if (!json.has(KEY_USER_TYPE) || json.isNull(KEY_USER_TYPE)) {
                this.userType = MobileUser.UserType.DEFAULT;
            } else {
                this.userType = MobileUser.UserType.valueForName(json.getString(KEY_USER_TYPE));
            }
        }
    }

    /**
     * Copies the pojo's values as its getters return them, including the Date reference, and
     * converts the string user type through valueForName; a null pojo leaves all fields at their
     * defaults.
     */
    public PostComment(com.pelvivio.runner.pojo.PostComment postComment) {
        if (postComment == null) {
            return;
        }
        this.userId = postComment.getUserId();
        this.displayName = postComment.getDisplayName();
        this.message = postComment.getMessage();
        this.pictureUrl = postComment.getPictureUrl();
        this.createdDate = postComment.getCreatedDate();
        this.userType = MobileUser.UserType.valueForName(postComment.getUserType());
    }

    protected PostComment(Parcel in) {
        this.userId = in.readLong();
        this.displayName = in.readString();
        this.message = in.readString();
        this.pictureUrl = in.readString();
        // writeToParcel stores a null date as -1, so -1 reads back as null and any other value
        // becomes a new Date. A date whose time is exactly -1 ms therefore also reads back as
        // null.
        long tmpCreatedDate = in.readLong();
        this.createdDate = tmpCreatedDate == -1 ? null : new Date(tmpCreatedDate);
        int tmpUserType = in.readInt();
        this.userType = tmpUserType == -1 ? null : MobileUser.UserType.values()[tmpUserType];
    }

    public static final Creator<PostComment> CREATOR = new Creator<PostComment>() {
        @Override
        public PostComment createFromParcel(Parcel in) {
            return new PostComment(in);
        }

        @Override
        public PostComment[] newArray(int size) {
            return new PostComment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getMessage() {
        return this.message;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public long getUserId() {
        return this.userId;
    }

    public MobileUser.UserType getUserType() {
        return this.userType;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserType(MobileUser.UserType userType) {
        this.userType = userType;
    }

    /**
     * The field order must match the Parcel constructor: userId, displayName, message, pictureUrl,
     * date millis, then user type ordinal.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.displayName);
        dest.writeString(this.message);
        dest.writeString(this.pictureUrl);
        dest.writeLong(this.createdDate != null ? this.createdDate.getTime() : -1);
        dest.writeInt(this.userType == null ? -1 : this.userType.ordinal());
    }
}
