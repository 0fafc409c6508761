/*
 * Posts a bare post id on the shared bus. No getter exposes it.
 */
package app.events;

public class PostIdEvent
{
    private long mPostId;

    private PostIdEvent(long id)
    {
        mPostId = id;
    }

    public static void post(long id)
    {
        EventBusHolder.getBus().post(new PostIdEvent(id));
    }
}
