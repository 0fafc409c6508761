/*
 * Adapts an EventCallback to an RxJava Consumer, so every item the stream emits is passed straight
 * to the callback's onEvent.
 */
package app.bus;

final class ActionConsumer implements io.reactivex.rxjava3.functions.Consumer {
    private final EventCallback action;

    private ActionConsumer(EventCallback callback) {
        this.action = callback;
    }

    public static io.reactivex.rxjava3.functions.Consumer of(EventCallback callback) {
        return new ActionConsumer(callback);
    }

    @Override
    public void accept(Object obj) {
        this.action.onEvent(obj);
    }
}
