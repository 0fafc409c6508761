package com.pelvivio.aps.runner.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley-backed image view that fades and scales in bitmaps which came from the network rather
 * than the cache.
 */
public class AnimatedNetworkImageView extends ImageView {
    /**
     * The URL of the network image to load
     */
    private String imageUrl;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    private int defaultImageResId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    private int errorImageResId;

    /**
     * Local copy of the ImageLoader.
     */
    private ImageLoader imageLoader;

    /**
     * Current ImageContainer. (either in-flight or finished)
     */
    private ImageLoader.ImageContainer imageContainer;

    /**
     * Set when a caller puts a bitmap on the view directly. While true, loadImage cancels any
     * request and loads nothing. The URL and resource setters clear it.
     */
    private boolean imageSetExternally = false;

    public AnimatedNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(context, attrs);
    }

    public AnimatedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    static int getDefaultImageResId(AnimatedNetworkImageView view) {
        return view.defaultImageResId;
    }

    static int getErrorImageResId(AnimatedNetworkImageView view) {
        return view.errorImageResId;
    }

    /**
     * Goes through applyBitmap, not the overridden setImageBitmap, so loaded images do not mark
     * the view as externally set.
     */
    static void setBitmapAnimated(AnimatedNetworkImageView view, Bitmap bm, boolean animated) {
        view.applyBitmap(bm, animated);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Only android:src is read; it becomes the placeholder. The result is 0 when the attribute
        // is absent.
        final int[] set  = {android.R.attr.src};
        final TypedArray array = context.obtainStyledAttributes(attributeSet, set);

        this.defaultImageResId = array.getResourceId(0, 0);

        array.recycle();
    }

    /**
     * Sets the URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link AnimatedNetworkImageView#setDefaultImageResId(int)} on the view.
     *
     * NOTE: If applicable, {@link AnimatedNetworkImageView#setDefaultImageResId(int)} and
     * {@link AnimatedNetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageSetExternally = false;
        imageUrl = url;
        this.imageLoader = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        loadImage(false);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
        imageSetExternally = false;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        errorImageResId = errorImage;
        imageSetExternally = false;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     *
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    private void loadImage(boolean isInLayoutPass) {
        final int width = getWidth();
        final int height = getHeight();
        // getLayoutParams() must be non-null here, so the view needs a parent before setImageUrl
        // triggers a load.
        boolean isFullyWrapContent = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        // Nothing to do until the view has a size, unless it wraps its content in both directions.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // An image was set directly on the view: drop any pending request instead of loading.
        if (imageSetExternally) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            return;
        }

        // if the URL to be loaded in this view is empty or null, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(imageUrl)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            if (defaultImageResId > 0) {
                setImageResource(defaultImageResId);
            } else {
                setImageBitmap(null);
            }
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(imageUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                imageContainer.cancelRequest();
                // Clears the old image so it does not stay visible while the new URL loads.
                applyBitmap(null, false);
            }
        }

        // Checked before get(). Cache hits, like immediate responses, are shown without animation.
        final boolean cached = imageLoader.isCached(imageUrl, width, height);

        imageContainer = imageLoader.get(imageUrl,
                new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // If this was an immediate response that was delivered inside of a layout
                // pass do not set the image immediately as it will trigger a requestLayout
                // inside of a layout. Instead, defer setting the image by posting back to
                // the main thread.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                    @Override
                    public void run() {
                            // The rerun counts as not immediate, so it animates unless the image
                            // was cached.
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                if (response.getBitmap() != null) {
                    setBitmapAnimated(AnimatedNetworkImageView.this, response.getBitmap(),
                            !isImmediate && !cached);
                } else if (defaultImageResId != 0) {
                    setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
            }
        }, width, height);
    }

    private void applyBitmap(final Bitmap bm, boolean animated) {
        if (!animated) {
            super.setImageBitmap(bm);
        } else {
            // A zero-length step jumps to 95% scale and fully transparent. When it ends, the
            // bitmap is swapped in and grows and fades in over 220 ms.
            animate().scaleY(0.95f).scaleX(0.95f).alpha(0f)
                    .setDuration(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Calls super directly so imageSetExternally stays false.
                            AnimatedNetworkImageView.super.setImageBitmap(bm);
                            animate().alpha(1f).scaleY(1f).scaleX(1f)
                                    .setDuration(220)
                                    .setListener(null);
                        }
                    });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Retries once the size is known. true defers immediate results out of the layout pass.
        loadImage(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imageContainer != null) {
            // If the view was bound to an image request, cancel it.
            imageContainer.cancelRequest();
            // also clear out the container so we can reload the image if necessary.
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A bitmap set from outside stops URL loading until setImageUrl is called again.
        imageSetExternally = true;
        applyBitmap(bm, false);
    }
}
