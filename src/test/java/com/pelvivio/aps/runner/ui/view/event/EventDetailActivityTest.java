/*
 * Checks the Favorites action on an event's detail screen against the Favorites list, both backed
 * by the test back end. open builds the detail screen for the stored event and waits for its
 * loaded description. favoritesList mounts the Favorites fragment in a bare host activity and
 * reports whether a row with the given name shows. The test signs in and taps the favorite
 * control, then reopens the screen and taps it again, checking the list after each tap.
 */
package com.pelvivio.aps.runner.ui.view.event;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.favorites.FavoriteEventsFragment;
import testing.Backend;
import testing.Wait;

/** An event's details show; a signed-in user adds it to Favorites, which lists it, and removes it again. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {
    private Event event;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // the host starts the Facebook SDK's content provider on a device; Robolectric leaves that to the test
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        // Only the asset id and the name are set, so the description the screen waits for must
        // come from the back end.
        event = new Event(new JSONObject()
                .put("assetId", "a1000001-0000-4000-8000-000000000005").put("eventName", "Denver Color 5K"));
    }

    private EventDetailActivity open() {
        // The cast selects the Serializable overload of putExtra.
        Intent intent = new Intent().putExtra("event", (java.io.Serializable) event);
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        // The screen counts as loaded once the back end's description text appears anywhere in the
        // detail view.
        Wait.until(() -> Wait.texts(activity.findViewById(R.id.event_detail_view)).contains("Colorful 5K for everyone."));
        return activity;
    }

    private boolean favoritesList(String name) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist for the lookups below.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FavoriteEventsFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        // The list counts as loaded once the progress bar is no longer visible.
        Wait.until(() -> host.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return Wait.rows(list).contains(name);
    }

    @Test
    public void addAndRemoveAFavorite() throws Exception {
        Backend.signIn("morgan");
        EventDetailActivity activity = open();
        // The favorite control is the action-bar view tagged 0; the same control removes the
        // favorite later.
        View favorite = activity.findViewById(R.id.actionBar).findViewWithTag(0);
        favorite.performClick();
        Wait.until(() -> favoritesList("Denver Color 5K"));

        // A fresh screen, so the second tap starts from the favorite state as loaded after the
        // add.
        activity = open();
        activity.findViewById(R.id.actionBar).findViewWithTag(0).performClick();
        Wait.until(() -> !favoritesList("Denver Color 5K"));
        // Checked once more after the wait, so the test fails on the assertion if the row is still
        // there.
        assertFalse(favoritesList("Denver Color 5K"));
    }
}
