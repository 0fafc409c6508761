package app.bus;

/**
 * Adapts an EventCallback to the consumer type taken by EventBus.subscribe.
 */
final class ActionConsumer implements yf.g_2 {
    private final EventCallback action;

    private ActionConsumer(EventCallback callback) {
        this.action = callback;
    }

    public static yf.g_2 of(EventCallback callback) {
        return new ActionConsumer(callback);
    }

    @Override
    public void accept(Object obj) {
        this.action.onEvent(obj);
    }
}
