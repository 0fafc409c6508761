/*
 * Subscribes callbacks to events posted under a sample object's runtime class, recording a
 * fragment or any other object as the owner that EventBus.unregister later uses.
 */
package app.bus;

import androidx.fragment.app.Fragment;

public class EventRegistrar<T> {
    private T target;

    private EventRegistrar(T target) {
        this.target = target;
    }

    public static <T> EventRegistrar<T> of(T target) {
        return new EventRegistrar<>(target);
    }

    private void subscribe(Object owner, EventCallback callback) {
        // getClass gives the exact runtime class, so events posted under a subclass's name do not
        // reach this callback.
        EventBus.subscribe(this.target.getClass(), owner, ActionConsumer.of(callback));
    }

    public void subscribeFragment(Fragment fragment, EventCallback<T> callback) {
        subscribe(fragment, callback);
    }

    public void subscribeObject(Object owner, EventCallback<T> callback) {
        subscribe(owner, callback);
    }
}
