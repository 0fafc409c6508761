/*
 * Posts a list of mobile users on the shared bus. There is no getter, so subscribers react mainly
 * to the event's type.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class MobileUsersChangedEvent
{
    private List mobileUsers;

    private MobileUsersChangedEvent(List mobileUsers)
    {
        this.mobileUsers = mobileUsers;
    }

    public static void post(List mobileUsers)
    {
        if(mobileUsers != null) {
            Arrays.toString(mobileUsers.toArray());
        }
        EventBusHolder.getBus().post(new MobileUsersChangedEvent(mobileUsers));
    }

    /**
     * Checks for null before toArray. A list of two users prints as mobileUsers=[u1, u2] using
     * each element's toString.
     */
    @Override
    public String toString()
    {
        return "MobileUsersChangedEvent{" +
                "mobileUsers=" + (mobileUsers == null ? "null" : Arrays.toString(mobileUsers.toArray())) +
                '}';
    }
}
