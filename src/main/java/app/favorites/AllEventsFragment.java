/*
 * Runs the All tab of the events list. When no saved filters or saved location exist, it shows
 * progress, loads the stored filters and asks LocationResolver for a location. The first
 * MessageEvent after that fills in the location and saves the filters, then reloads with the
 * find-more-events query. With a saved location, it loads the filters and reloads only when the
 * list holds no events yet.
 */
package app.favorites;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.runner.ui.view.event.EventNoResultsView;
import com.pelvivio.aps.tenk.R;

import app.events.MessageEvent;
import app.location.LocationResolver;

public class AllEventsFragment extends EventListFragment {

    /**
     * Reset by startInitialFetch. It lets only the first MessageEvent after that change the
     * filters and trigger a reload; later events return at once.
     */
    private boolean locationHandled;

    private void startInitialFetch() {
        locationHandled = false;
        setProgressVisible(true);
        // The filters field is set before the location request starts, so onEvent can write the
        // location into it.
        loadDefaultFilters();
        new LocationResolver().requestLocation();
    }

    @Override
    protected boolean shouldFetchOnStart() {
        return false;
    }

    public void onEvent(MessageEvent event) {
        if (locationHandled) {
            return;
        }

        locationHandled = true;
        // The event's value is used only when the event has one and the filters have no location
        // yet. Otherwise a non-empty cached location is used. If neither applies, the filters stay
        // as they are but the reload below still runs.
        if (event.hasValue() && TextUtils.isEmpty(filters.getLocation())) {
            filters.setLocation(event.getValue());
            SearchFilterManager.saveFilters(filters);
        } else if (!TextUtils.isEmpty(LocationResolver.getCachedLocation())) {
            filters.setLocation(LocationResolver.getCachedLocation());
            SearchFilterManager.saveFilters(filters);
        }

        reloadEvents(getString(R.string.find_more_events_key));
    }

    @Override
    public void onViewCreated(View view, Bundle instance) {
        super.onViewCreated(view, instance);
        // Padding both the no-results view and the list by the tab height keeps their content
        // below the tab strip.
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.event_tab_height);
        EventNoResultsView noResultsView = view.findViewById(R.id.view_no_results_found);
        noResultsView.setPadding(0, tabHeight, 0, 0);
        recyclerView.setPadding(0, tabHeight, 0, 0);

        // This must run before any reloadEvents call, because reloadEvents resets the scroll
        // listener created here. Its result tells whether events survived from an earlier view of
        // this same fragment instance.
        boolean eventsFound = setupRecyclerView();
        SearchFilters filters = SearchFilterManager.getEventsFilters();

        // With no stored filters, or filters with a null location, the fetch waits for a location.
        // Otherwise it reloads only if the list is empty.
        if (filters == null || filters.getLocation() == null) {
            startInitialFetch();
        } else {
            loadDefaultFilters();
            if (!eventsFound) {
                reloadEvents(getString(R.string.find_more_events_key));
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_all_events;
    }

}
