/*
 * Receives each workout-list state once the presenter finishes loading it.
 */
package app.ui.presenter;

import app.presenter.PresenterView;

public interface WorkoutListView extends PresenterView
{
    void onStateLoaded(WorkoutListPresenterImpl.WorkoutListState state);
}
