/*
 * Finds which of the device's e-mail contacts belong to app users and lets the view follow or
 * unfollow them. setContext must run first to create the LocalContactsLoader, which
 * findUsersByLocalContact then starts. Its callback onLocalContacts sends record ids and e-mails
 * to FriendsService. The reply, handled on the main thread in onServerContacts, leaves
 * mContactUsers holding the contacts with no matching app user and mUsers holding matched users
 * not yet shared with. Follow actions change a user at once and leave the request and its undo to
 * UserViewModel.
 */
package com.pelvivio.aps.runner.ui.view.community.connections.vm;

import android.content.Context;

import com.pelvivio.aps.runner.model.data.RunnerContact;
import com.pelvivio.runner.dataset.retrofit.request.community.ContactsRequest;
import com.pelvivio.runner.pojo.ContactUser;
import com.pelvivio.runner.pojo.MobileUser;

import app.network.service.FriendsService;

import java.util.ArrayList;
import java.util.List;

public class ContactUserViewModel extends UserViewModel implements LocalContactsLoader.LocalContactsListener {
    private LocalContactsLoader localContact;
    /**
     * Device contacts that have e-mail addresses; after a server reply, only those the server
     * matched to no app user remain.
     */
    private List<RunnerContact> mContactUsers;
    /**
     * Matched app users whose sharing is not YES; stays null until the first server reply arrives.
     */
    private List<MobileUser> mUsers;
    private Context context;
    private FriendsService connectionsRepository = new FriendsService();
    private androidx.loader.app.LoaderManager loaderManager;

    /**
     * Rebuilds mUsers from scratch on each reply. For example, if contacts 7 and 9 come back and
     * only 7 has mobile users, contact 7 leaves mContactUsers, its first mobile user joins mUsers
     * unless its sharing is YES, and contact 9 stays a plain contact.
     */
    private void onServerContacts(List<ContactUser> contactUsers) {
        mUsers = new ArrayList<>();
        if (!contactUsers.isEmpty()) {
            for (ContactUser contactUser : contactUsers) {
                if (contactUser.getMobileUsers().size() > 0) {
                    // Done even when the user is skipped below, so an already-shared match is not
                    // offered again as a plain contact.
                    removeContactById(contactUser.getRecordId());
                    MobileUser mobileUser = contactUser.getMobileUsers().get(0);
                    if (!MobileUser.ShareStatus.YES.equals(mobileUser.getFriendSharing())) {
                        mUsers.add(mobileUser);
                    }
                }
            }
        }
        notifyViewModelChanged();
    }

    private void removeContactById(int recordId) {
        if (mContactUsers != null) {
            for (RunnerContact contact : mContactUsers) {
                if (contact.getRecordId() == recordId) {
                    // The break right after remove ends the loop before it iterates the changed
                    // list again; only the first contact with this record id is removed.
                    mContactUsers.remove(contact);
                    break;
                }
            }
        }
    }

    /**
     * Needs setContext first. initLoader reuses an existing loader with id 1 and its last result
     * instead of starting a new query.
     */
    public void findUsersByLocalContact() {
        loaderManager.initLoader(1, null, localContact);
    }

    /**
     * Searches run with event 0, which generateError maps to a null action, so after a failed
     * search this fallback names the search.
     */
    @Override
    public String getAction() {
        return action != null ? action : "find contact users";
    }

    public List<RunnerContact> getContactUsers() {
        return mContactUsers;
    }

    public List<MobileUser> getUsers() {
        return mUsers;
    }

    /**
     * Resets the contact list on every call; a null or empty result notifies at once without a
     * server call and leaves mUsers as it was.
     */
    @Override
    public void onLocalContacts(List<RunnerContact> localContacts) {
        mContactUsers = new ArrayList<>();

        if (localContacts == null || localContacts.isEmpty()) {
            notifyViewModelChanged();
        } else {
            event = 0;
            mContactUsers.addAll(localContacts);

            // Only the record id and e-mails go to the server; the record id is what
            // onServerContacts later uses to match replies to local contacts.
            List<ContactsRequest.Contact> contacts = new ArrayList<>();
            for (RunnerContact localContact : localContacts) {
                ContactsRequest.Contact contact = new ContactsRequest.Contact();
                contact.setRecordId(localContact.getRecordId());
                contact.setEmails(localContact.getEmails());
                contacts.add(contact);
            }

            ((io.reactivex.rxjava3.core.Observable<List<ContactUser>>) connectionsRepository.findUsersByContacts(contacts))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onServerContacts,
                            throwable -> {
                                // On failure mContactUsers still holds every local contact with
                                // e-mail and mUsers keeps its earlier value.
                                generateError();
                                notifyViewModelChanged();
                            });
        }
    }

    public void setContext(Context context, androidx.loader.app.LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
        localContact = new LocalContactsLoader(context, loaderManager, this);
    }

    /**
     * Ignores users not in the current list. The status is set through undoable() before
     * notifying, so the view shows it at once and follow() can apply or undo it; users with access
     * go straight to YES, others to REQUESTED.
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
     * Unlike streamFollow, acts on the given list without checking it against mUsers; null or
     * empty does nothing.
     */
    public void streamFollowAll(List<MobileUser> users) {
        if (users != null && !users.isEmpty()) {
            for (MobileUser user : users) {
                if (user.isAccess()) {
                    user.undoable().setFriendSharing(MobileUser.ShareStatus.YES);
                } else {
                    user.undoable().setFriendSharing(MobileUser.ShareStatus.REQUESTED);
                }
            }
            notifyViewModelChanged();
            followAll(users);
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
