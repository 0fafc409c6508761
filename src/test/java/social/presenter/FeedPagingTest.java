/*
 * Pages through the signed-in user's article feed against the back end. Each request goes through
 * FeedDispatcher, and its answer arrives as a CommunityFeedEvent on the event bus. The test waits
 * for that event before asking for the page after its first post.
 */
package social.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.events.CommunityFeedEvent;
import app.events.EventBusHolder;

import com.pelvivio.aps.runner.model.data.feed.Post;
import com.pelvivio.aps.runner.model.dispatchers.FeedDispatcher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Community;
import testing.Wait;

/** Endless paging: the next page is asked for by the last post shown (its id and date) and holds only older posts. */
@RunWith(RobolectricTestRunner.class)
public class FeedPagingTest {
    /**
     * Holds the latest page received. It is reset to null before each request so that an earlier
     * page is not taken for the new answer.
     */
    private CommunityFeedEvent page;

    /**
     * Receives each CommunityFeedEvent posted while this test is registered on the bus.
     */
    public void onEvent(CommunityFeedEvent event) {
        page = event;
    }

    @SuppressWarnings("unchecked")
    private List<Post> next(Post last) {
        page = null;
        // Without a post the first page is requested; otherwise that post's id and creation date
        // mark where the next page starts.
        if (last == null) FeedDispatcher.getInstance().getCommunityFeed(1, "ARTICLES", "first");
        else FeedDispatcher.getInstance().getCommunityFeed(1, last.getPostId(), last.getCreatedDate(), "ARTICLES", "next");
        Wait.until(() -> page != null);
        return page.getPost();
    }

    @Test
    public void theNextPageHoldsOnlyPostsOlderThanTheBoundaryPost() throws Exception {
        Community.signIn("casey");
        // Registering before the first request ensures its reply event is not missed.
        EventBusHolder.getBus().register(this);
        Post first = next(null).get(0);
        Post second = next(first).get(0);
        Post third = next(second).get(0);
        // Each page's first post must be strictly older than the boundary post it was requested
        // with.
        assertTrue(second.getCreatedDate().before(first.getCreatedDate()));
        assertTrue(third.getCreatedDate().before(second.getCreatedDate()));
        assertEquals(0, next(third).size());   // the three articles, then none
    }
}
