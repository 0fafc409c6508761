/*
 * Checks what follows a saved run: the summary, its distance and weight edits, and the
 * post-workout flow that WorkoutPopupBaseActivity drives. saveRun writes a route and RunData the
 * way the run service does, so the screens read real files. Each flow step is started for a result
 * and answered with receiveResult, after which the flow starts its next step. The observed order
 * is a goal or workout-complete page, then a badge when one is earned, then MainActivity.
 */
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RouteData;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.aps.runner.ui.view.share.CommunityPostActivity;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import testing.Backend;
import testing.Wait;
import app.badge.BadgeRepositoryProxy;
import com.pelvivio.aps.runner.ui.view.badge.BadgeCongratulationActivity;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pelvivio.aps.runner.ui.widget.wheel.WheelView;

/** After a saved run: the summary with its numbers, the distance edit, "Log" into the post-workout flow. */
@RunWith(RobolectricTestRunner.class)
public class AfterRunTest {

    /** A run saved as the run service saves it: a route of 11 fixes 100 m apart, 6 minutes of running. */
    static WorkoutRun saveRun(Workout workout) {
        Application app = RuntimeEnvironment.getApplication();
        // Selects the run slot of the workout the data is written to.
        WorkoutRun run = workout.getWorkoutRun(workout.getCurrentRunningIndex(true));
        RouteData route = run.getRouteData();
        // Clears the slot's route so only the fixes below make up its distance.
        route.reset(app);
        double meters = 0;
        // Eleven fixes, i from 0 to 10, give ten 100 m gaps: 1000 m, which is 0.621 mi and is
        // shown as "0.62".
        for (int i = 0; i <= 10; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(45.0 + i * 100 / 111_320.0);
            fix.setLongitude(7.0);
            fix.setAccuracy(5);
            fix.setSpeed(3);
            // Fixes are 36 s apart; ten gaps make 360 s, the 6 minutes also stored as exercising
            // and elapsed time.
            fix.setTime(1_000_000L + i * 36_000L);
            // Each call returns the route's running total in metres; the value after the last fix
            // is the GPS distance stored below.
            meters = route.appendLocation(app, fix, 2, RouteData.DEFAULT_ACCURACY_THRESHOLD, 0);
        }
        // Writes the cached points out so the summary can read the route.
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
        Workout workout = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(0);
        WorkoutRun run = saveRun(workout);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutSummaryActivity.class)
                .putExtra("EXTRA_WORKOUT_INDEX", 0);
        ActivityController<WorkoutSummaryActivity> summary = Robolectric.buildActivity(WorkoutSummaryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WorkoutSummaryActivity activity = summary.get();
        assertEquals("0.62", text(activity, R.id.tv_total_distance));
        assertEquals("06\u201900\u2019\u2019", text(activity, R.id.tv_total_time));
        // The first workout's summary shows the key features once.
        ViewGroup popups = activity.findViewById(R.id.dialog_education);
        // The first workout's summary shows exactly one feature popup, and "got it" removes it.
        assertEquals(1, popups.getChildCount());
        popups.findViewById(R.id.got_it).performClick();
        assertEquals(0, popups.getChildCount());
        // The pace is taken from a new presenter over the stored run, so it reflects what was
        // saved.
        String paceBefore = new com.pelvivio.aps.runner.presenter.WorkoutRunPresenter(0, false, activity, -1).getSummary().getPace();

        activity.findViewById(R.id.action_total_distance_edit).performClick();
        ShadowActivity.IntentForResult entry = shadowOf(activity).getNextStartedActivityForResult();
        DistanceEntryActivity distance = Robolectric.buildActivity(DistanceEntryActivity.class, entry.intent).setup().get();
        ((WheelView) distance.findViewById(R.id.wheel1)).setCurrentItem(2);
        ((WheelView) distance.findViewById(R.id.wheel2)).setCurrentItem(5);
        ((WheelView) distance.findViewById(R.id.wheel3)).setCurrentItem(0);
        // With wheel items 2, 5 and 0 selected, the entry yields the 2.50 that the summary shows
        // below.
        distance.findViewById(R.id.btnSet).performClick();
        // The run has a GPS distance: the entry asks before it replaces it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted after the confirmation before the result is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(entry.intent, shadowOf(distance).getResultCode(), null);
        assertEquals("2.50", text(activity, R.id.tv_total_distance));
        // The same time over a longer distance must give a different pace.
        assertNotEquals(paceBefore, new com.pelvivio.aps.runner.presenter.WorkoutRunPresenter(0, false, activity, -1).getSummary().getPace());

        activity.findViewById(R.id.action_log).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutPopupBaseActivity.class.getName(), next.getComponent().getClassName());
        // Log leaves the summary; the post-workout flow takes over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlanRunGoesToItsGoalPageThenTheDialogsThenCommunity() throws Exception {
        Workout workout = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(2);
        // A run saved with its GPS route also gets an entered distance, stored with it.
        RunData data = saveRun(workout).getUserData();
        data.setEnteredDistance(5);
        data.saveToInternalStorage(RuntimeEnvironment.getApplication());
        // The host's part: the provider a manifest merge adds starts the Facebook SDK (Robolectric starts no providers).
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Badges are kept for a signed-in user, and the reset clears earlier badge state first.
        new BadgeRepositoryProxy().reset(); // as SplashActivity does at the app's start
        Backend.signIn("jordan"); // badges are kept for a signed-in user
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class); // for the push token
        // Paused to sit under the flow; at the end it gets the flow's redirect as a new intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause(); // the run began here

        // Signed in, the summary offers the share option; the weight (160 lb by default) gives the calories.
        WorkoutSummaryActivity summary = Robolectric.buildActivity(WorkoutSummaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkoutSummaryActivity.class).putExtra("EXTRA_WORKOUT_INDEX", 2)).setup().get();
        // The share option is shown only to a signed-in user.
        assertEquals(android.view.View.VISIBLE, summary.findViewById(R.id.view_share_option).getVisibility());
        summary.findViewById(R.id.tv_calories_weight_required).performClick();
        ShadowActivity.IntentForResult weight = shadowOf(summary).getNextStartedActivityForResult();
        EditWeightActivity editWeight = Robolectric.buildActivity(EditWeightActivity.class, weight.intent).setup().get();
        editWeight.findViewById(R.id.button_save).performClick();
        // Saving the weight page unchanged still passes its result back, and the calories are then
        // computed from that weight.
        shadowOf(summary).receiveResult(weight.intent, shadowOf(editWeight).getResultCode(), null);
        assertEquals("128", text(summary, R.id.tv_calories));
        summary.findViewById(R.id.action_log).performClick();
        WorkoutPopupBaseActivity flow = Robolectric.buildActivity(WorkoutPopupBaseActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult step = shadowOf(flow).getNextStartedActivityForResult();
        // For a plan run, the flow's first step is the goal page.
        assertEquals(GoalCompleteActivity.class.getName(), step.intent.getComponent().getClassName());
        GoalCompleteActivity goal = Robolectric.buildActivity(GoalCompleteActivity.class, step.intent).setup().get();
        assertEquals("WEEK 1", text(goal, R.id.tv_week));
        // Workout index 2 is the plan's third workout, so its goal page shows week 1, day 3.
        assertEquals("3", text(goal, R.id.tv_day));
        assertEquals("Great job, Jordan Miles!", text(goal, R.id.tv_long_user_name));
        goal.findViewById(R.id.btn_share).performClick();
        goal.findViewById(R.id.layout_item_community).performClick();
        assertEquals(CommunityPostActivity.class.getName(), shadowOf(goal).getNextStartedActivity().getComponent().getClassName());
        // Clears the community start so the Facebook share's outcome is read on its own.
        shadowOf(goal).clearNextStartedActivities();
        goal.findViewById(R.id.btn_share).performClick();
        goal.findViewById(R.id.layout_item_facebook).performClick();
        // The share reports through a toast once the SDK has done its part, so the test waits for
        // it.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // The share runs as far as the SDK here: no Facebook app to take the photo.
        assertEquals("The Facebook app is not installed.", ShadowToast.getTextOfLatestToast());
        goal.findViewById(R.id.btn_close).performClick();
        assertTrue(goal.isFinishing());
        // A cancelled result from the goal page moves the flow on to its next step.
        shadowOf(flow).receiveResult(step.intent, Activity.RESULT_CANCELED, null);

        // 3.1 miles in all: the 3-mile badge.
        step = shadowOf(flow).getNextStartedActivityForResult();
        // The distance earns a badge, so the flow's second step is its congratulation page.
        assertEquals(BadgeCongratulationActivity.class.getName(), step.intent.getComponent().getClassName());
        shadowOf(flow).receiveResult(step.intent, Activity.RESULT_CANCELED, null);

        Intent back = shadowOf(flow).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The flow's last step returns to MainActivity asking for the Community tab, and the flow
        // finishes.
        assertTrue(back.getBooleanExtra("EXTRA_REDIRECT_TO_COMMUNITY", false));
        assertTrue(flow.isFinishing());
        // MainActivity is single in its task: it takes the redirect and opens the Community tab.
        main.newIntent(back).resume();
        // Lets the tab switch caused by the redirect run before the fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("Community").isVisible());
    }

    @Test
    public void aTreadmillFreeRunTakesItsDistanceThenGoesToTheWorkoutCompletePage() {
        // Clears badge state so this run's badges start from nothing.
        new BadgeRepositoryProxy().reset(); // as SplashActivity does at the app's start
        Workout free = RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0);
        WorkoutRun run = free.getWorkoutRun(free.getCurrentRunningIndex(true));
        RunData data = run.getUserData();
        data.setStatus(RunData.STATUS_COMPLETE);
        // 1 500 000 ms is 25 minutes, shown later as 25’00’’. No route is written, so the run has
        // no GPS distance.
        data.setExercisingTime(1_500_000);
        data.setDateOfCompletion();
        data.saveToInternalStorage(RuntimeEnvironment.getApplication());
        free.getCurrentRunningIndex(true);

        // No GPS: the run screen opens the treadmill entry (WorkoutScene.onWorkoutFinished).
        Activity runScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the entry exactly as the run screen would, from a bare activity; the entry then
        // starts the summary.
        DistanceEntryActivity.startTreadmillEntry(runScreen, 0, run.getDataIndex(), true, true, false);
        DistanceEntryActivity entry = Robolectric.buildActivity(DistanceEntryActivity.class, shadowOf(runScreen).getNextStartedActivity()).setup().get();
        ((WheelView) entry.findViewById(R.id.wheel1)).setCurrentItem(3);
        // Wheel item 3 on the first wheel alone gives the 3.00 the summary and the complete page
        // show.
        entry.findViewById(R.id.btnSet).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(WorkoutSummaryActivity.class.getName(), next.getComponent().getClassName());

        WorkoutSummaryActivity summary = Robolectric.buildActivity(WorkoutSummaryActivity.class, next).setup().get();
        assertEquals("3.00", text(summary, R.id.tv_total_distance));
        // Without a route, the summary shows its no-map layout.
        assertEquals(android.view.View.VISIBLE, summary.findViewById(R.id.layout_no_map).getVisibility());
        summary.findViewById(R.id.action_log).performClick();

        WorkoutPopupBaseActivity flow = Robolectric.buildActivity(WorkoutPopupBaseActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult step = shadowOf(flow).getNextStartedActivityForResult();
        // A free run goes to the workout-complete page, not to a goal page.
        assertEquals(WorkoutCompleteActivity.class.getName(), step.intent.getComponent().getClassName());
        WorkoutCompleteActivity complete = Robolectric.buildActivity(WorkoutCompleteActivity.class, step.intent).setup().get();
        assertEquals("3.00", text(complete, R.id.tv_distance));
        assertEquals("25\u201900\u2019\u2019", text(complete, R.id.tv_times));
        complete.findViewById(R.id.btn_close).performClick();
        // The complete page's own result code ends the flow, which returns to MainActivity.
        shadowOf(flow).receiveResult(step.intent, shadowOf(complete).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGoalPageShowsOnceWhenThePlanIsDone() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        TrainingPlan plan = RunnerAndroidApplication.getInstance().getDefaultPlan();
        // Marks every workout of the plan complete, so the plan itself is done.
        for (int i = 0; i < plan.getWorkoutCount(); i++) {
            Workout workout = plan.getWorkout(i);
            RunData data = workout.getWorkoutRun(workout.getCurrentRunningIndex(true)).getUserData();
            data.setStatus(RunData.STATUS_COMPLETE);
            data.setDateOfCompletion();
            data.saveToInternalStorage(RuntimeEnvironment.getApplication());
        }
        Intent last = new Intent(RuntimeEnvironment.getApplication(), GoalCompleteActivity.class)
                .putExtra("EXTRA_WORKOUT_INDEX", plan.getWorkoutCount() - 1);
        // Opened for the last workout, the first goal page is the goal-done form and has no week.
        GoalCompleteActivity goal = Robolectric.buildActivity(GoalCompleteActivity.class, last).setup().get();
        assertEquals("", text(goal, R.id.tv_week)); // the goal-done page: no week and day
        // A second opening shows a normal week label, so the goal-done form appears only once.
        GoalCompleteActivity again = Robolectric.buildActivity(GoalCompleteActivity.class, last).setup().get();
        assertTrue(text(again, R.id.tv_week).startsWith("WEEK"));
    }
}
