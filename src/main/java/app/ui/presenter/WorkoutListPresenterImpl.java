/*
 * Builds the run list for one workout off the main thread and hands it to the view. load() wraps
 * buildState() in a deferred Observable, runs it on a new thread and delivers the result on the
 * main thread to setState(). setState() stores the result and forwards it to the attached
 * WorkoutListView if there is one. Only status-3 runs are listed, each flagged when shorter than
 * 100 meters. deleteWorkout() acts on the workout held in the last stored state.
 */
package app.ui.presenter;

import android.content.Context;

import app.presenter.BasePresenter;
import app.utils.DistanceUnit;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class WorkoutListPresenterImpl extends BasePresenter implements WorkoutListPresenter
{
    /**
     * Last state delivered by load(). It is null until the first load finishes; until then
     * getState() returns null and deleteWorkout() does nothing.
     */
    private WorkoutListState state;

    /**
     * Snapshot of one workout's listed runs. runs stays null until buildState() assigns it after
     * construction.
     */
    public static class WorkoutListState
    {
        List<RunItem> runs;
        Workout workout;
        boolean freeRun;

        public WorkoutListState(Workout workout, boolean freeRun)
        {
            this.workout = workout;
            this.freeRun = freeRun;
        }

        public List<RunItem> getRuns()
        {
            return runs;
        }

        public Workout getWorkout()
        {
            return workout;
        }

        /**
         * Linear search by data index; returns the first match, or null when no listed run has
         * that index.
         */
        public RunItem findRun(int runDataIndex)
        {
            for(int i = 0; i < runs.size(); i++)
            {
                RunItem i_run = (RunItem) runs.get(i);

                if(i_run.getRun().getDataIndex() == runDataIndex)
                {
                    return i_run;
                }
            }

            return null;
        }

        public boolean isFreeRun()
        {
            return freeRun;
        }
    }

    /**
     * The short flag is computed once at build time, so a change of unit preference shows only
     * after the next load.
     */
    public static class RunItem
    {
        WorkoutRun run;
        boolean shortRun;

        public RunItem(WorkoutRun run, boolean shortRun)
        {
            this.run = run;
            this.shortRun = shortRun;
        }

        public WorkoutRun getRun()
        {
            return run;
        }

        public boolean isShort()
        {
            return this.shortRun;
        }
    }

    /**
     * Runs on the main thread because of observeOn in load(). The state is stored even with no
     * view attached, so getState() still sees it.
     */
    private void setState(WorkoutListState newState)
    {
        state = newState;

        if(view != null)
        {
            ((WorkoutListView) view).onStateLoaded(newState);
        }
    }

    /**
     * Runs on the worker thread at subscription. It takes the first workout of the free-run plan,
     * or the indexed workout of the default plan.
     */
    private ObservableSource buildState(boolean useFreeRun, int workoutIndex, Context context)
    {
        Workout workout1;
        if(useFreeRun)
        {
            workout1 = RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0);
        }
        else
        {
            workout1 = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(workoutIndex);
        }

        WorkoutListState workoutListState = new WorkoutListState(workout1, useFreeRun);

        List runs = new ArrayList();
        ArrayList<WorkoutRun> workoutRuns = workout1.getWorkoutRuns();
        // Walks from the end, so the list holds matching runs in the reverse of their stored
        // order.
        for(int i = workoutRuns.size() - 1; i >= 0; i--)
        {
            WorkoutRun currentRun = workoutRuns.get(i);
            if(currentRun.getUserData().getStatus() == 3)
            {
                boolean isShort = isShortRun(context, currentRun);
                runs.add(new RunItem(currentRun, isShort));
            }
        }

        workoutListState.runs = runs;

        return Observable.just(workoutListState);
    }

    private Observable loadStateAsync(final Context context, final boolean freeRun, final int workoutIndex)
    {
        // defer postpones buildState() until subscription, so the plan reads happen on the
        // scheduler chosen in load() rather than on the caller's thread.
        return Observable.defer(() -> buildState(freeRun, workoutIndex, context));
    }

    /**
     * Requests unit code 2 for imperial and 1 otherwise, converts the result to meters and
     * compares it with 100. For example, 0.05 imperial gives 0.05 × 1609.344 ≈ 80.5 m, so the run
     * is short; 0.11 metric gives 110 m, so it is not.
     */
    public boolean isShortRun(Context context, WorkoutRun run)
    {
        DistanceUnit distanceUnit = DistanceUnit.fromPreferences(context);
        boolean isImperial = distanceUnit == DistanceUnit.IMPERIAL;
        float distance = (float) run.getActualDistance(context, isImperial ? 2 : 1, true, 35.0F, 0.0F);
        return distance * (isImperial ? 1609.344D : 1000.0D) < 100D;
    }

    @Override
    public WorkoutListState getState()
    {
        return state;
    }

    @Override
    public void deleteWorkout(int runDataIndex)
    {
        // Deletes from the stored workout only; the state's runs list is not rebuilt here, so the
        // list changes only after another load().
        if(state != null && state.getWorkout() != null)
        {
            state.getWorkout().deleteWorkoutDataByDataIndex(RunnerAndroidApplication.getInstance(), runDataIndex);
        }
    }

    @Override
    public void load(Context context, boolean freeRun, int workoutIndex)
    {
        // A failure while building leaves the view with no callback and keeps the previous state.
        loadStateAsync(context, freeRun, workoutIndex).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                state -> setState((WorkoutListState) state),
                throwable -> {
                    // errors are ignored
                }
        );
    }
}
