package com.pelvivio.aps.runner.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvivio.aps.tenk.R;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Shows a Volley-loaded image and keeps it hidden behind a progress container while a request is
 * pending. The inflated layout is chosen once, from attributes, at construction.
 */
public class NetworkLoadingImageLayout extends RelativeLayout {
    private ImageView imageView;
    private View progressContainer;
    private android.widget.ProgressBar progressBar;

    private String url;
    private ImageLoader imageLoader;
    private boolean roundStyle = false;
    private boolean smallStyle = false;
    private ImageLoader.ImageContainer imageContainer;

    private boolean sizeToView = true;

    private Bitmap bitmap;

    public NetworkLoadingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public NetworkLoadingImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NetworkLoadingImageLayout, defStyle, 0);
        roundStyle = ta.getBoolean(1, false);
        smallStyle = ta.getBoolean(0, false);
        ta.recycle();

        // If both flags are set, the small layout wins over the round one.
        if (smallStyle) {
            inflate(context, R.layout.view_loading_image_small, this);
        } else if (roundStyle) {
            inflate(context, R.layout.view_loading_image_round, this);
        } else {
            inflate(context, R.layout.view_loading_image, this);
        }

        imageView = (ImageView) findViewById(R.id.imageView);
        progressContainer = findViewById(R.id.viewProgressContainer);
        progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);

        progressContainer.setVisibility(GONE);
    }

    private void hideLoading() {
        progressContainer.setVisibility(GONE);
        progressBar.setIndeterminate(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the current drawable state shows at once.
        invalidate();
    }

    public void setSizeToView(boolean sizeToView) {
        this.sizeToView = sizeToView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Drawable getDrawable() {
        return imageView.getDrawable();
    }

    /**
     * This may return without loading if the view has no size yet. The next layout pass retries
     * through onLayout.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        loadImage(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            imageContainer.cancelRequest();
            imageView.setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass. Repeated passes do not refetch, because loadImage returns
        // early while the same URL is already requested.
        loadImage(true);
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     *
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    private void loadImage(boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();

        // getLayoutParams() is dereferenced here, so the view must have layout params before
        // setImageUrl is called.
        boolean wrapBoth = getLayoutParams().height == LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == LayoutParams.WRAP_CONTENT;

        // Wait until the view has a size, unless both dimensions wrap their content.
        if (width == 0 && height == 0 && !wrapBoth) {
            return;
        }

        if (!sizeToView) {
            // The same width and height go to isCached and get, so the cache check matches the
            // request that follows.
            width = 4096;
            height = 4096;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(url)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            bitmap = null;
            imageView.setImageBitmap(null);
            hideLoading();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(url)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pending request to load a different URL, cancel it.
                imageContainer.cancelRequest();
            }
        }

        // The image view stays hidden from here until a bitmap is delivered.
        showLoading();

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        final boolean[] isCached = {false};
        isCached[0] = imageLoader.isCached(url, width, height);
        ImageLoader.ImageContainer newContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isIntermediate) {
                // If this was an immediate response that was delivered inside of a layout
                // pass do not set the image immediately as it will trigger a requestLayout
                // inside of a layout. Instead, defer setting the image by posting it to
                // the main thread.
                if (isIntermediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The response is replayed as final, so it is not posted again. It
                            // fades in only if it was not cached.
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                // An intermediate response without a bitmap means the request is still in flight,
                // so the spinner stays.
                if (response.getBitmap() != null) {
                    showBitmap(response.getBitmap(), !isIntermediate && !isCached[0]);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is hidden. The image view stays GONE after a failed load.
                hideLoading();
            }
        }, width, height);

        // update the ImageContainer to be the new bitmap container.
        imageContainer = newContainer;
    }

    private void showBitmap(final Bitmap image, boolean animate) {
        this.bitmap = image;

        imageView.setVisibility(VISIBLE);
        hideLoading();
        if (animate) {
            // This zero-length animation jumps the whole layout to 95% scale and transparent. Its
            // end callback swaps in the bitmap and restores it over 220 ms.
            animate()
                    .scaleY(0.95f).scaleX(0.95f)
                    .alpha(0)
                    .setDuration(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageView.setImageBitmap(image);
                            animate()
                                    .alpha(1.0f)
                                    .scaleY(1.0f)
                                    .scaleX(1.0f)
                                    .setDuration(220)
                                    .setListener(null);
                        }
                    });
        } else {
            imageView.setImageBitmap(image);
        }
    }

    private void showLoading() {
        imageView.setVisibility(GONE);
        progressContainer.setVisibility(VISIBLE);
        progressBar.setIndeterminate(true);
    }
}
