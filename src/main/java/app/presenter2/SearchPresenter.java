/*
 * Runs event searches for a SearchView through A3Dispatcher, using a query and SearchFilters set
 * beforehand. For trainer ids accepted by Account.isRunicornName, the first offset-0 search is
 * preceded by an additional-events request. Its first hit is shown on its own and excluded from
 * the main search, which then runs from offset 0. Results and errors come back through listener
 * fields. A cancelled flag, reset on each runSearch, keeps late responses away from the view.
 */
package app.presenter2;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.runner.model.dispatchers.A3Dispatcher;
import com.pelvivio.as3client.AS3Client;
import com.pelvivio.as3client.domain.Event;
import com.pelvivio.as3client.errors.UserCancelError;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.request.BaseRequest;
import app.request.EventSearchRequest;
import app.presenter.BasePresenter;
import app.runner.Account;

public class SearchPresenter extends BasePresenter {
    /**
     * Static, so every instance shares it; it only prints today's date for the additional search.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final String clientId;
    private String query;
    private SearchFilters filters;
    private EventSearchRequest eventsRequest = null;
    private EventSearchRequest additionalRequest = null;
    /**
     * Holds only the single additional-events hit, or null; the main search builds its exclusion
     * clause from it.
     */
    private ArrayList results;
    private boolean cancelled;
    /**
     * Set once the additional request ends either way, so later runSearch(0) calls go straight to
     * the main search until resetLoaded is called.
     */
    private boolean loaded;
    /**
     * Listeners are created once per presenter, so every request reports back to the same
     * handlers.
     */
    private EventSearchRequest.ResponseListener eventsCallback = results -> onSearchLoaded(results);
    private BaseRequest.ErrorListener eventsErrorCallback = error -> onSearchError(error);
    private EventSearchRequest.ResponseListener additionalCallback =
            results -> onAdditionalLoaded(results);
    private BaseRequest.ErrorListener additionalErrorCallback =
            error -> onAdditionalError(error);

    public SearchPresenter(String clientId) {
        this.clientId = clientId;
        loaded = false;
        // Each construction initializes AS3Client again with the app's request queue and
        // configured environment.
        AS3Client.initialize(RunnerAndroidApplication.getRequestQueue(),
                RunnerAndroidApplication.getConfigEnvironment().toString());
    }

    private void cancelRequest(EventSearchRequest request) {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Builds a clause that excludes each held result by asset id. For example, ids A and B give
     * NOT A AND NOT B, one id gives NOT A, and an empty or null list gives null.
     */
    private String buildExclusionQuery() {
        if (results != null && results.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < results.size(); i++) {
                Event event = (Event) results.get(i);
                builder.append("NOT ").append(event.getAssetId());
                if (i < results.size() - 1) {
                    builder.append(" AND ");
                }
            }
            return builder.toString();
        }
        return null;
    }

    private void onSearchLoaded(final ArrayList results) {
        // Cleared before the cancelled check, so a later cancel does not touch a request that has
        // already finished.
        eventsRequest = null;
        if (!cancelled) {
            if (view != null) {
                ((SearchView) view).showResults(results);
            }
        }
    }

    private void onSearchError(VolleyError error) {
        eventsRequest = null;
        // A UserCancelError is dropped even when the presenter is not cancelled.
        if (error instanceof UserCancelError) {
            return;
        }
        if (!cancelled) {
            if (view != null) {
                ((SearchView) view).showError(error);
            }
        }
    }

    private void onAdditionalLoaded(ArrayList results) {
        additionalRequest = null;
        loaded = true;
        // Only the first hit is kept, and only while a view is attached. With no hits or no view,
        // this.results stays null, so the main search excludes nothing.
        if (results != null && results.size() > 0 && view != null) {
            this.results = new ArrayList<>();
            this.results.add(results.get(0));
            if (view != null) {
                ((SearchView) view).showResults(this.results);
            }
        }
        // loaded is now true, so this call takes the main search branch instead of repeating the
        // additional request.
        runSearch(0);
    }

    private void onAdditionalError(VolleyError error) {
        additionalRequest = null;
        loaded = true;
        // A failed additional request still leads to the main search, with no exclusion.
        runSearch(0);
    }

    /**
     * results is cleared first, so an old hit cannot reach the exclusion clause if this request
     * fails. setFilters must have been called before this runs.
     */
    private void searchAdditional(String trainerId) {
        results = null;
        cancelRequest(additionalRequest);
        String radiusVal = filters.getLocationSearchKey();
        // Today's date in yyyy-MM-dd followed by two dots, passed as the start value.
        String startVal = String.format("%s..", DATE_FORMAT.format(new Date()));
        Integer distanceVal = filters.getRadiusSearchKey();
        boolean hideRegisteredVal = filters.isIncludeVirtual();
        String sortVal = filters.getSortBySearchKey();
        boolean trainerOnlyVal = false;
        additionalRequest =
                A3Dispatcher.getInstance().searchAdditionalEvents(clientId, trainerId, radiusVal,
                        trainerOnlyVal, startVal, distanceVal, hideRegisteredVal, sortVal,
                        additionalCallback, additionalErrorCallback);
    }

    /**
     * Cancels any running main request, so only the latest search reports back. The exclusion
     * clause is built from results at every offset, not only at 0.
     */
    private void search(String query, int offset) {
        cancelRequest(eventsRequest);
        String radiusVal = filters.getLocationSearchKey();
        String dateVal = filters.getDateSearchKey();
        String minAvailVal = buildExclusionQuery();
        Integer distanceVal = filters.getRadiusSearchKey();
        boolean hideRegisteredVal = filters.isIncludeVirtual();
        String sortVal = filters.getSortBySearchKey();
        boolean featuredVal = false;
        eventsRequest =
                A3Dispatcher.getInstance().searchEvents(offset, clientId, query, radiusVal,
                        featuredVal, dateVal, minAvailVal, distanceVal, hideRegisteredVal, sortVal,
                        eventsCallback, eventsErrorCallback);
    }

    public void cancel() {
        // Set before cancelling, so callbacks still in flight are not shown.
        cancelled = true;
        cancelRequest(eventsRequest);
        cancelRequest(additionalRequest);
    }

    public String getQuery() {
        return query;
    }

    public void runSearch(int offset) {
        cancelled = false;
        String trainerId = RunnerAndroidApplication.getInstance().getTrainer().getId();
        // The additional search runs only at offset 0, before an additional request has completed,
        // and for trainer ids accepted by Account.isRunicornName. The trainer id is read from the
        // application on every call.
        if (offset == 0 && !loaded && Account.isRunicornName(trainerId)) {
            if (view != null) {
                ((SearchView) view).setLoading(true);
            }
            searchAdditional(trainerId);
        } else {
            search(query, offset);
            // The loading indicator is switched on only for the first page; later offsets load
            // without it.
            if (view != null && offset == 0) {
                ((SearchView) view).setLoading(true);
            }
        }
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Lets the next runSearch(0) issue the additional request again.
     */
    public void resetLoaded() {
        this.loaded = false;
    }

    public void setFilters(SearchFilters filters) {
        this.filters = filters;
    }
}
