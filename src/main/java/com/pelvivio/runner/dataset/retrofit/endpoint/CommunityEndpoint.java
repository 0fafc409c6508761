/*
 * Declares the Retrofit calls behind the social features: following, unfollowing, blocking and
 * approving users, creating and deleting posts, reading feeds, post details and comment totals,
 * and finding users by Facebook token, contacts, suggestions or search. Every call is a POST that
 * returns an Observable of RestResponse. All calls except createPost send a JSON body; createPost
 * sends multipart parts. Paths mix /fitness, /rest/fitness and /rest/fitnessNA prefixes, so each
 * must stay exactly as written.
 */
package com.pelvivio.runner.dataset.retrofit.endpoint;

import com.pelvivio.runner.dataset.retrofit.request.community.CommentCheerTotalRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.ContactsRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.MobileUsersRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.PostIdRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.PostIdsRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserAccessTokenRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserIdRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserPostsRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserQueryRequest;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.pelvivio.runner.dataset.retrofit.response.community.CommentCheerTotalsResults;
import com.pelvivio.runner.dataset.retrofit.response.community.PostResults;
import com.pelvivio.runner.dataset.retrofit.response.community.PostsResults;
import com.pelvivio.runner.dataset.retrofit.response.community.RecentActivitiesResults;
import com.pelvivio.runner.dataset.retrofit.response.community.UserSummaryResults;
import com.pelvivio.runner.dataset.retrofit.response.community.connections.FindUsersResults;
import com.pelvivio.runner.dataset.retrofit.response.community.connections.UserSearchResults;
import com.pelvivio.runner.dataset.retrofit.response.community.connections.UsersByContactInfoResults;
import com.pelvivio.runner.dataset.retrofit.response.community.connections.UsersByFacebookResults;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CommunityEndpoint {
    /**
     * The four relationship calls take the same MobileUsersRequest and differ only by path, so one
     * request object can go to any of them; each reports a SimpleResults outcome.
     */
    @POST("/fitness/followUsers")
    Observable<RestResponse<SimpleResults>> followUsers(@Body MobileUsersRequest data);

    @POST("/fitness/unfollowUsers")
    Observable<RestResponse<SimpleResults>> unfollowUsers(@Body MobileUsersRequest data);

    @POST("/fitness/blockUsers")
    Observable<RestResponse<SimpleResults>> blockUsers(@Body MobileUsersRequest data);

    @POST("/fitness/approveFollowRequests")
    Observable<RestResponse<SimpleResults>> approveFollowRequests(@Body MobileUsersRequest data);

    /**
     * The photo part must carry its own name and file name; the text fields are RequestBody parts,
     * so their bytes go out as given instead of passing through the JSON converter.
     */
    @Multipart
    @POST("/rest/fitness/createPost")
    Observable<RestResponse<SimpleResults>> createPost(
            @Part MultipartBody.Part photo,
            @Part("message") RequestBody message,
            @Part("shareWith") RequestBody shareWith,
            @Part("post_type") RequestBody postType);


    @POST("/rest/fitness/deletePosts")
    Observable<RestResponse<SimpleResults>> deletePosts(@Body PostIdsRequest postIds);

    /**
     * The method name says user id, but the server path is getPostsByAuthor; UserPostsRequest is
     * also the body for both feed calls below.
     */
    @POST("/fitness/getPostsByAuthor")
    Observable<RestResponse<PostsResults>> getPostsByUserId(@Body UserPostsRequest data);

    @POST("/fitness/getPostDetails")
    Observable<RestResponse<PostResults>> getPostDetails(@Body PostIdRequest postId);

    @POST("/fitness/getCommunityFeed")
    Observable<RestResponse<PostsResults>> getCommunityFeed(@Body UserPostsRequest data);

    /**
     * Takes the same request and result types as getCommunityFeed, but is served from the
     * /rest/fitnessNA path.
     */
    @POST("/rest/fitnessNA/getCommunityFeed")
    Observable<RestResponse<PostsResults>> getNaCommunityFeed(@Body UserPostsRequest data);

    @POST("/fitness/getCommentHighFiveTotals")
    Observable<RestResponse<CommentCheerTotalsResults>> getCommentHighFiveTotals(@Body CommentCheerTotalRequest postIds);

    /**
     * CommunityVersionRequest is also the body of findUsersForConnections.
     */
    @POST("/fitness/getRecentActivity")
    Observable<RestResponse<RecentActivitiesResults>> getRecentActivities(@Body CommunityVersionRequest data);

    @POST("/fitness/getUserSummary")
    Observable<RestResponse<UserSummaryResults>> getUserSummary(@Body UserIdRequest data);

    /**
     * Reuses UserAccessTokenRequest, the same body type that getUserProfile in the account calls
     * takes.
     */
    @POST("/fitness/findUsersByFacebook")
    Observable<RestResponse<UsersByFacebookResults>> findUsersByFacebook(@Body UserAccessTokenRequest accessToken);

    @POST("/fitness/findUsersByContacts")
    Observable<RestResponse<UsersByContactInfoResults>> findUsersByContacts(@Body ContactsRequest data);

    @POST("/fitness/findUsersForConnections")
    Observable<RestResponse<FindUsersResults>> findUsersForConnections(@Body CommunityVersionRequest data);

    /**
     * The method name differs from the server path userSearch; the query travels in the JSON body.
     */
    @POST("/fitness/userSearch")
    Observable<RestResponse<UserSearchResults>> searchUsersForConnections(@Body UserQueryRequest query);
}
