/*
 * Data-free refresh request built with the implicit public constructor.
 */
package app.events;

public class RefreshRequestedEvent
{
    public static void post()
    {
        EventBusHolder.getBus().post(new RefreshRequestedEvent());
    }
}
