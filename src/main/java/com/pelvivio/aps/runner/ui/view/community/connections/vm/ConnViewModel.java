/*
 * Loads the users linked to the current account and sorts them into two lists held in UserLists:
 * the secondary list by each user's friend sharing and the primary list by their user sharing.
 * Each stream method first edits those lists or the user's sharing fields, then notifies
 * observers, then calls the inherited follow, unfollow, block, accept or reject request.
 * findUsersForConnections lets only one request run at a time and clears or records the error
 * before notifying.
 */
package com.pelvivio.aps.runner.ui.view.community.connections.vm;

import com.pelvivio.runner.dataset.retrofit.response.community.connections.FindUsersResults;
import com.pelvivio.runner.pojo.MobileUser;

import app.network.service.FriendsService;

import java.util.ArrayList;
import java.util.List;

public class ConnViewModel extends UserViewModel {

    public static final int EVENT_FIND_USERS = 1;

    private List<MobileUser> mAllUsers = new ArrayList<>();
    private final FriendsService connectionsRepository;
    private UserLists mConnUsers = new UserLists();
    private boolean isUsersFinding = false;

    {
        connectionsRepository = new FriendsService();
    }

    public void enableReloading() {
        // Sets the inherited flag; nothing in this class clears it.
        needReloading = true;
    }

    public void findUsersForConnections() {
        // event is set even when a request is already running, so a second call only updates
        // event. isUsersFinding is cleared before observers are notified, so they see the finished
        // state.
        event = EVENT_FIND_USERS;
        if (!isUsersFinding) {
            isUsersFinding = true;

            ((io.reactivex.rxjava3.core.Observable<FindUsersResults.FindedUsers>) connectionsRepository.findUsersForConnections())
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                        consumeError();
                        onUsersReceived(r);
                        isUsersFinding = false;
                        notifyViewModelChanged();
                    }, e -> {
                        isUsersFinding = false;
                        generateError();
                        notifyViewModelChanged();
                    });
        }
    }

    public boolean isNeedReloading() {
        return needReloading;
    }

    public boolean isUsersFinding() {
        return isUsersFinding;
    }

    @Override
    public String getAction() {
        if (super.getAction() == null) {
            return "find users";
        }
        return super.getAction();
    }

    public UserLists getConnUsers() {
        return mConnUsers;
    }

    /**
     * Both lists are cleared and rebuilt from the whole result. Example: friend sharing REQUESTED
     * with user sharing YES puts the user in secondary pending and in primary users; user sharing
     * NO keeps them out of primary; friend sharing NO keeps them out of both secondary lists. A
     * null user sharing falls through to primary users.
     */
    void onUsersReceived(FindUsersResults.FindedUsers allUsers) {
        mAllUsers = allUsers == null || allUsers.getUsers() == null ? new ArrayList<>() : allUsers.getUsers();

        mConnUsers.getSecondaryList().clear();
        mConnUsers.getPrimaryList().clear();

        for (final MobileUser u : mAllUsers) {
            if (MobileUser.ShareStatus.REQUESTED.equals(u.getFriendSharing())) {
                mConnUsers.getSecondaryList().addPending(u);
            } else if (MobileUser.ShareStatus.YES.equals(u.getFriendSharing())) {
                mConnUsers.getSecondaryList().addUser(u);
            }

            if (MobileUser.ShareStatus.NO.equals(u.getUserSharing()))
                continue;

            if (MobileUser.ShareStatus.REQUESTED.equals(u.getUserSharing())) {
                mConnUsers.getPrimaryList().addPending(u);
            } else {
                mConnUsers.getPrimaryList().addUser(u);
            }
        }
    }

    public void streamFollow(MobileUser user) {
        if (mConnUsers.getPrimaryList().getUsers().contains(user)) {
            // Only users in primary users are changed; isAccess decides whether friend sharing
            // goes straight to YES or to REQUESTED.
            if (user.isAccess()) {
                user.undoable().setFriendSharing(MobileUser.ShareStatus.YES);
            } else {
                user.undoable().setFriendSharing(MobileUser.ShareStatus.REQUESTED);
            }
            notifyViewModelChanged();

            follow(user);
        }
    }

    public void streamUnfollow(MobileUser user) {
        // Observers are notified and unfollow is sent once even if the user was in several lists,
        // and not at all if in none. Primary entries stay listed with friend sharing set to NO.
        boolean changed = false;

        if (mConnUsers.getPrimaryList().getUsers().contains(user)) {
            user.setFriendSharing(MobileUser.ShareStatus.NO);
            changed = true;
        }

        if (mConnUsers.getSecondaryList().getUsers().contains(user)) {
            mConnUsers.getSecondaryList().getUsers().remove(user);
            changed = true;
        }

        if (mConnUsers.getSecondaryList().getPending().contains(user)) {
            mConnUsers.getSecondaryList().getPending().remove(user);
            changed = true;
        }

        if (changed) {
            notifyViewModelChanged();
            unfollow(user);
        }
    }

    public void streamBlock(MobileUser user) {
        // Removes the user from primary users only; the secondary lists are untouched.
        if (user != null && mConnUsers.getPrimaryList().getUsers().contains(user)) {
                mConnUsers.getPrimaryList().getUsers().remove(user);
            notifyViewModelChanged();
            block(user);
        }
    }

    public void streamAccept(MobileUser user) {
        boolean changed = false;

        if (user != null) {
            // The sharing fields change even when the lists already match, but observers and the
            // request are only triggered if the user left primary pending or was missing from
            // primary users. Any friend sharing other than YES, including REQUESTED, becomes NO.
            user.setUserSharing(MobileUser.ShareStatus.YES);

            if (MobileUser.ShareStatus.YES != user.getFriendSharing()) {
                user.setFriendSharing(MobileUser.ShareStatus.NO);
            }

            if (mConnUsers.getPrimaryList().getPending().contains(user)) {
                mConnUsers.getPrimaryList().getPending().remove(user);
                changed = true;
            }

            if (!mConnUsers.getPrimaryList().getUsers().contains(user)) {
                mConnUsers.getPrimaryList().getUsers().add(user);
                changed = true;
            }

            if (changed) {
                notifyViewModelChanged();
                acceptRequest(user);
            }
        }
    }

    public void streamReject(MobileUser user) {
        // Only primary pending entries are rejected; the user's sharing fields stay as they were.
        if (user != null && mConnUsers.getPrimaryList().getPending().contains(user)) {
            mConnUsers.getPrimaryList().getPending().remove(user);
            notifyViewModelChanged();
            rejectRequest(user);
        }
    }
}
