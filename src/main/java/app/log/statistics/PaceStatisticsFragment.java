/*
 * Charts the pace of each workout in the default training plan, using the same three-per-week grid
 * and lifecycle as the distance chart but without a goal line. Each refresh reads the unit
 * preference and walks the workouts in plan order. For each one it stores the pace of its latest
 * completed run, or zero if there is none, then passes the grid and a unit label to the chart.
 */
package app.log.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.ui.widget.log.RunnerChart;
import com.pelvivio.aps.tenk.R;

import app.utils.DistanceUnit;

public class PaceStatisticsFragment extends StatisticsFragment {

    private RunnerChart chart;

    static PaceStatisticsFragment create() {
        return new PaceStatisticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logs_statistic_pace, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chart = view.findViewById(R.id.active_runner_chart);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();
    }

    @Override
    void refreshData() {
        loadPaceData();
    }

    private void loadPaceData() {

        boolean isImperial = DistanceUnit.fromPreferences(getContext()) == DistanceUnit.IMPERIAL;
        TrainingPlan plan = RunnerAndroidApplication.getInstance().getDefaultPlan();
        // Each row is a week of three workouts, so 12 workouts give a 4 x 3 array, and workout
        // index 7 falls in row 2, column 1.
        int weeks = plan.getWorkoutCount() / 3;

        int weekWorkouts = 3;
        float[][] data = new float[weeks][weekWorkouts];
        int week = 0;

        for (int workoutIdx = 0; workoutIdx < plan.getWorkoutCount(); workoutIdx++) {
            int day = workoutIdx % 3;
            float pace = 0;
            Workout workout = plan.getWorkout(workoutIdx);
            // The number of completed runs selects the newest run at count - 1. With a count of 0
            // the cell stays 0, and the chart receives it like any other value.
            int dayId = workout.getCompletedWorkoutDataAmount();
            boolean isCompleted = dayId > 0;

            // getPace's result is divided by 60, so 330 becomes 5.5.
            if (isCompleted) {
                // pace of the latest completed run of this workout, in minutes
                pace = (float) workout.getWorkoutRun(dayId - 1).getPace(getContext(), isImperial ? 2 : 1, false, 35.0f, 0.0f) / 60;
            }

            data[week][day] = pace;
            if ((workoutIdx + 1) % 3 == 0) {
                week++;
            }
        }

        // The label follows the same isImperial flag that chose getPace's second argument, so the
        // axis text matches the values.
        String unit = getString(isImperial ? R.string.runchart_unit_pace_imperial : R.string.runchart_unit_pace_metric);
        chart.setData(unit, data);

    }
}
