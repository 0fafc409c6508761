/*
 * Delivers an Event2 either directly or through scheduling with a completion callback.
 */
package app.transport;

public interface Transport {
    void send(Event2 event);
    void schedule(Event2 event, com.google.android.datatransport.TransportScheduleCallback callback);
}
