/*
 * Sends authenticated fitness-service requests for feeds, post details, user summaries and recent
 * activity, and also handles post deletion and avatar upload, turning each reply into an app
 * event. Public overloads fill a request object and pass it to a private call method. Every
 * network method first calls verifySession and returns without sending anything if it fails. It
 * then enqueues the call through AuthRetryCalls.enqueueWithAuthRetry on an authenticated
 * FitnessApi service created for that call. Callbacks report a null body, an unsuccessful flag or,
 * for most calls, missing results through onRequestFailed with the endpoint name; otherwise they
 * convert wire POJOs into model objects and hand them to a public onReceive method that posts the
 * matching event.
 */
package com.pelvivio.aps.runner.model.dispatchers;

import com.ralnoro.consumer.spider.apis.FitnessApi;
import com.pelvivio.runner.pojo.Post;
import com.pelvivio.runner.pojo.RecentActivity;
import com.pelvivio.runner.pojo.UserSummary;
import com.ralnoro.consumer.spider.apis.request.FitnessRequest;
import com.ralnoro.consumer.spider.apis.request.PostIdRequest;
import com.ralnoro.consumer.spider.apis.request.PostIdsRequest;
import com.ralnoro.consumer.spider.apis.request.UserIdRequest;
import com.ralnoro.consumer.spider.apis.request.UserPostsRequest;
import com.ralnoro.consumer.spider.apis.response.PostResults;
import com.ralnoro.consumer.spider.apis.response.PostsResults;
import com.pelvivio.runner.dataset.retrofit.response.community.RecentActivitiesResults;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.ralnoro.consumer.spider.apis.response.UploadAvatarResults;
import com.ralnoro.consumer.spider.apis.response.UserSummaryResults;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.aps.runner.exception.response.RunnerResponseFailedResultException;
import com.pelvivio.aps.runner.exception.server.RunnerServerException;
import com.pelvivio.aps.runner.model.data.News;

import app.events.RecentActivityChangedEvent;
import app.events.AuthorFeedEvent;
import app.events.UserSummaryEvent;
import app.events.CommunityFeedEvent;
import app.events.SessionEndedEvent;
import app.events.PostEvent;
import app.events.SyncRequestedEvent;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.AppInfo;

import app.network.auth.AuthRetryCalls;

import app.network2.ApiClientFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton dispatcher that keeps no per-request or per-session state; the request id and user id
 * a reply needs are captured by each anonymous callback.
 */
public class FeedDispatcher extends Dispatcher {

	private final static String LOGTAG = FeedDispatcher.class.getSimpleName();

	static String getLogTag() {
		return LOGTAG;
	}

	/**
	 * Created eagerly when the class loads; together with the private constructor, getInstance
	 * returns this same object every time.
	 */
	private static FeedDispatcher instance = new FeedDispatcher();

	/**
	 * Empty because every request builds its own service through ApiClientFactory at call time, so
	 * there is nothing to prepare per session.
	 */
	@Override
	protected void setupAPIs(boolean hasSession) {
		// do nothing
	}

	/**
	 * Nothing is held between calls, so there is nothing to release.
	 */
	@Override
	protected void clearAPIs() {
	}

	private FeedDispatcher() {
	}

	public static FeedDispatcher getInstance() {
		return instance;
	}

	/**
	 * Get the community feed (posts)
	 * 
	 * @param count
	 *            the number of posts to get
	 * @param boundaryPostId
	 *            the post Id of the oldest post from the previous request
	 * @param boundaryDateTime
	 *            the boundary date and time
	 */
	public void getCommunityFeed(final int count, final long boundaryPostId, final Date boundaryDateTime) {
		// Null visibility is set on the request as is, and the null request id travels unchanged
		// to the feed event or the failure report.
		final String visibility = null;
		final String requestId = null;
		getCommunityFeed(count, boundaryPostId, boundaryDateTime, visibility, requestId);
	}

	public void getCommunityFeed(final int count, final long boundaryPostId, final Date boundaryDateTime,
			final String visibility, final String requestId) {
		// Paged variant: the boundary post id and date mark where the previous page ended, and
		// descending order is forced. For example, after a page whose oldest post has id 500,
		// passing 500 and that post's date asks for up to count posts past it.
		final UserPostsRequest request = new UserPostsRequest();
		request.setMaxResults(count);
		request.setBoundaryPostId(boundaryPostId);
		request.setBoundaryDateTime(boundaryDateTime);
		request.setDescending(true);
		request.setVisibility(visibility);

		callGetCommunityFeed(request, requestId);
	}

	public void getCommunityFeed(final int count) {
		final String visibility = null;
		final String requestId = null;
		getCommunityFeed(count, visibility, requestId);
	}

	public void getCommunityFeed(final int count, final String visibility, final String requestId) {
		// First-page variant: no boundary fields and no descending flag are set, so only the page
		// size and visibility go to the server.
		final UserPostsRequest request = new UserPostsRequest();
		request.setMaxResults(count);
		request.setVisibility(visibility);
		callGetCommunityFeed(request, requestId);
	}

	/**
	 * Called from the response callback. Subscribers to CommunityFeedEvent get both first pages
	 * and later pages here and can tell them apart only by requestId.
	 */
	public void onReceiveCommunityFeed(List<com.pelvivio.aps.runner.model.data.feed.Post> feed, String requestId) {
		CommunityFeedEvent.post(feed, requestId);
	}

	/**
	 * Shared by all four community-feed overloads. The callback captures requestId, so the success
	 * path and both failure paths report it back.
	 */
	private void callGetCommunityFeed(final UserPostsRequest request, final String requestId) {
		if (!verifySession("/getCommunityFeed"))
			return;

		AuthRetryCalls.enqueueWithAuthRetry(
				ApiClientFactory.createAuthenticatedService(FitnessApi.class).getCommunityFeed(request),

				// Callback goes here:
				new Callback<RestResponse<PostsResults>>() {
					@Override
					public void onFailure(Call<RestResponse<PostsResults>> call, Throwable t) {
						onRequestFailed("/getCommunityFeed", RunnerServerException.buildExceptionFormRetrofitError(t),
								requestId);
					}

					@Override
					public void onResponse(Call<RestResponse<PostsResults>> call,
							Response<RestResponse<PostsResults>> response) {
						RestResponse<PostsResults> myResponse = response.body();

						// Any of these three conditions produces a
						// RunnerResponseFailedResultException tagged with requestId, and no feed
						// event is posted.
						if (myResponse == null || !myResponse.isSuccess() || myResponse.getResults() == null) {
							// Request failed
							onRequestFailed("/getCommunityFeed", new RunnerResponseFailedResultException(), requestId);
							return;
						}

						// Parse the results
						List<Post> status_posts = myResponse.getResults().getFeedResults().getResults();
						// A null or empty server list yields an empty model list, which is still
						// delivered as a successful feed rather than as a failure.
						List<com.pelvivio.aps.runner.model.data.feed.Post> posts = new ArrayList<com.pelvivio.aps.runner.model.data.feed.Post>();
						if (status_posts != null && status_posts.size() > 0) {
							for (Post s_post : status_posts) {
								posts.add(new com.pelvivio.aps.runner.model.data.feed.Post(s_post));
							}
						}
						onReceiveCommunityFeed(posts, requestId);
					}
				});
	}

	/**
	 * Get the posts by an author
	 * 
	 * @param authorId
	 *            the author's id
	 * @param count
	 *            the number of posts to get
	 * @param boundaryPostId
	 *            the post Id of the oldest post from the previous request
	 * @param boundaryDateTime
	 *            the boundary date and time
	 */
	public void getPostsByAuthor(final long authorId, final int count, final long boundaryPostId,
			final Date boundaryDateTime) {
		// Delegates to the paged overload with no request id.
		final String reuqestId = null;
		getPostsByAuthor(authorId, count, boundaryPostId, boundaryDateTime, reuqestId);
	}

	public void getPostsByAuthor(final long authorId, final int count, final long boundaryPostId,
			final Date boundaryDateTime, final String requestId) {
		// Same paging fields as the community feed plus the author's user id; the request then
		// goes through the shared posts-by-user call.
		final UserPostsRequest request = new UserPostsRequest();
		request.setMaxResults(count);
		request.setUserId(authorId);
		request.setBoundaryDateTime(boundaryDateTime);
		request.setBoundaryPostId(boundaryPostId);
		request.setDescending(true);
		callGetPostsForMe(request, requestId);
	}

	public void getPostsByAuthor(final long authorId, final int count) {
		final String requestId = null;
		getPostsByAuthor(authorId, count, requestId);
	}

	public void getPostsByAuthor(final long authorId, final int count, final String requestId) {
		// Unpaged variant: only the page size and author id are set.
		final UserPostsRequest request = new UserPostsRequest();
		request.setMaxResults(count);
		request.setUserId(authorId);
		callGetPostsForMe(request, requestId);
	}

	/**
	 * 
	 * @param count
	 *            the number of posts to get
	 * @param boundaryPostId
	 *            the post Id of the oldest post from the previous request
	 * @param boundaryDateTime
	 *            the boundary date and time
	 */
	public void getPostsForMe(final int count, final long boundaryPostId, final Date boundaryDateTime) {
		// No user id is set on this request; if getUserId() then returns null, the resulting
		// AuthorFeedEvent carries author id 0.
		final String requestId = null;
		final UserPostsRequest request = new UserPostsRequest();
		request.setMaxResults(count);
		request.setBoundaryPostId(boundaryPostId);
		request.setBoundaryDateTime(boundaryDateTime);
		request.setDescending(true);
		callGetPostsForMe(request, requestId);
	}

	public void getPostsForMe(int count) {
		// the most current posts
		final UserPostsRequest request = new UserPostsRequest();
		request.setMaxResults(count);
		callGetPostsForMe(request, null);
	}

	/**
	 * Shared by getPostsByAuthor and getPostsForMe, and both report failures under the name
	 * /getPostsByAuthor. The user id is read before enqueueing so the callback can tag the result
	 * with the author that was asked for.
	 */
	private void callGetPostsForMe(final UserPostsRequest request, final String requestId) {
		if (!verifySession("/getPostsByAuthor"))
			return;

		final Long userId = request.getUserId();

		AuthRetryCalls.enqueueWithAuthRetry(
				ApiClientFactory.createAuthenticatedService(FitnessApi.class).getPostsByUserId(request),

				// Callback goes here:
				new Callback<RestResponse<PostsResults>>() {
					@Override
					public void onFailure(Call<RestResponse<PostsResults>> call, Throwable t) {
						onRequestFailed("/getPostsByAuthor", RunnerServerException.buildExceptionFormRetrofitError(t), requestId);
					}

					@Override
					public void onResponse(Call<RestResponse<PostsResults>> call,
							Response<RestResponse<PostsResults>> response) {
						RestResponse<PostsResults> myResponse = response.body();

						// Unlike the community-feed callback, a missing feed-results object also
						// counts as a failure here.
						if (myResponse == null || !myResponse.isSuccess() || myResponse.getResults() == null
								|| myResponse.getResults().getFeedResults() == null) {
							// Request failed
							onRequestFailed("/getPostsByAuthor", new RunnerResponseFailedResultException(), requestId);
							return;
						}

						// Parse the results
						List<Post> status_posts = myResponse.getResults().getFeedResults().getResults();
						List<com.pelvivio.aps.runner.model.data.feed.Post> posts = new ArrayList<com.pelvivio.aps.runner.model.data.feed.Post>();
						// A null post list still produces an empty, successful result.
						if (status_posts != null) {
							for (Post s_post : status_posts) {
								posts.add(new com.pelvivio.aps.runner.model.data.feed.Post(s_post));
							}
						}
						// A null user id maps to 0. The me flag is passed as true whichever public
						// method started the request.
						onReceivePostByAuthor(posts, (userId == null) ? 0 : userId, true, requestId);
					}
				});
	}

	/**
	 * Get the details of a single Post
	 * 
	 * @param postId
	 *            the id of the post
	 */
	public void getPostDetails(final long postId) {
		// This call has no request id, so its failures use the onRequestFailed overload without
		// one.
		if (!verifySession("/getPostDetails"))
			return;

		final PostIdRequest request = new PostIdRequest();
		request.setPostId(postId);
		AuthRetryCalls.enqueueWithAuthRetry(
				ApiClientFactory.createAuthenticatedService(FitnessApi.class).getPostDetails(request),

				// Callback goes here:
				new Callback<RestResponse<PostResults>>() {
					@Override
					public void onFailure(Call<RestResponse<PostResults>> call, Throwable t) {
						onRequestFailed("/getPostDetails", RunnerServerException.buildExceptionFormRetrofitError(t));
					}

					@Override
					public void onResponse(Call<RestResponse<PostResults>> call,
							Response<RestResponse<PostResults>> response) {
						RestResponse<PostResults> myResponse = response.body();

						// A reply without post details counts as a failure, so this callback only
						// passes a converted, non-null post to onReceivePostDetails.
						if (myResponse == null || !myResponse.isSuccess() || myResponse.getResults() == null
								|| myResponse.getResults().getPostDetails() == null) {
							// Request failed
							onRequestFailed("/getPostDetails", new RunnerResponseFailedResultException());
							return;
						}

						Post status_post = myResponse.getResults().getPostDetails();
						onReceivePostDetails(new com.pelvivio.aps.runner.model.data.feed.Post(status_post));
					}
				});
	}

	public void onReceivePostDetails(com.pelvivio.aps.runner.model.data.feed.Post post) {
		PostEvent.post(post);
	}

	/**
	 * Sets an explicit user id, so the summary event is tagged with that id.
	 */
	public void getUserSummary(final long userId) {
		final UserIdRequest request = new UserIdRequest();
		request.setUserId(userId);
		callGetUserSummary(request);
	}

	public void getMySummary() {
		// Sends a request with no user id; if getUserId() is then null, the summary event reports
		// user id 0.
		final UserIdRequest request = new UserIdRequest();
		callGetUserSummary(request);
	}

	private void callGetUserSummary(final UserIdRequest request) {
		if (!verifySession("/getUserSummary"))
			return;

		// Captured before the call so the summary event can name the user it belongs to.
		final Long userId = request.getUserId();
		AuthRetryCalls.enqueueWithAuthRetry(
				ApiClientFactory.createAuthenticatedService(FitnessApi.class).getUserSummary(request),

				// Callback goes here:
				new Callback<RestResponse<UserSummaryResults>>() {
					@Override
					public void onFailure(Call<RestResponse<UserSummaryResults>> call, Throwable t) {
						onRequestFailed("/getUserSummary", RunnerServerException.buildExceptionFormRetrofitError(t));
					}

					@Override
					public void onResponse(Call<RestResponse<UserSummaryResults>> call,
							Response<RestResponse<UserSummaryResults>> response) {
						RestResponse<UserSummaryResults> myResponse = response.body();

						if (myResponse == null || !myResponse.isSuccess() || myResponse.getResults() == null
								|| myResponse.getResults().getUserSummary() == null) {
							// Request failed
							onRequestFailed("/getUserSummary", new RunnerResponseFailedResultException());
							return;
						}

						UserSummary summary = myResponse.getResults().getUserSummary();
						onReceiveUserSummary(new com.pelvivio.aps.runner.model.data.feed.UserSummary(summary),
								(userId == null) ? 0 : userId);
					}
				});
	}

	public void onReceiveUserSummary(com.pelvivio.aps.runner.model.data.feed.UserSummary s, long userId) {
		UserSummaryEvent.post(s, userId);
	}

	public void onReceivePostByAuthor(List<com.pelvivio.aps.runner.model.data.feed.Post> list, long authorId, boolean me,
			String requestId) {
		AuthorFeedEvent.post(list, authorId, me, requestId);
	}

	public void deletePost(long postId) {
		if (!verifySession("/deletePosts"))
			return;

		// The single id is wrapped in a one-element list because the request carries a list of
		// ids.
		final PostIdsRequest request = new PostIdsRequest();
		final List<Long> ids = new ArrayList<Long>();
		ids.add(postId);
		request.setIds(ids);
		AuthRetryCalls.enqueueWithAuthRetry(
				ApiClientFactory.createAuthenticatedService(FitnessApi.class).deletePosts(request),

				// Callback goes here:
				new Callback<RestResponse<SimpleResults>>() {

					@Override
					public void onResponse(Call<RestResponse<SimpleResults>> call,
							Response<RestResponse<SimpleResults>> response) {
						RestResponse<SimpleResults> myResponse = response.body();
						if (myResponse == null || !myResponse.isSuccess()) {
							String requestName = "/deletePosts";
							// Unlike the other calls, this failure carries the server's error
							// string; a null body gives an empty message.
							String errorMessage = (myResponse == null) ? "" : myResponse.getErrorString();
							onRequestFailed(requestName, new RunnerResponseFailedResultException(errorMessage));
							return;
						}
						onDeletePostsFinished();
					}

					@Override
					public void onFailure(Call<RestResponse<SimpleResults>> call, Throwable t) {
						String requestName = "/deletePosts";
						onRequestFailed(requestName, RunnerServerException.buildExceptionFormRetrofitError(t));
					}
				});
	}

	/**
	 * Posts SessionEndedEvent with no payload once the server confirms the delete.
	 */
	public void onDeletePostsFinished() {
		SessionEndedEvent.post();
	}

	public void syncRecentActivity() {
		if (!verifySession("/getRecentActivity"))
			return;

		// The request is sent with no fields set.
		final FitnessRequest request = new FitnessRequest();
		AuthRetryCalls.enqueueWithAuthRetry(
				ApiClientFactory.createAuthenticatedService(FitnessApi.class).getRecentActivities(request),

				// Callback goes here:
				new Callback<RestResponse<RecentActivitiesResults>>() {
					@Override
					public void onFailure(Call<RestResponse<RecentActivitiesResults>> call, Throwable t) {
						onRequestFailed("/getRecentActivity", RunnerServerException.buildExceptionFormRetrofitError(t));
					}

					@Override
					public void onResponse(Call<RestResponse<RecentActivitiesResults>> call,
							Response<RestResponse<RecentActivitiesResults>> response) {
						RestResponse<RecentActivitiesResults> myResponse = response.body();

						if (myResponse == null || !myResponse.isSuccess() || myResponse.getResults() == null) {
							// Request failed
							onRequestFailed("/getRecentActivity", new RunnerResponseFailedResultException());
							return;
						}

						// Parse the results
						List<RecentActivity> allActivities = myResponse.getResults().getRecentActivities()
								.getActivityList();
						List<News> activities = new ArrayList<News>();
						// Each RecentActivity becomes a News model; a null or empty list is
						// delivered as an empty list, not as a failure.
						if (allActivities != null && allActivities.size() > 0) {
							for (RecentActivity recentActivity : allActivities) {
								activities.add(new News(recentActivity));
							}
						}
						onReceivedRecentActivity(activities);
					}
				});
	}

	public void onReceivedRecentActivity(List<News> activities) {
		RecentActivityChangedEvent.post(activities);
	}

	public void uploadAvatar(String filePath) {
		if (!verifySession("/uploadUserAvatar"))
			return;

		// If the file is missing, the method returns with no request, no failure report and no
		// event.
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}

		final String filename = file.getName();
		String contentType = URLConnection.getFileNameMap().getContentTypeFor(filename);
		RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/*"), file);
		AuthRetryCalls.enqueueWithAuthRetry(
				ApiClientFactory.createAuthenticatedService(FitnessApi.class).uploadAvatar(3, AppInfo.getAppName(), filename, // fileName
						fileRequestBody),

				// Callback goes here:
				new Callback<UploadAvatarResults>() {
					@Override
					public void onFailure(Call<UploadAvatarResults> call, Throwable t) {
						onRequestFailed("/uploadUserAvatar", RunnerServerException.buildExceptionFormRetrofitError(t));

					}

					@Override
					public void onResponse(Call<UploadAvatarResults> call, Response<UploadAvatarResults> response) {
						// This endpoint returns UploadAvatarResults directly, without a
						// RestResponse wrapper, so success is read from the body itself; a failure
						// carries the fixed message "Service error".
						UploadAvatarResults res = response.body();
						if (res == null || !res.isSuccess()) {
							onRequestFailed("/uploadUserAvatar", new RunnerResponseFailedResultException("Service error"));
						} else {
							onAvatarUploaded();
						}

					}
				});
	}

	/**
	 * A successful upload posts SyncRequestedEvent and delivers no data of its own.
	 */
	public void onAvatarUploaded() {
		SyncRequestedEvent.post();
	}

}
