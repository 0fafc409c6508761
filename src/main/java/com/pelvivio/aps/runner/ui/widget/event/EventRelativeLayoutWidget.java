/*
 * Fixed-height RelativeLayout base for event widgets: the constructor passes a 54 dp height and a
 * light grey background to the protected setupLayout, which converts and applies them.
 */
package com.pelvivio.aps.runner.ui.widget.event;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Full-width event widget with a fixed height and a light background
 */
public class EventRelativeLayoutWidget extends RelativeLayout {

    public EventRelativeLayoutWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventRelativeLayoutWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout(context, 54, "#f2f2f2");
    }

    protected int dpToPx(float scaledDensity, int dp) {
        return (int) ((dp * scaledDensity) + 0.5f);
    }

    /**
     * Height is given in dp and converted here, so at density 2.0 the 54 dp default becomes 108
     * px; bgColor must be a string Color.parseColor accepts, otherwise it throws
     * IllegalArgumentException.
     */
    protected void setupLayout(Context context, int height, String bgColor) {
        float scale = context.getResources().getDisplayMetrics().density;
        height = dpToPx(scale, height);

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        setBackgroundColor(Color.parseColor(bgColor));
    }

}
