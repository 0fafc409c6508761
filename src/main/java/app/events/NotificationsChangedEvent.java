/*
 * Posts a list of notifications on the shared bus. The list is stored as given and no getter
 * exposes it.
 */
package app.events;

import java.util.List;

public class NotificationsChangedEvent
{
    private List mNotifications;

    private NotificationsChangedEvent(List notifications)
    {
        mNotifications = notifications;
    }

    public static void post(List notifications)
    {
        EventBusHolder.getBus().post(new NotificationsChangedEvent(notifications));
    }
}
