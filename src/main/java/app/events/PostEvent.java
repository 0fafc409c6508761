/*
 * Wraps a single Post for subscribers of the shared bus, which read it back through getPost. Null
 * is accepted.
 */
package app.events;

import com.pelvivio.aps.runner.model.data.feed.Post;

public class PostEvent
{
    private Post mPost;

    private PostEvent(Post post)
    {
        mPost = post;
    }

    public static void post(Post post)
    {
        EventBusHolder.getBus().post(new PostEvent(post));
    }

    public Post getPost() {
        return mPost;
    }
}
