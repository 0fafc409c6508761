package v4;

import android.app.Activity;

import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.presenter.BaseWorkoutPresenter;

/**
 * Loads the workout the way BaseWorkoutPresenter does: workout 0 of the free-run plan for a free
 * run, otherwise the default plan's workout at the index.
 */
public class WorkoutSessionImpl implements WorkoutSession {

    private Workout workout;
    private boolean freeRun;

    @Override
    public void load(Activity activity, boolean freeRun, int index) {
        this.freeRun = freeRun;
        this.workout = new BaseWorkoutPresenter(index, freeRun) {
        }.getWorkout();
    }

    @Override
    public Workout getWorkout() {
        return workout;
    }

    @Override
    public boolean isFreeRun() {
        return freeRun;
    }
}
