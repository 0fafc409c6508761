/*
 * Data-free signal on the shared bus. Subscribers react to its type alone, and toString returns a
 * fixed label.
 */
package app.events;

public class CloudDataChangedEvent
{
    private CloudDataChangedEvent() { }

    public static void post()
    {
        EventBusHolder.getBus().post(new CloudDataChangedEvent());
    }

    @Override
    public String toString() {
        return "CloudDataChangedEvent";
    }
}
