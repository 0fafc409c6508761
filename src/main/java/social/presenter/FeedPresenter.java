/*
 * Loads community or author feed pages through dispatchers and receives the results as event-bus
 * events, matched to this presenter by a random request id. attach registers on the event bus;
 * detach unregisters and drops the view, so events reach a view only between the two calls.
 * refresh loads the first page, and loadMore asks for the page after a given post. Users with a
 * current Passport token go through FeedDispatcher, others through FeedNaDispatcher.
 */
package social.presenter;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.feed.Post;
import com.pelvivio.aps.runner.model.dispatchers.FeedDispatcher;
import com.pelvivio.aps.runner.model.dispatchers.FeedNaDispatcher;
import com.pelvivio.aps.runner.presenter.community.PostListContract;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;

import app.events.AuthorFeedEvent;
import app.events.CommunityFeedEvent;
import app.events.EventBusHolder;
import app.events.RequestFailedEvent;

import java.util.ArrayList;
import java.util.UUID;

public class FeedPresenter {

    /**
     * Unique to each presenter instance. Every request carries it, and the handlers ignore events
     * with a different id, so results meant for other presenters are dropped.
     */
    private String requestId = UUID.randomUUID().toString();

    private FeedView view;

    private long userId;

    public void onEventMainThread(CommunityFeedEvent event) {
        // Acts only while a view is attached and the event carries this presenter's request id;
        // loading is hidden even when the event has no posts.
        if (view != null && event.getRequestId() != null && requestId.equals(event.getRequestId())) {
            view.hideLoading();
            if (event.getPost() != null) {
                view.showPosts(event.getPost());
            }
        }
    }

    public void onEventMainThread(AuthorFeedEvent event) {
        if (view != null && event.getRequestId() != null && requestId.equals(event.getRequestId())) {
            view.hideLoading();
            if (event.getPost() != null) {
                view.showPosts(event.getPost());
            }
        }
    }

    public void onEventMainThread(RequestFailedEvent event) {
        if (view != null && event.getRequestId() != null && requestId.equals(event.getRequestId())) {
            String action = null;
            // Only failures of /getCommunityFeed, compared ignoring case, are shown; failures of
            // other API methods leave the loading indicator as it is.
            if ("/getCommunityFeed".equalsIgnoreCase(event.getApiMethod())) {
                action = "load feed";
            }
            if (action != null) {
                view.hideLoading();
                view.showError(event.getError().getCustomerFriendlyTitle(), event.getError().getCustomerFriendlyMessage(action));
            }
        }
    }

    public FeedPresenter(long userId) {
        this.userId = userId;
    }

    /**
     * Returns the feed type's enum name for the dispatcher, or null when there is no view, no
     * type, or the type is PROFILE.
     */
    private String getFeedTypeName() {
        if (view != null && view.getFeedType() != null
                && !PostListContract.FeedType.PROFILE.equals(view.getFeedType())) {
            return view.getFeedType().name();
        } else {
            return null;
        }
    }

    private void loadFirstPage() {
        if (PassportManager.getCurrentToken() != null) {
            view.resetFeed();
            FeedDispatcher.getInstance().getCommunityFeed(getPageSize(), getFeedTypeName(), requestId);
        } else {

            // Without a token the FRIENDS feed is not requested at all, and the feed is not reset
            // here.
            if (!PostListContract.FeedType.FRIENDS.equals(view.getFeedType())) {
                view.resetFeed();
                FeedNaDispatcher.getInstance().getCommunityFeed(getPageSize(), getFeedTypeName(), requestId);
            }
        }
    }

    /**
     * Requests the page after lastPost, keyed by its post id and creation date; it follows the
     * same token and FRIENDS rules as loadFirstPage.
     */
    private void loadPageAfter(Post lastPost) {

        if (PassportManager.getCurrentToken() != null) {
            FeedDispatcher.getInstance().getCommunityFeed(getPageSize(),
                    lastPost.getPostId(), lastPost.getCreatedDate(), getFeedTypeName(), requestId);
        } else {
            if (!PostListContract.FeedType.FRIENDS.equals(view.getFeedType())) {
                FeedNaDispatcher.getInstance().getCommunityFeed(getPageSize(),
                        lastPost.getPostId(), lastPost.getCreatedDate(), getFeedTypeName(), requestId);
            }
        }
    }

    /**
     * Author posts are requested for the userId given at construction, with or without a token;
     * unlike the feed, no feed type is excluded.
     */
    private void loadAuthorPostsAfter(Post lastPost) {
        if (PassportManager.getCurrentToken() != null) {
            FeedDispatcher.getInstance().getPostsByAuthor(userId,
                    getPageSize(), lastPost.getPostId(), lastPost.getCreatedDate(), requestId);
        } else {
            FeedNaDispatcher.getInstance().getPostsByAuthor(userId,
                    getPageSize(), lastPost.getPostId(), lastPost.getCreatedDate(), requestId);
        }
    }

    private void loadAuthorPosts() {
        view.resetFeed();
        if (PassportManager.getCurrentToken() != null) {
            FeedDispatcher.getInstance().getPostsByAuthor(userId, getPageSize(), requestId);
        } else {
            FeedNaDispatcher.getInstance().getPostsByAuthor(userId, getPageSize(), requestId);
        }
    }

    //region public interface methods

    public void loadMore(Post lastPost) {
        if (view == null) {
            return;
        }

        // A null lastPost shows an empty list and requests nothing.
        if (lastPost != null) {
            if (PostListContract.FeedType.PROFILE.equals(view.getFeedType())) {
                loadAuthorPostsAfter(lastPost);
            }
            else {
                loadPageAfter(lastPost);
            }
        } else {
            // clear the feed
            view.showPosts(new ArrayList<Post>());
        }
    }

    /**
     * Fixed page size of 5, used by every feed and author request.
     */
    public int getPageSize() {
        return 5;
    }

    public void detach() {

        EventBusHolder.unregister(this);

        view = null;
    }

    public void attach(FeedView feedView) {
        view = feedView;

        EventBusHolder.register(this);
    }

    /**
     * Initiates feed loading into presenter.
     */
    public void refresh() {

        if (view == null) {
            return;
        }

        // The feed is reset and loading is shown before connectivity is checked, so an offline
        // refresh still clears the old posts before showing the error.
        view.resetFeed();

        view.showLoading();
        if (RunnerAndroidApplication.isNetworkAvailable()) {
            if (PostListContract.FeedType.PROFILE.equals(view.getFeedType())) {
                loadAuthorPosts();
            } else {
                loadFirstPage();
            }
        }
        else {
            // When offline no request is made, and the message is formatted with the action "load
            // feed".
            view.hideLoading();
            view.showErrorMessage(R.string.exception_title_connection,
                    RunnerAndroidApplication.getInstance().getString(R.string.exception_message_network_unavailable,
                            "load feed"));
        }
    }

    //endregion public interface methods
}
