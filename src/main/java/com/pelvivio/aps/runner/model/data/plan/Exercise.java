/*
 * Holds an exercise's index, numeric type, name, start time and duration, with a half-open
 * time-range check and value equality. Setters are protected, so only subclasses or same-package
 * code change it after construction.
 */
package com.pelvivio.aps.runner.model.data.plan;

public class Exercise {
    /**
     * isRunType checks membership in this fixed list by a linear scan.
     */
    private static final int[] RUN_TYPES = {2, 5, 6, 7, 46};

    private int mIndex;
    private int mType;
    private String mName;
    private int mDuration, mStartTime;

    /**
     * Marks index, type and duration as unset with -1 and the name with null; mStartTime keeps
     * Java's default of 0.
     */
    protected Exercise() {
        mIndex = -1;
        mType = -1;
        mName = null;
        mDuration = -1;
    }

    protected Exercise(int index, int type, String name, int duration, int startTime) {
        mIndex = index;
        mType = type;
        mName = name;
        mDuration = duration;
        mStartTime = startTime;
    }

    public static boolean isRunType(int type) {
        for (int i : RUN_TYPES) {
            if (type == i) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Exercise)) return false;

        Exercise e = (Exercise) obj;
        if (this.mIndex != e.mIndex) return false;
        if (this.mType != e.mType) return false;
        if (this.mDuration != e.mDuration) return false;
        if (this.mStartTime != e.mStartTime) return false;
        if (this.mName != null) return this.mName.equals(e.mName);
        if (e.mName != null) return false;
        else return true;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * The end is exclusive: start 60 and duration 30 give 90, the first time no longer in range.
     */
    public int getEndTime() {
        return mStartTime + mDuration;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        int result = mType;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + mDuration;
        return result;
    }

    /**
     * With start 60 and duration 30, times 60 through 89 match and 90 does not; a duration of 0 or
     * less matches nothing.
     */
    public boolean isTimeInRange(int time) {
        return (time >= mStartTime && time < (mStartTime + mDuration));
    }

    protected void setDuration(int duration) {
        mDuration = duration;
    }

    protected void setIndex(int index) {
        mIndex = index;
    }

    protected void setName(String name) {
        mName = name;
    }

    protected void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    protected void setType(int type) {
        mType = type;
    }
}
