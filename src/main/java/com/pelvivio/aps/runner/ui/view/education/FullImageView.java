package com.pelvivio.aps.runner.ui.view.education;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Simple extension of {@link AppCompatImageView} that takes the full width it is given and a
 * height that keeps the aspect ratio of its drawable.
 */
public class FullImageView extends AppCompatImageView {

    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Width is the spec size. Height keeps the drawable's ratio, with integer division: a 400x300
     * drawable at width 1080 gives 300*1080/400 = 810.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        // Drawables with no intrinsic width (0 or -1) fall back to normal measuring, which also
        // avoids dividing by zero.
        if (d != null && d.getIntrinsicWidth() > 0) {
            int resizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            int resizeHeight = d.getIntrinsicHeight() * resizeWidth / d.getIntrinsicWidth();
            setMeasuredDimension(resizeWidth, resizeHeight);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
