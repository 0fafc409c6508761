package app.network.service;

import com.pelvivio.runner.dataset.retrofit.endpoint.CommunityEndpoint;
import com.pelvivio.runner.dataset.retrofit.exception.MissCookieException;
import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;
import com.pelvivio.runner.dataset.retrofit.request.community.UserIdRequest;
import com.pelvivio.runner.pojo.CommunityShareOption;

import aps.runner.user.UserSession;

import ij.t_2;
import ij.u_2;
import ij.x_2;

import api.RetrofitFactory;
import remote.ErrorObservables;
import remote.RequestHelper;
import ng.o_2;

import java.util.MissingFormatArgumentException;

public class CommunityPostService {
    /**
     * All four arguments are required. The null check runs before the session check, so a missing
     * field is reported even when logged out.
     */
    public o_2 createPost(u_2.c_2 shareTarget, String content, CommunityShareOption shareOption, String postType) {
        x_2 communityType;
        x_2 visibility;
        x_2 contentBody;
        if (shareTarget == null || content == null || shareOption == null || postType == null) {
            return ErrorObservables.error(new MissingFormatArgumentException("Miss filed")).toObservable();
        }
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        // Each field is sent as its own text/plain part.
        contentBody = x_2.create(t_2.g("text/plain"), content);
        // Sends the enum constant's name, so renaming a CommunityShareOption constant changes the
        // value sent.
        visibility = x_2.create(t_2.g("text/plain"), shareOption.name());
        communityType = x_2.create(t_2.g("text/plain"), postType);
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        return RequestHelper.getInstance().execute(communityEndpoint.createPost(shareTarget, contentBody, visibility, communityType), "/rest/fitness/createPost");
    }

    /**
     * The wrappers below differ only in the fixed post type string.
     */
    public o_2 createBadgePost(u_2.c_2 shareTarget, String content, CommunityShareOption shareOption) {
        return createPost(shareTarget, content, shareOption, "BADGE");
    }

    public o_2 createWorkoutCompletePost(u_2.c_2 shareTarget, String content, CommunityShareOption shareOption) {
        return createPost(shareTarget, content, shareOption, "WORKOUT_COMPLETE");
    }

    public o_2 createProgramCompletePost(u_2.c_2 shareTarget, String content, CommunityShareOption shareOption) {
        return createPost(shareTarget, content, shareOption, "PROGRAM_COMPLETE");
    }

    public o_2 getRecentActivities() {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        // Sent as a freshly built request with no fields set here.
        CommunityVersionRequest communityVersionRequest = new CommunityVersionRequest();
        return RequestHelper.getInstance().execute(communityEndpoint.getRecentActivities(communityVersionRequest), "/rest/fitness/getRecentActivity");
    }

    public o_2 getUserSummary(long userId) {
        if (!UserSession.isLoggedIn()) {
            return ErrorObservables.error(new MissCookieException()).toObservable();
        }
        CommunityEndpoint communityEndpoint = RetrofitFactory.create(CommunityEndpoint.class);
        UserIdRequest userIdRequest = new UserIdRequest();
        // Zero or negative ids leave the user id unset in the request.
        if (userId > 0) {
            userIdRequest.setUserId(userId);
        }
        return RequestHelper.getInstance().execute(communityEndpoint.getUserSummary(userIdRequest), "/rest/fitness/getUserSummary");
    }
}
