package app.playlist;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads album art into an ImageView off the main thread. The view's tag is the key: the image is
 * set only if the tag still equals the key given with the load, so a recycled row never shows the
 * art of an older one.
 */
public final class ArtworkLoader {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private ArtworkLoader() {
    }

    public static String albumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId).toString();
    }

    public static ArtworkLoadTask load(Context context, String uri, ImageView view, long key) {
        ArtworkLoadTask task = new ArtworkLoadTask(context, view, key);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
        return task;
    }

    public static class ArtworkLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final Context context;
        private final WeakReference<ImageView> viewRef;
        private final long key;

        ArtworkLoadTask(Context context, ImageView view, long key) {
            this.context = context.getApplicationContext();
            this.viewRef = new WeakReference<>(view);
            this.key = key;
        }

        @Override
        protected Bitmap doInBackground(String... uris) {
            if (uris[0] == null) {
                return null;
            }
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uris[0]))) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView view = viewRef.get();
            if (bitmap != null && view != null && !isCancelled()
                    && view.getTag() instanceof Long && (Long) view.getTag() == key) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
