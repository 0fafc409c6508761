/*
 * View contract for a profile: full or private display, the summary, refreshing and busy state,
 * and errors.
 */
package social.presenter;

import com.pelvivio.aps.runner.domain.dm.UserSummaryWithBadges;

import app.presenter.LoadingView;

public interface ProfileView extends LoadingView {

    void showProfile();

    void showUserSummary(UserSummaryWithBadges summary);

    void setRefreshing(boolean refreshing);

    void showError(Throwable error);

    void showPrivateProfile();
}
