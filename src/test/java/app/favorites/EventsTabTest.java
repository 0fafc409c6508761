package app.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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
        SearchFilters filters = SearchFilterManager.getDefaultEventsFilters();
        filters.setLocation("Austin, TX");
        filters.setDistanceRadius(25);
        SearchFilterManager.saveFilters(filters);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new EventsTabFragment()).commitNow();
        Wait.until(() -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 1);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(Wait.rows(list).toString(), Wait.rows(list).contains("Austin Spring 10K"));
    }
}
