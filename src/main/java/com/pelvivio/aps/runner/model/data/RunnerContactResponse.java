/*
 * Pairs an address-book record id with the app users matched to it, filled from a JSON reply or a
 * service ContactUser object, and carries both across Android Parcels. Each matched user is built
 * through the MobileUser constructor for its source, so that class's defaults and ordinal rules
 * apply here too. The JSON and ContactUser constructors start from an empty list, so a reply
 * without users gives an empty list rather than null.
 */
package com.pelvivio.aps.runner.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnoro.consumer.spider.apis.domain.ContactUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunnerContactResponse implements Parcelable {

    private static final String TAG = RunnerContact.class.getSimpleName();

    private static final String JSON_KEY_RECORD_ID = "recordId";
    private static final String JSON_KEY_MOBILE_USERS = "mobileUsers";

    int mRecordId;
    List<MobileUser> mUsers;

    public RunnerContactResponse(int recordId) {
        mRecordId = recordId;

        mUsers = new ArrayList<MobileUser>();
    }

    public RunnerContactResponse(JSONObject jsonObject) throws JSONException {
        // recordId is required; getInt throws JSONException when it is missing or not a number.
        mRecordId = jsonObject.getInt(JSON_KEY_RECORD_ID);

        mUsers = new ArrayList<MobileUser>();

        if (jsonObject.has(JSON_KEY_MOBILE_USERS) && !jsonObject.isNull(JSON_KEY_MOBILE_USERS)) {
            // Parse the response for json data.
            JSONArray jsonArray = jsonObject.getJSONArray(JSON_KEY_MOBILE_USERS);
            // One MobileUser per array element, in array order; an element without userId makes
            // the whole parse throw.
            for (int i = 0; i < jsonArray.length(); i++) {
                MobileUser user = new MobileUser(jsonArray.getJSONObject(i));
                mUsers.add(user);
            }
        }
    }

    public RunnerContactResponse(ContactUser contactUser) {
        mRecordId = contactUser.getRecordId();

        mUsers = new ArrayList<MobileUser>();
        // A null user list on the ContactUser leaves the list empty.
        if (contactUser.getMobileUsers() != null) {
            for (com.ralnoro.consumer.spider.apis.domain.MobileUser mobileUser : contactUser.getMobileUsers()) {
                mUsers.add(new MobileUser(mobileUser));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRecordId() {
        return mRecordId;
    }

    public List<MobileUser> getUsers() {
        return mUsers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRecordId);
        // writeList stores each MobileUser as a Parcelable value, which is why readArrayList needs
        // MobileUser's class loader to rebuild them.
        dest.writeList(mUsers);
        // An empty array follows the list; the Parcel constructor reads and discards it so both
        // sides consume the same data in the same order.
        dest.writeParcelableArray(new MobileUser[0], flags);
    }

    private RunnerContactResponse(Parcel in) {
        mRecordId = in.readInt();

        mUsers = in.readArrayList(MobileUser.class.getClassLoader());
        in.readParcelableArray(MobileUser.class.getClassLoader());
    }

    /**
     * Lets the Android framework rebuild responses from a Parcel through the private constructor.
     */
    public static final Creator<RunnerContactResponse> CREATOR = new Creator<RunnerContactResponse>() {
        @Override
        public RunnerContactResponse createFromParcel(Parcel in) {
            return new RunnerContactResponse(in);
        }

        @Override
        public RunnerContactResponse[] newArray(int size) {
            return new RunnerContactResponse[size];
        }
    };
}
