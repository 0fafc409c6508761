/*
 * Represents one high five on a workout: the sender's id, display name and picture URL, built from
 * a WorkoutHighFive of another package, from JSON or from a Parcel. The id comes from the user id
 * when present and otherwise from the Facebook id. Parcel data is a 0/1 presence flag per field
 * followed by the value, in the order picture URL, friend id, display name. equals and hashCode
 * use all three fields.
 */
package com.pelvivio.aps.runner.model.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutHighFive implements Parcelable
{
    /**
     * Keys read by the JSONObject constructor; userId wins over facebookId when both are present.
     */
    private static final String JSON_KEY_USER_ID      = "userId";
    private static final String JSON_KEY_FACEBOOK_ID  = "facebookId";
    private static final String JSON_KEY_DISPLAY_NAME = "displayName";
    private static final String JSON_KEY_PICTURE_URL  = "pictureUrl";


    /**
     * The source must be non-null; when neither id is set, mFriendId stays null.
     */
    public WorkoutHighFive(com.ralnoro.consumer.spider.apis.domain.WorkoutHighFive highFive)
    {
        if (highFive.getUserId() != null)
        {
            mFriendId = highFive.getUserId();
        }
        else if (highFive.getFacebookUserId() != null)
        {
            mFriendId = highFive.getFacebookUserId();
        }
        mDisplayName = highFive.getDisplayName();
        mPictureUrl = highFive.getPictureUrl();

    }

    /**
     * Holds the user id or, failing that, the Facebook id; after construction the two kinds are
     * not told apart.
     */
    String mFriendId;
    String mDisplayName;
    String mPictureUrl;

    @SuppressWarnings("unused")
    private static final String TAG = WorkoutHighFive.class.getSimpleName();
    public static final Creator<WorkoutHighFive> CREATOR = new Creator<WorkoutHighFive>()
    {
        @Override
        public WorkoutHighFive createFromParcel(Parcel parcel)
        {
            return new WorkoutHighFive(parcel);
        }


        @Override
        public WorkoutHighFive[] newArray(int i)
        {
            return new WorkoutHighFive[i];
        }
    };


    // Parcelable Methods
    private WorkoutHighFive(Parcel parcel)
    {
        // The order must match writeToParcel: picture URL, then friend id, then display name. A
        // flag of 0 leaves the field null.
        int bool = parcel.readInt();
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
     * Expects non-null JSON; missing or JSON-null keys leave their fields null.
     */
    public WorkoutHighFive(JSONObject jsonWorkoutHighFive) throws JSONException, ParseException
    {
        // reads Friend ID, either User or Facebook
        if (jsonWorkoutHighFive.has(JSON_KEY_USER_ID) && !jsonWorkoutHighFive.isNull(JSON_KEY_USER_ID))
        {
            mFriendId = jsonWorkoutHighFive.getString(JSON_KEY_USER_ID);
        }
        else if (jsonWorkoutHighFive.has(JSON_KEY_FACEBOOK_ID) && !jsonWorkoutHighFive.isNull(JSON_KEY_FACEBOOK_ID))
        {
            mFriendId = jsonWorkoutHighFive.getString(JSON_KEY_FACEBOOK_ID);
        }

        if (jsonWorkoutHighFive.has(JSON_KEY_DISPLAY_NAME) && !jsonWorkoutHighFive.isNull(JSON_KEY_DISPLAY_NAME))
        {
            mDisplayName = jsonWorkoutHighFive.getString(JSON_KEY_DISPLAY_NAME);
        }

        if (jsonWorkoutHighFive.has(JSON_KEY_PICTURE_URL) && !jsonWorkoutHighFive.isNull(JSON_KEY_PICTURE_URL))
        {
            mPictureUrl = jsonWorkoutHighFive.getString(JSON_KEY_PICTURE_URL);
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


    public String getPictureUrl()
    {
        return mPictureUrl;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // An empty picture URL or display name is written as absent and comes back null, while the
        // friend id is checked only for null, so an empty id survives.
        if (TextUtils.isEmpty(mPictureUrl))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(mPictureUrl);
        }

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
        if (!(o instanceof WorkoutHighFive))
        {
            return false;
        }

        WorkoutHighFive that = (WorkoutHighFive) o;

        if (mDisplayName != null ? !mDisplayName.equals(that.mDisplayName) : that.mDisplayName != null)
        {
            return false;
        }
        if (mFriendId != null ? !mFriendId.equals(that.mFriendId) : that.mFriendId != null)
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
        // Uses the same three fields as equals with the 31 multiplier, so hashCode stays
        // consistent with equals.
        int result = mFriendId != null ? mFriendId.hashCode() : 0;
        result = 31 * result + (mDisplayName != null ? mDisplayName.hashCode() : 0);
        result = 31 * result + (mPictureUrl != null ? mPictureUrl.hashCode() : 0);
        return result;
    }


    @Override
    public String toString()
    {
        return "WorkoutComment{" + "mFriendId='" + mFriendId + '\'' + ", mDisplayName='" + mDisplayName + '\'' + ", mPictureUrl='" + mPictureUrl + '\'' + '}';
    }
}
