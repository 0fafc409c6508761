/*
 * Posts a data-free startup marker on the shared bus; the started flag has no getter.
 */
package app.events;

public class AppStartedEvent {

    private final boolean started;

    private AppStartedEvent() {
        started = true;
    }

    public static void post() {
        EventBusHolder.getBus().post(new AppStartedEvent());
    }

}
