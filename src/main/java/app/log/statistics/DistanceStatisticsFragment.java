/*
 * Charts the distance of each workout in the application's default training plan, in a grid of
 * three workouts per week, with a goal line drawn over it. The layout is inflated in onCreateView
 * and the chart is found in onViewCreated. onResume and the base class's event and observer hooks
 * all call refreshData, which rebuilds the whole grid from the plan on every call.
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
import app.utils.UnitConverter;

public class DistanceStatisticsFragment extends StatisticsFragment {

    /**
     * Assigned in onViewCreated and used by every refresh, so refreshData must run only after the
     * view exists.
     */
    private RunnerChart chart;

    static DistanceStatisticsFragment create() {
        return new DistanceStatisticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logs_statistic_distance, container, false);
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
        loadChartData();
    }

    private void loadChartData() {

        boolean isImperial = DistanceUnit.fromPreferences(getContext()) == DistanceUnit.IMPERIAL;
        TrainingPlan plan = RunnerAndroidApplication.getInstance().getDefaultPlan();
        // Integer division sets the row count, so 9 workouts give a 3 x 3 grid.
        int weeks = plan.getWorkoutCount() / 3;

        int weekWorkouts = 3;
        float[][] data = new float[weeks][weekWorkouts];
        int week = 0;

        for (int workoutIdx = 0; workoutIdx < plan.getWorkoutCount(); workoutIdx++) {
            // The remainder picks the column, and the week counter moves on after every third
            // workout. Workout index 4 therefore lands in row 1, column 1.
            int day = workoutIdx % 3;
            float distance = 0;
            Workout workout = plan.getWorkout(workoutIdx);
            // The count of completed runs also serves as an index, so the newest run sits at count
            // - 1. A count of 0 means the workout has not been run and its cell stays 0.
            int dayId = workout.getCompletedWorkoutDataAmount();
            boolean isCompleted = dayId > 0;

            if (isCompleted) {
                // distance of the latest completed run of this workout
                distance = (float) workout.getWorkoutRun(dayId - 1).getDistance(getContext(), isImperial ? 2 : 1, false, 35.0f, 0.0f);
            }

            data[week][day] = distance;
            if ((workoutIdx + 1) % 3 == 0) {
                week++;
            }
        }

        String unit = isImperial ? getString(R.string.util_mi) : getString(R.string.util_km);
        String goalInfo = getString(R.string.training_plan_key_label);
        // The goal string resource is parsed as a float, multiplied by 1000 and passed through
        // UnitConverter with the imperial flag before reaching the chart with its label. A
        // non-numeric resource makes Float.valueOf throw NumberFormatException.
        double goalValue = Float.valueOf(getString(R.string.training_plan_key_number)) * 1000.0;
        float convertedValue = (float) UnitConverter.convertToMetric(isImperial, goalValue);
        chart.setDataWithGoal(unit, data, convertedValue, goalInfo);
    }
}
