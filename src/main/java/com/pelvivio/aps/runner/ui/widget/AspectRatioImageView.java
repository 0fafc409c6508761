/*
 * An image view whose width comes from the parent's measure spec and whose height is scaled to
 * keep the drawable's intrinsic aspect ratio; with no drawable it measures 0 by 0.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable d = getDrawable();

        if (d == null) {
            setMeasuredDimension(0, 0);
        } else {
            // Get width defined by parent.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);

            int intrinsicWidth = getDrawable().getIntrinsicWidth();
            // Uses integer math: a width of 600 with a 400×300 drawable gives 600 × 300 / 400 =
            // 450; an intrinsic width of 0 gives height 0 instead of dividing by zero.
            final int height = intrinsicWidth != 0 ? width * d.getIntrinsicHeight() / intrinsicWidth : 0;

            setMeasuredDimension(width, height);
        }
    }
}
