/*
 * View contract for follow state: busy, followed status, follow result, errors and reset.
 */
package social.presenter;

import app.presenter.LoadingView;

public interface FollowView extends LoadingView {

    void showFollowed(boolean isFollowing);

    void onError(Throwable error);

    void showFollowResult(boolean successful);

    void resetFollowState();
}
