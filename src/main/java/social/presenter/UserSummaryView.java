/*
 * View contract for the current user's summary: the summary with badges, errors, and busy state
 * through LoadingView.
 */
package social.presenter;

import com.pelvivio.aps.runner.domain.dm.UserSummaryWithBadges;

import app.presenter.LoadingView;

public interface UserSummaryView extends LoadingView {

    void showUserSummary(UserSummaryWithBadges userSummaryWithBadgeResponse);

    void showError(Throwable error);
}
