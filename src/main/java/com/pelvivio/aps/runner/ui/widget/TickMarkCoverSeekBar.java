/*
 * Adds no behavior of its own: each constructor passes straight to AppCompatSeekBar, so the steps,
 * tick marks and listeners come from layout attributes and callers.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The filter screen's stepped seek bar (one step per filter value).
 */
public class TickMarkCoverSeekBar extends AppCompatSeekBar {

    public TickMarkCoverSeekBar(Context context) {
        super(context);
    }

    public TickMarkCoverSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickMarkCoverSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
