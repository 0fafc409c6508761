/*
 * Base activity for paged event search screens, driven by a SearchPresenter that reports back
 * through the SearchView methods showResults and showError. Subclasses supply the layout, and
 * onCreate binds the views and creates and registers the presenter. setupRecyclerView must run
 * before startSearch, because it creates the adapter and scroll listener that the search uses.
 * startSearch clears the list and runs page 0; the endless scroll listener then requests later
 * pages while the adapter reports more. currentPage remembers the last page requested so a failed
 * page can be retried. A filter result with request code 10 replaces the filters and, when
 * allowed, restarts the search.
 */
package com.pelvivio.aps.runner.ui.view.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.trainerStyle.TrainerColorProgressBar;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;

import java.util.ArrayList;

import app.decoration.DividerDecoration;
import app.decoration.EndlessScrollListener;
import app.decoration.SpacingDecoration;

import app.utils.ShareUtils;

import app.presenter2.SearchPresenter;
import app.presenter2.SearchView;

import ui.events.AdapterFactory;
import ui.events.EventListAdapter;

public abstract class AbsEventSearchActivity extends RunnerCompatBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, SearchView  {

    protected TrainerColorProgressBar progressBar;

    protected SearchFilters searchFilters;

    protected EventNoResultsView noResultsView;

    protected RecyclerView recyclerView;
    private EndlessScrollListener scrollListener;
    private RecyclerView.ItemDecoration paddingDecoration;
    private RecyclerView.ItemDecoration dividerDecoration;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EventListAdapter adapter;

    private SearchPresenter presenter;
    /**
     * Last page requested through loadPage; it is requested again when the adapter asks to load
     * more after a failure.
     */
    private int currentPage;

    @LayoutRes
    public abstract int getLayoutResId();

    protected void resetSearchState() {
        cancelSearch();
        noResultsView.hide();
    }

    protected void loadSavedFilters() {
        searchFilters = SearchFilterManager.getEventsFilters();
        presenter.setFilters(searchFilters);
    }

    /**
     * A null filter set falls back to the saved event filters.
     */
    protected void applyFilters(SearchFilters filters) {
        if (filters == null) {
            loadSavedFilters();
            return;
        }
        this.searchFilters = filters;
        presenter.setFilters(filters);
    }

    /**
     * Subclasses return false to apply new filters from the filter screen without restarting the
     * search.
     */
    public boolean shouldRefreshOnFilterChange() {
        return true;
    }

    @Override
    public void onRefresh() {
        startSearch(presenter.getQuery());
    }

    protected void startSearch(@Nullable String filter) {
        cancelSearch();
        noResultsView.hide();
        presenter.setQuery(filter);

        // Stops the swipe spinner; loading is shown instead by progressBar through setLoading.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        adapter.clearEvents();
        // Without a network, only the message is shown and no request is made.
        if (!ShareUtils.isNetworkAvailable(this)) {
            showNoNetworkMessage();
        } else {
            setLoading(true);
            // Resets the presenter and scroll paging state so that the new query starts again from
            // page 0.
            presenter.resetLoaded();
            scrollListener.resetState();
            presenter.runSearch(0);
        }
    }

    protected void cancelSearch() {
        presenter.cancel();
    }

    protected void setupRecyclerView() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging stops once the adapter reports that there are no more results.
                if (adapter.getHasMore()) {
                    loadPage(page);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        paddingDecoration = new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.feed_list_padding));
        recyclerView.addItemDecoration(paddingDecoration);
        dividerDecoration = new DividerDecoration.Builder(this)
                .color(R.color.transparent)
                .size(R.dimen.feed_list_divider_height)
                .build();
        recyclerView.addItemDecoration(dividerDecoration);
        // Tapping an item opens the event detail screen, and the adapter's load-more callback
        // retries the current page.
        adapter = AdapterFactory.createEventAdapter(ev -> openEvent((Event) ev), ignored -> onAdapterLoadMore((Void) ignored), null);
        adapter.setHeaderShown(false);
        recyclerView.setAdapter(adapter);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }
    }

    private void onAdapterLoadMore(Void ignored) {
        reloadCurrentPageIfNeeded();
    }

    protected void releaseRecyclerView() {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }
        if (paddingDecoration != null) {
            recyclerView.removeItemDecoration(paddingDecoration);
        }
        if (dividerDecoration != null) {
            recyclerView.removeItemDecoration(dividerDecoration);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
        noResultsView.hide();
    }

    /**
     * Requests currentPage again rather than the next page, so after showLoadError has flagged a
     * failed page, that same page is fetched.
     */
    private void reloadCurrentPageIfNeeded() {
        if (adapter.getHasMore()) {
            loadPage(currentPage);
        }
    }

    /**
     * Hook that runs at the start of showResults and showError; empty here.
     */
    protected void onLoadStarted() {
    }

    private void loadPage(int page) {
        currentPage = page;
        // Clears the failure flag before each page request.
        adapter.setLoadFailed(false);
        presenter.runSearch(page);
    }

    protected void showNoNetworkMessage() {
        noResultsView.showMessage(getString(R.string.no_network_connection_title), getString(R.string.no_network_connection_message));
    }

    /**
     * Shows the no-results view only when the whole list is empty; for example, an empty page 0
     * shows it, but an empty later page after 30 loaded events leaves the list as it is.
     */
    private void showEmptyState() {
        noResultsView.hide();
        if (adapter.getItemCount() == 0) {
            noResultsView.showNoConnectionResults();
        }
    }

    public void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * With no items loaded, the full error view replaces the list; when items are already shown
     * they stay, and the adapter is flagged as failed so load-more can retry.
     */
    private void showLoadError(Exception ex) {
        noResultsView.hide();
        if (adapter.getItemCount() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
            noResultsView.showCause(getResources().getString(R.string.service_error_message));
        } else {
            adapter.setLoadFailed(true);
        }
    }

    public void showLoading(boolean isLoading) {
        setLoading(isLoading);
    }

    @Override
    public void showResults(ArrayList events) {
        onLoadStarted();
        adapter.appendEvents(events);
        setLoading(false);
        if (events.size() == 0) {
            showEmptyState();
        }
    }

    @Override
    public void showError(Exception ex) {
        onLoadStarted();
        setLoading(false);
        showLoadError(ex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 carries the filter screen's result in EXTRA_SEARCH_FILTERS; nothing
        // happens when the result is not OK or the returned filters equal the current ones.
        switch (requestCode) {
            case 10:
                if (Activity.RESULT_OK == resultCode) {
                    SearchFilters searchFilters = data.getParcelableExtra("EXTRA_SEARCH_FILTERS");
                    if (!searchFilters.equals(this.searchFilters)) {
                        applyFilters(searchFilters);
                        if (shouldRefreshOnFilterChange()) {
                            // start new search
                            onRefresh();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());
        progressBar = (TrainerColorProgressBar) findViewById(R.id.progress_bar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        noResultsView = findViewById(R.id.view_no_results_found);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        presenter = new SearchPresenter(getString(R.string.app_name));
        // Ties the presenter to this activity as its listener; onDestroy cancels the presenter and
        // unregisters it.
        registerListener(presenter, this);
    }

    @Override
    public void onDestroy() {
        noResultsView.showConnectionLost();
        presenter.cancel();
        unregisterListener(presenter);
        super.onDestroy();
    }

    private void openEvent(Event ev) {
        openEventDetail(ev);
    }

    private void openEventDetail(Event aEvent) {
        EventDetailActivity.start(this, aEvent);
    }
}
