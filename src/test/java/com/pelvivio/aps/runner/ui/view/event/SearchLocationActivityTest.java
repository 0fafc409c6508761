/*
 * Searches the location screen for a city and checks that tapping a result ends the screen with
 * that city. The start intent carries a current location. The picked city comes back under the
 * same extra key, with RESULT_OK.
 */
package com.pelvivio.aps.runner.ui.view.event;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.activenetwork.android.provider.SearchEventView;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import testing.Backend;
import testing.Wait;

/** The location screen finds a city by its name (of two words here), and the picked city goes back to the filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    @Test
    public void findsACityByNameAndReturnsIt() {
        Backend.start();
        // The current location handed in; the returned value must replace it.
        Intent intent = new Intent().putExtra("EXTRA_LOCATION", "Austin, TX");
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class, intent).setup().get();
        SearchEventView searchView = activity.findViewById(R.id.search_view);
        searchView.getEditText().setText("san antonio");
        // Submitting sends the two-word name to the back end's location search.
        searchView.submit();
        RecyclerView list = activity.findViewById(R.id.recycler_view_results);
        // Results come from the test back end, so the row is awaited.
        Wait.until(() -> Wait.rows(list).contains("San Antonio, Texas, USA"));

        // Tapping the row sets the result and the result code checked below.
        Wait.clickRow(list, "San Antonio, Texas, USA");
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("San Antonio, Texas, USA", shadow.getResultIntent().getStringExtra("EXTRA_LOCATION"));
    }
}
