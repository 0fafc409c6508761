/*
 * Data-free session-end signal, built only through post.
 */
package app.events;

public class SessionEndedEvent {
    private SessionEndedEvent() {}

    public static void post() {
        EventBusHolder.getBus().post(new SessionEndedEvent());
    }
}
