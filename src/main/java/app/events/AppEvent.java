package app.events;

/**
 * Base type of the events a BaseFragment receives from the bus.
 */
public class AppEvent {
}
