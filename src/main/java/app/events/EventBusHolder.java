package app.events;

import pf.c_2;

/**
 * Abstract holder for the single bus, built once at class load and shared by every event.
 */
public abstract class EventBusHolder
{
    private static final c_2 bus = new c_2();

    public static c_2 getBus()
    {
        return bus;
    }

    public static void post(Object event)
    {
        bus.l(event);
    }

    public static void publish(Object event) { bus.o(event);}
}
