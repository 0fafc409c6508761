/*
 * Holds an address-book record id, a display name and a list of email addresses built up through
 * addEmail, and turns them into a JSON request object or an Android Parcel. The display name
 * travels in the Parcel but is left out of the JSON request.
 */
package com.pelvivio.aps.runner.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunnerContact implements Parcelable {

    private static final String TAG = RunnerContact.class.getSimpleName();

    private static final String JSON_KEY_RECORD_ID = "recordId";
    private static final String JSON_KEY_EMAILS = "emails";

    int mRecordId;
    String mDisplayName;
    List<String> mEmails;

    public RunnerContact(int recordId) {
        mRecordId = recordId;

        // Starts empty so addEmail and toJsonObjectForRequest work without a null check.
        mEmails = new ArrayList<String>();
    }

    public RunnerContact(int recordId, String name) {
        mRecordId = recordId;
        mDisplayName = name;

        mEmails = new ArrayList<String>();
    }

    public void addEmail(String email) {
        mEmails.add(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this contact's emails.
     */
    public List<String> getEmails() {
        return mEmails;
    }

    public int getRecordId() {
        return mRecordId;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    /**
     * Builds {"recordId": n, "emails": [...]} with emails in insertion order; with no emails the
     * array is present but empty.
     */
    public JSONObject toJsonObjectForRequest() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(JSON_KEY_RECORD_ID, mRecordId);

        JSONArray emails = new JSONArray();
        for (String email : mEmails) {
            emails.put(email);
        }
        object.put(JSON_KEY_EMAILS, emails);

        return object;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRecordId);
        dest.writeString(mDisplayName);
        dest.writeStringList(mEmails);
    }

    /**
     * Reads in the order writeToParcel writes; the list is created first because readStringList
     * fills an existing list.
     */
    private RunnerContact(Parcel in) {
        mRecordId = in.readInt();
        mDisplayName = in.readString();
        mEmails = new ArrayList<String>();
        in.readStringList(mEmails);
    }

    public static final Creator<RunnerContact> CREATOR = new Creator<RunnerContact>() {
        @Override
        public RunnerContact createFromParcel(Parcel in) {
            return new RunnerContact(in);
        }

        @Override
        public RunnerContact[] newArray(int size) {
            return new RunnerContact[size];
        }
    };
}
