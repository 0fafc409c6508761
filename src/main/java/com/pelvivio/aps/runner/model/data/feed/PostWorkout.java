/*
 * Holds the figures of one workout: id, name, distance, duration, pace and a message. An instance
 * is filled from explicit values, from a JSON object, or from a
 * com.pelvivio.runner.pojo.PostWorkout, and it moves between components as a Parcelable. Distance
 * and pace are doubles, while id and duration are longs. writeToParcel and the Parcel constructor
 * must list these six values in the same order and with the same types.
 */
package com.pelvivio.aps.runner.model.data.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PostWorkout implements Parcelable {
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_PACE = "pace";
    private static final String KEY_WORKOUT_ID = "workoutId";
    private static final String KEY_WORKOUT_NAME = "workoutName";
    private double distance;
    private long duration;
    private String message;
    private double pace;
    private long workoutId;
    private String workoutName;

    public PostWorkout(long workoutId, String workoutName, double distance, long duration, double pace, String message) {
        this.workoutId = workoutId;
        this.workoutName = workoutName;
        this.distance = distance;
        this.duration = duration;
        this.pace = pace;
        this.message = message;
    }

    /**
     * Each field is read only when its key exists, so absent keys leave the numbers at 0 and the
     * strings null. A value that cannot be read as the requested type makes the getter throw
     * JSONException, and a null json leaves everything at its default.
     */
    public PostWorkout(JSONObject json) throws JSONException {
        if (json != null) {
            if (json.has(KEY_WORKOUT_ID)) {
                this.workoutId = json.getLong(KEY_WORKOUT_ID);
            }
            if (json.has(KEY_DISTANCE)) {
                this.distance = json.getDouble(KEY_DISTANCE);
            }
            // These literal keys match the KEY_DURATION, KEY_PACE and KEY_MESSAGE constants but do
            // not use them, so changing a constant does not change what these lines read.
            if (json.has("duration")) {
                this.duration = json.getLong("duration");
            }
            if (json.has("pace")) {
                this.pace = json.getDouble("pace");
            }
            if (json.has(KEY_WORKOUT_NAME)) {
                this.workoutName = json.getString(KEY_WORKOUT_NAME);
            }
            if (json.has("message")) {
                this.message = json.getString("message");
            }
        }
    }

    /**
     * A null pojo leaves the numbers at 0 and the strings null; otherwise each getter's value is
     * copied unchanged.
     */
    public PostWorkout(com.pelvivio.runner.pojo.PostWorkout postWorkout) {
        if (postWorkout == null) {
            return;
        }
        this.workoutId = postWorkout.getWorkoutId();
        this.distance = postWorkout.getDistance();
        this.duration = postWorkout.getDuration();
        this.pace = postWorkout.getPace();
        this.workoutName = postWorkout.getWorkoutName();
        this.message = postWorkout.getMessage();
    }

    /**
     * Reads in the same order writeToParcel writes: id, name, distance, duration, pace, message.
     * Mixing up a long and a double here would shift every later value.
     */
    protected PostWorkout(Parcel in) {
        this.workoutId = in.readLong();
        this.workoutName = in.readString();
        this.distance = in.readDouble();
        this.duration = in.readLong();
        this.pace = in.readDouble();
        this.message = in.readString();
    }

    public static final Creator<PostWorkout> CREATOR = new Creator<PostWorkout>() {
        @Override
        public PostWorkout createFromParcel(Parcel in) {
            return new PostWorkout(in);
        }

        @Override
        public PostWorkout[] newArray(int size) {
            return new PostWorkout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public double getDistance() {
        return this.distance;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getMessage() {
        return this.message;
    }

    public double getPace() {
        return this.pace;
    }

    public long getWorkoutId() {
        return this.workoutId;
    }

    public String getWorkoutName() {
        return this.workoutName;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPace(double pace) {
        this.pace = pace;
    }

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.workoutId);
        dest.writeString(this.workoutName);
        dest.writeDouble(this.distance);
        dest.writeLong(this.duration);
        dest.writeDouble(this.pace);
        dest.writeString(this.message);
    }
}
