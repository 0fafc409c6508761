/*
 * Carries a list of high fives to subscribers of the shared bus, stored by reference. getHighFives
 * returns the same list, or null if null was posted.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class HighFivesChangedEvent
{
    private List mHighFives;

    private HighFivesChangedEvent(List highFives)
    {
        mHighFives = highFives;
    }

    public static void post(List highFives)
    {
        if(highFives != null) {
            Arrays.toString(highFives.toArray());
        }
        EventBusHolder.getBus().post(new HighFivesChangedEvent(highFives));
    }

    public List getHighFives() {
        return mHighFives;
    }

    /**
     * The null check guards the toArray call. A list holding x and y prints as mHighFives=[x, y].
     */
    @Override
    public String toString()
    {
        return "HighFivesChangedEvent{" +
                "mHighFives=" + (mHighFives == null ? "null" : Arrays.toString(mHighFives.toArray())) +
                '}';
    }
}
