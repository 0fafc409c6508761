/*
 * Inflates the trainer chooser layout into itself and finds its ViewPager, but sets no adapter.
 * The listener setters keep no reference to the listener they receive, and both listener
 * interfaces declare no methods.
 */
package com.pelvivio.aps.runner.ui.view.trainer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelvivio.aps.tenk.R;

public class ViewChooseTrainer extends FrameLayout {
    private Context context;
    private ViewPager viewPager;
    private boolean initialized = false;
    private boolean pendingSelection = false;

    public ViewChooseTrainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ViewChooseTrainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.widget_choose_trainer_v2, this);

        viewPager = findViewById(R.id.view_pager);

        initialized = true;
    }

    /**
     * The argument is dropped, so registering a listener has no effect on this view.
     */
    public void setOnTrainerChangedListener(OnTrainerChangedListener listener) {
        // Nothing to do
    }

    public void setOnTrainerStartListener(OnTrainerStartListener listener) {
        // Nothing to do
    }

    public interface OnTrainerStartListener {
    }

    public interface OnTrainerChangedListener {
    }
}
