/*
 * Fetches the community feed, posts by a user and single post details through the public
 * FitnessNaApi service. Unlike FeedDispatcher, it has no verifySession check and no AuthRetryCalls
 * wrapper. Overloads build a UserPostsRequest or PostIdRequest and hand it to a private method
 * that enqueues the call directly. Callbacks report a null body, an unsuccessful flag or missing
 * results through onRequestFailed; otherwise they convert wire posts into model posts and post
 * CommunityFeedEvent, AuthorFeedEvent or PostEvent. A single eager instance is shared through
 * getInstance.
 */
package com.pelvivio.aps.runner.model.dispatchers;

import com.ralnoro.consumer.spider.apis.FitnessNaApi;
import com.pelvivio.runner.pojo.Post;
import com.ralnoro.consumer.spider.apis.request.PostIdRequest;
import com.ralnoro.consumer.spider.apis.request.UserPostsRequest;
import com.ralnoro.consumer.spider.apis.response.PostResults;
import com.ralnoro.consumer.spider.apis.response.PostsResults;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.response.RunnerResponseFailedResultException;
import com.pelvivio.aps.runner.exception.server.RunnerServerException;

import app.events.AuthorFeedEvent;
import app.events.CommunityFeedEvent;
import app.events.PostEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.network2.ApiClientFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedNaDispatcher extends Dispatcher {

	private final static String LOGTAG = FeedNaDispatcher.class.getSimpleName();

	static String getLogTag() {
		return LOGTAG;
	}

	/**
	 * Created once when the class loads; the private constructor keeps getInstance as the only way
	 * to reach the dispatcher.
	 */
	private static FeedNaDispatcher instance = new FeedNaDispatcher();

	/**
	 * Empty because each call creates its public service through ApiClientFactory when it is sent.
	 */
	@Override
	protected void setupAPIs(boolean hasSession) {
		// do nothing
	}

	@Override
	protected void clearAPIs() {
	}

	/**
	 * Binds mApp to the application singleton and then calls setupAPIs(true), which does nothing
	 * in this class.
	 */
	@Override
	public void onCreate() {
		mApp = RunnerAndroidApplication.getInstance();
		setupAPIs(true);
	}

	/**
	 * No listeners or services are held, so there is nothing to tear down.
	 */
	@Override
	public void onDestroy() {
	}

	private FeedNaDispatcher() {
	}

	public static FeedNaDispatcher getInstance() {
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
		// Null visibility and a null request id are passed on unchanged to the request and to the
		// eventual event or failure report.
		final String visibility = null;
		final String requestId = null;
		getCommunityFeed(count, boundaryPostId, boundaryDateTime, visibility, requestId);
	}

	public void getCommunityFeed(final int count, final long boundaryPostId, final Date boundaryDateTime,
			final String visibility, final String requestId) {
		// Paged variant: the boundary id and date come from the oldest post of the previous page,
		// and descending order is forced.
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
		// First-page variant: no boundary fields or ordering are set.
		final UserPostsRequest request = new UserPostsRequest();
		request.setMaxResults(count);
		request.setVisibility(visibility);
		callGetCommunityFeed(request, requestId);
	}

	public void onReceiveCommunityFeed(List<com.pelvivio.aps.runner.model.data.feed.Post> feed, String requestId) {
		CommunityFeedEvent.post(feed, requestId);
	}

	/**
	 * No session gate: the request is enqueued with the public client even when no user is signed
	 * in.
	 */
	private void callGetCommunityFeed(final UserPostsRequest request, final String requestId) {

		ApiClientFactory.createPublicService(FitnessNaApi.class).getCommunityFeed(request).enqueue(

				// Callback goes here:
				new Callback<RestResponse<PostsResults>>() {
					@Override
					public void onFailure(Call<RestResponse<PostsResults>> call, Throwable t) {
						onRequestFailed("/getCommunityFeed", RunnerServerException.buildExceptionFormRetrofitError(t), requestId);
					}

					@Override
					public void onResponse(Call<RestResponse<PostsResults>> call,
							Response<RestResponse<PostsResults>> response) {
						RestResponse<PostsResults> myResponse = response.body();

						// A null body, an unsuccessful flag or missing results is reported with
						// requestId, and no feed event is posted.
						if (myResponse == null || !myResponse.isSuccess() || myResponse.getResults() == null) {
							// Request failed
							onRequestFailed("/getCommunityFeed", new RunnerResponseFailedResultException(), requestId);
							return;
						}

						// Parse the results
						List<Post> status_posts = myResponse.getResults().getFeedResults().getResults();
						List<com.pelvivio.aps.runner.model.data.feed.Post> posts = new ArrayList<com.pelvivio.aps.runner.model.data.feed.Post>();
						// A null or empty list still yields a successful, empty feed.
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
	 * @param requestId
	 *            the id of the request
	 */
	public void getPostsByAuthor(final long authorId, final int count, final long boundaryPostId, final Date boundaryDateTime,
			final String requestId) {
		// Only overloads that take a request id exist here; callers pass one explicitly, and it
		// may be null.
		final UserPostsRequest request = new UserPostsRequest();
		request.setMaxResults(count);
		request.setUserId(authorId);
		request.setBoundaryDateTime(boundaryDateTime);
		request.setBoundaryPostId(boundaryPostId);
		request.setDescending(true);
		callGetPostsForUser(request, requestId);
	}

	public void getPostsByAuthor(final long authorId, final int count, final String requestId) {
		// Unpaged variant: only the page size and author id are sent.
		final UserPostsRequest request = new UserPostsRequest();
		request.setMaxResults(count);
		request.setUserId(authorId);
		callGetPostsForUser(request, requestId);
	}

	private void callGetPostsForUser(final UserPostsRequest request, final String requestId) {

		// Read before enqueueing so the callback can tag the result with the requested author.
		final Long userId = request.getUserId();

		ApiClientFactory.createPublicService(FitnessNaApi.class).getPostsByUserId(request).enqueue(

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

						// A missing feed-results object is also treated as a failure.
						if (myResponse == null || !myResponse.isSuccess() || myResponse.getResults() == null
								|| myResponse.getResults().getFeedResults() == null) {
							// Request failed
							onRequestFailed("/getPostsByAuthor", new RunnerResponseFailedResultException(), requestId);
							return;
						}

						// Parse the results
						List<Post> status_posts = myResponse.getResults().getFeedResults().getResults();
						List<com.pelvivio.aps.runner.model.data.feed.Post> posts = new ArrayList<com.pelvivio.aps.runner.model.data.feed.Post>();
						if (status_posts != null) {
							for (Post s_post : status_posts) {
								posts.add(new com.pelvivio.aps.runner.model.data.feed.Post(s_post));
							}
						}
						// A null user id becomes 0, and the me flag is always passed as true.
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

		// Failures from this call use the onRequestFailed overload without a request id.
		final PostIdRequest request = new PostIdRequest();
		request.setPostId(postId);
		ApiClientFactory.createPublicService(FitnessNaApi.class).getPostDetails(request).enqueue(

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
						// passes a non-null converted post.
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

	public void onReceivePostByAuthor(List<com.pelvivio.aps.runner.model.data.feed.Post> list, long authorId, boolean me,
			String requestId) {
		AuthorFeedEvent.post(list, authorId, me, requestId);
	}

}
