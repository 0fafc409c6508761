/*
 * Holds one user's id, names, picture link, two sharing states, a public flag and a user type, and
 * moves that data between a service domain object, a JSON reply and an Android Parcel. Each source
 * has its own constructor: sharing states arrive as ordinals and become ShareStatus by array
 * index, while the type text goes through valueForName. writeToParcel and the Parcel constructor
 * must keep the same field order and the -1 marker for a null enum. equals and hashCode use the
 * same nine fields, so users built from different sources are equal when their values agree.
 */
package com.pelvivio.aps.runner.model.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileUser implements Parcelable {
    /**
     * Enumeration for share the run status
     *
     */
    public enum ShareStatus {
        /**
         * Ordinals 0, 1 and 2 are the integer codes read from JSON, from the domain object and by
         * the int setters, so reordering these constants changes how stored numbers decode.
         */
        NO,
        YES,
        REQUESTED
    }

    /**
     * Enumeration for the user type
     *
     */
    public enum UserType {
        /**
         * valueForName sends any text that is not an exact constant name to DEFAULT, so it returns
         * UNKNOWN only for the exact text "UNKNOWN".
         */
        DEFAULT,
        GLOBAL,
        UNKNOWN;

        /**
         * Returns the enum type based on the string
         *
         * @param name name
         * @return UserType
         */
        public static UserType valueForName(String name) {
            // valueOf matches case-sensitively: "GLOBAL" gives GLOBAL, but "global" throws
            // IllegalArgumentException and null throws NullPointerException, and both fall through
            // to DEFAULT.
            try {
                return valueOf(name);
            } catch (IllegalArgumentException e) {
                // Not found, just return the default.
            } catch (NullPointerException n) {
                // just return the default.
            }
            return DEFAULT;
        }
    }

    private static final String TAG = MobileUser.class.getSimpleName();

    /**
     * Key names of the JSON user object read by the JSONObject constructor.
     */
    private static final String JSON_KEY_USER_ID = "userId";
    private static final String JSON_KEY_DISPLAY_NAME = "displayName";
    private static final String JSON_KEY_FIRST_NAME = "firstName";
    private static final String JSON_KEY_LAST_NAME = "lastName";
    private static final String JSON_KEY_PICTURE_URL = "pictureUrl";
    private static final String JSON_KEY_USER_SHARING = "userSharing";
    private static final String JSON_KEY_FRIEND_SHARING = "friendSharing";
    private static final String JSON_KEY_PUBLIC = "public";
    private static final String JSON_KEY_USER_TYPE = "userType";

    private long mUserId;
    String mDisplayName;
    String mFirstName;
    String mLastName;
    String mPictureUrl;
    ShareStatus mUserSharing;
    ShareStatus mFriendSharing;
    /**
     * Starts true, so the id-only constructor and a JSON object without a non-null "public" value
     * both leave the user public.
     */
    boolean mPublic = true;
    UserType mUserType;

    public MobileUser(com.ralnoro.consumer.spider.apis.domain.MobileUser user) {
        mUserId = user.getUserId();
        mDisplayName = user.getDisplayName();
        mFirstName = user.getFirstName();
        mLastName = user.getLastName();

        mPictureUrl = user.getPictureUrl();

        // Sharing values are taken as ordinals: 0 is NO, 1 YES, 2 REQUESTED; any other number
        // throws ArrayIndexOutOfBoundsException.
        mUserSharing = ShareStatus.values()[user.getUserSharing()];
        mFriendSharing = ShareStatus.values()[user.getFriendSharing()];

        // The domain object's access flag becomes the public flag.
        mPublic = user.isAccess();
        mUserType = UserType.valueForName(user.getUserType());
    }

    /**
     * Constructor with only the user id; sharing defaults to NO.
     *
     * @param userId
     */
    public MobileUser(long userId) {
        // Names and picture link stay null here and mPublic keeps its true default; only the id,
        // sharing states and type are set.
        mUserId = userId;
        mFriendSharing = ShareStatus.NO;
        mUserSharing = ShareStatus.NO;
        mUserType = UserType.DEFAULT;
    }

    /**
     * Setter for the friend sharing status
     *
     * @param status
     */
    public void setFriendSharing(ShareStatus status) {
        mFriendSharing = status;
    }

    /**
     * Setter for the user sharing status
     *
     * @param status
     */
    public void setUserSharing(ShareStatus status) {
        mUserSharing = status;
    }

    /**
     * Setter for the user type
     *
     * @param type
     */
    public void setUserType(UserType type) {
        mUserType = type;
    }

    /**
     * Setter for the friend sharing status
     *
     * @param num
     */
    public void setFriendSharing(int num) {
        // Same ordinal decoding as the constructors, e.g. 2 gives REQUESTED and 3 throws
        // ArrayIndexOutOfBoundsException.
        mFriendSharing = ShareStatus.values()[num];
    }

    /**
     * Setter for the user sharing status
     *
     * @param num
     */
    public void setUserSharing(int num) {
        mUserSharing = ShareStatus.values()[num];
    }

    /**
     * Setter for the user type
     *
     * @param str
     */
    public void setUserType(String str) {
        mUserType = UserType.valueForName(str);
    }

    public MobileUser(JSONObject jsonObject) throws JSONException {
        // getLong throws JSONException when userId is absent or not a number, making the id the
        // one required key.
        mUserId = jsonObject.getLong(JSON_KEY_USER_ID);

        // A missing or JSON null name becomes an empty string, not null, which getDisplayName
        // treats as empty.
        if (jsonObject.has(JSON_KEY_DISPLAY_NAME) && !jsonObject.isNull(JSON_KEY_DISPLAY_NAME))
            mDisplayName = jsonObject.getString(JSON_KEY_DISPLAY_NAME);
        else
            mDisplayName = "";

        if (jsonObject.has(JSON_KEY_FIRST_NAME) && !jsonObject.isNull(JSON_KEY_FIRST_NAME))
            mFirstName = jsonObject.getString(JSON_KEY_FIRST_NAME);
        else
            mFirstName = "";

        if (jsonObject.has(JSON_KEY_LAST_NAME) && !jsonObject.isNull(JSON_KEY_LAST_NAME))
            mLastName = jsonObject.getString(JSON_KEY_LAST_NAME);
        else
            mLastName = "";

        // Unlike the names, an absent picture link stays null.
        if (jsonObject.has(JSON_KEY_PICTURE_URL) && !jsonObject.isNull(JSON_KEY_PICTURE_URL))
            mPictureUrl = jsonObject.getString(JSON_KEY_PICTURE_URL);

        if (jsonObject.has(JSON_KEY_USER_SHARING) && !jsonObject.isNull(JSON_KEY_USER_SHARING))
            mUserSharing = ShareStatus.values()[jsonObject.getInt(JSON_KEY_USER_SHARING)];
        else
            mUserSharing = ShareStatus.NO;

        if (jsonObject.has(JSON_KEY_FRIEND_SHARING) && !jsonObject.isNull(JSON_KEY_FRIEND_SHARING))
            mFriendSharing = ShareStatus.values()[jsonObject.getInt(JSON_KEY_FRIEND_SHARING)];
        else
            mFriendSharing = ShareStatus.NO;

        // Left at its true default when the key is missing or null.
        if (jsonObject.has(JSON_KEY_PUBLIC) && !jsonObject.isNull(JSON_KEY_PUBLIC))
            mPublic = jsonObject.getBoolean(JSON_KEY_PUBLIC);

        // A missing type and an unrecognised type both end up as DEFAULT.
        if (jsonObject.has(JSON_KEY_USER_TYPE) && !jsonObject.isNull(JSON_KEY_USER_TYPE))
            mUserType = UserType.valueForName(jsonObject.getString(JSON_KEY_USER_TYPE));
        else
            mUserType = UserType.DEFAULT;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; an enum code of -1 restores
     * null, any other number is used as an ordinal.
     */
    protected MobileUser(Parcel in) {
        mUserId = in.readLong();
        mDisplayName = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mPictureUrl = in.readString();
        int tmpMUserSharing = in.readInt();
        mUserSharing = tmpMUserSharing == -1 ? null : ShareStatus.values()[tmpMUserSharing];
        int tmpMFriendSharing = in.readInt();
        mFriendSharing = tmpMFriendSharing == -1 ? null : ShareStatus.values()[tmpMFriendSharing];
        mPublic = in.readByte() != 0;
        int tmpMUserType = in.readInt();
        mUserType = tmpMUserType == -1 ? null : UserType.values()[tmpMUserType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MobileUser)) return false;

        MobileUser that = (MobileUser) o;

        if (mUserId != that.mUserId) return false;
        if (mPublic != that.mPublic) return false;
        // Null-safe string comparison: two null names are equal, a null and a non-null name are
        // not.
        if (mDisplayName != null ? !mDisplayName.equals(that.mDisplayName) : that.mDisplayName != null) return false;
        if (mFirstName != null ? !mFirstName.equals(that.mFirstName) : that.mFirstName != null) return false;
        if (mLastName != null ? !mLastName.equals(that.mLastName) : that.mLastName != null) return false;
        if (mPictureUrl != null ? !mPictureUrl.equals(that.mPictureUrl) : that.mPictureUrl != null) return false;
        // Enum constants are singletons, so reference comparison is enough.
        if (mUserSharing != that.mUserSharing) return false;
        if (mFriendSharing != that.mFriendSharing) return false;
        return mUserType == that.mUserType;

    }

    public String getDisplayName() {
        // Builds a name only when the stored display name is empty and at least one part exists,
        // e.g. first "Ann" and last "Lee" give "Ann Lee", while first "Ann" with last "" gives
        // "Ann " with a trailing space.
        if (TextUtils.isEmpty(mDisplayName) && (!TextUtils.isEmpty(mFirstName) || !TextUtils.isEmpty(mLastName))) {
            return String.format("%s %s", mFirstName, mLastName);
        }

        return mDisplayName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public ShareStatus getFriendSharing() {
        return mFriendSharing;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public long getUserId() {
        return mUserId;
    }

    public ShareStatus getUserSharing() {
        return mUserSharing;
    }

    public UserType getUserType() {
        return mUserType;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, then mixes in the
        // same fields equals compares using the multiplier 31, so equal users hash equally.
        int result = (int) (mUserId ^ (mUserId >>> 32));
        result = 31 * result + (mDisplayName != null ? mDisplayName.hashCode() : 0);
        result = 31 * result + (mFirstName != null ? mFirstName.hashCode() : 0);
        result = 31 * result + (mLastName != null ? mLastName.hashCode() : 0);
        result = 31 * result + (mPictureUrl != null ? mPictureUrl.hashCode() : 0);
        result = 31 * result + (mUserSharing != null ? mUserSharing.hashCode() : 0);
        result = 31 * result + (mFriendSharing != null ? mFriendSharing.hashCode() : 0);
        result = 31 * result + (mPublic ? 1 : 0);
        result = 31 * result + (mUserType != null ? mUserType.hashCode() : 0);
        return result;
    }

    public boolean isPublic() {
        return mPublic;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setPictureUrl(String pictureUrl) {
        mPictureUrl = pictureUrl;
    }

    public void setPublic(boolean aPublic) {
        mPublic = aPublic;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire layout the Parcel constructor reads back; changing one side
        // alone shifts every later value.
        dest.writeLong(mUserId);
        dest.writeString(mDisplayName);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mPictureUrl);
        // -1 marks a null enum, because valid ordinals start at 0.
        dest.writeInt(mUserSharing == null ? -1 : mUserSharing.ordinal());
        dest.writeInt(mFriendSharing == null ? -1 : mFriendSharing.ordinal());
        dest.writeByte(mPublic ? (byte) 1 : (byte) 0);
        dest.writeInt(mUserType == null ? -1 : mUserType.ordinal());
    }

    /**
     * Lets the Android framework rebuild users from a Parcel through the protected constructor.
     */
    public static final Creator<MobileUser> CREATOR = new Creator<MobileUser>() {
        @Override
        public MobileUser createFromParcel(Parcel in) {
            return new MobileUser(in);
        }

        @Override
        public MobileUser[] newArray(int size) {
            return new MobileUser[size];
        }
    };

}
