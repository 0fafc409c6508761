/*
 * Hosts WorkoutLogsFragment in a bare FragmentActivity after LogRuns saves runs, then checks the
 * Log tab's rows and summary. open adds the fragment at once, idles the looper and lays out the
 * list, so the RecyclerView binds its rows and findViewById can reach them. Removing a row goes
 * through a confirmation dialog. After removal the test checks the rows, the totals and the stored
 * completed count.
 */
package app.workout.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Log tab: a saved run shows in the history; removing it takes it off the list and the device. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutLogsFragmentTest {
    @Test
    public void theLogShowsASavedRun() {
        // A free run of 5 km in 30 minutes.
        LogRuns.save(-1, 5.0, 30, "easy");
        RecyclerView list = open();
        assertEquals("5.00 km", ((TextView) list.findViewById(R.id.tv_run_total_distance)).getText().toString());
        // Time is shown as minutes and seconds with single and double marks: 30 minutes gives
        // 30’00’’.
        assertEquals("30’00’’", ((TextView) list.findViewById(R.id.tv_run_total_time)).getText().toString());
    }

    @Test
    public void theSummaryTotalsThePlanAndFreeRunsAndARemovalChangesIt() {
        LogRuns.save(0, 3.0, 20, "day one");
        LogRuns.save(-1, 5.0, 30, "free");
        RecyclerView list = open();
        View stats = ((View) list.getParent()).findViewById(R.id.fragment_statistic);
        // 3 km + 5 km = 8.0.
        assertEquals("8.0", text(stats, R.id.tv_total_distance));
        // 20 + 30 = 50 minutes, shown as 00:50:00.
        assertEquals("00:50:00", text(stats, R.id.tv_total_time));
        // Only the plan run counts toward plan progress, so one workout is complete.
        assertEquals("1/27 workouts completed", text(stats, R.id.tv_progress));

        // findViewById returns the first matching row, which the totals after removal show was the
        // plan run.
        list.findContainingItemView(list.findViewById(R.id.tv_run_total_distance)).findViewById(R.id.text_view_remove).performClick();
        // Idling lets the confirmation dialog appear before its button is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5.0", text(stats, R.id.tv_total_distance));
        // Removing the plan run leaves only the 5 km free run and no completed plan workout.
        assertEquals("0/27 workouts completed", text(stats, R.id.tv_progress));
    }

    @Test
    public void anEmptyLogShowsZeroTotals() {
        RecyclerView list = open();
        View stats = ((View) list.getParent()).findViewById(R.id.fragment_statistic);
        // With no saved runs, the list has no row views.
        assertNull(list.findViewById(R.id.tv_run_total_distance));
        // An empty total is shown with two decimals, as 0.00.
        assertEquals("0.00", text(stats, R.id.tv_total_distance));
        assertEquals("00:00:00", text(stats, R.id.tv_total_time));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void removingARunTakesItOffTheLog() {
        LogRuns.save(-1, 5.0, 30, "easy");
        RecyclerView list = open();
        list.findContainingItemView(list.findViewById(R.id.tv_run_total_distance)).findViewById(R.id.text_view_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is laid out again so it drops the removed row before the check.
        layout(list);
        assertNull(list.findViewById(R.id.tv_run_total_distance));
        // The free-run workout's completed count is back to zero, so the run was also removed from
        // storage.
        assertEquals(0, RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0).getCompletedWorkoutDataAmount());
    }

    private static RecyclerView open() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist when the list is looked
        // up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WorkoutLogsFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.findViewById(R.id.recycler_view_workout_logs);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // Measures with zero specs and lays the list out 1080 by 4000, which gives it room to
        // create and bind its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
    }
}
