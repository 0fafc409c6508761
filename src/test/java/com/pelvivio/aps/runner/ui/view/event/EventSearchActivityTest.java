/*
 * Runs word searches on the event search screen against the test back end. setUp starts the back
 * end and the screen. search types the word into the search view, submits it, and returns the
 * results list once the progress bar is hidden. Each test then waits for its own outcome, either
 * the matching rows or the no-results view.
 */
package com.pelvivio.aps.runner.ui.view.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.activenetwork.android.provider.SearchEventView;
import com.pelvivio.aps.tenk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.search.SearchHistoryStore;
import testing.Backend;
import testing.Wait;

/** Search by a word: the matching events, the word kept in the history; a word nothing matches shows the no-results view. */
@RunWith(RobolectricTestRunner.class)
public class EventSearchActivityTest {
    /**
     * Built fresh in setUp for each test; search and the history checks both use it.
     */
    private EventSearchActivity activity;

    @Before
    public void setUp() {
        Backend.start();
        activity = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
    }

    private RecyclerView search(String word) {
        SearchEventView searchView = activity.findViewById(R.id.search_view);
        searchView.getEditText().setText(word);
        searchView.submit();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A hidden progress bar marks the search as finished.
        Wait.until(() -> activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return list;
    }

    @Test
    public void aWordListsMatchingEventsAndIsKeptInHistory() {
        RecyclerView list = search("half marathon");
        // Rows come from the back end, so the expected event is awaited rather than read at once.
        Wait.until(() -> Wait.rows(list).contains("San Antonio Half Marathon"));
        // The searched word is the first entry of the stored history.
        assertEquals("half marathon", SearchHistoryStore.load(activity)[0]);
    }

    @Test
    public void aSearchWithNoMatchShowsTheNoResultsView() {
        search("zzzqqq");
        View noResults = activity.findViewById(R.id.view_no_results_found);
        Wait.until(() -> noResults.getVisibility() == View.VISIBLE);
        // A search with no match is still kept in the history.
        assertTrue(SearchHistoryStore.hasHistory(activity));
    }
}
