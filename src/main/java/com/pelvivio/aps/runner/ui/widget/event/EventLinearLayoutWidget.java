/*
 * Base for the event detail's plain sections: a full-width, content-height vertical LinearLayout.
 * Its padding comes from the overridable setCustomizePadding hook, which defaults to 18 dp at the
 * sides and 15 dp at top and bottom.
 */
package com.pelvivio.aps.runner.ui.widget.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Parent class for the vertical widgets of the event detail view
 */
public class EventLinearLayoutWidget  extends LinearLayout {
    public EventLinearLayoutWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventLinearLayoutWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are initialized and must not use them.
        setCustomizePadding(context);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 15 dp at density 3.0 gives 45.5, which truncates to 45 px.
     */
    protected int dpToPx(float scaledDensity, int dp) {
        return (int) ((dp * scaledDensity) + 0.5f);
    }

    protected void setCustomizePadding(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        int sidePad = dpToPx(scale, 18);
        setPadding(sidePad, dpToPx(scale, 15), sidePad, dpToPx(scale, 15));
    }

}
