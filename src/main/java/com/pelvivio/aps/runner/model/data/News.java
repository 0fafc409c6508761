/*
 * Holds one activity feed entry (message, picture link, workout id, poster id, display name, type
 * and post id), built from a RecentActivity object or a JSON object and carried across Android
 * Parcels. Both constructors take the poster id from the user id when present and fall back to the
 * Facebook id. Parcel writing puts a 1 or 0 presence flag before each string, and the reading
 * constructor must consume those flags in the same order.
 */
package com.pelvivio.aps.runner.model.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvivio.runner.pojo.RecentActivity;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class News implements Parcelable {

    private static final String JSON_KEY_MESSAGE = "message";
    private static final String JSON_KEY_PICTURE_URL = "pictureUrl";
    private static final String JSON_KEY_WORKOUT_GUID = "workoutGuid";
    private static final String JSON_KEY_USER_ID = "userId";
    private static final String JSON_KEY_FACEBOOK_ID = "facebookId";
    private static final String JSON_KEY_DISPLAY_NAME = "displayName";
    private static final String JSON_KEY_TYPE = "type";

    String mMessage;
    String mPictureUrl;
    String mWorkoutGuid;
    String mFriendId;
    String mDisplayName;
    String mType;
    /**
     * Only the RecentActivity constructor assigns this; JSON-built entries keep 0, and the Parcel
     * carries it as the last value.
     */
    long mPostId;

    public News(RecentActivity activity) {
        mMessage = activity.getMessage();
        mPictureUrl = activity.getPictureUrl();
        mWorkoutGuid = activity.getWorkoutGuid();
        // A non-null user id wins even when a Facebook id is also set; if both are null the friend
        // id is null.
        if (activity.getUserId() != null) {
            mFriendId = activity.getUserId();
        } else {
            mFriendId = activity.getFacebookUserId();
        }
        mDisplayName = activity.getDisplayName();
        mType = activity.getType();
        mPostId = activity.getPostId();
    }

    /**
     * A null JSON object is accepted and yields an entry with every string null and post id 0;
     * each key is read only when present and not JSON null, otherwise its field stays null.
     */
    public News(JSONObject jsonObject) throws JSONException, ParseException {
        if (jsonObject != null) {
            if (jsonObject.has(JSON_KEY_MESSAGE) && !jsonObject.isNull(JSON_KEY_MESSAGE))
                mMessage = jsonObject.getString(JSON_KEY_MESSAGE);

            if (jsonObject.has(JSON_KEY_PICTURE_URL) && !jsonObject.isNull(JSON_KEY_PICTURE_URL))
                mPictureUrl = jsonObject.getString(JSON_KEY_PICTURE_URL);

            if (jsonObject.has(JSON_KEY_WORKOUT_GUID) && !jsonObject.isNull(JSON_KEY_WORKOUT_GUID))
                mWorkoutGuid = jsonObject.getString(JSON_KEY_WORKOUT_GUID);

            // Same precedence as the RecentActivity constructor: userId first, facebookId as
            // fallback, both read as strings.
            if (jsonObject.has(JSON_KEY_USER_ID) && !jsonObject.isNull(JSON_KEY_USER_ID))
                mFriendId = jsonObject.getString(JSON_KEY_USER_ID);
            else if (jsonObject.has(JSON_KEY_FACEBOOK_ID) && !jsonObject.isNull(JSON_KEY_FACEBOOK_ID))
                mFriendId = jsonObject.getString(JSON_KEY_FACEBOOK_ID);

            if (jsonObject.has(JSON_KEY_DISPLAY_NAME) && !jsonObject.isNull(JSON_KEY_DISPLAY_NAME))
                mDisplayName = jsonObject.getString(JSON_KEY_DISPLAY_NAME);

            if (jsonObject.has(JSON_KEY_TYPE) && !jsonObject.isNull(JSON_KEY_TYPE))
                mType = jsonObject.getString(JSON_KEY_TYPE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getFriendId() {
        return mFriendId;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public long getPostId() {
        return mPostId;
    }

    public String getType() {
        return mType;
    }

    public String getWorkoutGuid() {
        return mWorkoutGuid;
    }

    @Override
    public String toString() {
        // Lists the string fields only; the post id is left out.
        return "RecentActivity{" +
                "mMessage='" + mMessage + '\'' +
                ", mPictureUrl='" + mPictureUrl + '\'' +
                ", mWorkoutGuid='" + mWorkoutGuid + '\'' +
                ", mFriendId='" + mFriendId + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // TextUtils.isEmpty is true for both null and "", so an empty string is written as absent
        // and comes back as null after a Parcel round trip.
        if (TextUtils.isEmpty(mMessage)) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mMessage);
        }

        if (TextUtils.isEmpty(mPictureUrl)) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mPictureUrl);
        }

        if (TextUtils.isEmpty(mWorkoutGuid)) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mWorkoutGuid);
        }

        if (TextUtils.isEmpty(mFriendId)) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mFriendId);
        }

        if (TextUtils.isEmpty(mDisplayName)) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mDisplayName);
        }

        if (TextUtils.isEmpty(mType)) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mType);
        }

        // Written last and always, with no presence flag.
        dest.writeLong(mPostId);
    }

    /**
     * Reads each string only when its flag is 1, mirroring the flag-then-value layout of
     * writeToParcel; reading in a different order would misalign every following value.
     */
    private News(Parcel in) {
        if (in.readInt() == 1) {
            mMessage = in.readString();
        } else {
            mMessage = null;
        }

        // With no else branch the field keeps the null it starts with, which gives the same result
        // as the other fields.
        if (in.readInt() == 1) {
            mPictureUrl = in.readString();
        }

        if (in.readInt() == 1) {
            mWorkoutGuid = in.readString();
        } else {
            mWorkoutGuid = null;
        }

        if (in.readInt() == 1) {
            mFriendId = in.readString();
        } else {
            mFriendId = null;
        }

        if (in.readInt() == 1) {
            mDisplayName = in.readString();
        } else {
            mDisplayName = null;
        }

        if (in.readInt() == 1) {
            mType = in.readString();
        } else {
            mType = null;
        }

        mPostId = in.readLong();
    }

    /**
     * Lets the Android framework rebuild entries from a Parcel through the private constructor.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
