package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTopCrop extends ImageView {
    public ImageViewTopCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is required, or the matrix set in setFrame is not used for drawing.
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }


    // Substitution of ImageView's ScaleType.CENTER_CROP which leaves the image centered
    // whilst filling the frame. With this method, we scale until the frame is filled, but anchor
    // to the top-left corner of the image.
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Matrix matrix = getImageMatrix();
        float scale;
        int viewWidth = r - l;
        int viewHeight = b - t;
        // A drawable must be set before layout, because it is dereferenced here.
        int drawableWidth = getDrawable().getIntrinsicWidth();
        int drawableHeight = getDrawable().getIntrinsicHeight();
        // Compares aspect ratios by cross-multiplying. A relatively wider image scales to the view
        // height, and otherwise to the view width. For example, a 200x100 image in a 100x100 view
        // gives 20000 > 10000, so scale = 1 and the right half is cropped.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }

        // Unlike CENTER_CROP, scale from the top-left corner
        matrix.setScale(scale, scale, 0, 0);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }

}
