/*
 * Drives EventsTabFragment in a bare AppCompatActivity against the local test back end started in
 * setUp. Each test goes through openTab, which saves filters with a location and a 25-mile radius
 * and sets the activity field, so openTab must run before activity is read. Rows arrive
 * asynchronously, so every check polls with Wait.until and reads row text through Wait.rows. The
 * tests cover nearness to the location, paging on scroll with reset on pull, filters chosen in
 * FilterActivity and fed back as an activity result, and the offline message.
 */
package app.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.runner.ui.view.event.FilterActivity;
import com.pelvivio.aps.tenk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import testing.Backend;
import testing.Wait;

/** The Events tab lists the back end's events near the saved location. */
@RunWith(RobolectricTestRunner.class)
public class EventsTabTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void listsEventsNearTheSavedLocation() {
        RecyclerView list = openTab("Austin, TX");
        Wait.until(() -> list.getAdapter().getItemCount() > 1);
        // The Austin list must hold the Austin race and no Houston one, so the saved location
        // limits the results.
        assertTrue(Wait.rows(list).toString(), Wait.rows(list).contains("Austin Spring 10K"));
        assertFalse(Wait.rows(list).contains("Houston Weekly 5K #1"));
    }

    /** 35 events near Houston: 30 and a "more" row, the other 5 on scrolling down; a pull starts again from the top. */
    @Test
    public void pagesOnScrollAndRefreshesOnPull() {
        RecyclerView list = openTab("Houston, TX");
        // 31 rows are the first page of 30 and the "more" row; after the scroll, 35 rows are 30 +
        // 5 events with the "more" row gone.
        Wait.until(() -> list.getAdapter().getItemCount() == 31);
        Wait.scrollToEnd(list);
        Wait.until(() -> list.getAdapter().getItemCount() == 35);
        assertTrue(Wait.rows(list).contains("Houston Weekly 5K #35"));

        Wait.pull(activity.findViewById(R.id.swipeRefreshLayout));
        // Back to 31 after the pull: only page one again, so #35 from the second page is absent.
        Wait.until(() -> list.getAdapter().getItemCount() == 31);
        assertTrue(Wait.rows(list).contains("Houston Weekly 5K #1"));
        assertFalse(Wait.rows(list).contains("Houston Weekly 5K #35"));
    }

    /** Radius 15 mi, 90 days, virtual in, by date: Round Rock (17 mi) and the 200-day race drop, the virtual run shows; the choice persists. */
    @Test
    public void filtersChangeTheListAndPersist() {
        RecyclerView list = openTab("Austin, TX");
        Wait.until(() -> Wait.rows(list).contains("Round Rock 5K Fun Run"));
        assertTrue(Wait.rows(list).contains("Austin Winter 5K"));

        activity.findViewById(R.id.image_view_filter).performClick();
        // The filter screen is started for a result; Robolectric only records it, so its intent is
        // taken here and the activity built by hand.
        Intent asked = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // Progress 0 on the where bar and 3 on the when bar are expected to save 15 miles and 90
        // days, as the asserts below read back.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, asked).setup().get();
        ((SeekBar) filter.findViewById(R.id.seek_bar_where)).setProgress(0);
        ((SeekBar) filter.findViewById(R.id.seek_bar_when)).setProgress(3);
        // The click turns virtual events on; the saved filters later report isIncludeVirtual as
        // true.
        filter.findViewById(R.id.switch_compat_include_virtual_event).performClick();
        ((RadioGroup) filter.findViewById(R.id.radio_group_sort_by)).check(R.id.radio_button_date);
        filter.findViewById(R.id.text_view_done).performClick();
        ShadowActivity done = Shadows.shadowOf(filter);
        // The filter's result code and intent are delivered back to the host by hand, as the
        // system would on finishing; the list is checked only after this.
        Shadows.shadowOf(activity).receiveResult(asked, done.getResultCode(), done.getResultIntent());

        Wait.until(() -> Wait.rows(list).contains("Virtual Anywhere 10K"));
        assertFalse(Wait.rows(list).contains("Round Rock 5K Fun Run"));
        assertFalse(Wait.rows(list).contains("Austin Winter 5K"));
        // Reading the filters back through SearchFilterManager shows the choice was saved, not
        // only applied to the list.
        SearchFilters saved = SearchFilterManager.getEventsFilters();
        assertEquals(15, saved.getDistanceRadius());
        assertEquals(90, saved.getDateWithin());
        assertTrue(saved.isIncludeVirtual());
        assertEquals(SearchFilters.SortBy.DATE, saved.getSortBy());
    }

    @Test
    public void offlineTheTabSaysSoWithNoSpinner() {
        // Clearing the active network info makes the app see no connection before the tab opens.
        Shadows.shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openTab("Austin, TX");
        Wait.until(() -> testing.Community.text(activity.findViewById(android.R.id.content)).contains(activity.getString(R.string.no_network_connection_title)));
        // The no-network message must come without the loading spinner still showing.
        assertFalse(activity.findViewById(R.id.progress_bar).isShown());
    }

    /**
     * Set by openTab and read by the tests after the tab is open.
     */
    private AppCompatActivity activity;

    private RecyclerView openTab(String location) {
        // Starting from the defaults with only location and radius set means a filter saved by
        // another test does not carry over.
        SearchFilters filters = SearchFilterManager.getDefaultEventsFilters();
        filters.setLocation(location);
        filters.setDistanceRadius(25);
        SearchFilterManager.saveFilters(filters);

        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once, but the recycler view is still waited for below
        // before it is returned.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new EventsTabFragment()).commitNow();
        Wait.until(() -> activity.findViewById(R.id.recycler_view) != null);
        return activity.findViewById(R.id.recycler_view);
    }
}
