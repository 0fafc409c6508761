package com.pelvivio.aps.runner.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 淡入淡出的、圆形的网络图片
 */
public class CircleFadingNetworkImageView extends CircleImageView {
    /**
     * The  Url of the network image to load
     */
    private String url;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    private int defaultImageResId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    private int errorImageResId;

    /** Local copy of the ImageLoader. */
    private ImageLoader imageLoader;

    /** Current ImageContainer. (either in-flight or finished) */
    private ImageLoader.ImageContainer imageContainer;

    public CircleFadingNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFadingNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Uses android:src as the placeholder; 0 when absent means no placeholder.
        final TypedArray a = context.obtainStyledAttributes(attrs,
            new int[] {
                android.R.attr.src
            });
        defaultImageResId = a.getResourceId(0, 0);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the circular rendering follows the new drawable state.
        invalidate();
    }

    /**
     * Gets the URL for the network image being loaded by this view.
     *
     * @return The URL for the network image being loaded by this view.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets URL of the image that should be loaded into this view.
     *
     * @param url
     *            The URL that should be loaded into this ImageView.
     * @param imageLoader
     *            ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        loadImage(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            imageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass. loadImage returns early while the same URL is bound, so
        // repeated layouts do not send new requests.
        loadImage(true);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        errorImageResId = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    private void loadImage(boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = (getLayoutParams().height == LayoutParams.WRAP_CONTENT);
            wrapHeight = (getLayoutParams().width == LayoutParams.WRAP_CONTENT);
        }

        // if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
        // view, hold off on loading the image.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // Only a view with both sides at zero is held back.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(url)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showDefaultImage();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            // The container stays bound after a failure too, so a failed URL is not retried here.
            // It retries after detaching or after the URL changes.
            if (imageContainer.getRequestUrl().equals(url)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                imageContainer.cancelRequest();
                showDefaultImage();
            }
        }
        
        // Checked before get() with the same 0,0 size key, so a cache hit is set directly instead
        // of faded in.
        final boolean isCached = imageLoader.isCached(url, 0, 0);

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        ImageLoader.ImageContainer newContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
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
                            // The second call has isImmediate false, so a cached bitmap still
                            // skips the fade through isCached.
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                // A null bitmap means the image has not arrived yet; the placeholder is shown
                // meanwhile.
                if (response.getBitmap() != null) {
                    if (isImmediate || isCached) {
                        setImageBitmap(response.getBitmap());
                    } else {
                        // otherwise, fade in the image
                        setImageBitmapAnimated(response.getBitmap());
                    }
                } else if (defaultImageResId != 0) {
                    setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // With no error image, whatever is currently shown stays.
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
            }
        });

        // update the ImageContainer to be the new bitmap container.
        imageContainer = newContainer;
    }

    private void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            // if there is no default image, then clear the current bitmap
            setImageBitmap(null);
        }
    }

    /**
     * A zero-length step hides the image and shrinks it to 0.95. When it ends, the bitmap is
     * swapped and a 450ms animation restores alpha and scale. Clearing the listener stops the
     * restore from swapping the bitmap again when it ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void setImageBitmapAnimated(final Bitmap bitmap) {
        final float targetScale = 0.95f;
        final float initialAlpha = 0f;
        final long alphaFullDuration = 0;
        final long alphaFadeInDuration = 450;
        animate().scaleY(targetScale).scaleX
            (targetScale).setInterpolator(new DecelerateInterpolator())
            .alpha(initialAlpha).setDuration(
            alphaFullDuration).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                setImageBitmap(bitmap);
                animate().alpha(1f).scaleY(1f).scaleX(1f).setInterpolator(
                    new DecelerateInterpolator()).setDuration
                    (alphaFadeInDuration).setListener(null);
            }
        });
    }
}
