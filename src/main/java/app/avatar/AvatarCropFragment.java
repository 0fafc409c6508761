/*
 * Lets the user pan, zoom and rotate a picture under a square crop overlay, then saves that square
 * as a PNG and finishes the activity with the file path. Arguments carry either a bitmap or a
 * path, plus the output size. onViewCreated loads the image into a SubsamplingScaleImageView, and
 * a one-shot layout listener fits it to the square that AvatarTextureView reports. The save action
 * renders the view, cuts out the square, rescales it and writes it to the app pictures folder.
 */
package app.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui2.PhotoPickerFragment;

import com.pelvivio.aps.runner.ui.widget.AvatarTextureView;
import com.pelvivio.aps.tenk.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarCropFragment extends Fragment {
    public static final String LOG_TAG = AvatarCropFragment.class.getSimpleName();

    private AvatarTextureView textureView;
    private SubsamplingScaleImageView cropView;
    /**
     * Output size in pixels of the saved avatar, read from the arguments in onCreate; both stay
     * zero when no arguments were set.
     */
    private int targetWidth, targetHeight;
    /**
     * Pan and zoom state restored from a saved instance; when non-null it is passed to setImage
     * and stops the layout listener from recentering the image.
     */
    private ImageViewState restoredState;

    public AvatarCropFragment() {
    }

    /**
     * The bitmap travels inside the arguments Bundle as a Parcelable; onViewCreated reads it back
     * under the same key, and it takes priority over a path.
     */
    public static AvatarCropFragment newInstanceFromBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        AvatarCropFragment fragment = new AvatarCropFragment();
        Bundle args = createBitmapArguments(bitmap, targetWidth, targetHeight);
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createBitmapArguments(Bitmap bitmap, int targetWidth, int targetHeight) {
        Bundle args = new Bundle();
        args.putParcelable("avatar_bitmap", bitmap);
        args.putInt("avatar_target_width", targetWidth);
        args.putInt("avatar_target_height", targetHeight);
        return args;
    }

    /**
     * The string is stored under the avatar_url key and later passed to
     * PhotoPickerFragment.decodeOrientedBitmap with 600 by 600 bounds.
     */
    public static AvatarCropFragment newInstanceFromUrl(String filePath, int targetWidth, int targetHeight) {
        AvatarCropFragment fragment = new AvatarCropFragment();
        Bundle args = createUrlArguments(filePath, targetWidth, targetHeight);
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createUrlArguments(String url, int targetWidth, int targetHeight) {
        Bundle args = new Bundle();
        args.putString("avatar_url", url);
        args.putInt("avatar_target_width", targetWidth);
        args.putInt("avatar_target_height", targetHeight);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            targetWidth = getArguments().getInt("avatar_target_width");
            targetHeight = getArguments().getInt("avatar_target_height");
        }
        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected, so the rotate and save actions would be unreachable.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_avatar_crop, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avatar, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_rotate) {
            rotateImage();
            return true;
        }
        if (itemId == R.id.action_save) {
            saveAndFinish();
            return true;
        }
        // The up button is consumed here so it does not fall through to super.
        if (itemId == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // cropView is only assigned in onViewCreated, so with no view there is no state to save
        // and the dereference below would fail.
        if (getView() == null) {
            return;
        }

        ImageViewState state = cropView.getState();
        if (state != null) {
            bundle.putSerializable("ImageViewState", state);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bitmap avatarBitmap = null;
        String avatarUrl = null;
        if (getArguments() != null) {
            avatarBitmap = getArguments().getParcelable("avatar_bitmap");
            avatarUrl = getArguments().getString("avatar_url");
        }
        cropView = (SubsamplingScaleImageView) view.findViewById(R.id.avatar_iv);
        cropView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);

        textureView = (AvatarTextureView) view.findViewById(R.id.texture_view);

        // Read before setupCropView, because the restored state is passed to setImage and also
        // decides whether the layout listener recenters the image.
        if (savedInstanceState != null) {
            restoredState = (ImageViewState) savedInstanceState.getSerializable("ImageViewState");
        }

        // A bitmap argument wins over a path; if neither is present the crop view stays empty.
        if (avatarBitmap != null) {
            setupCropView(avatarBitmap);
        } else if (avatarUrl != null) {
            setupCropView(PhotoPickerFragment.decodeOrientedBitmap(avatarUrl, 600, 600));
        }

        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("Crop");
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    private void setupCropView(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // The overlay square is only known once the views are measured, so scaling waits for the
        // next global layout pass.
        cropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AvatarTextureView.RectInfo rectInfo = textureView.computeRectInfo();

                // Fit the image's smaller side to the crop square and center it there
                int smallestSide = Math.min(width, height);
                // Example: a 600 by 400 bitmap under a 300 pixel square gives scale 300/400 =
                // 0.75, so zoom ranges from 0.75 to 3.0 and the 400 pixel side exactly spans the
                // square.
                float scale = rectInfo.getSquareWidth() / ((float) smallestSide);

                cropView.setMinScale(scale);
                cropView.setMaxScale(4 * scale);

                PointF pointf;
                // Center of the bitmap in source coordinates, (300, 200) for the 600 by 400
                // example.
                pointf = new PointF(width / 2f,
                        height / 2f);
                // A restored state already holds the user's pan and zoom, so recentering is
                // skipped to keep it.
                if (restoredState == null) {
                    cropView.setScaleAndCenter(scale, pointf);
                }

                textureView.invalidate();

                // Removed after the first pass so that later layouts do not reset the user's zoom
                // and position.
                cropView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        cropView.setImage(ImageSource.bitmap(bitmap), restoredState);
    }

    public void rotateImage() {
        // Steps through 0, 90, 180 and 270 degrees; 270 + 90 wraps back to 0.
        cropView.setOrientation((cropView.getOrientation() + 90) % 360);
    }

    public void saveAndFinish() {
        // Crops, writes the PNG, frees the cropped bitmap and returns the path to the calling
        // activity as an extra; the path is null if writing failed.
        AvatarTextureView.RectInfo rectInfo = textureView.computeRectInfo();
        Bitmap avatarBitmap = cropBitmap(rectInfo, targetWidth, targetHeight);
        String bitmapLocalPath = saveBitmapToFile(avatarBitmap);
        avatarBitmap.recycle();

        Intent intent = new Intent();
        intent.putExtra("edited_avatar_bitmap_path", bitmapLocalPath);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Always writes to the same avatar.png, replacing any earlier file; returns its path, or null
     * when opening or writing throws an IOException.
     */
    private String saveBitmapToFile(Bitmap bitmapToSave) {
        File bitmapFile = new File(PhotoPickerFragment.getAppPicturesDir(), "avatar.png");
        FileOutputStream out = null;
        String filePath = null;
        try {
            out = new FileOutputStream(bitmapFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            filePath = bitmapFile.getPath();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // The stream is closed in finally so the file handle is released even when compress or
            // flush throws.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        return filePath;
    }

    private Bitmap cropBitmap(AvatarTextureView.RectInfo rectInfo, int targetWidth, int targetHeight) {
        // Renders the crop view as currently shown, with the user's pan, zoom and rotation, into a
        // bitmap of the overlay's full width and height.
        Bitmap bitmap = Bitmap.createBitmap(rectInfo.getWidth(),
                rectInfo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        cropView.draw(canvas);

        Bitmap srcBmp = Bitmap.createBitmap(rectInfo.getSquareWidth(), rectInfo.getSquareWidth(), Bitmap.Config.ARGB_8888);

        // The overlay square's bounds within that rendering; drawBitmap copies exactly this region
        // into the square bitmap at its origin.
        Rect src = new Rect(rectInfo.getLeftX(), rectInfo.getTopY(), rectInfo.getRightX(), rectInfo.getBottomY());

        Rect dest = new Rect(0, 0, rectInfo.getSquareWidth(), rectInfo.getSquareWidth());

        Canvas croppedCanvas = new Canvas(srcBmp);
        croppedCanvas.drawBitmap(bitmap, src, dest, null);

        // The full rendering is no longer needed once the square has been copied out.
        bitmap.recycle();

        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        // Example: a 300 pixel square with a 150 by 150 target gives scale 0.5 on both axes, so
        // the result is 150 by 150; unequal targets stretch the square.
        float scaleWidth = ((float) targetWidth) / width;
        float scaleHeight = ((float) targetHeight) / height;
        // Create a matrix for the scaling
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // filter is false, so scaling uses nearest-neighbour sampling rather than bilinear
        // smoothing.
        Bitmap resizedBitmap = Bitmap.createBitmap(srcBmp, 0, 0, width, height, matrix, false);

        srcBmp.recycle();

        return resizedBitmap;
    }
}
