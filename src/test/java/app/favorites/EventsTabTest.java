package app.favorites;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.tenk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(Wait.rows(list).toString(), Wait.rows(list).contains("Austin Spring 10K"));
        assertFalse(Wait.rows(list).contains("Houston Weekly 5K #1"));
    }

    /** 35 events near Houston: 30 and a "more" row, the other 5 on scrolling down; a pull starts again from the top. */
    @Test
    public void pagesOnScrollAndRefreshesOnPull() {
        RecyclerView list = openTab("Houston, TX");
        Wait.until(() -> list.getAdapter().getItemCount() == 31);
        Wait.scrollToEnd(list);
        Wait.until(() -> list.getAdapter().getItemCount() == 35);
        assertTrue(Wait.rows(list).contains("Houston Weekly 5K #35"));

        Wait.pull(activity.findViewById(R.id.swipeRefreshLayout));
        Wait.until(() -> list.getAdapter().getItemCount() == 31);
        assertTrue(Wait.rows(list).contains("Houston Weekly 5K #1"));
        assertFalse(Wait.rows(list).contains("Houston Weekly 5K #35"));
    }

    private AppCompatActivity activity;

    private RecyclerView openTab(String location) {
        SearchFilters filters = SearchFilterManager.getDefaultEventsFilters();
        filters.setLocation(location);
        filters.setDistanceRadius(25);
        SearchFilterManager.saveFilters(filters);

        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new EventsTabFragment()).commitNow();
        Wait.until(() -> activity.findViewById(R.id.recycler_view) != null);
        return activity.findViewById(R.id.recycler_view);
    }
}
