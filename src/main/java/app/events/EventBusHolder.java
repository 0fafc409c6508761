/*
 * Owns the single EventBus that every event in this package posts to. Subscribers must register
 * here rather than on EventBus.getDefault(), which is a separate instance.
 */
package app.events;

import de.greenrobot.event.EventBus;

public abstract class EventBusHolder
{
    private static final EventBus bus = new EventBus();

    public static EventBus getBus()
    {
        return bus;
    }

    public static void register(Object subscriber)
    {
        bus.register(subscriber);
    }

    public static void unregister(Object subscriber) { bus.unregister(subscriber);}
}
