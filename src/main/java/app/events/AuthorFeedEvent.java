/*
 * Carries a list of posts for one user, plus an access flag and a request id, to subscribers of
 * the shared bus. The constructor is private, so callers build and post the event in one step
 * through the static post method. Subscribers match the result to their own call by comparing
 * getRequestId.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class AuthorFeedEvent
{
    /**
     * Stored by reference as given; null is accepted and passed through unchanged.
     */
    private List mPost;
    private long mUserId;
    private boolean mHasAccess;
    private String mRequestId;

    private AuthorFeedEvent(List post,long userId, boolean hasAccess, String requestId)
    {
        mPost = post;
        mUserId = userId;
        mHasAccess = hasAccess;
        mRequestId = requestId;
    }

    public static void post(List post,long userId, boolean hasAccess, String requestId)
    {
        if(post != null) {
            Arrays.toString(post.toArray());
        }
        EventBusHolder.getBus().post(new AuthorFeedEvent(post, userId, hasAccess, requestId));
    }

    public List getPost(){
        return mPost;
    }

    public String getRequestId() {
        return mRequestId;
    }

    @Override
    public String toString() {
        return "AuthorFeedEvent{" +
                "mPost=" + mPost +
                ", mUserId=" + mUserId +
                ", mHasAccess=" + mHasAccess +
                ", mRequestId='" + mRequestId + '\'' +
                '}';
    }
}
