/*
 * View contract for the feed: it shows posts, loading and errors, resets the list, and reports
 * which feed type it displays.
 */
package social.presenter;

import com.pelvivio.aps.runner.model.data.feed.Post;
import com.pelvivio.aps.runner.presenter.community.PostListContract;

import java.util.List;

public interface FeedView {

    void showPosts(List<Post> posts);

    void showError(String errorTitle , String errorMessage);

    void showLoading();

    void hideLoading();

    PostListContract.FeedType getFeedType();

    void resetFeed();

    void showErrorMessage(int titleResId, String message);
}
