/*
 * Carries one workout's high-five and comment counts, built from a server totals result, a JSON
 * object, a database cursor row or a Parcel, and parcelable so it can pass between Android
 * components. A source that lacks a value leaves the guid null and the counts at 0.
 */
package com.pelvivio.aps.runner.model.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralnoro.consumer.spider.apis.response.CommentCheerTotalsResults;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the total number of highfives and comments on a workout
 */
public class HighFiveCommentTotal implements Parcelable {
    /**
     * Android uses this to rebuild instances and arrays after parceling; it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<HighFiveCommentTotal> CREATOR = new Creator<HighFiveCommentTotal>() {
        public HighFiveCommentTotal createFromParcel(Parcel parcel) {
            return new HighFiveCommentTotal(parcel);
        }

        public HighFiveCommentTotal[] newArray(int i) {
            return new HighFiveCommentTotal[i];
        }
    };

    /**
     * Key names used by the JSON constructor; they must match the keys in the JSON being read.
     */
    private static final String JSON_KEY_COMMENT_TOTAL = "commentTotal";
    private static final String JSON_KEY_HIGH_FIVE_TOTAL = "highFiveTotal";
    private static final String JSON_KEY_WORKOUT_GUID = "workoutGuid";

    private String workoutGuid;
    private int highFiveTotal;
    private int commentTotal;

    public HighFiveCommentTotal(String workoutGuid, int highFiveTotal, int commentTotal) {
        this.workoutGuid = workoutGuid;
        this.highFiveTotal = highFiveTotal;
        this.commentTotal = commentTotal;
    }

    public HighFiveCommentTotal(CommentCheerTotalsResults.TotalsOfWorkout result) {//used from server response
        this.workoutGuid = result.getWorkoutGuid();
        this.highFiveTotal = result.getHighFiveTotal();
        this.commentTotal = result.getCommentTotal();
    }

    /**
     * Each key is optional and read only if present; a null object gives a null guid and zero
     * counts, while a present key of the wrong type throws JSONException.
     */
    public HighFiveCommentTotal(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            if (jsonObject.has(JSON_KEY_WORKOUT_GUID)) {
                this.workoutGuid = jsonObject.getString(JSON_KEY_WORKOUT_GUID);
            }
            if (jsonObject.has(JSON_KEY_HIGH_FIVE_TOTAL)) {
                this.highFiveTotal = jsonObject.getInt(JSON_KEY_HIGH_FIVE_TOTAL);
            }
            if (jsonObject.has(JSON_KEY_COMMENT_TOTAL)) {
                this.commentTotal = jsonObject.getInt(JSON_KEY_COMMENT_TOTAL);
            }
        }
    }

    /**
     * The cursor must already sit on a row with guid, high_five_total and comment_total columns; a
     * null cursor leaves the defaults.
     */
    public HighFiveCommentTotal(Cursor cursor) { // used from cursor
        if (cursor == null) {
            return;
        }

        this.workoutGuid = cursor.getString(cursor.getColumnIndex("guid"));
        this.highFiveTotal = cursor.getInt(cursor.getColumnIndex("high_five_total"));
        this.commentTotal = cursor.getInt(cursor.getColumnIndex("comment_total"));
    }

    /**
     * Reads in exactly the order writeToParcel writes: flag, optional guid, high fives, comments;
     * any flag other than 1 means no guid was written.
     */
    private HighFiveCommentTotal(Parcel in) {
        if (in.readInt() == 1) {
            this.workoutGuid = in.readString();
        }

        this.highFiveTotal = in.readInt();
        this.commentTotal = in.readInt();
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public int getHighFiveTotal() {
        return highFiveTotal;
    }

    public String getWorkoutGuid() {
        return workoutGuid;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // a leading flag tells whether a guid follows
        if (workoutGuid == null) {
            // Example: a null guid with totals 3 and 2 writes 0, 3, 2; a set guid writes 1, the
            // guid, 3, 2.
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(workoutGuid);
        }

        dest.writeInt(highFiveTotal);
        dest.writeInt(commentTotal);
    }
}
