/*
 * Shows a run's details with an embedded map fragment; the map area collapses and expands by
 * animating its height. setFragmentManager creates the map fragment and registers a one-shot
 * lifecycle callback. Once the fragment's view exists, that callback passes the map any run and
 * best-run values already stored and wires its zoom button to the toggle. The setters keep their
 * values on this view until the fragment exists and forward them straight away once it does.
 * getMapSnapshot renders the root view into a bitmap with the distance editor hidden.
 */
package com.pelvivio.aps.runner.ui.widget.log;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import map.NestedMapFragment;

import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.presenter.WorkoutRunPresenter;
import com.pelvivio.aps.runner.ui.widget.workout.MapFragment;
import com.pelvivio.aps.tenk.R;

public class WidgetDetails extends AbsWidgetDetails {
    /**
     * Registered recursively, so it also fires for nested fragments. It acts only once mapFragment
     * is attached, then unregisters itself so the setup runs a single time.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentCallback = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState);
            if (mapFragment != null && mapFragment.isAdded()) {
                mapFragment.setZoomClickListener((View view) -> {
                    toggleDetails();
                });

                if (workoutRun != null) {
                    mapFragment.setWorkoutRun(workoutRun);
                }
                // A run with no best result reaches the map as NOT rather than null.
                if (bestWorkoutRun == null) {
                    bestWorkoutRun = WorkoutRunPresenter.BestWorkoutRun.NOT;
                }

                mapFragment.setBestWorkoutRun(bestWorkoutRun);

                fm.unregisterFragmentLifecycleCallbacks(this);
            }
        }
    };
    private View enlargeView;
    /**
     * Full height of the collapsible area, captured on the first size change and reused as the
     * animation target.
     */
    private int expandedHeight;
    /**
     * Starts expanded, so the first toggle collapses the map area.
     */
    private boolean expanded = true;
    private NestedMapFragment mapFragment;
    private WorkoutRun workoutRun;
    private WorkoutRunPresenter.BestWorkoutRun bestWorkoutRun;

    public WidgetDetails(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first measurement is kept, so later size changes caused by the animation itself
        // do not overwrite it.
        if (expandedHeight == 0)  {
            expandedHeight = enlargeView.getMeasuredHeight();
        }
    }

    @Override
    int getLayoutRes() {
        return R.layout.widget_run_details;
    }

    private void findViews() {
        enlargeView = findViewById(R.id.view_enlarge);

    }

    private void applyAnimatedHeight(ValueAnimator valueAnimator) {
        int val = (int) valueAnimator.getAnimatedValue();
        // The zoom icon flag is true while collapsed and false while expanded, and it is reapplied
        // on every frame.
        mapFragment.setZoomIcon(expanded ? false : true);
        ViewGroup.LayoutParams layoutParams = enlargeView.getLayoutParams();
        // Writing the height into the layout params and requesting layout is what makes each
        // animated value take effect.
        layoutParams.height = val;
        enlargeView.requestLayout();
    }

    private void toggleDetails() {
        animateToggle();
    }

    @Override
    public void setBestWorkoutRun(WorkoutRunPresenter.BestWorkoutRun bestWorkoutRun) {
        this.bestWorkoutRun = bestWorkoutRun;
        if (mapFragment != null) {
            mapFragment.setBestWorkoutRun(bestWorkoutRun);
        }
    }

    @Override
    public void setWorkoutRun(WorkoutRun workoutRun) {
        this.workoutRun = workoutRun;
        if (mapFragment != null) {
            mapFragment.setWorkoutRun(workoutRun);
        }
    }

    @Override
    public void setMapCallback(MapFragment.SnapshotCallback mapCallback) {
        // Needs setFragmentManager to have run first, since mapFragment is created there.
        mapFragment.takeSnapshot(mapCallback);
    }

    @Override
    public Bitmap getMapSnapshot() {
        // Hides the distance editor while drawing so it is absent from the bitmap, then shows it
        // again.
        setDistanceEditVisible(false);

        View content = findViewById(R.id.view_root);
        int width = content.getWidth();
        int height = content.getHeight();

        // Uses the root view's current size, so the view must already be laid out; createBitmap
        // rejects a zero width or height.
        Bitmap snapshot = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(snapshot);
        content.layout(0, 0, content.getRight(), height);
        content.draw(canvas);
        setDistanceEditVisible(true);
        return snapshot;
    }

    @Override
    public void setFragmentManager(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            fragmentManager.toString();
            // The callback is registered before the transaction commits so it catches the new
            // fragment's view creation.
            fragmentManager.registerFragmentLifecycleCallbacks(fragmentCallback, true);
            // Each call creates a new map fragment that replaces whatever the container holds.
            mapFragment = new NestedMapFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.nested_map_fragment, mapFragment)
                    .commit();
        }
    }

    public void animateToggle() {
        expanded = !expanded;
        // Animates between 0 and expandedHeight over 300 ms, in a direction set by the new state:
        // collapsing runs from expandedHeight down to 0.
        ValueAnimator va = ValueAnimator.ofInt(expanded ? 0 : expandedHeight, expanded ? expandedHeight : 0).setDuration(300);
        va.addUpdateListener((ValueAnimator v) -> applyAnimatedHeight(v));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(va);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }


}
