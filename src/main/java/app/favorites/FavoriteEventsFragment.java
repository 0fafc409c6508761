/*
 * Shows the user's favorite events in a paged, swipe-refreshable list. onCreate builds the adapter
 * around the favoriteEvents list with open, retry and toggle callbacks. onViewCreated finds the
 * views, creates a PagedListPresenter and an EventAccessPresenter with this fragment attached to
 * both, wires the recycler, and loads page 1 when no items are held. The PagedListView callbacks
 * (clearItems, showItems, setBusy, showError) update the adapter, the local list and the
 * empty-state view. A TaggedReadStatusEvent sets a flag that makes the next onResume reload from
 * page 1.
 */
package app.favorites;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;
import com.pelvivio.aps.runner.ui.view.event.EventDetailActivity;
import com.pelvivio.aps.runner.ui.view.event.EventNoResultsView;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;

import app.decoration.DividerDecoration;
import app.decoration.EndlessScrollListener;
import app.decoration.SpacingDecoration;
import app.decoration.TabBottomSpaceDecoration;
import app.events.TaggedReadStatusEvent;
import app.presenter2.EventAccessPresenter;
import app.presenter2.EventActionView;
import app.presenter2.PagedListPresenter;
import app.presenter2.PagedListView;
import app.ui.UiUtils;
import app.ui2.BaseFragment;
import app.utils.ShareUtils;
import ui.events.FavoriteEventAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteEventsFragment extends BaseFragment implements PagedListView, EventActionView {
    protected RecyclerView recyclerView;
    protected View progressView;
    private SwipeRefreshLayout refreshLayout2;
    private EventNoResultsView emptyResultView;
    private EndlessScrollListener scrollListener;
    private PagedListPresenter favoritesPresenter;
    private EventAccessPresenter favoriteToggler;
    private FavoriteEventAdapter eventsAdapter;
    /**
     * Loaded events, used to choose between the empty, error and list states; showItems appends to
     * it and showAccessChecking removes from it.
     */
    private ArrayList favoriteEvents;
    /**
     * Last page requested, so the adapter's retry callback can ask for the same page again.
     */
    private int currentPage;
    /**
     * Set by onEvent and consumed by onResume; clearItems also resets it.
     */
    private boolean needsRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoriteEvents = new ArrayList();
        // The adapter hands back untyped items, so each lambda casts: the first opens the event
        // detail, the second (a Void retry signal) reloads the current page, the third toggles the
        // favorite. The adapter lives in a field set in onCreate, so it outlasts each recreated
        // view.
        eventsAdapter = new FavoriteEventAdapter((item) -> this.onEventOpened((Event) item),
                (item) -> this.onRefreshed((Void) item), (item) -> this.onEventToggled((Event) item), favoriteEvents);
    }
    private void onEventOpened(Event event) {
        openEventDetail(event);
    }

    /**
     * Reloads only while the adapter reports more pages.
     */
    private void onRefreshed(Void i) {
        reloadIfNeeded();
    }

    private void onEventToggled(Event event) {
        toggleFavorite(event);
    }

    private void onRetryClicked(View view) {
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_events, container, false);
    }

    @Override
    public void onDestroyView() {
        // The paging presenter is destroyed with the view because onViewCreated creates and
        // attaches a new one each time. The toggle presenter is only detached, so a removal already
        // sent still completes but no longer reaches this view.
        favoritesPresenter.destroy();
        favoriteToggler.detachView();
        emptyResultView.showConnectionLost();
        super.onDestroyView();
    }

    /**
     * Records the page for later retries and clears the load-failed state that showError may have
     * set, before the request is sent.
     */
    private void loadPage(int page) {
        currentPage = page;
        eventsAdapter.setLoadFailed(false);
        favoritesPresenter.loadPage(page);
    }

    private void openEventDetail(Event event) {
        EventDetailActivity.startWithFavorite(getActivity(), event, true);
    }

    private void toggleFavorite(Event event) {
        // The row is not removed here; showAccessChecking removes it once the presenter reports
        // the check.
        favoriteToggler.checkEventAccess(event);
    }

    private void reloadIfNeeded() {
        if (eventsAdapter.getHasMore()) {
            loadPage(currentPage);
        }
    }

    /**
     * Only marks the list stale; the reload itself waits for onResume.
     */
    public void onEvent(TaggedReadStatusEvent evt) {
        needsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one event leads to one reload.
        if (needsRefresh) {
            needsRefresh = false;
            loadFirstPage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.progress_bar);
        refreshLayout2 = view.findViewById(R.id.swipeRefreshLayout);
        // The layout may have no swipe layout, so it is null-checked here, in setupRecyclerView
        // and in clearItems.
        if (refreshLayout2 != null) {
            refreshLayout2.setOnRefreshListener(this);
        }
        Resources resources = getResources();
        // The empty view and the list both get top padding equal to the tab height, so their
        // content starts below the tab header.
        int headerSize = resources.getDimensionPixelSize(R.dimen.event_tab_height);
        emptyResultView = (EventNoResultsView) view.findViewById(R.id.empty_result_view);
        emptyResultView.setPadding(0, headerSize, 0, 0);
        final RecyclerView recyclerView2 = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView2.setPadding(0, headerSize, 0, 0);
        recyclerView = recyclerView2;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView2.setLayoutManager(layoutManager);
        // New presenters are created for each view; onDestroyView destroys the paging one and
        // detaches the toggle one.
        favoritesPresenter = new PagedListPresenter();
        favoritesPresenter.attachView(this);
        favoriteToggler = new EventAccessPresenter();
        favoriteToggler.attachView(this);
        // On the first view favoriteEvents is empty, so setupRecyclerView returns false and page 1
        // is requested; on a later view with items still held, no load is issued.
        if (!setupRecyclerView()) {
            loadFirstPage();
        }
    }

    /**
     * Sets currentPage back to 1, so a later retry repeats the first page.
     */
    protected void loadFirstPage() {
        currentPage = 1;
        favoritesPresenter.loadPage(1);
    }
    /**
     * Sets up the recycler view with its scroll listener, decorations and adapter.
     * @return true if items are present and false if items list is null or empty.
     */
    protected boolean setupRecyclerView() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Asks for the page the listener passes in, but only while the adapter still reports more
        // pages.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (eventsAdapter.getHasMore()) {
                    loadPage(page);
                }
            }
        };
        // Page counting starts at 1, the same page loadFirstPage requests.
        scrollListener.setStartPage(1);
        recyclerView.addOnScrollListener(scrollListener);
        // Each new view inflates a new RecyclerView, so these decorations are added once per list
        // and do not stack.
        SpacingDecoration spacingDecoration = new SpacingDecoration(
                getResources().getDimensionPixelSize(R.dimen.feed_list_padding));
        recyclerView.addItemDecoration(spacingDecoration);

        RecyclerView.ItemDecoration itemDecoration = new DividerDecoration.Builder(getContext())
                .colorResId(R.color.transparent)
                .sizeResId(R.dimen.feed_list_divider_height)
                .build();

        recyclerView.addItemDecoration(itemDecoration);
        TabBottomSpaceDecoration spaceDecoration = new TabBottomSpaceDecoration(
                getResources().getDimensionPixelSize(R.dimen.tab_bottom_height));

        recyclerView.addItemDecoration(spaceDecoration);
        recyclerView.setAdapter(eventsAdapter);
        SwipeRefreshLayout swipeLayout = refreshLayout2;
        if (swipeLayout != null) {
            swipeLayout.setEnabled(true);
        }
        return favoriteEvents != null && favoriteEvents.size() > 0;
    }

    protected void hideEmptyState() {
        emptyResultView.hide();
    }

    protected void showNoNetworkView() {
        // The retry button leads to onRefresh, which reloads from page 1.
        emptyResultView.showWithRetry((v) -> this.onRetryClicked(v));
    }

    protected void showNoFavoritesView() {
        String message = getString(R.string.favorite_event_no_favorite);
        emptyResultView.showNoResultsWithCause(message);
    }
    protected void showServerErrorView() {
        String message = getString(R.string.empty_server_no_responding);
        emptyResultView.showNoResultsWithCause(message);
    }

    @Override
    public void showOffline() {
        UiUtils.showToast(getActivity(), getString(R.string.empty_message_no_internet),
                2000);
    }

    @Override
    public void showPurchaseDenied(Event event) {
        // ignored
    }

    @Override
    public void showAccessGranted(Event event) {
        // ignored
    }

    @Override
    public void showItems(List list) {
        eventsAdapter.appendEvents(list);
        favoriteEvents.addAll(list);
        int size = favoriteEvents.size();
        if (size == 0) {
            showNoFavoritesView();
        } else {
            hideEmptyState();
        }
    }

    @Override
    public void setBusy(boolean inProgress) {
        progressView.setVisibility(inProgress? View.VISIBLE: View.GONE);
    }

    @Override
    public void showError(Throwable error) {
        setBusy(false);
        hideEmptyState();
        if (error instanceof RunnerNetworkUnavailableException) {
            showNoNetworkView();
        } else if (favoriteEvents.size() == 0) {
            showServerErrorView();
        } else {
            eventsAdapter.setLoadFailed(true);
        }
    }

    @Override
    public void clearItems() {
        needsRefresh = false;
        favoriteEvents = new ArrayList();
        SwipeRefreshLayout swipeLayout = refreshLayout2;
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        eventsAdapter.clearEvents();
        setBusy(false);
        // With no network the retry view stays up and the scroll listener is not reset; otherwise
        // the empty view is hidden and endless scrolling starts counting pages again.
        if (!ShareUtils.isNetworkAvailable(getActivity())) {
            showNoNetworkView();
        } else {
            emptyResultView.hide();
            scrollListener.resetState();
        }
    }

    @Override
    public void showAccessChecking(Event event) {
        if (eventsAdapter != null) {
            eventsAdapter.removeEvent(event);
        }
        favoriteEvents.remove(event);
        int size = favoriteEvents.size();
        if (size == 0) {
            showNoFavoritesView();
        }
    }

    @Override
    public void showError(Event event) {
        // Shows only a toast, with 2000 passed as its duration; the list is left as it is.
        UiUtils.showToast(getActivity(), getString(R.string.empty_server_no_responding),
                2000);
    }

    @Override
    public void showPurchaseChecking(Event event) {

    }

    @Override
    public void showPurchaseGranted(Event event) {

    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }
}
