/*
 * Represents one comment on a workout: the commenter's id, the message text, a display name and a
 * picture URL, built from a WorkoutComment of another package, from JSON or from a Parcel. Both
 * non-Parcel constructors take the friend id from the user id when present and fall back to the
 * Facebook id otherwise. Parcel data is a 0/1 presence flag per field followed by the value,
 * written and read in the order message, picture URL, friend id, display name. equals and hashCode
 * cover all four fields, so two comments are equal only when every field matches, with null
 * matching null.
 */
package com.pelvivio.aps.runner.model.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutComment implements Parcelable
{
    /**
     * Keys read by the JSONObject constructor; userId is preferred over facebookId when both are
     * present.
     */
    private static final String JSON_KEY_USER_ID      = "userId";
    private static final String JSON_KEY_FACEBOOK_ID  = "facebookId";
    private static final String JSON_KEY_MESSAGE      = "message";
    private static final String JSON_KEY_DISPLAY_NAME = "displayName";
    private static final String JSON_KEY_PICTURE_URL  = "pictureUrl";


    /**
     * The source object must be non-null; if it has neither a user id nor a Facebook id, mFriendId
     * stays null.
     */
    public WorkoutComment(com.ralnoro.consumer.spider.apis.domain.WorkoutComment workoutComment)
    {
        if (workoutComment.getUserId() != null)
        {
            mFriendId = workoutComment.getUserId();
        }
        else if (workoutComment.getFacebookUserId() != null)
        {
            mFriendId = workoutComment.getFacebookUserId();
        }
        mMessage = workoutComment.getMessage();
        mDisplayName = workoutComment.getDisplayName();
        mPictureUrl = workoutComment.getPictureUrl();
    }

    /**
     * Holds whichever id was found first, the user id or else the Facebook id; after construction
     * the two kinds are not told apart.
     */
    String mFriendId;
    String mMessage;
    String mDisplayName;
    String mPictureUrl;


    @SuppressWarnings("unused")
    private static final String TAG = WorkoutComment.class.getSimpleName();
    public static final Creator<WorkoutComment> CREATOR = new Creator<WorkoutComment>()
    {
        @Override
        public WorkoutComment createFromParcel(Parcel parcel)
        {
            return new WorkoutComment(parcel);
        }


        @Override
        public WorkoutComment[] newArray(int i)
        {
            return new WorkoutComment[i];
        }
    };


    // Parcelable Methods
    private WorkoutComment(Parcel parcel)
    {
        // Reads fields in the exact order writeToParcel writes them; a flag other than 1 leaves
        // the field null.
        int bool = parcel.readInt();
        if (bool == 1)
        {
            mMessage = parcel.readString();
        }
        else
        {
            mMessage = null;
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            mPictureUrl = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            mFriendId = parcel.readString();
        }
        else
        {
            mFriendId = null;
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            mDisplayName = parcel.readString();
        }
        else
        {
            mDisplayName = null;
        }
    }


    /**
     * Expects a non-null object; each field is set only when its key exists and is not JSON null,
     * otherwise it stays null.
     */
    public WorkoutComment(JSONObject jsonWorkoutComment) throws JSONException, ParseException
    {
        // reads Friend ID, either User or Facebook
        if (jsonWorkoutComment.has(JSON_KEY_USER_ID) && !jsonWorkoutComment.isNull(JSON_KEY_USER_ID))
        {
            mFriendId = jsonWorkoutComment.getString(JSON_KEY_USER_ID);
        }
        else if (jsonWorkoutComment.has(JSON_KEY_FACEBOOK_ID) && !jsonWorkoutComment.isNull(JSON_KEY_FACEBOOK_ID))
        {
            mFriendId = jsonWorkoutComment.getString(JSON_KEY_FACEBOOK_ID);
        }

        if (jsonWorkoutComment.has(JSON_KEY_MESSAGE) && !jsonWorkoutComment.isNull(JSON_KEY_MESSAGE))
        {
            mMessage = jsonWorkoutComment.getString(JSON_KEY_MESSAGE);
        }

        if (jsonWorkoutComment.has(JSON_KEY_DISPLAY_NAME) && !jsonWorkoutComment.isNull(JSON_KEY_DISPLAY_NAME))
        {
            mDisplayName = jsonWorkoutComment.getString(JSON_KEY_DISPLAY_NAME);
        }

        if (jsonWorkoutComment.has(JSON_KEY_PICTURE_URL) && !jsonWorkoutComment.isNull(JSON_KEY_PICTURE_URL))
        {
            mPictureUrl = jsonWorkoutComment.getString(JSON_KEY_PICTURE_URL);
        }
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    public String getDisplayName()
    {
        return mDisplayName;
    }


    public String getFriendId()
    {
        return mFriendId;
    }


    public String getMessage()
    {
        return mMessage;
    }


    public String getPictureUrl()
    {
        return mPictureUrl;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Message, picture URL and display name count as absent when null or empty, so empty
        // strings come back as null after unparceling.
        if (TextUtils.isEmpty(mMessage))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(mMessage);
        }

        if (TextUtils.isEmpty(mPictureUrl))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(mPictureUrl);
        }

        // The friend id is checked only for null, so an empty id is written and restored as an
        // empty string.
        if (mFriendId == null)
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(mFriendId);
        }

        if (TextUtils.isEmpty(mDisplayName))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(mDisplayName);
        }
    }


    // Standard Java Methods
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof WorkoutComment))
        {
            return false;
        }

        WorkoutComment that = (WorkoutComment) o;

        if (mDisplayName != null ? !mDisplayName.equals(that.mDisplayName) : that.mDisplayName != null)
        {
            return false;
        }
        if (mFriendId != null ? !mFriendId.equals(that.mFriendId) : that.mFriendId != null)
        {
            return false;
        }
        if (mMessage != null ? !mMessage.equals(that.mMessage) : that.mMessage != null)
        {
            return false;
        }
        if (mPictureUrl != null ? !mPictureUrl.equals(that.mPictureUrl) : that.mPictureUrl != null)
        {
            return false;
        }

        return true;
    }


    @Override
    public int hashCode()
    {
        // Combines the same four fields that equals compares, using the 31 multiplier, so equal
        // comments always give equal hashes.
        int result = mFriendId != null ? mFriendId.hashCode() : 0;
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
        result = 31 * result + (mDisplayName != null ? mDisplayName.hashCode() : 0);
        result = 31 * result + (mPictureUrl != null ? mPictureUrl.hashCode() : 0);
        return result;
    }


    @Override
    public String toString()
    {
        return "WorkoutComment{" + "mFriendId='" + mFriendId + '\'' + ", mMessage='" + mMessage + '\'' + ", mDisplayName='" + mDisplayName + '\'' + ", mPictureUrl='" + mPictureUrl + '\'' + '}';
    }
}
