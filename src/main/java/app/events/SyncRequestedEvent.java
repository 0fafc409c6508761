/*
 * Data-free sync request built with the implicit public constructor.
 */
package app.events;

public class SyncRequestedEvent
{
    public static void post()
    {
        EventBusHolder.getBus().post(new SyncRequestedEvent());
    }
}
