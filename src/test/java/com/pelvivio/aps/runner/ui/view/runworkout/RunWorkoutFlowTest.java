/*
 * Runs whole workouts from the Workout tab under Robolectric, checking what each run leaves
 * behind. workoutTab builds MainActivity, tapCard starts a plan or free-run card, and startRun
 * grants permissions, opens RunWorkoutActivity, picks the trainer and feeds fixes. pump plays the
 * system's part: it delivers each started or stopped service intent to the one
 * RunnerBackgroundService controller kept in the service field. Time moves only through the main
 * looper's clock, 5 s per fix, so the times and distances asserted follow from how many fixes were
 * sent. After a save, summaryDistanceThenLog, logTexts and savedRuns read the summary, the Log tab
 * and the run files.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.service.RunnerBackgroundService;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutCompleteActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutPopupBaseActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutSummaryActivity;
import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.utils.DensityUtils;
import app.workout.ui.LogRuns;

/**
 * A run from the Workout tab: a card, a trainer, GPS fixes fed through the location provider one
 * every 5 s (time advanced by the looper's clock), then the save or discard dialogs, the summary
 * and the Log tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RunWorkoutFlowTest {
    /**
     * Granted together in startRun so that tapping a card leads straight to the run screen; the
     * no-permission test grants none of them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS};

    private Application app;
    /**
     * Null until the first started-service intent arrives, and set back to null when a stop is
     * delivered, so a test can assert that the service was torn down.
     */
    private ServiceController<RunnerBackgroundService> service;
    /**
     * Raised before each delivered start so every onStartCommand call gets a new start id, as the
     * system gives.
     */
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider enabled, the location manager's shadow hands simulated fixes to
        // the listeners registered on it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A stored weight lets the summary and the Log tab compute calories, which
        // summaryDistanceThenLog requires to be a positive whole number.
        RunnerAndroidApplication.getAppConfig().getWeightStore().setWeight(70);   // as onboarding stores it
    }

    /** Delivers to the service what the app started or stopped, as the system would. */
    private void pump() {
        // At most 20 rounds, so a service that keeps restarting itself cannot hang the test. Each
        // round first idles the main looper, so posted work that starts or stops the service runs
        // before the queues are read.
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            Intent stopped = shadowOf(app).getNextStoppedService();
            // Returns as soon as a round finds no new start and no new stop.
            if (started == null && stopped == null) {
                return;
            }
            if (started != null) {
                // The controller is created only on the first start; later starts reach the same
                // running instance.
                if (service == null) {
                    service = Robolectric.buildService(RunnerBackgroundService.class).create();
                }
                service.get().onStartCommand(started, 0, ++startId);
            }
            // When a round holds both a start and a stop, the start is delivered first. A stop
            // that arrives with no service running is ignored.
            if (stopped != null && service != null) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Fixes 20 m apart northwards from startMeters, one every 5 s. */
    private void fixes(int n, double startMeters) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < n; i++) {
            // The clock moves 5 s before each fix, so ten fixes account for the 00:50 the run
            // screen shows.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // There are 111 320 m per degree of latitude, so fix i lies startMeters + 20·i metres
            // north. For example, fixes(10, 0) covers 0 to 180 m, nine 20 m gaps, which the tests
            // assert as 180 / 1609.344 miles.
            fix.setLatitude(45.0 + (startMeters + i * 20) / 111_320.0);
            fix.setLongitude(7.0);
            fix.setAccuracy(5);
            fix.setSpeed(4);
            // The fix is stamped with the clock that idleMainLooper just advanced, so consecutive
            // fixes are 5 s apart.
            fix.setTime(android.os.SystemClock.elapsedRealtime());
            shadowOf(lm).simulateLocation(fix);
            // Lets the service react to the fix before the next one is sent.
            pump();
        }
    }

    private MainActivity workoutTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work that setup posted, such as building the pager's pages, before any
        // view is looked up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Taps the start button of the card the pager shows at page; returns what that starts. */
    private Intent tapCard(MainActivity main, boolean freeRun) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        if (freeRun) {
            // The free-run card is the pager's last page. The pager jumps there without scrolling,
            // and the idle that follows lets it lay the page out.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            ShadowLooper.idleMainLooper();
        }
        // Pages are matched by whether their free-run description is visible, not by their
        // position among the pager's children. If no page matches, nothing is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            boolean freeRunPage = page.findViewById(R.id.text_view_free_run_desc).getVisibility() == View.VISIBLE;
            if (freeRunPage == freeRun) {
                page.findViewById(R.id.textViewSlideButton).performClick();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        // Null when the tap started nothing; the no-permission test relies on that.
        return shadowOf(main).getNextStartedActivity();
    }

    /** From the card to a running workout: the trainer is chosen and ten fixes arrive (50 s). */
    private RunWorkoutActivity startRun(boolean freeRun) {
        // Granting before the tap keeps a permission request from coming between the card and the
        // run screen.
        shadowOf(app).grantPermissions(PERMISSIONS);
        Intent intent = tapCard(workoutTab(), freeRun);
        assertEquals(RunWorkoutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(freeRun, intent.getBooleanExtra("EXTRA_WORKOUT_FREERUN", false));
        RunWorkoutActivity run = Robolectric.buildActivity(RunWorkoutActivity.class, intent).setup().get();
        // Starting the activity starts the service, and pump delivers that start so
        // isServiceRunning can be checked.
        pump();
        assertTrue(RunnerBackgroundService.isServiceRunning());
        run.findViewById(R.id.text_view_button).performClick();
        pump();
        // Ten fixes: 50 s of running and 180 m, the figures both run tests assert first.
        fixes(10, 0);
        return run;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button on whichever dialog was shown last, then pumps, because the answer may start
     * or stop the service.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        pump();
    }

    /** Quit, then save or discard. */
    private void quit(RunWorkoutActivity run, boolean save) {
        run.findViewById(R.id.action_quit).performClick();
        pump();
        // Two dialogs are answered in turn: the first with its negative button, then the second
        // with positive to save or negative to discard.
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(save ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
    }

    private static String started(Intent intent) {
        // Explicit intents are named by their class and implicit ones by their action, so either
        // can be compared with one string.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /**
     * The summary the finished run opened (once): its distance and calories go into shown; its Log
     * button leads to the post-workout flow, which is returned.
     */
    private Intent summaryDistanceThenLog(RunWorkoutActivity run, String[] distanceShown) {
        Intent intent = shadowOf(run).getNextStartedActivity();
        assertEquals(WorkoutSummaryActivity.class.getName(), started(intent));
        // Drains every other started activity and fails if any of them is a second summary; this
        // is the "once" the summary check requires.
        for (Intent other = shadowOf(run).getNextStartedActivity(); other != null; other = shadowOf(run).getNextStartedActivity()) {
            assertFalse(WorkoutSummaryActivity.class.getName().equals(started(other)));
        }
        WorkoutSummaryActivity summary = Robolectric.buildActivity(WorkoutSummaryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View shown = summary.getWindow().getDecorView();
        // Number and unit joined, for example "0.11 mi", the form miles() parses and the Log tab
        // is searched for.
        String distance = text(shown, R.id.tv_total_distance) + " " + text(shown, R.id.tv_total_distance_unit);
        distanceShown[0] = distance;
        distanceShown[1] = text(shown, R.id.tv_calories);
        // The failure message is the calories text itself. The pattern rejects "0" and leading
        // zeros, and the calories row must be visible.
        assertTrue(distanceShown[1], distanceShown[1].matches("[1-9]\\d*")
                && shown.findViewById(R.id.view_value_calories).getVisibility() == View.VISIBLE);
        summary.findViewById(R.id.action_log).performClick();
        ShadowLooper.idleMainLooper();
        Intent popup = shadowOf(summary).getNextStartedActivity();
        assertEquals(WorkoutPopupBaseActivity.class.getName(), started(popup));
        return popup;
    }

    private List<String> logTexts() {
        // A fresh MainActivity is built on each call, so the Log tab reads what has been stored
        // rather than state kept in memory.
        MainActivity main = workoutTab();
        main.selectTab(R.id.tab_log);
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        collect(LogRuns.list(main), texts);
        // The statistics panel's calories are added after the list's texts, so a run's calories
        // can be found in the result.
        texts.add(text(main.findViewById(R.id.fragment_statistic), R.id.tv_calories));
        return texts;
    }

    /**
     * Walks the tree depth-first. TextView subclasses such as buttons are collected, and nothing
     * inside a TextView is visited because it is not a ViewGroup.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** The runs' data files (RunData) in the app's files. */
    private List<String> savedRuns() {
        List<String> names = new ArrayList<>();
        for (String name : app.getFilesDir().list()) {
            // Only files named workout_, then three digits, then anything, ending in .json count
            // as saved runs.
            if (name.matches("workout_\\d{3}_.*\\.json")) {
                names.add(name);
            }
        }
        return names;
    }

    private static double miles(String shown) {
        // Only a value shown in miles parses; any other unit makes parseDouble throw.
        return Double.parseDouble(shown.replace(" mi", ""));
    }

    @Test
    public void aPlanRunIsSavedWithItsGpsDistance() {
        RunWorkoutActivity run = startRun(false);
        // The trainer's video is expected to be as tall as the screen less the status bar, the
        // title bar and 74 + 5 dp.
        int bars = run.getResources().getDimensionPixelSize(R.dimen.status_bar_height)   // the trainer's video: as tall as the screen less the bars
                + run.getResources().getDimensionPixelSize(R.dimen.workout_in_progress_title_height) + DensityUtils.dpToPx(74 + 5);
        assertEquals(DensityUtils.getScreenHeight() - bars, run.findViewById(R.id.movie_view).getLayoutParams().height);
        View scene = run.findViewById(R.id.scene_root);
        assertEquals("00:50", text(scene, R.id.tv_times));
        assertEquals(RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(0).getExercise(0).getName(),
                text(scene, R.id.tv_ex_name));
        // 180 m is 0.112 mi; the 0.02 tolerance allows for rounding in the shown text.
        assertEquals(180 / 1609.344, Double.parseDouble(text(scene, R.id.tv_distance)), 0.02);
        assertTrue(text(scene, R.id.tv_pace).matches("\\d\\d:\\d\\d"));

        run.findViewById(R.id.btn_run_actions).performClick();
        pump();
        // While paused, a further 60 s on the clock must leave the shown time at 00:50.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("00:50", text(scene, R.id.tv_times));
        run.findViewById(R.id.btn_run_actions).performClick();
        pump();
        // Two fixes, at 200 m and 220 m, add 10 s, giving 01:00.
        fixes(2, 200);
        assertEquals("01:00", text(scene, R.id.tv_times));

        quit(run, true);
        assertTrue(run.isFinishing());
        assertEquals(1, savedRuns().size());
        String[] shown = new String[2];
        summaryDistanceThenLog(run, shown);
        String distance = shown[0];
        // 180 m before the pause, plus the 20 m gap across it, plus 20 m after it, gives 220 m,
        // about 0.137 mi.
        assertEquals(220 / 1609.344, miles(distance), 0.02);
        List<String> log = logTexts();
        assertTrue(log.toString(), log.contains("1 run") && log.contains(distance) && log.contains("01’00’’") && log.contains(shown[1]));
    }

    @Test
    public void aFreeRunIsSavedWithNoPlan() {
        RunWorkoutActivity run = startRun(true);
        View scene = run.findViewById(R.id.scene_root);
        assertEquals("00:50", text(scene, R.id.tv_times));
        assertEquals(180 / 1609.344, Double.parseDouble(text(scene, R.id.tv_distance)), 0.02);

        // Ending a free run asks only one question, and its positive answer saves.
        run.findViewById(R.id.btn_run_end).performClick();
        pump();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, savedRuns().size());
        String[] shown = new String[2];
        Intent popup = summaryDistanceThenLog(run, shown);
        String distance = shown[0];
        // The post-workout flow shows the free run's result screen.
        WorkoutPopupBaseActivity flow = Robolectric.buildActivity(WorkoutPopupBaseActivity.class, popup).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> next = new ArrayList<>();
        // Every screen the post-workout flow started is collected, so the result page is found
        // wherever it falls in the order.
        for (Intent i = shadowOf(flow).getNextStartedActivity(); i != null; i = shadowOf(flow).getNextStartedActivity()) {
            next.add(started(i));
        }
        assertTrue(next.toString(), next.contains(WorkoutCompleteActivity.class.getName()));
        assertEquals(180 / 1609.344, miles(distance), 0.02);
        List<String> log = logTexts();
        // The Log row carries the free-run label, a single run, the summary's distance, 50 s of
        // time and the summary's calories.
        assertTrue(log.toString(), log.containsAll(java.util.Arrays.asList("FREE RUN", "1 run", distance, "00’50’’", shown[1])));
    }

    /** Locked, the run's actions give way to the slide, and sliding its thumb to the end unlocks them again. */
    @Test
    public void aLockedRunIsUnlockedBySliding() {
        RunWorkoutActivity run = startRun(false);
        View pause = run.findViewById(R.id.btn_run_actions);
        View thumb = run.findViewById(R.id.btn_unlock_action);
        // Locking hides the pause button and shows the slide's thumb.
        run.findViewById(R.id.action_lock).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(pause.isShown());
        assertTrue(thumb.isShown());

        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN lands just inside the thumb's left edge; MOVE and UP go to x = 10 000, past any
            // screen's width, so the thumb ends at the far end of the slide.
            float x = action == MotionEvent.ACTION_DOWN ? thumb.getLeft() + 1 : 10_000;
            thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
        }
        assertTrue(pause.isShown());
        assertFalse(thumb.isShown());
        // Discarding ends the run so the service is not left running.
        quit(run, false);
    }

    @Test
    public void aDiscardedRunLeavesNothing() {
        RunWorkoutActivity run = startRun(false);
        quit(run, false);
        assertTrue(run.isFinishing());
        // Null means pump delivered a stop and destroyed the service.
        assertNull(service);
        assertFalse(RunnerBackgroundService.isServiceRunning());
        Intent next = shadowOf(run).getNextStartedActivity();
        assertTrue(next == null || !WorkoutSummaryActivity.class.getName().equals(started(next)));
        // The Log tab shows no run, and no run file was written.
        assertFalse(logTexts().contains("1 run"));
        assertEquals(0, savedRuns().size());
    }

    @Test
    public void withoutLocationPermissionTheRunDoesNotStart() {
        MainActivity main = workoutTab();
        // No permissions have been granted, so the tap must request them instead of starting the
        // run.
        Intent started = tapCard(main, false);
        // Starts from the intent tapCard returned and drains the rest; none may be the run screen.
        for (Intent i = started; i != null; i = shadowOf(main).getNextStartedActivity()) {
            assertFalse(i.toString(), RunWorkoutActivity.class.getName().equals(started(i)));
        }
        assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The request comes before any run, so the service is never started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
