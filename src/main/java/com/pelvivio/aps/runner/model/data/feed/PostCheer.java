/*
 * Holds the user data attached to one cheer: the user's id, display name, picture URL and user
 * type. An instance can be built from explicit values, from a JSON object read key by key, or from
 * a com.pelvivio.runner.pojo.PostCheer. It travels between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, with the user
 * type stored as its ordinal or as -1 for null.
 */
package com.pelvivio.aps.runner.model.data.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.aps.runner.model.data.MobileUser;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCheer implements Parcelable {
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_PICTURE_URL = "pictureUrl";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_TYPE = "userType";
    private String displayName;
    private String pictureUrl;
    private long userId;
    private MobileUser.UserType userType;

    public PostCheer(long userId, String displayName, String pictureUrl, MobileUser.UserType userType) {
        this.userId = userId;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
        this.userType = userType;
    }

    /**
     * Each field is read only when its key exists, so a missing key leaves userId at 0 and the
     * strings null. A present value that cannot be read as the requested type makes getLong or
     * getString throw JSONException. A null json returns before anything is set, which leaves
     * userType null rather than DEFAULT.
     */
    public PostCheer(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (json.has(KEY_USER_ID)) {
            this.userId = json.getLong(KEY_USER_ID);
        }
        if (json.has(KEY_DISPLAY_NAME)) {
            this.displayName = json.getString(KEY_DISPLAY_NAME);
        }
        if (json.has(KEY_PICTURE_URL)) {
            this.pictureUrl = json.getString(KEY_PICTURE_URL);
        }
        // A missing or JSON-null userType falls back to DEFAULT, and any other value is passed to
        // valueForName as a string.
        if (!json.has(KEY_USER_TYPE) || json.isNull(KEY_USER_TYPE)) {
            this.userType = MobileUser.UserType.DEFAULT;
        } else {
            this.userType = MobileUser.UserType.valueForName(json.getString(KEY_USER_TYPE));
        }
    }

    /**
     * Copies the pojo field by field and converts its string user type through valueForName; a
     * null pojo leaves every field at its Java default.
     */
    public PostCheer(com.pelvivio.runner.pojo.PostCheer spiderPostCheer) {
        if (spiderPostCheer == null) {
            return;
        }
        this.userId = spiderPostCheer.getUserId();
        this.displayName = spiderPostCheer.getDisplayName();
        this.pictureUrl = spiderPostCheer.getPictureUrl();
        this.userType = MobileUser.UserType.valueForName(spiderPostCheer.getUserType());
    }

    protected PostCheer(Parcel in) {
        this.userId = in.readLong();
        this.displayName = in.readString();
        this.pictureUrl = in.readString();
        // -1 is the marker writeToParcel writes for a null user type, and any other number indexes
        // values(), so both sides depend on the enum's declaration order.
        int tmpUserType = in.readInt();
        this.userType = tmpUserType == -1 ? null : MobileUser.UserType.values()[tmpUserType];
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return this.displayName;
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

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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
     * Writes in the exact order the Parcel constructor reads: userId, displayName, pictureUrl,
     * then the user type ordinal.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.displayName);
        dest.writeString(this.pictureUrl);
        dest.writeInt(this.userType == null ? -1 : this.userType.ordinal());
    }
}
