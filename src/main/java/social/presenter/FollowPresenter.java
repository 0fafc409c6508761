/*
 * Follows or unfollows a user, or checks whether the user is followed, running each request off
 * the main thread and reporting to a FollowView. Each operation resets the follow state and sets
 * busy before subscribing. The callbacks clear busy and show the outcome; failures also show false
 * and pass the error to onError. follow reports through showFollowResult, while checkFollowing and
 * unfollow report through showFollowed.
 */
package social.presenter;

import app.data.UserRepository;
import app.network.service.FriendsService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.presenter.BasePresenter;

/**
 * view and disposable are not declared here, so they come from BasePresenter; view is cast to
 * FollowView at each use.
 */
public class FollowPresenter extends BasePresenter implements FollowContract {

    //region private implementation

    private void onFollowResult(Boolean following) {
        if (view != null) {
            ((FollowView) view).setBusy(false);
            ((FollowView) view).showFollowResult(following);
        }
    }

    /**
     * A failed follow reports false as the result before the error is passed on.
     */
    private void onFollowFailed(Throwable error) {
        if (view != null) {
            ((FollowView) view).setBusy(false);
            ((FollowView) view).showFollowResult(false);
            ((FollowView) view).onError(error);
        }
    }

    /**
     * Shared by checkFollowing and unfollow, so both update the followed indicator.
     */
    private void onCheckResult(Boolean following) {
        if (view != null) {
            ((FollowView) view).setBusy(false);
            ((FollowView) view).showFollowed(following);
        }
    }

    private void onCheckFailed(Throwable error) {
        if (view != null) {
            ((FollowView) view).setBusy(false);
            ((FollowView) view).showFollowed(false);
            ((FollowView) view).onError(error);
        }
    }

    //endregion private implementation

    //region public interface methods

    @Override
    public void follow(long userId) {
        // a non-positive user id reports no result
        if (userId <= 0) {
            ((FollowView)view).showFollowResult(false);
            return;
        }

        ((FollowView)view).resetFollowState();

        ((FollowView)view).setBusy(true);

        // A new UserRepository is created on each call, and its Boolean result goes straight to
        // showFollowResult.
        disposable = new UserRepository().follow(userId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        value -> onFollowResult(value),
                        throwable -> onFollowFailed(throwable));
    }

    @Override
    public void checkFollowing(long userId) {

        if (view == null) {
            return;
        }

        // a non-positive user id reports no result
        if (userId <= 0) {
            ((FollowView)view).showFollowed(false);
            return;
        }

        ((FollowView)view).resetFollowState();

        ((FollowView)view).setBusy(true);

        // The Boolean from the repository is shown as the followed state.
        disposable = new UserRepository().checkFollowing(userId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        value -> onCheckResult(value),
                        throwable -> onCheckFailed((Throwable) throwable));
    }

    /**
     * Unfollows through FriendsService; on success the user shows as not followed.
     */
    @Override
    public void unfollow(long userId) {
        // No request is made while no view is attached.
        if (view == null) {
            return;
        }

        ((FollowView)view).resetFollowState();

        ((FollowView)view).setBusy(true);

        // The unfollow response value is ignored: any success shows the user as not followed.
        disposable = new FriendsService().unfollowUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        value -> onCheckResult(false),
                        throwable -> onCheckFailed((Throwable) throwable));
    }

    //endregion public interface methods
}
