package v4;

import android.app.Activity;

import com.pelvivio.aps.runner.model.data.plan.Workout;

/**
 * The workout a run screen is showing: a plan workout by index, or the free run.
 */
public interface WorkoutSession {

    void load(Activity activity, boolean freeRun, int index);

    Workout getWorkout();

    boolean isFreeRun();
}
