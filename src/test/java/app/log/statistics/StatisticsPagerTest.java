package app.log.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.widget.log.RunnerChart;
import com.pelvivio.aps.tenk.R;

import app.workout.ui.LogRuns;

import java.lang.reflect.Field;
import app.workout.ui.WorkoutLogsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Log tab's statistics pager: the overview totals, the distance per week against the goal line
 * and the pace per week show the saved runs, and follow a run that is saved or deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsPagerTest {
    @Test
    public void thePagesShowTheRunsAndFollowASaveAndADelete() throws Exception {
        RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
        LogRuns.save(0, 3.0, 21, "day one");
        LogRuns.save(1, 4.0, 24, "day two");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WorkoutLogsFragment()).commitNow();
        idle();
        View stats = host.findViewById(R.id.fragment_statistic);
        ((ViewPager) stats.findViewById(R.id.view_pager)).setCurrentItem(1, false);   // the user swipes to the distance page
        idle();

        assertEquals("7.0", text(stats, R.id.tv_total_distance));
        assertArrayEquals(new float[] {3f, 4f, 0f}, data(host, DistanceStatisticsFragment.class)[0], 0.01f);
        assertEquals(Float.parseFloat(app.getString(R.string.training_plan_key_number)), (Float) chartField(host, DistanceStatisticsFragment.class, "goalValue"), 0.01f);
        assertArrayEquals(new float[] {7f, 6f, 0f}, data(host, PaceStatisticsFragment.class)[0], 0.01f);

        // a run finished on the run screen: saved, and the app told
        LogRuns.save(2, 5.0, 25, "day three");
        app.notifyWorkoutChanged();
        idle();
        assertEquals("12.0", text(stats, R.id.tv_total_distance));
        assertArrayEquals(new float[] {3f, 4f, 5f}, data(host, DistanceStatisticsFragment.class)[0], 0.01f);

        // and deleted again
        app.getDefaultPlan().getWorkout(2).deleteWorkoutDataByDataIndex(app, 0);
        idle();
        assertEquals("7.0", text(stats, R.id.tv_total_distance));
        assertArrayEquals(new float[] {3f, 4f, 0f}, data(host, DistanceStatisticsFragment.class)[0], 0.01f);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page's chart plots (RunnerChart keeps it to draw): one row a week, three workouts a row. */
    private static float[][] data(FragmentActivity host, Class<? extends StatisticsFragment> page) throws Exception {
        return (float[][]) chartField(host, page, "chartData");
    }

    private static Object chartField(FragmentActivity host, Class<? extends StatisticsFragment> page, String name) throws Exception {
        for (Fragment f : host.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.fragment_statistic).getChildFragmentManager().getFragments())
            if (page.isInstance(f)) {
                Field field = RunnerChart.class.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(f.getView().findViewById(R.id.active_runner_chart));
            }
        throw new AssertionError(page + " not shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
