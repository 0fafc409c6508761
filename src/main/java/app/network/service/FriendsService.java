/*
 * Wraps the community endpoints used to find, follow, unfollow, approve and block other users.
 * Every public method follows the same order: if no session is logged in it returns an error
 * Observable carrying MissCookieException; otherwise it creates the CommunityEndpoint, fills one
 * request object and passes the call with its action path to RequestHelper.execute. Methods taking
 * one user id use singletonIdList, and the batch follow turns MobileUser objects into ids with
 * toUserIdList. Both feed MobileUsersRequest, which carries a list of ids for every operation.
 */
package app.network.service;

import com.pelvivio.runner.dataset.retrofit.endpoint.CommunityEndpoint;
import com.pelvivio.runner.dataset.retrofit.exception.MissCookieException;
import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.ContactsRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.MobileUsersRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserAccessTokenRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserQueryRequest;
import com.pelvivio.runner.pojo.MobileUser;

import aps.runner.user.UserSession;

import api.RetrofitFactory;
import remote.ErrorObservables;
import remote.RequestHelper;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public class FriendsService {
    /**
     * Builds a mutable one-element list. A null id is added as a null element rather than
     * rejected.
     */
    private List<Long> singletonIdList(Long id) {
        List<Long> ids = new ArrayList<>();
        ids.add(id);
        return ids;
    }

    /**
     * Collects ids in the same order as the users, and an empty input gives an empty list. The raw
     * List type lets the result be passed to setMobileUserIdList without a typed conversion.
     */
    private List toUserIdList(List<MobileUser> users) {
        List ids = new ArrayList<>();
        for (MobileUser element : users) {
            ids.add(element.getUserId());
        }
        return ids;
    }

    /**
     * The contacts list is placed on the request unchanged, with no check for null or empty.
     */
    public Observable findUsersByContacts(List contacts) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        ContactsRequest contactsRequest = new ContactsRequest();
        contactsRequest.setContacts(contacts);
        return RequestHelper.getInstance().execute(communityEndpoint.findUsersByContacts(contactsRequest), "/fitness/findUsersByContacts");
    }

    public Observable findUsersByFacebook(String facebookAccessToken) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        UserAccessTokenRequest userAccessTokenRequest = new UserAccessTokenRequest();
        // The token is forwarded as given; a null or empty token is not rejected here.
        userAccessTokenRequest.setAccessToken(facebookAccessToken);
        return RequestHelper.getInstance().execute(communityEndpoint.findUsersByFacebook(userAccessTokenRequest), "/fitness/findUsersByFacebook");
    }

    public Observable searchUsers(String search) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        UserQueryRequest userQueryRequest = new UserQueryRequest();
        // The query string is sent as given, with no trimming or length check.
        userQueryRequest.setQuery(search);
        return RequestHelper.getInstance().execute(communityEndpoint.searchUsersForConnections(userQueryRequest), "/fitness/userSearch");
    }

    /**
     * Unfollow, follow, approve and block each send a one-element id list; they differ only in the
     * endpoint method and the action path.
     */
    public Observable unfollowUser(Long userId) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        MobileUsersRequest unfollowUsers = new MobileUsersRequest();
        unfollowUsers.setMobileUserIdList(singletonIdList(userId));
        return RequestHelper.getInstance().execute(communityEndpoint.unfollowUsers(unfollowUsers), "/fitness/unfollowUsers");
    }

    public Observable followUser(Long userId) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        MobileUsersRequest followUsers = new MobileUsersRequest();
        followUsers.setMobileUserIdList(singletonIdList(userId));
        return RequestHelper.getInstance().execute(communityEndpoint.followUsers(followUsers), "/fitness/followUsers");
    }

    /**
     * Batch form of followUser. It uses the same endpoint and action path but sends every given
     * user's id at once, so users with ids 3 and 9 produce the list [3, 9].
     */
    public Observable followUsers(List<MobileUser> users) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        MobileUsersRequest followUsers = new MobileUsersRequest();
        followUsers.setMobileUserIdList(toUserIdList(users));
        return RequestHelper.getInstance().execute(communityEndpoint.followUsers(followUsers), "/fitness/followUsers");
    }

    public Observable findUsersForConnections() {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        // No fields are set on the version request here.
        CommunityVersionRequest communityVersionRequest = new CommunityVersionRequest();
        // Unlike the other calls, this one uses the execute overload that also takes a boolean,
        // and passes true.
        return RequestHelper.getInstance().execute(communityEndpoint.findUsersForConnections(communityVersionRequest), true, "/fitness/findUsersForConnections");
    }

    public Observable approveFollowRequests(Long userId) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        MobileUsersRequest approveFollowRequests = new MobileUsersRequest();
        approveFollowRequests.setMobileUserIdList(singletonIdList(userId));
        return RequestHelper.getInstance().execute(communityEndpoint.approveFollowRequests(approveFollowRequests), "/fitness/approveFollowRequests");
    }

    /**
     * Takes one id despite the plural name, and sends it as a single-element list.
     */
    public Observable blockUsers(Long userId) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        MobileUsersRequest blockUsers = new MobileUsersRequest();
        blockUsers.setMobileUserIdList(singletonIdList(userId));
        return RequestHelper.getInstance().execute(communityEndpoint.blockUsers(blockUsers), "/fitness/blockUsers");
    }
}
