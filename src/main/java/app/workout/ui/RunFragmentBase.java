/*
 * Titled fragment base whose subclasses supply a workout history presenter.
 */
package app.workout.ui;

import app.presenter.WorkoutHistoryPresenter;
import app.ui2.TitledFragment;

public abstract class RunFragmentBase extends TitledFragment {
    public abstract WorkoutHistoryPresenter getDataSource();
}
