/*
 * Loads one workout's run list, exposes the last loaded state, and deletes runs by data index.
 */
package app.ui.presenter;

import android.content.Context;

import app.presenter.Presenter;

public interface WorkoutListPresenter extends Presenter
{
    void load(Context context, boolean freeRun, int workoutIndex);
    WorkoutListPresenterImpl.WorkoutListState getState();
    void deleteWorkout(int runDataIndex);
}
