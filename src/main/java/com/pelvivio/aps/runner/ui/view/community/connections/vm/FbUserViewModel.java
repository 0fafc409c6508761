/*
 * Searches the server for app users linked to a Facebook token and lets the view follow or
 * unfollow them. findUsersByFacebook drops users whose sharing is already YES, then replaces
 * mUsers on the main thread. Follow actions set a user's status through undoable() before the
 * request and leave the request, apply and undo to UserViewModel.
 */
package com.pelvivio.aps.runner.ui.view.community.connections.vm;

import com.pelvivio.runner.pojo.MobileUser;

import app.network.service.FriendsService;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

public class FbUserViewModel extends UserViewModel {
    private FriendsService connectionsRepository = new FriendsService();
    /**
     * Starts empty so contains and the follow-all check work before any search result.
     */
    private List<MobileUser> mUsers = new ArrayList<>();

    private void onServerFacebookUsers(List<MobileUser> mobileUsers) {
        mUsers = mobileUsers;
        notifyViewModelChanged();
    }

    public void findUsersByFacebook(String token) {
        // Event 0 matches no UserViewModel event code, so a failed search leaves action null and
        // getAction falls back to the search text.
        event = 0;
        ((Observable<List<MobileUser>>) connectionsRepository.findUsersByFacebook(token))
                .flatMap(mobileUsers -> {
                    // keep only users that are not already shared with
                    List<MobileUser> users = new ArrayList<>();
                    // A null or empty reply yields an empty list, so this path never sets mUsers
                    // to null.
                    if (mobileUsers != null && !mobileUsers.isEmpty()) {
                        for (MobileUser mobileUser : mobileUsers) {
                            if (!MobileUser.ShareStatus.YES.equals(mobileUser.getFriendSharing())) {
                                users.add(mobileUser);
                            }
                        }
                    }
                    return Observable.just(users);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onServerFacebookUsers, throwable -> {
                    generateError();
                    notifyViewModelChanged();
                });
    }

    @Override
    public String getAction() {
        return action != null ? action : "find facebook users";
    }

    public List<MobileUser> getUsers() {
        return mUsers;
    }

    /**
     * Users not in the latest result are ignored; access means the follow takes effect at once
     * (YES), otherwise it becomes REQUESTED.
     */
    public void streamFollow(MobileUser user) {
        if (mUsers.contains(user)) {
            if (user.isAccess()) {
                user.undoable().setFriendSharing(MobileUser.ShareStatus.YES);
            } else {
                user.undoable().setFriendSharing(MobileUser.ShareStatus.REQUESTED);
            }
            notifyViewModelChanged();
            follow(user);
        }
    }

    /**
     * Marks every user in the current result and sends one request for all; followAll applies or
     * undoes each of them when the server answers.
     */
    public void streamFollowAll() {
        if (mUsers != null && !mUsers.isEmpty()) {
            for (MobileUser user : mUsers) {
                if (user.isAccess()) {
                    user.undoable().setFriendSharing(MobileUser.ShareStatus.YES);
                } else {
                    user.undoable().setFriendSharing(MobileUser.ShareStatus.REQUESTED);
                }
            }
            notifyViewModelChanged();
            followAll(mUsers);
        }
    }

    public void streamUnfollow(MobileUser user) {
        if (mUsers.contains(user)) {
            user.undoable().setFriendSharing(MobileUser.ShareStatus.NO);
            notifyViewModelChanged();
            unfollow(user);
        }
    }
}
