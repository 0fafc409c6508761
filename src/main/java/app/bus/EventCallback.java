package app.bus;

/**
 * Receives the object an EventRegistrar subscribed to, each time it posts a change.
 */
public interface EventCallback<T> {
    void onEvent(T target);
}
