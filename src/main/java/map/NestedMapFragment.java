/*
 * Adds a best-run label over the map fragment's view and keeps it in step with the BestWorkoutRun
 * it is given. The value may arrive before or after the view exists, so both setBestWorkoutRun and
 * onViewCreated call showBestWorkoutRun. That method does nothing while the label is absent. The
 * label lives only from onViewCreated to onDestroyView. The chosen value outlives it and is shown
 * again when the view is recreated.
 */
package map;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.presenter.WorkoutRunPresenter;
import com.pelvivio.aps.runner.ui.widget.workout.MapFragment;
import com.pelvivio.aps.tenk.R;

/**
 * The route map inside a run's details: a MapFragment that also marks a best run (best distance,
 * best pace, or both) with a label over the map.
 */
public class NestedMapFragment extends MapFragment {
    private WorkoutRunPresenter.BestWorkoutRun bestWorkoutRun;
    private TextView bestLabel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The label is added only when the root view is a FrameLayout. With any other root there
        // is no label, and showBestWorkoutRun returns early.
        if (view instanceof FrameLayout) {
            bestLabel = new TextView(view.getContext());
            bestLabel.setTextColor(Color.WHITE);
            // Black at alpha 0x99, which is 153 of 255, or about 60% opaque.
            bestLabel.setBackgroundColor(0x99000000);
            // Converts 8dp to pixels. At density 2.0 this gives 16 px left and right and 8 px top
            // and bottom.
            int padding = Math.round(8 * view.getResources().getDisplayMetrics().density);
            bestLabel.setPadding(padding, padding / 2, padding, padding / 2);
            ((FrameLayout) view).addView(bestLabel, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.START));
        }
        showBestWorkoutRun();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bestLabel = null;
    }

    public void setBestWorkoutRun(WorkoutRunPresenter.BestWorkoutRun bestWorkoutRun) {
        this.bestWorkoutRun = bestWorkoutRun;
        showBestWorkoutRun();
    }

    /**
     * Without a map there is nothing to capture, so the details are drawn at once.
     */
    @Override
    public void takeSnapshot(SnapshotCallback snapshotCallback) {
        if (mapAvailable) {
            super.takeSnapshot(snapshotCallback);
        } else {
            snapshotCallback.onDone();
        }
    }

    private void showBestWorkoutRun() {
        if (bestLabel == null) {
            return;
        }
        int text;
        if (WorkoutRunPresenter.BestWorkoutRun.BEST_PACE == bestWorkoutRun) {
            text = R.string.log_best_pace;
        } else if (WorkoutRunPresenter.BestWorkoutRun.BEST_DISTANCE_AND_PACE == bestWorkoutRun) {
            text = R.string.log_best_pace_and_distance;
        } else if (WorkoutRunPresenter.BestWorkoutRun.BEST_DISTANCE == bestWorkoutRun) {
            text = R.string.log_best_distance;
        } else {
            bestLabel.setVisibility(View.GONE);
            return;
        }
        bestLabel.setText(text);
        bestLabel.setVisibility(View.VISIBLE);
    }
}
