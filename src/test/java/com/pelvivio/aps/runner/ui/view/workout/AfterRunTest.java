package com.pelvivio.aps.runner.ui.view.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RouteData;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.pelvivio.aps.runner.ui.widget.wheel.WheelView;

/** After a saved run: the summary with its numbers, the distance edit, "Log" into the post-workout flow. */
@RunWith(RobolectricTestRunner.class)
public class AfterRunTest {

    /** A run saved as the run service saves it: a route of 11 fixes 100 m apart, 6 minutes of running. */
    static WorkoutRun saveRun(Workout workout) {
        Application app = RuntimeEnvironment.getApplication();
        WorkoutRun run = workout.getWorkoutRun(workout.getCurrentRunningIndex(true));
        RouteData route = run.getRouteData();
        route.reset(app);
        double meters = 0;
        for (int i = 0; i <= 10; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(45.0 + i * 100 / 111_320.0);
            fix.setLongitude(7.0);
            fix.setAccuracy(5);
            fix.setSpeed(3);
            fix.setTime(1_000_000L + i * 36_000L);
            meters = route.appendLocation(app, fix, 2, RouteData.DEFAULT_ACCURACY_THRESHOLD, 0);
        }
        route.flushRouteCache(app);
        RunData data = run.getUserData();
        data.setStatus(RunData.STATUS_COMPLETE);
        data.addSegmentExerciseUserData(2, 360_000, -1);
        data.setExercisingTime(360_000);
        data.setElapsedTime(360_000);
        data.setGpsDistance(meters);
        data.setDateOfCompletion();
        data.saveToInternalStorage(app);
        workout.getCurrentRunningIndex(true);
        return run;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryShowsTheRunAndAnEditedDistanceChangesPaceAndLog() {
        Workout workout = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(3);
        WorkoutRun run = saveRun(workout);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutSummaryActivity.class)
                .putExtra("EXTRA_WORKOUT_INDEX", 3);
        ActivityController<WorkoutSummaryActivity> summary = Robolectric.buildActivity(WorkoutSummaryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WorkoutSummaryActivity activity = summary.get();
        assertEquals("0.62", text(activity, R.id.tv_total_distance));
        assertEquals("06\u201900\u2019\u2019", text(activity, R.id.tv_total_time));
        String paceBefore = new com.pelvivio.aps.runner.presenter.WorkoutRunPresenter(3, false, activity, -1).getSummary().getPace();

        activity.findViewById(R.id.action_total_distance_edit).performClick();
        ShadowActivity.IntentForResult entry = shadowOf(activity).getNextStartedActivityForResult();
        DistanceEntryActivity distance = Robolectric.buildActivity(DistanceEntryActivity.class, entry.intent).setup().get();
        ((WheelView) distance.findViewById(R.id.wheel1)).setCurrentItem(2);
        ((WheelView) distance.findViewById(R.id.wheel2)).setCurrentItem(5);
        ((WheelView) distance.findViewById(R.id.wheel3)).setCurrentItem(0);
        distance.findViewById(R.id.btnSet).performClick();
        // The run has a GPS distance: the entry asks before it replaces it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(entry.intent, shadowOf(distance).getResultCode(), null);
        assertEquals("2.50", text(activity, R.id.tv_total_distance));
        assertNotEquals(paceBefore, new com.pelvivio.aps.runner.presenter.WorkoutRunPresenter(3, false, activity, -1).getSummary().getPace());

        activity.findViewById(R.id.action_log).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutPopupBaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
