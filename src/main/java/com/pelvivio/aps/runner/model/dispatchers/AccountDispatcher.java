/*
 * Runs account calls against the authenticated FitnessApi and turns the results into app-wide
 * events. getLoggedInUser checks the session, fetches the current user, copies it into the local
 * MobileUser model, saves it with UserSession and then posts AppStartedEvent. shareProfile sends
 * the sharing flag, and on success calls getLoggedInUser again so the stored user is refreshed.
 * Both calls are queued with an auth retry. Failures go to onRequestFailed, labelled with the
 * endpoint path.
 */
package com.pelvivio.aps.runner.model.dispatchers;

import aps.runner.user.UserSession;

import com.ralnoro.consumer.spider.apis.FitnessApi;
import com.ralnoro.consumer.spider.apis.domain.MobileUser;
import com.ralnoro.consumer.spider.apis.request.ShareProfileRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserAccessTokenRequest;
import com.ralnoro.consumer.spider.apis.response.MobileUserResults;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.aps.runner.exception.response.RunnerResponseFailedResultException;
import com.pelvivio.aps.runner.exception.server.RunnerServerException;
import com.pelvivio.aps.runner.model.data.UserProfile;

import app.events.AppStartedEvent;
import app.events.PostIdEvent;
import app.events.UserProfileEvent;

import app.network.auth.AuthRetryCalls;
import app.network2.ApiClientFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountDispatcher extends Dispatcher {

    private static AccountDispatcher instance = new AccountDispatcher();

    private AccountDispatcher() {

    }

    public static AccountDispatcher getInstance() {
        return instance;
    }

    /* APP EVENTS */

    public void onReceiveLoggedInUser() {
        // This is posted only after the user has been saved, so the saved user is already in place
        // when the event goes out.
        AppStartedEvent.post();
    }

    public void onReceiveUserProfile(UserProfile userProfile) {
        UserProfileEvent.post(userProfile);
    }

    /**
     * Runs after a successful sharing change. It starts a fresh fetch whose success saves the user
     * again and posts AppStartedEvent.
     */
    public void onShareUserProfile() {
        // Reload the logged-in user after the sharing change
        getLoggedInUser();
    }

    public void onUpdateUserProfile(long postId) {
        PostIdEvent.post(postId);
    }

    @Override
    protected void setupAPIs(boolean u) {
        //do nothing
    }

    @Override
    protected void clearAPIs() {
        //do nothing
    }

    public void getLoggedInUser() {
        // When verifySession fails, the method returns at once, without a request and without a
        // failure callback.
        if (!verifySession("/getLoggedInUser")) {
            return;
        }
        UserAccessTokenRequest body = new UserAccessTokenRequest();
        FitnessApi api = ApiClientFactory.createAuthenticatedService(FitnessApi.class);
        Call<RestResponse<MobileUserResults>> call = api.getLoggedInUser(body);
        AuthRetryCalls.enqueueWithAuthRetry(call, new Callback<RestResponse<MobileUserResults>>() {
            @Override
            public void onResponse(Call<RestResponse<MobileUserResults>> c, Response<RestResponse<MobileUserResults>> r) {
                RestResponse<MobileUserResults> rr = r.body();
                // A missing body, a success flag set to false and missing results are all reported
                // the same way, as a RunnerResponseFailedResultException.
                if (rr == null || !rr.isSuccess() || rr.getResults() == null) {
                    onRequestFailed("/getLoggedInUser", new RunnerResponseFailedResultException());
                } else {
                    MobileUser user = rr.getResults().getMobileUser();

                    // The server user is copied field by field into the local model, with the user
                    // id unboxed to a long.
                    com.pelvivio.consumer.passport.service.MobileUser localUser = new com.pelvivio.consumer.passport.service.MobileUser(
                            user.getDisplayName(),
                            user.getFirstName(),
                            user.getFriendSharing(),
                            user.getLastName(),
                            user.getPictureUrl(),
                            user.isAccess(),
                            user.getUserId().longValue(),
                            user.getUserSharing(),
                            user.getUserType()
                    );

                    // The user is saved before the event is posted.
                    UserSession.saveUser(mApp, localUser);

                    onReceiveLoggedInUser();
                }
            }

            @Override
            public void onFailure(Call<RestResponse<MobileUserResults>> call, Throwable t) {
                // Transport errors are converted to a RunnerServerException before being reported.
                onRequestFailed("/getLoggedInUser", RunnerServerException.buildExceptionFormRetrofitError(t));
            }
        });
    }

    public void shareProfile(final boolean sharing) {
        ShareProfileRequest body = new ShareProfileRequest();
        body.setSharing(sharing);
        FitnessApi api = ApiClientFactory.createAuthenticatedService(FitnessApi.class);
        Call<RestResponse<SimpleResults>> call = api.setShareProfile(body);
        AuthRetryCalls.enqueueWithAuthRetry(call, new Callback<RestResponse<SimpleResults>>() {
            @Override
            public void onResponse(Call<RestResponse<SimpleResults>> c, Response<RestResponse<SimpleResults>> r) {
                RestResponse<SimpleResults> rr = r.body();
                // Success here only requires the flag, because the refreshed user is fetched
                // separately afterwards.
                if (rr == null || !rr.isSuccess()) {
                    onRequestFailed("/setProfilePublic", new RunnerResponseFailedResultException());
                } else {
                    onShareUserProfile();
                }
            }

            @Override
            public void onFailure(Call<RestResponse<SimpleResults>> call, Throwable t) {
                onRequestFailed("/setProfilePublic", RunnerServerException.buildExceptionFormRetrofitError(t));
            }
        });
    }

}
