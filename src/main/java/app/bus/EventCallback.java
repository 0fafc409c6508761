package app.bus;

/**
 * Receives an event subscribed through EventRegistrar.
 */
public interface EventCallback {
    void onEvent(Object event);
}
