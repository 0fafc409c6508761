/*
 * Holds a feed post's author: person id, display name, picture URL and user type. It can be built
 * from explicit values, a feed JSON object, a com.pelvivio.runner.pojo.Author or a Parcel. The
 * JSON and pojo constructors return early on null input and leave every field at its Java default.
 * The user type is resolved through MobileUser.UserType.valueForName and parcelled as its ordinal.
 */
package com.pelvivio.aps.runner.model.data.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.aps.runner.model.data.MobileUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Author implements Parcelable {
    // JSON property keys
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_MOBILE_PERSON_ID = "mobilePersonId";
    private static final String KEY_PICTURE_URL = "pictureUrl";
    private static final String KEY_USER_TYPE = "userType";

    private long mobilePersonId;

    private String displayName;

    private String pictureUrl;

    MobileUser.UserType userType;

    public Author(long mobilePersonId, String displayName, String pictureUrl, MobileUser.UserType userType) {
        this.mobilePersonId = mobilePersonId;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
        this.userType = userType;
    }

    /**
     * Each field is read only when its key is present, so missing keys leave the id at 0 and the
     * strings null.
     */
    public Author(JSONObject json) throws JSONException {
        // A null object leaves userType null. By contrast, a non-null object with no userType gets
        // UserType.DEFAULT.
        if (json == null) {
            return;
        }

        if (json.has(KEY_MOBILE_PERSON_ID)) {
            mobilePersonId = json.getLong(KEY_MOBILE_PERSON_ID);
        }

        if (json.has(KEY_DISPLAY_NAME)) {
            displayName = json.getString(KEY_DISPLAY_NAME);
        }

        if (json.has(KEY_PICTURE_URL)) {
            pictureUrl = json.getString(KEY_PICTURE_URL);
        }

        // Both an absent key and a JSON null fall back to DEFAULT; any other value is resolved
        // through valueForName.
        if (json.has(KEY_USER_TYPE) && !json.isNull(KEY_USER_TYPE)) {
            userType = MobileUser.UserType.valueForName(json.getString(KEY_USER_TYPE));
        } else {
            userType = MobileUser.UserType.DEFAULT;
        }
    }

    /**
     * A null source leaves id 0, strings null and userType null.
     */
    public Author(com.pelvivio.runner.pojo.Author inAuthor) {
        if (inAuthor == null) {
            return;
        }

        this.mobilePersonId = inAuthor.getMobilePersonId();
        this.displayName = inAuthor.getDisplayName();
        this.pictureUrl = inAuthor.getPictureUrl();
        this.userType = MobileUser.UserType.valueForName(inAuthor.getUserType());
    }

    /**
     * Reads in the same order as writeToParcel; a stored -1 restores a null userType.
     */
    protected Author(Parcel in) {
        mobilePersonId = in.readLong();
        displayName = in.readString();
        pictureUrl = in.readString();
        int tmpUserType = in.readInt();
        userType = tmpUserType == -1 ? null : MobileUser.UserType.values()[tmpUserType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getMobilePersonId() {
        return mobilePersonId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public MobileUser.UserType getUserType() {
        return userType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMobilePersonId(long mobilePersonId) {
        this.mobilePersonId = mobilePersonId;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setUserType(MobileUser.UserType userType) {
        this.userType = userType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mobilePersonId);
        dest.writeString(displayName);
        dest.writeString(pictureUrl);
        // The ordinal is only meaningful if UserType has the same constant order when the parcel
        // is read back.
        dest.writeInt(this.userType == null ? -1 : this.userType.ordinal());
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
