package com.pelvivio.aps.runner.ui.view.workout;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvivio.aps.runner.presenter.WorkoutRunPresenter;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.tenk.R;

/**
 * The free run's result page in the post-workout flow: distance, time and pace of the last
 * completed free run. Closing it returns to WorkoutPopupBaseActivity, which goes on.
 */
public class WorkoutCompleteActivity extends RunnerCompatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_run_complete);

        int workoutIndex = getIntent().getIntExtra("EXTRA_WORKOUT_INDEX", 0);
        // -1: the last completed run of the free-run workout.
        WorkoutRunPresenter.RunSummary summary = new WorkoutRunPresenter(workoutIndex, true, this, -1).getSummary();
        if (summary != null) {
            ((TextView) findViewById(R.id.tv_distance)).setText(summary.getDistanceValue());
            ((TextView) findViewById(R.id.tv_distance_unit)).setText(summary.getDistanceUnit());
            ((TextView) findViewById(R.id.tv_times)).setText(summary.getDuration());
            ((TextView) findViewById(R.id.tv_pace)).setText(summary.getPace());
        }
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
