/*
 * Holds user-search state for a connections screen: the current query, a busy flag and the last
 * result list. search drops null and case-insensitively repeated queries, cancels any running
 * request, then asks the friends service on an IO thread and receives the outcome on the main
 * thread. Success and failure both notify observers and clear the busy flag. Follow and unfollow
 * first change a listed user's friend sharing, notify observers, and then call the inherited
 * request.
 */
package com.pelvivio.aps.runner.ui.view.community.connections.vm;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;
import com.pelvivio.runner.pojo.MobileUser;

import app.network.service.FriendsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConnSearchViewModel extends UserViewModel {

    private static final String TAG = "ConnSearchViewModel";
    private FriendsService mConnectionsRepository;

    private io.reactivex.rxjava3.disposables.Disposable mSearchUserDisposable;
    private String mQuery;
    private boolean mIsSearching;
    private List<MobileUser> mAllUsers;

    public ConnSearchViewModel() {
        mConnectionsRepository = new FriendsService();
    }

    public List<MobileUser> getAllUsers() {
        return mAllUsers;
    }

    public String getQuery() {
        return mQuery;
    }

    public boolean isSearching() {
        return mIsSearching;
    }

    /**
     * A null query only clears mQuery, without cancelling a running request; "Ann" after "ann" is
     * dropped as the same query. cancelSearchProgress resets mQuery, which is why it is assigned
     * again after the cancel.
     */
    public void search(String query) {
        if (query == null) {
            mQuery =query;
            return;
        }

        if (isSameQuery(query)) {
            return;
        }

        cancelSearchProgress();
        mQuery = query;

        mIsSearching = true;
        searchAction(query);
    }

    private boolean isSameQuery(String query) {
        if (mQuery == null) {
            return false;
        }
        return query.equalsIgnoreCase(mQuery);
    }

    private void searchAction(String query) {
        // The inherited event field is reset to 0 for every search.
        event = 0;

        // When offline it fails at once with a stored network-unavailable error and never
        // subscribes.
        if (!RunnerAndroidApplication.isNetworkAvailable()) {
            generateError();
            ex = new RunnerNetworkUnavailableException();
            mIsSearching = false;
            onSearchResultsFailed(query);
            return;
        }

        mSearchUserDisposable = ((io.reactivex.rxjava3.core.Observable<List<MobileUser>>) mConnectionsRepository.searchUsers(query))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    consumeError();
                    onSearchResults(r, query);
                }, e -> {
                    generateError();
                    onSearchResultsFailed(query);
                });
    }

    /**
     * Disposing drops a pending result so neither callback runs; clearing the query lets the next
     * search with the same text go through.
     */
    public void cancelSearchProgress() {
        mQuery = null;

        consumeError();

        if (mSearchUserDisposable != null) {
            if (!mSearchUserDisposable.isDisposed()) {
                mSearchUserDisposable.dispose();
            }
            mSearchUserDisposable = null;
        }

        mIsSearching = false;
    }

    private void onSearchResults(List<MobileUser> users, String searchKey) {
        Objects.toString(users);

        // A null list becomes empty, so mAllUsers is non-null after any success. mIsSearching is
        // cleared only after observers are notified, so during that notification they still see it
        // as true.
        mAllUsers = users == null ? new ArrayList<>() : users;
        notifyViewModelChanged();
        mIsSearching = false;
    }

    private void onSearchResultsFailed(String searchKey) {
        notifyViewModelChanged();
        mIsSearching = false;
    }

    public void streamFollow(MobileUser user) {
        // mAllUsers is null until a search succeeds, so this throws if called before that; users
        // not in the list are left unchanged.
        if (mAllUsers.contains(user)) {
            user.undoable().setFriendSharing(MobileUser.ShareStatus.REQUESTED);
            notifyViewModelChanged();

            follow(user);
        }
    }

    public void streamUnfollow(MobileUser user) {
        if (mAllUsers.contains(user)) {
            user.undoable().setFriendSharing(MobileUser.ShareStatus.NO);
            notifyViewModelChanged();

            unfollow(user);
        }
    }

    @Override
    public String getAction() {
        if (super.getAction() == null) {
            return "search users";
        }
        return super.getAction();
    }
}
