/*
 * Sends comment and high-five requests for posts and workouts through an authenticated Retrofit
 * service, and turns each reply into an app event. Each action method first checks the session
 * with verifySession, builds a request object and enqueues the call through AuthRetryCalls. On a
 * successful RestResponse it calls one of the on... broadcast methods, which post the matching
 * event. Otherwise it passes the endpoint path and an exception to onRequestFailed. The totals
 * sync can also write counts into WorkoutDataStore before posting a database-changed event. The
 * class holds no fields besides the log tag and the singleton, and services are created per call.
 */
package com.pelvivio.aps.runner.model.dispatchers;

import com.ralnoro.consumer.spider.apis.FitnessApi;
import com.pelvivio.runner.dataset.retrofit.request.community.CommentCheerTotalRequest;
import com.ralnoro.consumer.spider.apis.request.CommentRequest;
import com.ralnoro.consumer.spider.apis.request.PostIdRequest;
import com.ralnoro.consumer.spider.apis.request.WorkoutCommentRequest;
import com.ralnoro.consumer.spider.apis.request.WorkoutCommentsRequest;
import com.ralnoro.consumer.spider.apis.request.WorkoutHighFiveRequest;
import com.ralnoro.consumer.spider.apis.request.WorkoutHighFivesRequest;
import com.ralnoro.consumer.spider.apis.response.CheerResults;
import com.ralnoro.consumer.spider.apis.response.CommentCheerTotalsResults;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.ralnoro.consumer.spider.apis.response.WorkoutCommentsResults;
import com.ralnoro.consumer.spider.apis.response.WorkoutHighFivesResults;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.aps.runner.exception.response.RunnerResponseFailedResultException;
import com.pelvivio.aps.runner.exception.server.RunnerServerException;
import com.pelvivio.aps.runner.model.data.HighFiveCommentTotal;
import com.pelvivio.aps.runner.model.data.WorkoutComment;
import com.pelvivio.aps.runner.model.data.WorkoutHighFive;

import app.events.CommentHighFivePostEvent;
import app.events.CommentsChangedEvent;
import app.events.WorkoutCommentHighFivePostEvent;
import app.events.HighFiveCommentTotalsEvent;
import app.events.HighFivesChangedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.network.auth.AuthRetryCalls;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.database.WorkoutDataStore;
import app.network2.ApiClientFactory;

/**
 * Dispatcher for everything related to comments and high fives; provides
 * actions, as well as event broadcast methods.
 *
 */
public class CommentDispatcher extends Dispatcher {
    /**
     * Read only through getLogTag.
     */
    private static final String LOGTAG = "CommentDispatcher";
    /**
     * Created eagerly when the class loads; together with the private constructor, getInstance
     * hands every caller this one object.
     */
    private static CommentDispatcher           instance = new CommentDispatcher();

    /**
     * Private so that no other code can build a second dispatcher next to the shared instance.
     */
    private CommentDispatcher() {
    }

    /**
     * Package-private accessor that gives classes in this package the same tag.
     */
    static String getLogTag() {
        return LOGTAG;
    }

    public static CommentDispatcher getInstance() {
        return instance;
    }

    /**
     * Each action builds its service with ApiClientFactory.createAuthenticatedService at call
     * time, so there is nothing to create or keep here, whatever withSessionInvoked is.
     */
    @Override
    protected void setupAPIs(boolean withSessionInvoked) {
        // NOOP -> ApiClientFactory is used
    }

    /**
     * Nothing is held between calls, so there is nothing to release; this mirrors setupAPIs.
     */
    @Override
    protected void clearAPIs() {
        // NOOP -> ApiClientFactory is used
    }

    // event broadcast methods

    public void onCommentPosted(long postId, String text, boolean success, String requestId) {
        // One event type covers both post actions: true here marks a comment and false in
        // onHighFivePosted marks a high five. The text goes in and no cheer count is sent.
        // requestId is the UUID made in postComment, so a listener can tie the event to its
        // request.
        CommentHighFivePostEvent.postWithoutCheers(true, postId, text, success, requestId);
    }

    public void onHighFivePosted(long postId, boolean success, int totalHighFives, String requestId) {
        // totalHighFives is the server's total cheer count after this high five, not a local
        // increment.
        CommentHighFivePostEvent.postWithoutMessage(false, postId, success, totalHighFives, requestId);
    }

    /**
     * With updateDatabase true, listeners get only a database-changed signal and must reread the
     * counts from WorkoutDataStore. With false, the list itself goes to listeners and the store is
     * left untouched.
     */
    public void onReceivedCommentHighFiveTotals(List<HighFiveCommentTotal> totalsList, boolean updateDatabase) {
        if (updateDatabase) {
            // A null or empty list skips saving, but the database-changed event below is still
            // posted.
            if (totalsList != null && totalsList.size() > 0) {
                // Each total is saved under its workout guid, so a later total for the same guid
                // is written after an earlier one.
                for (HighFiveCommentTotal total : totalsList)
                    WorkoutDataStore.saveHighFiveTotals(total.getWorkoutGuid(), total.getHighFiveTotal(), total.getCommentTotal());
            }
            HighFiveCommentTotalsEvent.postDbChanged(true);
        } else {
            // Passed through as given; when called from syncCommentHighFiveTotals the list is
            // never null but may be empty.
            HighFiveCommentTotalsEvent.post(totalsList);
        }
    }

    public void onReceivedComments(List<WorkoutComment> commentList) {
        // From syncWorkoutComments the list is never null; an empty list means the server sent no
        // comments on the first page.
        CommentsChangedEvent.post(commentList);
    }

    public void onReceivedHighFives(List<WorkoutHighFive> highFivesList) {
        HighFivesChangedEvent.post(highFivesList);
    }

    public void onWorkoutCommentPosted(String workoutGuid) {
        // Carries only the workout guid and the comment flag (true), with no text or count, so
        // listeners that need the new data must sync again.
        WorkoutCommentHighFivePostEvent.post(true, workoutGuid);
    }

    public void onWorkoutHighFivePosted(String workoutGuid) {
        // Same event as onWorkoutCommentPosted, with false marking a high five.
        WorkoutCommentHighFivePostEvent.post(false, workoutGuid);
    }

    // actions

    public void postComment(final long postId, final String text) {
        // When the session check fails, the method returns at once: no request is sent and no
        // callback or event follows.
        if (!verifySession("/postComment"))
            return;

        // Made before the call is enqueued and captured by the callback, so the success event
        // carries the same id. The failure path does not pass it on.
        final String requestId = UUID.randomUUID().toString();
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.setMessage(text);
        commentRequest.setPostId(postId);

        // The result arrives only through the callback below, so postComment returns before any
        // event is posted.
        AuthRetryCalls.enqueueWithAuthRetry(
                ApiClientFactory.createAuthenticatedService(FitnessApi.class).postComment(commentRequest),
                new Callback<RestResponse<SimpleResults>>() {
                    @Override
                    public void onResponse(Call<RestResponse<SimpleResults>> call, Response<RestResponse<SimpleResults>> response) {
                        // Retrofit gives a null body for non-2xx responses, so HTTP errors and
                        // replies with isSuccess false both end in the
                        // RunnerResponseFailedResultException branch.
                        RestResponse<SimpleResults> restResponse = response.body();
                        if (restResponse != null && restResponse.isSuccess())
                            onCommentPosted(postId, text, true, requestId);
                        else
                            onRequestFailed("/postComment", new RunnerResponseFailedResultException());
                    }

                    @Override
                    public void onFailure(Call<RestResponse<SimpleResults>> call, Throwable t) {
                        // Transport-level failures, such as no connection, are turned into a
                        // server exception here instead of the response-failed one.
                        onRequestFailed("/postComment", RunnerServerException.buildExceptionFormRetrofitError(t));
                    }
                });
    }

    public void postHighFive(final long postId) {
        if (!verifySession("/postHighFive"))
            return;

        final String requestId = UUID.randomUUID().toString();
        PostIdRequest postIdRequest = new PostIdRequest();
        postIdRequest.setPostId(postId);

        AuthRetryCalls.enqueueWithAuthRetry(
                ApiClientFactory.createAuthenticatedService(FitnessApi.class).postHighFive(postIdRequest),
                new Callback<RestResponse<CheerResults>>() {
                    @Override
                    public void onResponse(Call<RestResponse<CheerResults>> call, Response<RestResponse<CheerResults>> response) {
                        RestResponse<CheerResults> restResponse = response.body();
                        // Unlike postComment, this also needs non-null results, because the new
                        // total is read from them; a success reply without results counts as a
                        // failure.
                        if (restResponse != null && restResponse.isSuccess() && restResponse.getResults() != null)
                            onHighFivePosted(postId,true, restResponse.getResults().getTotalCheers(), requestId);
                        else
                            onRequestFailed("/postHighFive", new RunnerResponseFailedResultException());
                    }

                    @Override
                    public void onFailure(Call<RestResponse<CheerResults>> call, Throwable t) {
                        onRequestFailed("/postHighFive", RunnerServerException.buildExceptionFormRetrofitError(t));
                    }
                });
    }

    public void postWorkoutComment(final String workoutGuid, final String comment) {
        if (!verifySession("/postWorkoutComment"))
            return;

        // No request id is made for workout comments; the success event identifies the workout
        // only by its guid.
        WorkoutCommentRequest commentRequest = new WorkoutCommentRequest();
        commentRequest.setGuid(workoutGuid);
        commentRequest.setMessage(comment);

        AuthRetryCalls.enqueueWithAuthRetry(
            ApiClientFactory.createAuthenticatedService(FitnessApi.class).postWorkoutComment(commentRequest),
            new Callback<RestResponse<SimpleResults>>() {

                @Override
                public void onResponse(Call<RestResponse<SimpleResults>> call, Response<RestResponse<SimpleResults>> response) {
                    RestResponse<SimpleResults> restResponse = response.body();
                    // Needs non-null results even though nothing is read from them, so an empty
                    // success body is reported as a failure.
                    if (restResponse != null && restResponse.isSuccess()
                            && restResponse.getResults() != null)
                        onWorkoutCommentPosted(workoutGuid);
                    else
                        onRequestFailed("/postWorkoutComment", new RunnerResponseFailedResultException());
                }

                @Override
                public void onFailure(Call<RestResponse<SimpleResults>> call, Throwable t) {
                    onRequestFailed("/postWorkoutComment", RunnerServerException.buildExceptionFormRetrofitError(t));
                }
            });
    }

    public void postWorkoutHighFive(final String workoutGuid) {
        if (!verifySession("/postWorkoutHighFive"))
            return;

        // Like postWorkoutComment, this builds a guid-only request and returns before the reply
        // arrives.
        WorkoutHighFiveRequest highFiveRequest = new WorkoutHighFiveRequest();
        highFiveRequest.setGuid(workoutGuid);

        AuthRetryCalls.enqueueWithAuthRetry(ApiClientFactory.createAuthenticatedService(FitnessApi.class).postWorkoutHighFive(highFiveRequest), new Callback<RestResponse<SimpleResults>>() {

            @Override
            public void onResponse(Call<RestResponse<SimpleResults>> call, Response<RestResponse<SimpleResults>> response) {
                RestResponse<SimpleResults> restResponse = response.body();
                // As in postWorkoutComment, a success reply with null results counts as a failure.
                if (restResponse != null && restResponse.isSuccess()
                        && restResponse.getResults() != null)
                    onWorkoutHighFivePosted(workoutGuid);
                else
                    onRequestFailed("/postWorkoutHighFive", new RunnerResponseFailedResultException());
            }

            @Override
            public void onFailure(Call<RestResponse<SimpleResults>> call, Throwable t) {
                onRequestFailed("/postWorkoutHighFive", RunnerServerException.buildExceptionFormRetrofitError(t));
            }
        });
    }

    public void syncCommentHighFiveTotals(final List<String> workoutGuidList, final boolean updateDatabase) {
        // A failed session check returns before the list is read. After that, workoutGuidList must
        // not be null, because the loop below iterates over it.
        if (!verifySession("/getCommentHighFiveTotals"))
            return;

        CommentCheerTotalRequest totalsRequest = new CommentCheerTotalRequest();
        List<CommentCheerTotalRequest.Guid> requestGuidList = new ArrayList<>();

        // Null and empty guids are dropped. For example ["a", "", null, "b"] becomes two Guid
        // entries, a and b.
        for (String guidString : workoutGuidList) {
            if (guidString != null && !guidString.equals(""))
                requestGuidList.add(new CommentCheerTotalRequest.Guid(guidString));
        }

        // If no usable guid remains, the method returns silently: no request, no event and no
        // failure report.
        if (requestGuidList.isEmpty())
            return;

        totalsRequest.setGuidList(requestGuidList);

        AuthRetryCalls.enqueueWithAuthRetry(
                ApiClientFactory.createAuthenticatedService(FitnessApi.class).getCommentHighFiveTotals(totalsRequest),
                new Callback<RestResponse<CommentCheerTotalsResults>>() {
                    @Override
                    public void onResponse(Call<RestResponse<CommentCheerTotalsResults>> call, Response<RestResponse<CommentCheerTotalsResults>> response) {
                        RestResponse<CommentCheerTotalsResults> restResponse = response.body();
                        if (restResponse != null && restResponse.isSuccess()
                                && restResponse.getResults() != null) {
                            // Each server TotalsOfWorkout is wrapped in a HighFiveCommentTotal. A
                            // null or empty server list leaves totalsList empty, which is still
                            // forwarded as a success.
                            List<CommentCheerTotalsResults.TotalsOfWorkout> totalsResultList = restResponse.getResults().getCommentCheerTotals().getTotalsOfWorkoutList();
                            List<HighFiveCommentTotal> totalsList = new ArrayList<>();

                            if (totalsResultList != null && totalsResultList.size() > 0) {
                                for (CommentCheerTotalsResults.TotalsOfWorkout total : totalsResultList)
                                    totalsList.add(new HighFiveCommentTotal(total));
                            }

                            // updateDatabase is captured from the original call and decides
                            // whether the totals are stored and signalled or sent straight to
                            // listeners.
                            onReceivedCommentHighFiveTotals(totalsList, updateDatabase);
                        } else
                            onRequestFailed("/getCommentHighFiveTotals", new RunnerResponseFailedResultException());
                    }

                    @Override
                    public void onFailure(Call<RestResponse<CommentCheerTotalsResults>> call, Throwable t) {
                        getLogTag();
                        // All endpoints report failures under their path string, which is the same
                        // string used for the session check.
                        onRequestFailed("/getCommentHighFiveTotals", RunnerServerException.buildExceptionFormRetrofitError(t));
                    }
                });
    }

    public void syncWorkoutComments(final String workoutGuid) {
        if (!verifySession("/getWorkoutComments"))
            return;

        WorkoutCommentsRequest commentsRequest = new WorkoutCommentsRequest();
        commentsRequest.setGuid(workoutGuid);
        // Only page 1 is requested, so the result holds the first page of comments at most.
        commentsRequest.setPage(1);

        AuthRetryCalls.enqueueWithAuthRetry(
                ApiClientFactory.createAuthenticatedService(FitnessApi.class).getWorkoutComments(commentsRequest),
                new Callback<RestResponse<WorkoutCommentsResults>>() {
                    @Override
                    public void onResponse(Call<RestResponse<WorkoutCommentsResults>> call, Response<RestResponse<WorkoutCommentsResults>> response) {
                        RestResponse<WorkoutCommentsResults> restResponse = response.body();
                        if (restResponse != null && restResponse.isSuccess()
                                && restResponse.getResults() != null) {
                            // The server's domain WorkoutComment shares its simple name with the
                            // app model, hence the fully qualified name. Each item is converted
                            // through the model's constructor.
                            List<com.ralnoro.consumer.spider.apis.domain.WorkoutComment> commentResultList = restResponse.getResults().getWorkoutComments().getWorkoutCommentList();
                            List<WorkoutComment> commentList = new ArrayList<>();

                            if (commentResultList != null && commentResultList.size() > 0) {
                                for (com.ralnoro.consumer.spider.apis.domain.WorkoutComment comment : commentResultList)
                                    commentList.add(new WorkoutComment(comment));
                            }

                            // An empty list is still sent, so listeners can clear what they show.
                            onReceivedComments(commentList);
                        } else
                            onRequestFailed("/getWorkoutComments", new RunnerResponseFailedResultException());
                    }

                    @Override
                    public void onFailure(Call<RestResponse<WorkoutCommentsResults>> call, Throwable t) {
                        onRequestFailed("/getWorkoutComments", RunnerServerException.buildExceptionFormRetrofitError(t));
                    }
                });
    }

    public void syncWorkoutHighFives(final String workoutGuid) {
        if (!verifySession("/getWorkoutHighFives"))
            return;

        WorkoutHighFivesRequest highFivesRequest = new WorkoutHighFivesRequest();
        highFivesRequest.setGuid(workoutGuid);
        // Only the first page of high fives is requested.
        highFivesRequest.setPage(1);

        AuthRetryCalls.enqueueWithAuthRetry(
                ApiClientFactory.createAuthenticatedService(FitnessApi.class).getWorkoutHighFives(highFivesRequest),
                new Callback<RestResponse<WorkoutHighFivesResults>>() {
                    @Override
                    public void onResponse(Call<RestResponse<WorkoutHighFivesResults>> call, Response<RestResponse<WorkoutHighFivesResults>> response) {
                        RestResponse<WorkoutHighFivesResults> restResponse = response.body();
                        // Unlike the other handlers, a success reply with null results is not a
                        // failure. It gives an empty list event, so listeners see no high fives.
                        if (restResponse != null && restResponse.isSuccess()) {
                            List<WorkoutHighFive> highFiveList = new ArrayList<>();

                            if (restResponse.getResults() != null) {
                                List<com.ralnoro.consumer.spider.apis.domain.WorkoutHighFive> highFiveResultList = restResponse.getResults().getWorkoutHighFives().getHighFives();

                                if (highFiveResultList != null && highFiveResultList.size() > 0) {
                                    for (com.ralnoro.consumer.spider.apis.domain.WorkoutHighFive highFive : highFiveResultList)
                                        highFiveList.add(new WorkoutHighFive(highFive));
                                }
                            }

                            // The list is always non-null here, whether it was filled or not.
                            onReceivedHighFives(highFiveList);
                        } else
                            onRequestFailed("/getWorkoutHighFives", new RunnerResponseFailedResultException());
                    }

                    @Override
                    public void onFailure(Call<RestResponse<WorkoutHighFivesResults>> call, Throwable t) {
                        onRequestFailed("/getWorkoutHighFives", RunnerServerException.buildExceptionFormRetrofitError(t));
                    }
                });
    }
}
