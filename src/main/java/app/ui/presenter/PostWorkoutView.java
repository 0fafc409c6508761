/*
 * Presenter contract the screen calls to move the flow on.
 */
package app.ui.presenter;

import app.presenter.Presenter;

public interface PostWorkoutView extends Presenter
{
    void advance();
}
