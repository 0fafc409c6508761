/*
 * Builds community requests for the logged-in user: posting shared content, reading recent
 * activity and fetching a user summary. createPost is the single posting path, and the badge,
 * workout-complete and program-complete methods only fix its post-type string. When a check fails,
 * each method returns an error Observable and skips the endpoint; otherwise it returns what
 * RequestHelper.execute gives for the endpoint call and its action path.
 */
package app.network.service;

import com.pelvivio.runner.dataset.retrofit.endpoint.CommunityEndpoint;
import com.pelvivio.runner.dataset.retrofit.exception.MissCookieException;
import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserIdRequest;
import com.pelvivio.runner.pojo.CommunityShareOption;

import aps.runner.user.UserSession;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import api.RetrofitFactory;
import remote.ErrorObservables;
import remote.RequestHelper;
import io.reactivex.rxjava3.core.Observable;

import java.util.MissingFormatArgumentException;

public class CommunityPostService {
    public Observable createPost(MultipartBody.Part shareTarget, String content, CommunityShareOption shareOption, String postType) {
        RequestBody communityType;
        RequestBody visibility;
        RequestBody contentBody;
        // All four inputs are checked before the login check, so a missing field reports
        // MissingFormatArgumentException even for a logged-out user.
        if (shareTarget == null || content == null || shareOption == null || postType == null) {
            return ErrorObservables.error(new MissingFormatArgumentException("Miss filed")).toObservable();
        }
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        // Each text field is sent as its own text/plain multipart part, and visibility is sent as
        // the enum constant's name rather than its ordinal.
        contentBody = RequestBody.create(MediaType.parse("text/plain"), content);
        visibility = RequestBody.create(MediaType.parse("text/plain"), shareOption.name());
        communityType = RequestBody.create(MediaType.parse("text/plain"), postType);
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        return RequestHelper.getInstance().execute(communityEndpoint.createPost(shareTarget, contentBody, visibility, communityType), "/rest/fitness/createPost");
    }

    public Observable createBadgePost(MultipartBody.Part shareTarget, String content, CommunityShareOption shareOption) {
        // Fixes the post type to BADGE; createPost validates the other inputs.
        return createPost(shareTarget, content, shareOption, "BADGE");
    }

    public Observable createWorkoutCompletePost(MultipartBody.Part shareTarget, String content, CommunityShareOption shareOption) {
        return createPost(shareTarget, content, shareOption, "WORKOUT_COMPLETE");
    }

    public Observable createProgramCompletePost(MultipartBody.Part shareTarget, String content, CommunityShareOption shareOption) {
        return createPost(shareTarget, content, shareOption, "PROGRAM_COMPLETE");
    }

    public Observable getRecentActivities() {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        // The request body is a new CommunityVersionRequest with no fields set here.
        CommunityVersionRequest communityVersionRequest = new CommunityVersionRequest();
        return RequestHelper.getInstance().execute(communityEndpoint.getRecentActivities(communityVersionRequest), "/rest/fitness/getRecentActivity");
    }

    public Observable getUserSummary(long userId) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        UserIdRequest userIdRequest = new UserIdRequest();
        // An id of zero or less leaves the user id unset on the request, so only positive ids are
        // sent.
        if (userId > 0) {
            userIdRequest.setUserId(userId);
        }
        return RequestHelper.getInstance().execute(communityEndpoint.getUserSummary(userIdRequest), "/fitness/getUserSummary");
    }
}
