package remote;

import com.pelvivio.as3client.domain.Event;
import com.pelvivio.runner.dataset.retrofit.response.event.EventDetails;
import com.pelvivio.runner.dataset.retrofit.response.event.GetEventDetailsResults;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns the back end's event shapes into the event-search Event the screens show, through the JSON
 * both write.
 */
public final class EventDetailMapper {

    private EventDetailMapper() {
    }

    /**
     * A favorites-list event; null when its JSON can't be read.
     */
    public static Event toDomainEvent(com.pelvivio.runner.dataset.retrofit.response.event.Event event) {
        try {
            return new Event(new JSONObject(event.toJson()));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The listed event with the details laid over it (the details carry no id, name or date), and
     * whether it is a favorite.
     */
    public static com.pelvivio.runner.pojo.EventDetails map(Event event, GetEventDetailsResults results) {
        Event merged = event;
        EventDetails details = results.getEventDetails();
        if (details != null) {
            try {
                JSONObject json = new JSONObject(event.toJson());
                JSONObject detailJson = new JSONObject(details.toJson());
                for (Iterator<String> keys = detailJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    json.put(key, detailJson.get(key));
                }
                merged = new Event(json);
            } catch (JSONException e) {
                merged = event;
            }
        }
        com.pelvivio.runner.pojo.EventDetails eventDetails = new com.pelvivio.runner.pojo.EventDetails(merged);
        eventDetails.setFavorite(results.isFavorite());
        return eventDetails;
    }
}
