/*
 * Jackson bean for the workout summary attached to a post, filled through setters with unknown
 * keys skipped.
 */
package com.pelvivio.runner.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The workout summary of a post: {"workoutId","workoutName","distance","duration","pace","message"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostWorkout implements Serializable {

    /**
     * The numeric fields are primitives, so a key the server leaves out reads as 0. A missing
     * workoutId, distance, duration or pace therefore looks the same as a real zero.
     */
    private long workoutId;
    private String workoutName;
    private double distance;
    /**
     * Held as a whole-number long, unlike distance and pace, which are doubles. No unit conversion
     * happens in this class.
     */
    private long duration;
    private double pace;
    private String message;

    public long getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getPace() {
        return pace;
    }

    public void setPace(double pace) {
        this.pace = pace;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
