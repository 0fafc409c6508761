/*
 * Screen side of the post-workout flow; the presenter tells it what to show next.
 */
package app.ui.presenter;

import app.presenter.PresenterView;

import com.pelvivio.runner.dataset.badge.Badge;

public interface PostWorkoutScreen extends PresenterView
{
    void showWorkoutSummary();
    void showFreeRunSummary();
    void showBadge(Badge badge);
    void finishFlow();
}
