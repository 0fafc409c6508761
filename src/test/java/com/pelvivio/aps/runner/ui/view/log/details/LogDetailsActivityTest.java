/*
 * Opens the detail screen for a freshly saved free run and checks what it shows and how edits flow
 * back into it. The static helpers open, idle and text are shared with other tests in this
 * package. Each edit starts a second screen for a result. The test builds that screen from the
 * recorded intent, completes it, and hands its result back to the details with receiveResult,
 * because Robolectric delivers no result between activities it built separately.
 */
package com.pelvivio.aps.runner.ui.view.log.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.log.UpdateLogCommentActivity;
import com.pelvivio.aps.tenk.R;

import java.time.Duration;

import app.presenter.WorkoutHistoryPresenter;
import app.workout.ui.LogRuns;

import com.pelvivio.aps.runner.ui.view.workout.DistanceEntryActivity;
import com.pelvivio.aps.runner.ui.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testing.Wait;

/** A run's details show its numbers and note; editing the note saves it to the run and shows it. */
@RunWith(RobolectricTestRunner.class)
public class LogDetailsActivityTest {
    @Test
    public void theDetailsShowTheRun() throws Exception {
        // A free run of 5.0 with 30 and the note "easy"; open reads it as free run 0.
        LogRuns.save(-1, 5.0, 30, "easy");
        LogDetailsActivity details = open();
        // The distance shows with two decimals.
        assertEquals("5.00", text(details, R.id.tv_total_distance));
        assertEquals("easy", text(details, R.id.tv_notes));
    }

    @Test
    public void editingTheNoteSavesItAndShowsIt() throws Exception {
        LogRuns.save(-1, 5.0, 30, "easy");
        LogDetailsActivity details = open();
        details.findViewById(R.id.tv_notes).performClick();
        // Tapping the note starts the comment editor for a result.
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(UpdateLogCommentActivity.class.getName(), started.intent.getComponent().getClassName());

        UpdateLogCommentActivity edit = Robolectric.buildActivity(UpdateLogCommentActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_notes)).setText("windy hills");
        edit.findViewById(R.id.action_log).performClick();
        // action_log ends the editor with RESULT_OK and the new note in its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(details).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();

        assertEquals("windy hills", text(details, R.id.tv_notes));
        // The plan is fetched again before the saved note is read from its first free run.
        RunnerAndroidApplication.getInstance().getFreerunPlan();
        assertEquals("windy hills", RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0).getUserData(0).getComments());
    }

    @Test
    public void editingTheDistanceChangesThePaceAndTheTotals() throws Exception {
        LogRuns.save(-1, 5.0, 30, "easy");
        LogDetailsActivity details = open();
        // Pace is time over distance: 30 / 5.0 = 6, shown as 6:00.
        assertEquals("6:00", text(details, R.id.tv_avg_pace));
        details.findViewById(R.id.action_total_distance_edit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        DistanceEntryActivity entry = Robolectric.buildActivity(DistanceEntryActivity.class, started.intent).setup().get();
        ((WheelView) entry.findViewById(R.id.wheel1)).setCurrentItem(6);
        ((WheelView) entry.findViewById(R.id.wheel2)).setCurrentItem(0);
        ((WheelView) entry.findViewById(R.id.wheel3)).setCurrentItem(0);
        entry.findViewById(R.id.btnSet).performClick();
        // Only the result code is passed back; the details take the new distance without a result
        // intent.
        shadowOf(details).receiveResult(started.intent, shadowOf(entry).getResultCode(), null);
        idle();

        assertEquals("6.00", text(details, R.id.tv_total_distance));
        // 30 / 6.0 = 5, so the pace now reads 5:00.
        assertEquals("5:00", text(details, R.id.tv_avg_pace));
        // The history summary follows the change too, with one decimal: 6.0.
        assertEquals("6.0", new WorkoutHistoryPresenter().getSummary(details).getDistance());
    }

    static LogDetailsActivity open() throws Exception {
        // The host's part: Android starts the Facebook SDK's init provider before the app; Robolectric starts none.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        // Opens the free run at index 0, which is the only run each test saves.
        Intent intent = new Intent(RunnerAndroidApplication.getInstance(), LogDetailsActivity.class)
                .putExtra("workout.is.free", true).putExtra("workout.run.index", 0);
        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, intent).setup().get();
        // Returns once the distance view can be found.
        Wait.until(() -> details.findViewById(R.id.tv_total_distance) != null);
        return details;
    }

    static void idle() {
        // Runs the main-looper work due in the next 50 ms, so posted updates reach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not found.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
