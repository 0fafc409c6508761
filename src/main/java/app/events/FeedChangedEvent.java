/*
 * Posts a list of feed items on the shared bus. No getter exposes the stored list.
 */
package app.events;

import java.util.List;

public class FeedChangedEvent
{
    private List mItems;

    private FeedChangedEvent(List items)
    {
        mItems = items;
    }

    public static void post(List items)
    {
        EventBusHolder.getBus().post(new FeedChangedEvent(items));
    }
}
