/*
 * Base fragment for paged event lists driven by a SearchPresenter. onCreate builds the presenter
 * and an adapter over the events list. onViewCreated binds the views and attaches the presenter,
 * and subclasses call setupRecyclerView to wire endless scrolling and item decorations.
 * reloadEvents clears the list and asks for page 0, and later pages come from scrolling. The
 * presenter answers through the SearchView callbacks setLoading, showResults and showError, which
 * append rows or choose the empty, error or no-network view. The filter screen's result returns
 * through onActivityResult under request code 10.
 */
package app.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.decoration.DividerDecoration;
import app.decoration.EndlessScrollListener;
import app.decoration.SpacingDecoration;
import app.decoration.TabBottomSpaceDecoration;
import app.presenter2.SearchPresenter;
import app.presenter2.SearchView;
import app.ui2.BaseFragment;
import app.utils.ShareUtils;
import ui.events.AdapterFactory;
import ui.events.EventListAdapter;

import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;
import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.runner.ui.view.event.EventDetailActivity;
import com.pelvivio.aps.runner.ui.view.event.EventNoResultsView;
import com.pelvivio.aps.runner.ui.view.event.FilterActivity;
import com.pelvivio.aps.runner.ui.widget.trainerStyle.TrainerColorProgressBar;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;

import java.util.ArrayList;

public abstract class EventListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, SearchView {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected TrainerColorProgressBar progressBar;
    protected SearchFilters filters;

    private EventListAdapter listAdapter;
    /**
     * Collects every event received since the last reload. Its size decides whether an error
     * replaces the whole list or only flags the adapter.
     */
    private ArrayList events;
    private SearchPresenter controller;
    private EventNoResultsView noResultsView;
    private EndlessScrollListener scrollListener;
    private RecyclerView.ItemDecoration spacingDecoration;
    private RecyclerView.ItemDecoration dividerDecoration;
    private RecyclerView.ItemDecoration tabBottomDecoration;
    /**
     * The page index most recently requested through loadPage.
     */
    private int currentPage;

    private void loadMoreIfAvailable() {
        if (listAdapter.getHasMore()) {
            // Requests the stored index again rather than the next one: if page 3 was the last
            // request, page 3 is fetched once more.
            loadPage(currentPage);
        }
    }

    private void showError2(Exception exception) {
        noResultsView.hide();

        // With nothing shown, a network-unavailable exception gets the no-network message and any
        // other exception gets the service error text. With events already listed, they stay and
        // the adapter is marked as failed.
        if (events.size() == 0) {
            if (exception instanceof RunnerNetworkUnavailableException) {
                showNoNetwork();
            } else {
                noResultsView.setVisibility(View.VISIBLE);
                noResultsView.showCause(getResources().getString(R.string.service_error_message));
            }
        } else {
            listAdapter.setLoadFailed(true);
        }
    }

    private void showEmptyState() {
        noResultsView.hide();
        if (events.size() == 0) {
            noResultsView.showNoConnectionResults();
        }
    }

    /**
     * Hook for subclasses, called before results or an error are applied.
     */
    protected void onLoadComplete() {
    }

    protected void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Read once in onCreate to decide whether the adapter shows its header.
     */
    protected boolean shouldFetchOnStart() {
        return false;
    }

    @Override
    public void showError(Exception exception) {
        onLoadComplete();
        setProgressVisible(false);
        showError2(exception);
    }

    protected void showNoNetwork() {
        noResultsView.showMessage(getString(R.string.no_network_connection_title),
                getString(R.string.no_network_connection_message));
    }

    @Override
    public void setLoading(boolean loading) {
        setProgressVisible(loading);
    }

    @Override
    public void showResults(ArrayList events) {
        onLoadComplete();
        // Each page is appended to both the adapter and the events list, so the empty state
        // appears only when the running total is still zero.
        listAdapter.appendEvents(events);
        this.events.addAll(events);
        setProgressVisible(false);
        if (this.events.size() == 0) {
            showEmptyState();
        }
    }

    @Override
    public void onRefresh() {
        // Refreshing repeats the current query from the start.
        reloadEvents(controller.getQuery());
    }

    protected void reloadEvents(String query) {
        // Needs onViewCreated and setupRecyclerView to have run, since noResultsView and
        // scrollListener are used here. Pending requests are cancelled and the rows cleared before
        // the new query is set.
        events = new ArrayList<>();
        cancelRequests();

        noResultsView.hide();
        controller.setQuery(query);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        listAdapter.clearEvents();
        // Without a network this returns early: the presenter's loaded state and the scroll
        // listener are left unreset and no search runs.
        if (!ShareUtils.isNetworkAvailable(getActivity())) {
            setProgressVisible(false);
            showNoNetwork();
            return;
        }

        setProgressVisible(true);
        controller.resetLoaded();
        scrollListener.resetState();
        controller.runSearch(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 is the request code openFilters passes to FilterActivity. New filters apply, and
        // trigger a refresh if the subclass allows it, only when they differ from the current ones
        // under equals.
        if (10 == requestCode &&
                Activity.RESULT_OK == resultCode) {
            SearchFilters filters = data.getParcelableExtra("EXTRA_SEARCH_FILTERS");
            if (!filters.equals(this.filters)) {
                applyFilters(filters);
                if (shouldRefreshAfterFilter()) {
                    onRefresh();
                }
            }
        }

    }

    private void loadPage(int pageIndex) {
        currentPage = pageIndex;
        // Clearing the failed flag before the request lets a retried page show as loading again.
        listAdapter.setLoadFailed(false);
        controller.runSearch(pageIndex);
    }

    public static void openFilters(Fragment fragment) {
        FilterActivity.startFromFragment(fragment, 10);
    }

    @Override
    public void onCreate(@Nullable Bundle instance) {
        super.onCreate(instance);
        events = new ArrayList<>();
        controller = new SearchPresenter(getString(R.string.app_name));
        // Selecting a row opens its detail screen. The adapter's request for more goes through
        // loadMoreIfAvailable.
        listAdapter = AdapterFactory.createEventAdapter(this::onEventSelectedInternal,
                this::onMoreRequested, events);
        listAdapter.setHeaderShown(shouldFetchOnStart());
    }

    private void onMoreRequested(@Nullable Object value) {
        loadMoreIfAvailable();
    }

    private void onEventSelectedInternal(Object value) {
        openEventDetail((Event) value);
    }

    private void openEventDetail(Event event) {
        EventDetailActivity.start(getActivity(), event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle instance) {
        return inflater.inflate(getLayoutResId(), parent, false);
    }

    @Override
    public void onDestroy() {
        // Stops any search still running when the fragment goes away.
        controller.cancel();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        noResultsView.showConnectionLost();
    }

    public boolean shouldRefreshAfterFilter() {
        return true;
    }

    protected void cancelRequests() {
        controller.cancel();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle instance) {
        super.onViewCreated(view, instance);
        // The presenter is attached before the views are bound. The layout manager set below is
        // the one setupRecyclerView later casts back.
        attachView(controller, this);

        progressBar = view.findViewById(R.id.progress_bar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        noResultsView = view.findViewById(R.id.view_no_results_found);
        recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    public abstract int getLayoutResId();

    protected void loadDefaultFilters() {
        filters = SearchFilterManager.getEventsFilters();
        controller.setFilters(filters);
    }

    protected void applyFilters(SearchFilters filters) {
        // A null result falls back to the filters stored by SearchFilterManager.
        if (filters == null) {
            loadDefaultFilters();
            return;
        }
        this.filters = filters;
        controller.setFilters(filters);
    }

    protected boolean setupRecyclerView() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener supplies the page number, and a request is made only while the
                // adapter reports more results.
                if (listAdapter.getHasMore()) {
                    loadPage(page);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        spacingDecoration = new SpacingDecoration
                (getResources().
                        getDimensionPixelSize(R.dimen.feed_list_padding));
        recyclerView.addItemDecoration(spacingDecoration);

        dividerDecoration = new DividerDecoration.Builder(getContext())
                .color(R.color.transparent)
                .height(R.dimen.feed_list_divider_height)
                .build();
        recyclerView.addItemDecoration(dividerDecoration);

        tabBottomDecoration = new TabBottomSpaceDecoration(
                getResources().getDimensionPixelSize(R.dimen.tab_bottom_height));
        recyclerView.addItemDecoration(tabBottomDecoration);
        recyclerView.setAdapter(listAdapter);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }

        // True only when events kept from an earlier view already exist.
        return events != null && events.size() > 0;
    }

}
