/*
 * Opens the badge gallery, waits until its progress bar is no longer visible, and expects at least
 * one badge group to be listed with an earned count of "0".
 */
package com.pelvivio.aps.runner.ui.view.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Wait;

/** The badge gallery lists the catalogue's badge groups, none earned yet for a new user. */
@RunWith(RobolectricTestRunner.class)
public class UserBadgesActivityTest {

    @Test
    public void listsEarnedAndUnearnedBadges() {
        UserBadgesActivity activity = Robolectric.buildActivity(UserBadgesActivity.class).setup().get();
        // A hidden progress bar marks the end of the catalogue load.
        Wait.until(() -> activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        ViewGroup groups = activity.findViewById(R.id.layout_badge_groups);
        // If this fails, the message lists every text in the window, which shows what did render.
        assertTrue(Wait.texts(activity.getWindow().getDecorView()).toString(), groups.getChildCount() > 0);
        assertEquals("0", ((TextView) activity.findViewById(R.id.text_view_badge_count_earned)).getText().toString());
    }
}
