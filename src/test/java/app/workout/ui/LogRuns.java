package app.workout.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.tenk.R;

import java.util.Date;

/** Runs for the log, saved the way the run screen saves a finished run (RunData.saveToInternalStorage). */
public final class LogRuns {
    private LogRuns() {
    }

    /** A finished run of km kilometres in the given minutes, in plan workout index, or a free run when index is -1. */
    public static RunData save(int index, double km, int minutes, String note) {
        RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
        Context context = app;
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_distance_unit", "metric").commit();
        Workout workout = index < 0 ? app.getFreerunPlanField().getWorkout(0) : app.getDefaultPlan().getWorkout(index);
        RunData data = workout.getWorkoutRun(workout.getCurrentRunningIndex(true)).getUserData();
        data.setStatus(RunData.STATUS_COMPLETE);
        data.setDateOfCompletion(new Date(1_700_000_000_000L));
        data.setExercisingTime(minutes * 60_000);
        data.setElapsedTime(minutes * 60_000);
        data.setEnteredDistance(km);
        data.setGpsDistance(km * 1000);
        data.setComments(note);
        data.saveToInternalStorage(context);
        return data;
    }

    /** The Log tab's list of the main screen, laid out tall enough for every row. */
    public static RecyclerView list(Activity main) {
        RecyclerView logs = main.findViewById(R.id.recycler_view_workout_logs);
        logs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        logs.layout(0, 0, 1080, 100_000);
        return logs;
    }
}
