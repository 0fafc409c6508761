package com.pelvivio.aps.runner.ui.view.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.aps.runner.ui.view.workout.WorkoutCompleteActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutPopupBaseActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.dataset.badge.Badge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.badge.BadgeRepositoryProxy;
import app.workout.ui.LogRuns;
import testing.Backend;
import testing.Wait;

/** A saved free run of 3 miles earns the 3-mile badge in the post-workout flow, and the gallery lists it; a shorter run earns none. */
@RunWith(RobolectricTestRunner.class)
public class DistanceBadgeTest {

    /** A signed-in user saves a free run of km kilometres and logs it: what the flow shows first. */
    private static String firstStepAfter(String user, double km) throws Exception {
        Backend.start();
        new BadgeRepositoryProxy().reset(); // as SplashActivity does at the app's start
        Backend.signIn(user);
        LogRuns.save(-1, km, 30, null);
        Activity summary = Robolectric.buildActivity(Activity.class).setup().get();
        WorkoutPopupBaseActivity.launch(summary, 0, true);
        WorkoutPopupBaseActivity flow = Robolectric.buildActivity(WorkoutPopupBaseActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        Intent step = shadowOf(flow).getNextStartedActivityForResult().intent;
        Badge badge = step.getParcelableExtra("EXTRA_BADGE");
        return badge != null ? badge.getId() : step.getComponent().getClassName();
    }

    @Test
    public void threeMilesEarnTheDistanceBadge() throws Exception {
        assertEquals("badge-distance-3-miles", firstStepAfter("casey", 4.83));
        // the gallery lists it earned, the rest of the catalogue unearned
        UserBadgesActivity gallery = Robolectric.buildActivity(UserBadgesActivity.class).setup().get();
        Wait.until(() -> gallery.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        assertEquals("1", ((TextView) gallery.findViewById(R.id.text_view_badge_count_earned)).getText().toString());
    }

    @Test
    public void aShorterRunEarnsNone() throws Exception {
        assertEquals(WorkoutCompleteActivity.class.getName(), firstStepAfter("runner", 4.8));
    }
}
