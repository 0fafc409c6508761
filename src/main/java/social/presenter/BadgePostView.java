/*
 * View for posting a badge: it supplies the post type, badge bitmap, title and message, and is
 * told about success, errors and the loading state.
 */
package social.presenter;

import android.graphics.Bitmap;

import com.pelvivio.aps.runner.presenter.community.PostImageContract;

import app.presenter.PresenterView;

public interface BadgePostView extends PresenterView {

    PostImageContract.ImagePostType getPostType();

    Bitmap getBadgeBitmap();

    String getPostTitle();

    String getPostMessage();

    void onBadgePosted();

    void showError();

    void showNetworkError();

    void setLoading(boolean loading);
}
