package map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.aps.runner.presenter.WorkoutRunPresenter;
import com.pelvivio.aps.runner.ui.widget.workout.MapFragment;
import com.pelvivio.aps.tenk.R;

/**
 * The map inside a run's details (WidgetDetails): the summary map plus the run's best-result mark,
 * the same labels WidgetDetailsNoGps shows.
 */
public class NestedMapFragment extends MapFragment {
    private WorkoutRunPresenter.BestWorkoutRun bestWorkoutRun;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_nested_map;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBestWorkoutRun();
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
        View view = getView();
        if (view == null) {
            return;
        }
        View resultView = view.findViewById(R.id.view_best_result);
        TextView resultText = view.findViewById(R.id.tv_best_result);
        int label = 0;
        if (WorkoutRunPresenter.BestWorkoutRun.BEST_PACE == bestWorkoutRun) {
            label = R.string.log_best_pace;
        } else if (WorkoutRunPresenter.BestWorkoutRun.BEST_DISTANCE_AND_PACE == bestWorkoutRun) {
            label = R.string.log_best_pace_and_distance;
        } else if (WorkoutRunPresenter.BestWorkoutRun.BEST_DISTANCE == bestWorkoutRun) {
            label = R.string.log_best_distance;
        }
        resultView.setVisibility(label == 0 ? View.GONE : View.VISIBLE);
        if (label != 0) {
            resultText.setText(label);
        }
    }
}
