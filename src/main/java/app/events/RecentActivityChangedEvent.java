/*
 * Posts a list of recent activities on the shared bus, stored by reference. Null is accepted.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class RecentActivityChangedEvent
{
    private List mActivities;

    private RecentActivityChangedEvent(List activities)
    {
        mActivities = activities;
    }

    public static void post(List activities)
    {
        if(activities != null) {
            Arrays.toString(activities.toArray());
        }
        EventBusHolder.getBus().post(new RecentActivityChangedEvent(activities));
    }

    /**
     * The null check avoids calling toArray on null. Otherwise the elements print via
     * Arrays.toString.
     */
    @Override
    public String toString()
    {
        return "RecentActivityChangedEvent{" +
                "mActivities=" + (mActivities == null ? "null" : Arrays.toString(mActivities.toArray())) +
                '}';
    }
}
