/*
 * Mutable per-segment total of time and distance owned by a RunData, which adds to it, clears it
 * and writes it to JSON.
 */
package com.pelvivio.aps.runner.model.data.plan;

public class SegmentExerciseRunData {
    private double mTime = 0;
    /**
     * A negative value means no distance yet; RunData.addSegmentExerciseUserData replaces rather
     * than adds to any negative value.
     */
    private double mDistance = -1000;
    private int mType;

    public double getDistance() {
        return mDistance;
    }

    public double getTime() {
        return mTime;
    }

    public int getType() {
        return mType;
    }

    protected SegmentExerciseRunData(int type) {
        mType = type;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public void setTime(double time) {
        mTime = time;
    }

    public void setType(int type) {
        mType = type;
    }

}
