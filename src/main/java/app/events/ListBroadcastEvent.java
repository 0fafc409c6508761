/*
 * Broadcasts a generic list on the shared bus. The list is stored as given and has no getter.
 */
package app.events;

import java.util.List;

public class ListBroadcastEvent
{
    private List mItems;

    private ListBroadcastEvent(List items)
    {
        mItems = items;
    }

    public static void post(List items)
    {
        EventBusHolder.getBus().post(new ListBroadcastEvent(items));
    }
}
