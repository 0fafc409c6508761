/*
 * Publishes a badge image as a post. publishBadge takes the bitmap, title and message from the
 * BadgePostView, saves the bitmap to a file through BitmapTinter, then uploads that file with
 * PostRepository off the main thread. Loading is shown during the upload and cleared by either
 * callback, which then reports success, a network error or a general error. The view's post type
 * chooses the numeric type passed with the upload.
 */
package social.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;
import com.pelvivio.aps.runner.presenter.community.PostImageContract;

import java.io.File;

import app.data.PostRepository;
import app.presenter.BasePresenter;
import app.utils.BitmapTinter;

public class BadgePostPresenter extends BasePresenter implements BadgePostContract {

    private PostRepository badgeRepository;

    private Context context;

    public BadgePostPresenter(Context context) {
        this.context = context;
        this.badgeRepository = new PostRepository();
    }

    //region private implementation

    private void onPostSucceeded(Boolean result) {
        if (view != null) {
            ((BadgePostView) view).setLoading(false);
            ((BadgePostView) view).onBadgePosted();
        }
    }

    private void onPostFailed(Throwable error) {
        if (view != null) {
            ((BadgePostView) view).setLoading(false);

            // Only RunnerNetworkUnavailableException gets the network-specific message; any other
            // failure gets the generic error.
            if (error instanceof RunnerNetworkUnavailableException) {
                ((BadgePostView) view).showNetworkError();
            } else {
                ((BadgePostView) view).showError();
            }
        }
    }

    //endregion private implementation

    //region public interface methods

    public File saveBadgePreview(Bitmap bitmap) {
        return BitmapTinter.saveToFile("post_badge_preview", bitmap);
    }

    @Override
    public void publishBadge() {
        if (view != null) {
            Bitmap badge = ((BadgePostView)view).getBadgeBitmap();
            String postTitle = ((BadgePostView)view).getPostTitle();
            String postDescription = ((BadgePostView)view).getPostMessage();

            File file = saveBadgePreview(badge);

            // If saving the preview yields no file, the upload is skipped and an error is shown,
            // and the view never enters the loading state.
            if (file == null) {
                ((BadgePostView)view).showError();
                return;
            }

            ((BadgePostView)view).setLoading(true);

            disposeAll();

            PostImageContract.ImagePostType postType = ((BadgePostView)view).getPostType();
            // A null post type skips the upload entirely.
            if (postType != null) {
                // Maps the post type to the number passed to postImage: BADGE gives 0,
                // PROGRAM_COMPLETE gives 2, and any other value keeps the default of 1.
                int type = 1;
                switch (postType) {
                    case BADGE:
                        type = 0;
                        break;
                    case PROGRAM_COMPLETE:
                        type = 2;
                        break;
                }

                disposable = badgeRepository.postImage(file, postTitle, postDescription, type)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                value -> onPostSucceeded(value),
                                throwable -> onPostFailed(throwable));
            }
        }
    }

    //endregion public interface methods
}
