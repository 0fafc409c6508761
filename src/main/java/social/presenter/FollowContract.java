package social.presenter;

import app.presenter.Presenter;

/**
 * Presenter that follows or unfollows a user, or checks whether that user is already followed.
 */
public interface FollowContract extends Presenter {

    void follow(long userId);

    void checkFollowing(long userId);

    void unfollow(long userId);
}
