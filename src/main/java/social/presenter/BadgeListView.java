/*
 * View side of the badge list: it receives the busy state, the loaded badges or a load error.
 */
package social.presenter;

import java.util.List;

import app.presenter.LoadingView;

public interface BadgeListView extends LoadingView {

    void showBadges(List badgeList);

    void showError(Throwable error);
}
