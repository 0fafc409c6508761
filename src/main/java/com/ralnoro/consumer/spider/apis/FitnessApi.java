/*
 * Maps the fitness service's social and workout endpoints onto Retrofit calls: following, blocking
 * and finding users, feeds and posts, comments and high fives, saving and deleting workouts,
 * avatar upload and route download. Most methods POST one request object as the body and return a
 * Call of RestResponse holding a typed result. Nothing is sent until the caller executes or
 * enqueues that Call. The two multipart uploads and getBinaryRouteData differ in how they send or
 * return data. Paths begin with a slash, so Retrofit resolves them against the base URL's host
 * root rather than its path.
 */
package com.ralnoro.consumer.spider.apis;

import com.pelvivio.runner.dataset.retrofit.request.community.CommentCheerTotalRequest;
import com.ralnoro.consumer.spider.apis.request.CommentRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.ContactsRequest;
import com.ralnoro.consumer.spider.apis.request.CountLiminationRequest;
import com.ralnoro.consumer.spider.apis.request.DeleteEnduranceWorkoutRequest;
import com.ralnoro.consumer.spider.apis.request.FitnessRequest;
import com.ralnoro.consumer.spider.apis.request.GuidListOfWorkoutsRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.MobileUsersRequest;
import com.ralnoro.consumer.spider.apis.request.NameOfEnduranceWorkoutRequest;
import com.ralnoro.consumer.spider.apis.request.PostIdRequest;
import com.ralnoro.consumer.spider.apis.request.PostIdsRequest;
import com.ralnoro.consumer.spider.apis.request.RouteDataRequest;
import com.ralnoro.consumer.spider.apis.request.SaveWorkoutPostRequest;
import com.ralnoro.consumer.spider.apis.request.ShareProfileRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserAccessTokenRequest;
import com.ralnoro.consumer.spider.apis.request.UserIdRequest;
import com.ralnoro.consumer.spider.apis.request.UserPostsRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserQueryRequest;
import com.ralnoro.consumer.spider.apis.request.WorkoutCommentRequest;
import com.ralnoro.consumer.spider.apis.request.WorkoutCommentsRequest;
import com.ralnoro.consumer.spider.apis.request.WorkoutHighFiveRequest;
import com.ralnoro.consumer.spider.apis.request.WorkoutHighFivesRequest;
import com.ralnoro.consumer.spider.apis.response.CheerResults;
import com.ralnoro.consumer.spider.apis.response.CommentCheerTotalsResults;
import com.ralnoro.consumer.spider.apis.response.DeleteAllEnduranceWorkoutsResults;
import com.ralnoro.consumer.spider.apis.response.EnduranceWorkoutsForUsersResults;
import com.pelvivio.runner.dataset.retrofit.response.community.connections.FindUsersResults;
import com.ralnoro.consumer.spider.apis.response.MobileUserResults;
import com.ralnoro.consumer.spider.apis.response.PostResults;
import com.ralnoro.consumer.spider.apis.response.PostsResults;
import com.pelvivio.runner.dataset.retrofit.response.community.RecentActivitiesResults;
import com.ralnoro.consumer.spider.apis.response.RecentFriendsWorkoutsResults;
import com.ralnoro.consumer.spider.apis.response.SaveEnduranceWorkoutResults;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.ralnoro.consumer.spider.apis.response.UploadAvatarResults;
import com.pelvivio.runner.dataset.retrofit.response.community.connections.UserSearchResults;
import com.ralnoro.consumer.spider.apis.response.UserSummaryResults;
import com.pelvivio.runner.dataset.retrofit.response.community.connections.UsersByContactInfoResults;
import com.pelvivio.runner.dataset.retrofit.response.community.connections.UsersByFacebookResults;
import com.ralnoro.consumer.spider.apis.response.WorkoutCommentsResults;
import com.ralnoro.consumer.spider.apis.response.WorkoutHighFivesResults;
import com.ralnoro.consumer.spider.rest.RestResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;

public interface FitnessApi {
    /**
     * approveFollowRequests, blockUsers, followUsers and unfollowUsers all take the same
     * MobileUsersRequest body. Only the path tells the server which action to apply to those
     * users.
     */
    @POST("/fitness/approveFollowRequests")
    Call<RestResponse<SimpleResults>> approveFollowRequests(@Body MobileUsersRequest updateRequest);

    @POST("/fitness/blockUsers")
    Call<RestResponse<SimpleResults>> blockUsers(@Body MobileUsersRequest updateRequest);

    /**
     * Three ways to delete workouts: by workout name, by a list of GUIDs, or one workout described
     * by its own request type. All three return only a SimpleResults status.
     */
    @POST("/fitness/deleteEnduranceWorkoutsForName")
    Call<RestResponse<SimpleResults>> deleteEnduranceWorkoutsByName(@Body NameOfEnduranceWorkoutRequest deleteRequest);

    @POST("/fitness/deleteEnduranceWorkoutsByGuid")
    Call<RestResponse<SimpleResults>> deleteEnduranceWorkoutsByGuid(@Body GuidListOfWorkoutsRequest deleteRequest);

    @POST("/fitness/deleteEnduranceWorkout")
    Call<RestResponse<SimpleResults>> deleteEnduranceWorkout(@Body DeleteEnduranceWorkoutRequest deleteRequest);

    /**
     * Unlike the other deletes, this one takes the general FitnessRequest and names no workout. It
     * returns DeleteAllEnduranceWorkoutsResults instead of SimpleResults.
     */
    @POST("/fitness/deleteAllEnduranceWorkouts")
    Call<RestResponse<DeleteAllEnduranceWorkoutsResults>> deleteAllEnduranceWorkouts(@Body FitnessRequest apiVersionRequest);

    /**
     * This path and saveWorkoutUpdate sit under /rest/fitness, while the rest of this interface
     * uses /fitness. They resolve to a different prefix on the same host.
     */
    @POST("/rest/fitness/deletePosts")
    Call<RestResponse<SimpleResults>> deletePosts(@Body PostIdsRequest postIdsRequest);

    /**
     * Three ways to find users to connect with: from a social-login access token, from uploaded
     * contacts, or from a plain FitnessRequest. Each source has its own result type.
     */
    @POST("/fitness/findUsersByFacebook")
    Call<RestResponse<UsersByFacebookResults>> findUsersByFacebook(@Body UserAccessTokenRequest tokenRequest);

    @POST("/fitness/findUsersByContacts")
    Call<RestResponse<UsersByContactInfoResults>> findUsersByContacts(@Body ContactsRequest contactsRequest);

    @POST("/fitness/findUsersForConnections")
    Call<RestResponse<FindUsersResults>> findUsersForConnections(@Body FitnessRequest version1Request);

    @POST("/fitness/followUsers")
    Call<RestResponse<SimpleResults>> followUsers(@Body MobileUsersRequest mobileUsersRequest);

    @POST("/fitness/getCommentHighFiveTotals")
    Call<RestResponse<CommentCheerTotalsResults>> getCommentHighFiveTotals(@Body CommentCheerTotalRequest numberOfPosts);

    /**
     * getCommunityFeed and getPostsByUserId send the same UserPostsRequest and get back
     * PostsResults. The path alone chooses between the whole feed and one author's posts.
     */
    @POST("/fitness/getCommunityFeed")
    Call<RestResponse<PostsResults>> getCommunityFeed(@Body UserPostsRequest feedParams);

    @POST("/fitness/getEnduranceWorkoutsForUsers")
    Call<RestResponse<EnduranceWorkoutsForUsersResults>> getEnduranceWorkoutsOfUsers(@Body FitnessRequest fitnessRequest);

    /**
     * The body is the same UserAccessTokenRequest type that findUsersByFacebook sends.
     */
    @POST("/fitness/getLoggedInUser")
    Call<RestResponse<MobileUserResults>> getLoggedInUser(@Body UserAccessTokenRequest facebookAccessToken);

    @POST("/fitness/getPostDetails")
    Call<RestResponse<PostResults>> getPostDetails(@Body PostIdRequest postRequest);

    @POST("/fitness/getPostsByAuthor")
    Call<RestResponse<PostsResults>> getPostsByUserId(@Body UserPostsRequest postsByUserParams);

    @POST("/fitness/getRecentActivity")
    Call<RestResponse<RecentActivitiesResults>> getRecentActivities(@Body FitnessRequest request);

    @POST("/fitness/getRecentFriendWorkouts")
    Call<RestResponse<RecentFriendsWorkoutsResults>> getRecentFriendWorkouts(@Body CountLiminationRequest countLimited);

    @POST("/fitness/getUserSummary")
    Call<RestResponse<UserSummaryResults>> getUserSummary(@Body UserIdRequest request);

    /**
     * Workout comments and high fives come in read/write pairs. Each get call returns a list, and
     * the matching post call adds one entry and returns only a SimpleResults status.
     */
    @POST("/fitness/getWorkoutComments")
    Call<RestResponse<WorkoutCommentsResults>> getWorkoutComments(@Body WorkoutCommentsRequest workoutRequest);

    @POST("/fitness/getWorkoutHighFives")
    Call<RestResponse<WorkoutHighFivesResults>> getWorkoutHighFives(@Body WorkoutHighFivesRequest workoutRequest);

    @POST("/fitness/postComment")
    Call<RestResponse<SimpleResults>> postComment(@Body CommentRequest commentRequest);

    /**
     * A high five on a post returns CheerResults, while postWorkoutHighFive on a workout returns
     * only SimpleResults.
     */
    @POST("/fitness/postHighFive")
    Call<RestResponse<CheerResults>> postHighFive(@Body PostIdRequest postRequest);

    @POST("/fitness/postWorkoutComment")
    Call<RestResponse<SimpleResults>> postWorkoutComment(@Body WorkoutCommentRequest commentRequest);

    @POST("/fitness/postWorkoutHighFive")
    Call<RestResponse<SimpleResults>> postWorkoutHighFive(@Body WorkoutHighFiveRequest highFiveRequest);

    /**
     * The workout file travels as a raw RequestBody in the Upload part. Every other argument
     * becomes its own part, converted by the converter registered with Retrofit. Retrofit skips a
     * part whose argument is null, so any field here, including the boxed Double and Integer ones,
     * is left out of the request when null is passed.
     */
    @Multipart
    @POST("/fitness/saveEnduranceWorkout")
    Call<RestResponse<SaveEnduranceWorkoutResults>> saveEnduranceWorkout(@Part("Upload") RequestBody file,
                                                                @Part("appName") String appName,
                                                                @Part("appVersion")String appVersion,
                                                                @Part("apiVersion") String apiVersion,
                                                                @Part("deviceOs")String deviceOs,
                                                                @Part("trainingPlan") String trainingPlan,
                                                                @Part("workoutName") String workoutName,
                                                                @Part("iteration")String iteration,
                                                                @Part("completionDate") String completionDate,
                                                                @Part("elapsedTime") String elapsedTime,
                                                                @Part("distance") String distance,
                                                                @Part("averagePace") String averagePace,
                                                                @Part("feeling") String feeling,
                                                                @Part("message") String message,
                                                                @Part("walkDistance") Double walkDistance,
                                                                @Part("jogDistance") Double jogDistance,
                                                                @Part("averageWalkPace")Double averageWalkPace,
                                                                @Part("averageJogPace")Double averageJogPace,
                                                                @Part("calories")Integer calories,
                                                                @Part("visibility") String visibility);

    /**
     * Like deletePosts, this uses the /rest/fitness prefix rather than /fitness.
     */
    @POST("/rest/fitness/saveWorkoutUpdate")
    Call<RestResponse<SimpleResults>> saveWorkoutUpdate(@Body SaveWorkoutPostRequest updateRequest);

    /**
     * The method name and the path differ: setShareProfile posts to setProfilePublic.
     */
    @POST("/fitness/setProfilePublic")
    Call<RestResponse<SimpleResults>> setShareProfile(@Body ShareProfileRequest shareProfile);

    @POST("/fitness/unfollowUsers")
    Call<RestResponse<SimpleResults>> unfollowUsers(@Body MobileUsersRequest mobileUsersRequest);

    /**
     * Free-text user search, as distinct from the findUsers discovery calls, which work from a
     * token, contacts or a plain request.
     */
    @POST("/fitness/userSearch")
    Call<RestResponse<UserSearchResults>> searchUsersForConnections(@Body UserQueryRequest query);

    /**
     * This is the only call here whose result is not wrapped in RestResponse, so callers read its
     * outcome straight from UploadAvatarResults. apiVersion is a primitive int and so can never be
     * null, which means that part is always sent. The image bytes go in the avatar part, next to a
     * separate filename text part.
     */
    @Multipart
    @POST("/fitness/uploadUserAvatar")
    Call<UploadAvatarResults> uploadAvatar(@Part("apiVersion") int apiVersion,
                                           @Part("appName") String appName,
                                           @Part("filename") String  file,
                                           @Part("avatar") RequestBody fileBody);

    @Headers({ "Content-Type: application/json; charset=utf-8"})
    @Streaming
    @POST("/fitness/getBinaryRouteData")
    Response<ResponseBody> getBinaryRouteData(@Body RouteDataRequest routeDataRequest);
}
