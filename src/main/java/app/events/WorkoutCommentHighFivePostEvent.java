/*
 * Reports a comment or high-five action on a workout, identified by a guid string, over the shared
 * bus. Subscribers can read only the comment flag. The guid appears only in toString.
 */
package app.events;

public class WorkoutCommentHighFivePostEvent
{
    private boolean mComment;
    private String mGuid;

    private WorkoutCommentHighFivePostEvent(boolean isComment, String guid)
    {
        mComment = isComment;
        mGuid = guid;
    }

    public static void post(boolean isComment, String guid)
    {
        EventBusHolder.getBus().post(new WorkoutCommentHighFivePostEvent(isComment, guid));
    }

    public boolean isComment()
    {
        return mComment;
    }

    /**
     * The label uses isComment rather than the field name, and the guid follows after a space with
     * no comma.
     */
    @Override
    public String toString()
    {
        return "WorkoutCommentHighFivePostEvent{" +
                "isComment=" + mComment +
                " guid=" + mGuid+
                "}";
    }
}
