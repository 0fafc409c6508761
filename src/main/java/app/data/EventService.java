/*
 * Sends an event to the network layer's event service, or fails early with a network-unavailable
 * error when offline.
 */
package app.data;

import com.pelvivio.as3client.domain.Event;

import io.reactivex.rxjava3.core.Observable;

public class EventService extends NetworkAwareService {

    public Observable sendEvent(Event evt) {
        if (!isNetworkAvailable()) {
            return networkUnavailable();
        }
        // Fully qualified because this class has the same simple name.
        return new app.network.service.EventService().getEventDetails(evt);
    }
}
