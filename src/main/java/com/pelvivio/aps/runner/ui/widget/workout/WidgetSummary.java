/*
 * Adds a collapsible map to the workout summary. When GPS was recorded, bindFragments finds the
 * MapFragment and routes its zoom button to toggleExpanded, and setWorkoutRun forwards the run to
 * it. The map area's full height is captured on the first size change that measures it as
 * non-zero, and toggleExpanded animates the area between that height and zero.
 */
package com.pelvivio.aps.runner.ui.widget.workout;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.FragmentManager;

import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.tenk.R;

/**
 * The workout summary to be displayed after a workout is completed.
 */
public class WidgetSummary extends AbsWidgetSummary {
    private MapFragment mapFragment;

    private View enlargeView;

    private int collapsedHeight;

    /**
     * Starts expanded, so the first toggle collapses the area from collapsedHeight to 0.
     */
    private boolean expanded = true;

    public WidgetSummary(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the base constructor has inflated widget_workout_summary, so view_enlarge
        // already exists.
        initViews();
    }

    private void initViews() {
        enlargeView = findViewById(R.id.view_enlarge);
    }

    private void onEnlargeClick(View view) {
        onToggleClick();
    }

    private void applyAnimatedHeight(ValueAnimator animation) {
        final int animatedValue = (Integer) animation.getAnimatedValue();
        // Sets the icon on every frame: when expanded it shows the zoom-out drawable, when
        // collapsed the zoom-in one.
        mapFragment.setZoomIcon(!expanded);
        enlargeView.getLayoutParams().height = animatedValue;
        enlargeView.requestLayout();
    }

    private void onToggleClick() {
        toggleExpanded();
    }

    @Override
    public void bindFragments(FragmentManager fragmentManager) {
        // Without GPS, mapFragment stays null and setWorkoutRun ignores runs, so setHasGps must
        // come before this call.
        if (!hasGps) {
            return;
        }
        mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.fragment_map);
        mapFragment.setZoomClickListener((view) -> onEnlargeClick(view));
    }

    @Override
    int getLayoutRes() {
        return R.layout.widget_workout_summary;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the first non-zero height; a zero measurement leaves it at 0, so the next size
        // change tries again.
        if (collapsedHeight == 0) {
            collapsedHeight = enlargeView.getMeasuredHeight();
        }
    }

    public void toggleExpanded() {
        expanded = !expanded;
        // For example, with collapsedHeight 400, collapsing animates from 400 to 0 over 300 ms and
        // expanding animates from 0 to 400.
        final int toValue = expanded ? collapsedHeight : 0;
        final ValueAnimator animator = ValueAnimator.ofInt(expanded ? 0 : collapsedHeight, toValue).setDuration(300);
        animator.addUpdateListener((animation) -> applyAnimatedHeight(animation));
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    @Override
    public void setWorkoutRun(final WorkoutRun workoutRun) {
        if (hasGps && mapFragment != null) {
            mapFragment.setWorkoutRun(workoutRun);
        }
    }
}
