/*
 * Reports the outcome of a comment or high-five action on one post through the shared bus. It
 * carries a comment flag, the post id, an optional message, a success flag, an optional cheer
 * total and the request id. There are three static entry points: post sets every field,
 * postWithoutCheers leaves the total at 0, and postWithoutMessage forwards to post with a null
 * message. Getters expose the flags, the id, the message and the request id. The total appears
 * only in toString.
 */
package app.events;

public class CommentHighFivePostEvent
{
    private boolean mComment;
    private long mPostId;
    private String mMessage;
    private boolean mSuccess;
    private String mRequestId;
    /**
     * Stays 0 when the event is built through the five-argument constructor, which never assigns
     * it. It has no getter.
     */
    private int mTotalCheers;

    /**
     * Variant without a total. Java leaves mTotalCheers at its default of 0.
     */
    private CommentHighFivePostEvent(boolean isComment,
                                     long postId,
                                     String message,
                                     boolean success,
                                     String requestId) {
        mComment = isComment;
        mPostId = postId;
        mMessage = message;
        mSuccess = success;
        mRequestId = requestId;
    }

    private CommentHighFivePostEvent(boolean isComment,
                                     long postId,
                                     String message,
                                     boolean success,
                                     int totalCheers,
                                     String requestId) {
        mComment = isComment;
        mPostId = postId;
        mMessage = message;
        mSuccess = success;
        mRequestId = requestId;
        mTotalCheers = totalCheers;
    }

    /**
     * Full variant. Every field comes from the caller, so a totalCheers of 7 reads as 7 in
     * toString.
     */
    public static void post(boolean isComment,
                            long postId,
                            String message,
                            boolean success,
                            int totalCheers,
                            String requestId) {
        EventBusHolder.getBus().post(new CommentHighFivePostEvent(
                isComment,
                postId,
                message,
                success,
                totalCheers,
                requestId));
    }

    /**
     * Goes through the constructor that skips the total, so toString shows mTotalCheers=0 whatever
     * the real count is.
     */
    public static void postWithoutCheers(boolean isComment,
                                         long postId,
                                         String message,
                                         boolean success,
                                         String requestId) {
        EventBusHolder.getBus().post(new CommentHighFivePostEvent(
                isComment,
                postId,
                message,
                success,
                requestId));
    }

    public static void postWithoutMessage(boolean isComment,
                                          long postID,
                                          boolean success,
                                          int totalCheers,
                                          String requestId) {
        // Delegates to post with a null message, so getMessage returns null for events built this
        // way.
        post(isComment, postID, null, success, totalCheers, requestId);
    }

    public String getMessage()
    {
        return mMessage;
    }

    public long getPostId() {
        return mPostId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public boolean isComment() {
        return mComment;
    }

    public boolean isSuccess()
    {
        return mSuccess;
    }

    /**
     * A null message prints as mMessage='null', because string concatenation turns null into that
     * text.
     */
    @Override
    public String toString() {
        return "CommentHighFivePostEvent{" +
                "mComment=" + mComment +
                ", mPostId=" + mPostId +
                ", mMessage='" + mMessage + '\'' +
                ", mSuccess=" + mSuccess +
                ", mTotalCheers=" + mTotalCheers +
                ", mRequestId='" + mRequestId + '\'' +
                '}';
    }
}
