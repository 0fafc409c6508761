/*
 * Saves, removes and pages through the user's favorite events. The single-id methods wrap the id
 * in a one-element list and delegate to the list methods, so the login check and request building
 * happen only in removeFavorites, saveFavorites and getFavoriteEvents. A logged-out session gets
 * an error Observable carrying MissCookieException.
 */
package app.network.service;

import com.pelvivio.runner.dataset.retrofit.endpoint.EventsEndpoint;
import com.pelvivio.runner.dataset.retrofit.exception.MissCookieException;
import com.pelvivio.runner.dataset.retrofit.request.event.FavoriteEventsIdsRequest;
import com.pelvivio.runner.dataset.retrofit.request.event.GetFavoriteEventsRequest;

import aps.runner.user.UserSession;

import api.RetrofitFactory;
import remote.ErrorObservables;
import remote.RequestHelper;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public class FavoriteEventsService {
    public Observable removeFavorite(String eventId) {
        // A one-element list lets a single removal use the same request format as a batch.
        List<String> eventIds = new ArrayList<>();
        eventIds.add(eventId);
        return removeFavorites(eventIds);
    }

    public Observable removeFavorites(List<String> eventIds) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        EventsEndpoint eventsEndpoint = RetrofitFactory.create(EventsEndpoint.class);
        // The ids go into the request as given; this method does not check for null, empty or
        // repeated ids.
        final FavoriteEventsIdsRequest favoriteEventsIdsRequest = new FavoriteEventsIdsRequest(eventIds);
        return RequestHelper.getInstance().execute(eventsEndpoint.deleteFavoriteEvents(favoriteEventsIdsRequest), "/rest/fitness/deleteFavoriteEvents");
    }

    public Observable getFavoriteEvents(int offset, int count) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        EventsEndpoint eventsEndpoint = RetrofitFactory.create(EventsEndpoint.class);
        // offset and count are passed on unchanged, with no range check on either.
        final GetFavoriteEventsRequest favoriteEventsIdsRequest = new GetFavoriteEventsRequest(offset, count);
        return RequestHelper.getInstance().execute(eventsEndpoint.getFavoriteEvents(favoriteEventsIdsRequest), "/rest/fitness/getFavoriteEvents");
    }

    public Observable saveFavorite(String eventId) {
        List<String> eventIds = new ArrayList<>();
        eventIds.add(eventId);
        return saveFavorites(eventIds);
    }

    public Observable saveFavorites(List<String> eventIds) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        EventsEndpoint eventsEndpoint = RetrofitFactory.create(EventsEndpoint.class);
        // Same request type as removal; only the endpoint method and the action path differ.
        FavoriteEventsIdsRequest request = new FavoriteEventsIdsRequest(eventIds);
        return RequestHelper.getInstance().execute(eventsEndpoint.saveFavoriteEvents(request), "/rest/fitness/saveFavoriteEvents");
    }
}
