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

import ij.u_2;
import ij.x_2;

import ng.o_2;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Paths mix /fitness, /rest/fitness and /rest/fitnessNA prefixes; each must match the server route
 * exactly, so check the prefix before moving a call.
 */
public interface CommunityEndpoint {
    /**
     * The four relationship calls share MobileUsersRequest; only the path decides whether users
     * are followed, unfollowed, blocked or approved.
     */
    @POST("/fitness/followUsers")
    o_2<RestResponse<SimpleResults>> followUsers(@Body MobileUsersRequest data);

    @POST("/fitness/unfollowUsers")
    o_2<RestResponse<SimpleResults>> unfollowUsers(@Body MobileUsersRequest data);

    @POST("/fitness/blockUsers")
    o_2<RestResponse<SimpleResults>> blockUsers(@Body MobileUsersRequest data);

    @POST("/fitness/approveFollowRequests")
    o_2<RestResponse<SimpleResults>> approveFollowRequests(@Body MobileUsersRequest data);

    /**
     * Multipart post: message, shareWith and post_type go as named parts. post_type keeps the
     * server's snake_case name, unlike the Java parameter.
     */
    @Multipart
    @POST("/rest/fitness/createPost")
    o_2<RestResponse<SimpleResults>> createPost(
            @Part u_2.c_2 photo,
            @Part("message") x_2 message,
            @Part("shareWith") x_2 shareWith,
            @Part("post_type") x_2 postType);


    @POST("/rest/fitness/deletePosts")
    o_2<RestResponse<SimpleResults>> deletePosts(@Body PostIdsRequest postIds);

    /**
     * Method name and server action differ: getPostsByUserId posts to getPostsByAuthor.
     */
    @POST("/fitness/getPostsByAuthor")
    o_2<RestResponse<PostsResults>> getPostsByUserId(@Body UserPostsRequest data);

    @POST("/fitness/getPostDetails")
    o_2<RestResponse<PostResults>> getPostDetails(@Body PostIdRequest postId);

    @POST("/fitness/getCommunityFeed")
    o_2<RestResponse<PostsResults>> getCommunityFeed(@Body UserPostsRequest data);

    /**
     * Same request and result types as getCommunityFeed, but routed to the /rest/fitnessNA path.
     */
    @POST("/rest/fitnessNA/getCommunityFeed")
    o_2<RestResponse<PostsResults>> getNaCommunityFeed(@Body UserPostsRequest data);

    /**
     * The server action says HighFive while the request and result types say Cheer.
     */
    @POST("/fitness/getCommentHighFiveTotals")
    o_2<RestResponse<CommentCheerTotalsResults>> getCommentHighFiveTotals(@Body CommentCheerTotalRequest postIds);

    @POST("/fitness/getRecentActivity")
    o_2<RestResponse<RecentActivitiesResults>> getRecentActivities(@Body CommunityVersionRequest data);

    @POST("/fitness/getUserSummary")
    o_2<RestResponse<UserSummaryResults>> getUserSummary(@Body UserIdRequest data);

    @POST("/fitness/findUsersByFacebook")
    o_2<RestResponse<UsersByFacebookResults>> findUsersByFacebook(@Body UserAccessTokenRequest accessToken);

    @POST("/fitness/findUsersByContacts")
    o_2<RestResponse<UsersByContactInfoResults>> findUsersByContacts(@Body ContactsRequest data);

    @POST("/fitness/findUsersForConnections")
    o_2<RestResponse<FindUsersResults>> findUsersForConnections(@Body CommunityVersionRequest data);

    /**
     * The method is searchUsersForConnections but the server action is userSearch.
     */
    @POST("/fitness/userSearch")
    o_2<RestResponse<UserSearchResults>> searchUsersForConnections(@Body UserQueryRequest query);
}
