/*
 * Carries a list of comments to subscribers of the shared bus. The list reference is stored
 * exactly as given, and null is allowed.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class CommentsChangedEvent
{
    private List mComments;

    private CommentsChangedEvent(List comments)
    {
        mComments = comments;
    }

    public static void post(List comments)
    {
        if(comments != null) {
            Arrays.toString(comments.toArray());
        }
        EventBusHolder.getBus().post(new CommentsChangedEvent(comments));
    }

    public List getComments() {
        return mComments;
    }

    /**
     * Checks for null first because toArray would throw on a null list. Otherwise it prints the
     * elements with Arrays.toString, such as [a, b].
     */
    @Override
    public String toString()
    {
        return "CommentsChangedEvent{" +
                "mComments=" + (mComments == null ? "null" : Arrays.toString(mComments.toArray())) +
                '}';
    }
}
