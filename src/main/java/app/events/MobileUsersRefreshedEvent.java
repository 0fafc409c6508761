/*
 * Posts a refreshed list of mobile users on the shared bus. There is no getter, so subscribers
 * react mainly to the event's type.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class MobileUsersRefreshedEvent
{
    private List mobileUsers;

    private MobileUsersRefreshedEvent(List mobileUsers)
    {
        this.mobileUsers = mobileUsers;
    }

    public static void post(List mobileUsers)
    {
        if(mobileUsers != null) {
            Arrays.toString(mobileUsers.toArray());
        }
        EventBusHolder.getBus().post(new MobileUsersRefreshedEvent(mobileUsers));
    }

    /**
     * Checks for null before calling toArray. Otherwise it lists the elements with
     * Arrays.toString, for example [u1, u2].
     */
    @Override
    public String toString()
    {
        return "MobileUsersChangedEvent{" +
                "mobileUsers=" + (mobileUsers == null ? "null" : Arrays.toString(mobileUsers.toArray())) +
                '}';
    }
}
