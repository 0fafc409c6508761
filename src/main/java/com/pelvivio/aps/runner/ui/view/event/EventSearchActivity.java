/*
 * Event search screen that swaps the recycler view's adapter according to the search bar's mode:
 * query history or recommendations while idle or editing, and search results once a search runs.
 * The search view's listener drives it: mode changes go to handleSearchMode, a submitted query is
 * saved to SearchHistoryStore and passed to startSearch, and cancel calls cancelSearch. History
 * rows can resubmit a query, remove one entry or clear all entries. Each of those is followed by a
 * refresh that falls back to recommendations when the history is empty.
 */
package com.pelvivio.aps.runner.ui.view.event;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;
import com.activenetwork.android.provider.SearchEventView;

import java.util.Objects;

import app.utils.CursorTint;
import app.utils.DensityUtils;
import app.utils.TrainerColors;

import app.ui.adapter.OnItemClickListener;

import ui.events.AdapterFactory;
import ui.events.QueryHistoryAdapter;

import app.search.SearchHistoryStore;

public class EventSearchActivity extends AbsEventSearchActivity {

    private SearchEventView searchView;

    /**
     * A suggestion or history click writes the text into the search bar and submits it, which goes
     * through the listener's onSearch.
     */
    private OnItemClickListener searchCallback = suggestion -> setSearchText((String)suggestion);
    private QueryHistoryAdapter.ClearClickListener clearHistoryCallback = () -> clearHistory();
    private QueryHistoryAdapter.QueryClickListener historyClickCallback = query -> saveHistory(query);

    @Override
    public int getLayoutResId() {
        return R.layout.activity_event_search;
    }

    @Override
    protected void setupRecyclerView () {
        super.setupRecyclerView();
        // Results get 16 dp side padding; the history and suggestion adapters reset it to 0.
        int padding = DensityUtils.dpToPx(16);
        recyclerView.setPadding(padding, 0, padding, 0);
    }

    private void setupHistoryAdapter() {
        // Releases the current list setup before switching adapters.
        releaseRecyclerView();
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(AdapterFactory.createQueryHistoryAdapter(this, searchCallback, clearHistoryCallback, historyClickCallback));
    }

    private void setupSuggestionAdapter() {
        releaseRecyclerView();
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(AdapterFactory.createRecommendationAdapter(this, searchCallback));
    }

    private void setSearchText(String text) {
        searchView.setText(text);
        searchView.submit();
    }

    private void clearHistory() {
        SearchHistoryStore.clear(this);
        refreshHistory();
    }

    private void saveHistory(String query) {
        // Removes the clicked query from the stored history, then refreshes the list.
        SearchHistoryStore.remove(this, query);
        refreshHistory();
    }

    private void refreshHistory() {
        String[] history = SearchHistoryStore.load(this);
        // A non-empty history is updated in place when the history adapter is shown; an empty one
        // switches to recommendations.
        if (history != null && history.length > 0) {
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof QueryHistoryAdapter) {
                QueryHistoryAdapter historyAdapter = (QueryHistoryAdapter)recyclerView.getAdapter();
                historyAdapter.setHistory(history);
                historyAdapter.notifyDataSetChanged();
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            setupSuggestionAdapter();
        }
    }

    private void handleSearchMode(SearchEventView.Mode mode) {
        // The progress bar is hidden first, so only the final branch can show it.
        progressBar.setVisibility(View.GONE);

        resetSearchState();
        // Default with saved history shows history; Edit, or Default without history, shows
        // suggestions; Searching shows the results list; any other mode, such as Results from
        // onLoadStarted, shows the progress bar.
        if (SearchEventView.Mode.Default == mode && SearchHistoryStore.hasHistory(this)) {
            setupHistoryAdapter();
        } else if (SearchEventView.Mode.Edit == mode || SearchEventView.Mode.Default == mode) {
            setupSuggestionAdapter();
        } else {
            if (SearchEventView.Mode.Searching == mode) {
                setupRecyclerView();
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void applyTrainerColor(EditText editText, Trainer trainer) {
        if (trainer == null) {
            return;
        }
        // Tints the text cursor with the trainer's header color; a null trainer leaves the default
        // cursor.
        CursorTint.tintCursor(editText, getResources().getColor(trainer.getTrainerResource().getColorHeaderBkg()));
    }

    @Override
    public boolean shouldRefreshOnFilterChange() {
        // A filter change refreshes only in Searching or Results mode, not while browsing history
        // or suggestions.
        return SearchEventView.Mode.Searching == searchView.getSearchViewMode() || SearchEventView.Mode.Results == searchView.getSearchViewMode();
    }

    @Override
    protected void onLoadStarted() {
        searchView.setResultsMode();
        handleSearchMode(SearchEventView.Mode.Results);
    }

    @Override
    protected void closeActivity() {
        // While the bar is being edited, closing cancels the search and the editing instead of
        // leaving the screen.
        if (searchView.isEditing()) {
            cancelSearch();
            searchView.cancelEditing();
        } else {
            super.closeActivity();
        }
    }

    public void onCancelClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Trainer currentTrainer = RunnerAndroidApplication.getInstance().getTrainer();
        TrainerColors.setHeaderBackground(this, currentTrainer, findViewById(R.id.layout_main));

        searchView = findViewById(R.id.search_view);
        searchView.setListener(new SearchEventView.Listener() {
            @Override
            public void onModeChanged(final SearchEventView.Mode mode) {
                Objects.toString(mode);
                EventSearchActivity.this.handleSearchMode(mode);
            }

            @Override
            public void onSearch(String query) {
                // The query is saved before the search starts, so it appears in the history later.
                SearchHistoryStore.remember(EventSearchActivity.this, query);
                EventSearchActivity.this.startSearch(query);
            }

            @Override
            public void onCancel() {
                EventSearchActivity.this.cancelSearch();
            }
        });

        applyTrainerColor(searchView.getEditText(), currentTrainer);

        // Starts in Default mode, showing history if any exists and suggestions otherwise.
        handleSearchMode(SearchEventView.Mode.Default);
        noResultsView.useBlackText();

        applyFilters(SearchFilterManager.getDefaultEventsFilters());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onFilterClick(View v) {
        // Opens the filter screen with the current filters under request code 10.
        FilterActivity.start(this, searchFilters, 10);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
