/*
 * Builds an ordered list of schedule labels from an XML resource. loadFromXml walks the pull
 * parser and records the text of each period or day element that sits directly under the root
 * element. Each label becomes a ScheduleItem with its position in the whole list and its position
 * among items of the same type. getCount and getItem expose the list after loading.
 */
package com.pelvivio.aps.runner.model.data.plan;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class Schedule {
    private ArrayList<ScheduleItem> mScheduleItems;

    protected Schedule() {
        mScheduleItems = new ArrayList<ScheduleItem>();
    }

    public int getCount() {
        return mScheduleItems.size();
    }

    /**
     * Returns null instead of throwing for an out-of-range index.
     */
    public ScheduleItem getItem(int index) {
        ScheduleItem scheduleItem;

        try{
            scheduleItem = mScheduleItems.get(index);
        } catch (IndexOutOfBoundsException e) {
            scheduleItem = null;
        }

        return scheduleItem;
    }

    /**
     * A resourceId of 0 loads nothing. Parse or I/O errors are swallowed, and the items added
     * before the error remain in the list.
     */
    protected void loadFromXml(Context context, int resourceId) {
        XmlResourceParser resourceParser;

        if (resourceId == 0) {
            return;
        }

        resourceParser = context.getResources().getXml(resourceId);

        try {
            // Start at -1 so the first matching element gets index 0 after the increment.
            int periodIndex = -1;
            int dayIndex = -1;
            int itemIndex = 0;
            String currentElement = null;

            while (resourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (resourceParser.getEventType() == XmlResourceParser.START_TAG) {
                    currentElement = resourceParser.getName();
                    int depth = resourceParser.getDepth();

                    // Depth 2 means a direct child of the root. Example: <s><period>Week
                    // 1</period><day>Mon</day><day>Tue</day></s> yields (0, PERIOD, Week 1, 0),
                    // (1, DAY, Mon, 0) and (2, DAY, Tue, 1).
                    if ((currentElement.equals("period") ||
                         currentElement.equals("day")) &&
                         (depth == 2)) {
                        if (currentElement.equals("period")) {
                            periodIndex ++;
                        }
                        else {
                            dayIndex ++;
                        }
                    }
                    else {
                        // Clearing it makes the text of any other element be skipped in the TEXT
                        // branch.
                        currentElement = null;
                    }
                }
                else if (resourceParser.getEventType() == XmlResourceParser.END_TAG) {
                }
                else if (resourceParser.getEventType() == XmlResourceParser.TEXT) {
                    if (currentElement != null) {
                        if (currentElement.equals("period")) {
                            mScheduleItems.add(new ScheduleItem(itemIndex, ScheduleItem.TYPE_PERIOD, resourceParser.getText(), periodIndex));
                            itemIndex++;
                        } else {
                            mScheduleItems.add(new ScheduleItem(itemIndex, ScheduleItem.TYPE_DAY, resourceParser.getText(), dayIndex));
                            itemIndex++;
                        }
                    }
                }

                resourceParser.next();
            }

            resourceParser.close();
        }
        catch (XmlPullParserException e) {
        }
        catch (IOException e) {
        }
    }
}
