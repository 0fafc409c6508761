/*
 * Data-free logout request on the shared bus. It can only be created through post.
 */
package app.events;

public class LogoutRequestedEvent
{
    private LogoutRequestedEvent() {}

    public static void post()
    {
        EventBusHolder.getBus().post(new LogoutRequestedEvent());
    }
}
