/*
 * Posts a list of workouts on the shared bus, stored by reference. There is no getter for
 * subscribers.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class WorkoutsChangedEvent
{
    private List mWorkouts;

    private WorkoutsChangedEvent(List workouts)
    {
        mWorkouts = workouts;
    }

    public static void post(List workouts)
    {
        if(workouts != null) {
            Arrays.toString(workouts.toArray());
        }
        EventBusHolder.getBus().post(new WorkoutsChangedEvent(workouts));
    }

    /**
     * Null is printed directly to avoid calling toArray on null. Otherwise Arrays.toString renders
     * the elements, such as [w1, w2].
     */
    @Override
    public String toString()
    {
        return "WorkoutsChangedEvent{" +
                "mWorkouts=" + (mWorkouts == null ? "null" : Arrays.toString(mWorkouts.toArray())) +
                '}';
    }
}
