/*
 * Delivers a list of community posts with its request id over the shared bus. Subscribers use
 * getRequestId to tell which request produced the list.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class CommunityFeedEvent
{
    /**
     * Null is accepted. Subscribers must check getPost before iterating over it.
     */
    private List mPost;
    private String mRequestId;

    private CommunityFeedEvent(List post, String requestId)
    {
        mPost = post;
        mRequestId = requestId;
    }

    public static void post(List post,String requestId)
    {
        if(post != null) {
            Arrays.toString(post.toArray());
        }
        EventBusHolder.getBus().post(new CommunityFeedEvent(post, requestId));
    }

    public List getPost(){
        return mPost;
    }

    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Concatenation prints the list through its own toString, so a null list shows as mPost=null
     * and does not throw.
     */
    @Override
    public String toString() {
        return "CommunityFeedEvent{" +
                "mPost=" + mPost +
                ", mRequestId='" + mRequestId + '\'' +
                '}';
    }
}
