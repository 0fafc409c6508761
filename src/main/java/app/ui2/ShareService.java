/*
 * Declares setup, link and bitmap sharing (with optional top cropping), activity-result forwarding
 * and teardown. Its ShareCallback is how an implementation reports busy state, completion and
 * errors.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public interface ShareService {

    void init(Context context);

    void shareImage(int topCropping, Bitmap bitmap, Context context);

    void destroy();

    void shareBitmap(Bitmap bitmap, Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareLink(String contentUrl, String imageUrl, String contentDescription, String title);

    interface ShareCallback {

        void onComplete();

        void onError(Exception error);

        void setBusy(boolean busy);

    }

}
