/*
 * Immutable schedule entry created by Schedule.loadFromXml: a period or day label, its position in
 * the whole schedule list (mIndex), and its position among items of the same type.
 */
package com.pelvivio.aps.runner.model.data.plan;

public class ScheduleItem {
    /**
     * Stored in mType; Schedule uses exactly these two values.
     */
    public static final int TYPE_PERIOD = 0;
    public static final int TYPE_DAY = 1;

    private int mIndex;
    private int mType;
    private String mName;
    private int mIndexWithinType; // indicates index within the period or day group items

    protected ScheduleItem(int index, int type, String name, int indexWithinType) {
        mIndex = index;
        mType = type;
        mName = name;
        mIndexWithinType = indexWithinType;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getIndexWithinType() {
        return mIndexWithinType;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }
}
