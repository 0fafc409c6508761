/*
 * Shared base for the connection view models: it runs follow, unfollow, follow-all, block, accept
 * and reject against FriendsService and reports each outcome through ViewModelBase notifications.
 * Each action records its event code, subscribes on the io scheduler and handles the answer on the
 * main thread. Callers first change the user through undoable(); success applies that change and
 * clears the error, while failure undoes it, sets needReloading and builds an error and action
 * text in generateError. Views read getEvent, getError and getAction after a notification and call
 * consumeError once the error is shown.
 */
package com.pelvivio.aps.runner.ui.view.community.connections.vm;

import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.exception.server.RunnerServerException;
import com.pelvivio.runner.pojo.MobileUser;

import app.bus.ViewModelBase;

import app.network.service.FriendsService;

import java.util.List;

public abstract class UserViewModel extends ViewModelBase {
    /**
     * Codes start at 2; subclasses use 0 for their own searches, which generateError handles as an
     * unknown event.
     */
    public static final int EVENT_FOLLOW = 2;
    public static final int EVENT_UN_FOLLOW = 3;
    public static final int EVENT_BLOCK = 4;
    public static final int EVENT_ACCEPT = 5;
    public static final int EVENT_REJECT = 6;
    public static final int EVENT_FOLLOW_ALL = 7;
    /**
     * Set only by generateError and read through getAction to name the failed step.
     */
    String action;
    /**
     * The action started most recently; generateError reads it when a request fails to choose the
     * action text.
     */
    int event;
    /**
     * Null after any success or consumeError; a new RunnerServerException after any failure.
     */
    RunnerException ex;
    /**
     * True after a failed request, telling the view its list may differ from the server's.
     */
    boolean needReloading;

    final FriendsService connectionsRepository = new FriendsService();

    /**
     * Accepts the user's follow request by user id; the change made through undoable() is kept
     * with apply or reverted with undo.
     */
    void acceptRequest(MobileUser user) {
        event = EVENT_ACCEPT;
        connectionsRepository.approveFollowRequests(user.getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    ex = null;
                    user.apply();
                    needReloading = false;
                    notifyViewModelChanged();
                }, throwable -> {
                    generateError();
                    user.undo();
                    needReloading = true;
                    notifyViewModelChanged();
                });
    }

    void block(MobileUser user) {
        event = EVENT_BLOCK;
        connectionsRepository.blockUsers(user.getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    ex = null;
                    user.apply();
                    needReloading = false;
                    notifyViewModelChanged();
                }, throwable -> {
                    generateError();
                    needReloading = true;
                    user.undo();
                    notifyViewModelChanged();
                });
    }

    /**
     * Clears only the error state; action and event keep their last values.
     */
    public void consumeError() {
        ex = null;
        needReloading = false;
    }

    void follow(MobileUser user) {
        event = EVENT_FOLLOW;
        connectionsRepository.followUser(user.getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    ex = null;
                    user.apply();
                    needReloading = false;
                    notifyViewModelChanged();
                }, throwable -> {
                    generateError();
                    user.undo();
                    needReloading = true;
                    notifyViewModelChanged();
                });
    }

    /**
     * Sends one request for the whole list, so all users are applied or all undone together.
     */
    void followAll(List<MobileUser> users) {
        event = EVENT_FOLLOW_ALL;
        connectionsRepository.followUsers(users)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    ex = null;
                    for (MobileUser us : users) {
                        us.apply();
                    }
                    needReloading = false;
                    notifyViewModelChanged();
                }, throwable -> {
                    generateError();
                    for (MobileUser us : users) {
                        us.undo();
                    }
                    needReloading = true;
                    notifyViewModelChanged();
                });
    }

    /**
     * Example: after follow() fails, event is EVENT_FOLLOW, so action becomes "Follow user"; with
     * event 0 it becomes null and a subclass getAction supplies its own text. Every failure gets a
     * new RunnerServerException, whatever the throwable was.
     */
    void generateError() {
        needReloading = true;
        switch (event) {
            case EVENT_FOLLOW:
                action = "Follow user";
                break;
            case EVENT_UN_FOLLOW:
                action = "Un-follow user";
                break;
            case EVENT_BLOCK:
                action = "Block user";
                break;
            case EVENT_ACCEPT:
                action = "Accept user request";
                break;
            case EVENT_REJECT:
                action = "Reject user request";
                break;
            case EVENT_FOLLOW_ALL:
                action = "Follow all user";
                break;
            default:
                action = null;
                break;
        }
        ex = new RunnerServerException();
    }

    public String getAction() {
        return action;
    }

    public RunnerException getError() {
        return ex;
    }

    public int getEvent() {
        return event;
    }

    /**
     * Rejecting is a block on the server. The answer is handled through the main-thread scheduler,
     * so when this runs on the main thread the callbacks come after it returns and generateError
     * sees EVENT_REJECT.
     */
    void rejectRequest(MobileUser user) {
        block(user);
        // block() sets EVENT_BLOCK; report this as a rejection instead
        event = EVENT_REJECT;
    }

    /**
     * Unfollows by user id; the NO status set by the caller is kept on success and reverted on
     * failure.
     */
    void unfollow(MobileUser user) {
        event = EVENT_UN_FOLLOW;
        connectionsRepository.unfollowUser(user.getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    ex = null;
                    user.apply();
                    needReloading = false;
                    notifyViewModelChanged();
                }, throwable -> {
                    generateError();
                    needReloading = true;
                    user.undo();
                    notifyViewModelChanged();
                });
    }
}
