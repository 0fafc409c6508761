/*
 * Composite view that inflates the progress bar layout into itself and looks up its core frame and
 * core container by id; the class draws nothing itself and offers no behaviour beyond this setup.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvivio.aps.tenk.R;

public class ProgressBar extends RelativeLayout {
    private Context context;

    private FrameLayout core;
    private LinearLayout coreContainer;

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Both constructors call this after super has run, so the inflated children attach to this
     * layout; calling it a second time would inflate another copy of the children.
     */
    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_progress_bar, this);
        coreContainer = (LinearLayout) findViewById(R.id.viewProgressCoreContainer);
        core = (FrameLayout) findViewById(R.id.viewProgressCore);
    }
}
