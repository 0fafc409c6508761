/*
 * Turns a bitmap into a Facebook photo share and forwards link shares to the same FacebookShare.
 * init must run first: it creates the FacebookShare that shareLink, onActivityResult and the photo
 * path use. It also registers the callback that clears the busy flag and reports completion or
 * error. shareImage cancels any running task and starts BitmapShareTask, which crops or downscales
 * the bitmap off the main thread and writes a JPEG copy. On success it marks the callback busy and
 * posts the photo.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.ui4.FacebookShare;

public class ShareHelper implements ShareService {

    private static final String logTag = "g";

    private final ShareCallback callback;
    private FacebookShare facebookShare;
    private BitmapShareTask shareTask;

    public ShareHelper(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Failure path for a null processing result. It reports nothing to the callback, so busy stays
     * unchanged.
     */
    private void onFailure() {

    }

    private void completeShare(Bitmap bitmap) {
        // Busy is set before posting; the Facebook callback registered in init clears it.
        callback.setBusy(true);
        facebookShare.sharePhoto(bitmap);
    }

    private void deliverBitmap(Bitmap bitmap) {
        completeShare(bitmap);
    }

    @Override
    public void shareLink(String contentUrl, String imageUrl, String contentDescription, String title) {
        facebookShare.shareLink(contentUrl, imageUrl, contentDescription, title);
    }

    @Override
    public void shareImage(int topCropping, Bitmap bitmap, Context context) {
        // Only one task runs at a time. A cancelled AsyncTask skips onPostExecute, so an earlier
        // bitmap is never posted.
        if (shareTask != null) {
            shareTask.cancel(true);
        }

        shareTask = new BitmapShareTask(context, topCropping);
        shareTask.execute(bitmap);
    }

    @Override
    public void init(Context context) {
        facebookShare = new FacebookShare(context);
        facebookShare.registerShareCallback(new FacebookCallback<Sharer.Result>() {

            @Override
            public void onCancel() {
                // the user cancelled sharing; only the busy flag is cleared
                callback.setBusy(false);
            }

            @Override
            public void onError(FacebookException error) {
                callback.setBusy(false);
                callback.onError(error);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                callback.setBusy(false);
                callback.onComplete();
            }
        });
    }

    @Override
    public void shareBitmap(Bitmap bitmap, Context context) {
        // No top cropping, so the task only downscales to width 700.
        shareImage(0, bitmap, context);
    }

    @Override
    public void destroy() {
        // Cancels the pending task so no result is posted after teardown; facebookShare is kept.
        if (shareTask != null) {
            shareTask.cancel(true);
        }
        shareTask = null;
    }

    @Override
    @SuppressWarnings("unused")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebookShare.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inner class, so its results reach ShareHelper's onFailure and deliverBitmap. Processing runs
     * in doInBackground, and delivery runs in onPostExecute on the main thread.
     */
    private class BitmapShareTask extends AsyncTask<Bitmap, Void, Bitmap> {

        final Context context;
        private final int cropTop;

        public BitmapShareTask(Context context, int topCropping) {
            this.context = context;
            this.cropTop = topCropping;
        }

        /**
         * Keeps the aspect ratio and never enlarges. 1400x1000 with maxWidth 700 gives ratio 1.4
         * and 700x500, while a 500-wide image keeps its size.
         */
        private Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final float ratio = (float) width / height;
            int targetWidth = width;
            int targetHeight = height;
            if (maxWidth > width) {
                // don't enlarge images
            } else {
                targetWidth = maxWidth;
                targetHeight = Math.round(targetWidth / ratio);
            }
            return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }

        private String saveToCache(Bitmap bitmap) {
            // Writes to a fixed share/share.jpg under the app's files directory and deletes the
            // previous copy, so each share overwrites the last. Returns null when the folder or
            // file cannot be written.
            final File storageDir = new File(context.getFilesDir(), "share");
            if (!storageDir.exists() && !storageDir.mkdir()) {
                return null;
            }

            final File imageFile = new File(storageDir, "share" + ".jpg");
            if (imageFile.exists()) {
                imageFile.delete();
            }

            FileOutputStream fos = null;
            String savePath = null;
            try {
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                savePath = imageFile.getPath();
            } catch (FileNotFoundException e) {
                // the image could not be written; no path is returned
            } catch (IOException e) {
                // the image could not be written; no path is returned
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                        // closing failure is ignored
                    }
                }
            }
            return savePath;
        }

        protected Bitmap processBitmap(Bitmap... params) {
            Bitmap bitmap = params[0];
            if (bitmap == null) return null;

            bitmap = cropTop > 0 ? cropTop(bitmap) : scaleBitmap(bitmap, 700);
            if (bitmap == null) return null;

            // The saved path is not used, so a failed write does not stop the share.
            saveToCache(bitmap);
            return bitmap;
        }

        // Removes the top rows of the image, then scales it down.
        private Bitmap cropTop(Bitmap src) {
            // cropTop must be below the height. For 1000x800 with cropTop 100, a 1000x700 bitmap
            // receives the source drawn 100 pixels higher, then scales to 700x490.
            Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight() - cropTop, src.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(src, 0, -cropTop, new Paint());
            return scaleBitmap(result, 700);
        }

        protected void deliverResult(Bitmap result) {
            if (result != null) {
                notifySuccess(result);
            } else {
                notifyFailure();
            }
        }

        private void notifyFailure() {
            onFailure();
        }

        private void notifySuccess(Bitmap result) {
            deliverBitmap(result);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Bitmap[] params) {
            return processBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            deliverResult(result);
        }
    }
}
