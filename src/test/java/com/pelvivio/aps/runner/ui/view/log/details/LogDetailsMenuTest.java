/*
 * Drives the delete, repeat and share actions of the run detail screen as reached from the Log
 * tab. Setup saves a 4 km run against plan workout 3 and a 5 km free run, then opens the main
 * screen on the Log tab. openRun taps the row showing a distance and returns the detail intent the
 * main screen started for a result. Each test builds the details from that intent and uses menu to
 * pick an action. When the details finish, the test hands their result back to the main screen so
 * it can react.
 */
package com.pelvivio.aps.runner.ui.view.log.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.runworkout.RunWorkoutActivity;
import com.pelvivio.aps.tenk.R;

import app.workout.ui.LogRuns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.Community;
import testing.Wait;

/** The details menu, opened from a run in the Log tab: delete, repeat and share. */
@RunWith(RobolectricTestRunner.class)
public class LogDetailsMenuTest {
    /**
     * Built fresh in the setup for each test; openRun and the result checks all go through it.
     */
    private MainActivity main;

    @Before
    public void logTab() {
        // The host's part: Android starts the Facebook SDK's init provider before the app; Robolectric starts none.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        // Badge state starts reset for each test.
        new app.badge.BadgeRepositoryProxy().reset();
        // Plan workout 3: 4.0 with 24 and the note "week two"; the repeat test expects index 3
        // back.
        LogRuns.save(3, 4.0, 24, "week two");
        // A free run of 5.0 with 30; together with the plan run it gives the 9.0 total checked in
        // the delete test.
        LogRuns.save(-1, 5.0, 30, "free");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(R.id.tab_log);
        // Lets the Log tab finish loading before a test looks up its rows.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deleteTakesTheRunOffTheLogAndTheStatistics() {
        // 4.0 + 5.0 = 9.0 before the delete.
        assertEquals("9.0", text(main.findViewById(R.id.fragment_statistic), R.id.tv_total_distance));
        ShadowActivity.IntentForResult opened = openRun("5.00 km");
        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();

        menu(details, R.id.view_action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "yes"
        ShadowLooper.idleMainLooper();
        // Confirming the delete finishes the details.
        assertTrue(details.isFinishing());
        // The details' result goes back to the main screen by hand, since Robolectric does not
        // deliver it.
        shadowOf(main).receiveResult(opened.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertFalse(Community.text(LogRuns.list(main)).contains("5.00 km"));
        // Only the 4 km run still counts: 9.0 − 5.0 = 4.0.
        assertEquals("4.0", text(main.findViewById(R.id.fragment_statistic), R.id.tv_total_distance));
        // The free plan's workout 0 keeps no completed run data.
        assertEquals(0, RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0).getCompletedWorkoutDataAmount());
    }

    @Test
    public void repeatReopensTheWorkoutTabOnThatWorkout() {
        shadowOf(RunnerAndroidApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        ShadowActivity.IntentForResult opened = openRun("4.00 km");
        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();

        menu(details, R.id.view_action_repeat);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "repeat"
        ShadowLooper.idleMainLooper();
        assertTrue(details.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        ShadowLooper.idleMainLooper();

        // The main screen shows the fragment tagged Workout and pages to 3, the plan index of the
        // 4 km run.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Workout").isVisible());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // The main screen also starts the run screen for that same workout index.
        Intent run = shadowOf(main).getNextStartedActivity();
        assertEquals(RunWorkoutActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(3, run.getIntExtra("EXTRA_WORKOUT_INDEX", -1));
    }

    @Test
    public void shareHandsTheRunsPictureToFacebook() {
        ShadowActivity.IntentForResult opened = openRun("5.00 km");
        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // a frame: the page is laid out
        menu(details, R.id.view_action_share);
        // Share opens the share panel inside the details.
        assertEquals(View.VISIBLE, details.findViewById(R.id.viewShare).getVisibility());
        // The Facebook share button.
        details.findViewById(R.id.buttonShareFacebook).performClick();
        // the composed picture goes through ShareHelper to the Facebook SDK, which answers here: no Facebook app
        Wait.until(() -> "The Facebook app is not installed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFreeRunShowsTheDateAndSharesTheNoteOfTheRunTapped() {
        // A third run, saved as free and then given a completion time of 1_800_000_000_000 ms,
        // later than that of the run tapped below.
        RunData newer = LogRuns.save(-1, 3.0, 20, "newer");
        newer.setDateOfCompletion(new Date(1_800_000_000_000L));
        // The changed date is written back and the app is told the workout changed, so the Log
        // list reloads with the extra run.
        newer.saveToInternalStorage(main);
        RunnerAndroidApplication.getInstance().notifyWorkoutChanged();
        ShadowLooper.idleMainLooper();
        // The 5.00 km run is tapped, not the newer 3.0 one.
        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, openRun("5.00 km").intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The shown date must match 1_700_000_000_000 ms in the dd MMM yyyy pattern with the US
        // locale, and not the newer run's time.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(1_700_000_000_000L)),
                text(details.getWindow().getDecorView(), R.id.tv_workout_log_date));
        menu(details, R.id.view_action_share);
        details.findViewById(R.id.buttonShareEmail).performClick();
        // The email share carries the tapped run's note "free" as EXTRA_TEXT, not the note
        // "newer".
        assertEquals("free", shadowOf(details).getNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    /** The user taps the run that shows this distance; what the Log tab starts for it. */
    private ShadowActivity.IntentForResult openRun(String distance) {
        // tap returns false when no row shows the distance, and the test fails here.
        assertTrue(Community.tap(LogRuns.list(main), distance));
        ShadowLooper.idleMainLooper();
        // The details are started for a result, which the tests later answer with receiveResult.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LogDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }

    /** The user opens the details' menu and taps the action. */
    private static void menu(LogDetailsActivity details, int action) {
        // The action views exist only after the more button has opened the menu and the looper has
        // run.
        details.findViewById(R.id.action_more).performClick();
        ShadowLooper.idleMainLooper();
        details.findViewById(action).performClick();
        // Lets the action's dialog or panel appear before the caller looks for it.
        ShadowLooper.idleMainLooper();
    }


    /**
     * Searches within a given view rather than an activity, so it serves both a fragment's view
     * and a window's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
