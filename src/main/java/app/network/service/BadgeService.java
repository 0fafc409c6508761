/*
 * Sends badge requests for the logged-in session. Three event counters share one helper that posts
 * a CountEventRequest to countEventActions, and getUserBadges fetches badges for the session user
 * or for another user. When no session is logged in, each call returns an error Observable
 * carrying MissCookieException and makes no request.
 */
package app.network.service;

import com.pelvivio.runner.dataset.retrofit.endpoint.BadgeEndpoint;
import com.pelvivio.runner.dataset.retrofit.exception.MissCookieException;
import com.pelvivio.runner.dataset.retrofit.request.PersonIdRequest;
import com.pelvivio.runner.dataset.retrofit.request.badge.CountEventRequest;

import aps.runner.user.UserSession;

import api.RetrofitFactory;
import remote.ErrorObservables;
import remote.RequestHelper;
import io.reactivex.rxjava3.core.Observable;

public class BadgeService {
    /**
     * Shared path for the three event methods, which differ only in which CountEventRequest
     * factory builds the body.
     */
    private Observable sendRequest(CountEventRequest request) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        BadgeEndpoint badgeEndpoint = RetrofitFactory.create(BadgeEndpoint.class);
        return RequestHelper.getInstance().execute(badgeEndpoint.countEventActions(request), "/rest/fitness/countEventActions");
    }

    public Observable registerEvent(String shareType) {
        return sendRequest(CountEventRequest.eventRegisterRequest(shareType));
    }

    public Observable shareEvent(String shareType) {
        return sendRequest(CountEventRequest.eventShareRequest(shareType));
    }

    public Observable viewEvent(String shareType) {
        return sendRequest(CountEventRequest.eventViewRequest(shareType));
    }

    public Observable getUserBadges(Long userId) {

        Long sessionUserId = UserSession.getCurrentUserId();
        // Both a login and a known session user id are required, because the id comparison below
        // unboxes that id.
        if (!(UserSession.isLoggedIn() && sessionUserId != null)) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }

        boolean checked;

        // Example: with session user 42, a userId of null or 42 sets checked and leaves the person
        // id unset, while a userId of 7 sends "7".
        if (userId == null || userId.longValue() == sessionUserId.longValue()) {
            checked = true;
        } else {
            checked = false;
        }
        BadgeEndpoint badgeEndpoint = RetrofitFactory.create(BadgeEndpoint.class);

        PersonIdRequest personIdRequest = new PersonIdRequest();
        // only another user's badges need an explicit person id
        if (!checked) {
            personIdRequest.setMobilePersonId(userId.toString());
        }

        return RequestHelper.getInstance().execute(badgeEndpoint.getUserBadges(personIdRequest), "/rest/fitness/getUserBadges");
    }
}
