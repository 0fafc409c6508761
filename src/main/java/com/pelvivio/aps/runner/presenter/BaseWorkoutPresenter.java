/*
 * Looks up one Workout while the object is being built and keeps it with its index and plan flag
 * for subclasses. User-plan workouts come from the free-run plan, and all others come from the
 * default plan at the given index.
 */
package com.pelvivio.aps.runner.presenter;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;

public  abstract  class  BaseWorkoutPresenter {

    int index;

    Workout workout;
    boolean fromUserPlan;

    public BaseWorkoutPresenter(int index,boolean fromUserPlan) {
        this.index = index;
        this.fromUserPlan = fromUserPlan;
        // This runs inside the base constructor, so subclass constructors can read workout as soon
        // as super() returns.
        loadWorkout(fromUserPlan,index);
    }

    private void loadWorkout(boolean fromUserPlan,int index) {
        if(fromUserPlan) {
            // The free-run plan is always read at position 0, so index plays no part in the lookup
            // here.
            workout = RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0);
        } else
            workout = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(index);

    }

    public Workout getWorkout() {
        return workout;
    }

    public int getIndex() {
        return index;
    }
}
