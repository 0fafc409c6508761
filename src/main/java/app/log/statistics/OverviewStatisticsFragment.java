/*
 * Fills a summary panel of text fields and a progress bar with totals from the user's workout
 * history. The views are looked up once in onViewCreated. refreshData runs on resume and from the
 * base class's event and observer hooks; it asks the presenter supplied by the parent fragment for
 * a WorkoutSummary and writes each of its values into those views. When no parent presenter can be
 * reached, the refresh does nothing and the views keep their last contents.
 */
package app.log.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.aps.runner.ui.widget.log.LogProgressBar;
import com.pelvivio.aps.tenk.R;

import java.util.Locale;

import app.presenter.WorkoutHistoryPresenter;
import app.utils.DistanceUnit;

public class OverviewStatisticsFragment extends StatisticsFragment {

    private TextView tvTotalDistance;
    private TextView tvTotalDistanceUnit;
    private TextView tvTotalTime;
    private TextView tvCalories;
    private TextView tvCaloriesUnit;
    private TextView tvZeroStart;
    private TextView tvProgress;
    private LogProgressBar progressBar;

    static OverviewStatisticsFragment create () {
        return new OverviewStatisticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logs_statistic_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTotalDistance = view.findViewById(R.id.tv_total_distance);
        tvTotalDistanceUnit = view.findViewById(R.id.tv_total_distance_unit);
        tvTotalTime = view.findViewById(R.id.tv_total_time);
        tvCalories = view.findViewById(R.id.tv_calories);
        tvCaloriesUnit = view.findViewById(R.id.tv_calories_unit);
        tvZeroStart = view.findViewById(R.id.tv_zero_start);
        tvProgress = view.findViewById(R.id.tv_progress);
        progressBar = view.findViewById(R.id.lp_logs);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();
    }

    @Override
    void refreshData() {
        // getDataProvider returns null unless this fragment sits inside
        // app.workout.ui.StatisticsFragment, so on its own the fragment shows only its layout
        // defaults.
        if (getDataProvider() == null) {
            return;
        }

        WorkoutHistoryPresenter.WorkoutSummary summary = getDataProvider().getSummary(getContext());
        bindOverview(summary);
    }

    private void bindOverview(WorkoutHistoryPresenter.WorkoutSummary summary) {
        tvTotalDistance.setText(summary.getDistance());
        tvTotalTime.setText(summary.getDuration());
        tvTotalDistanceUnit.setText(summary.getUnit());
        tvCalories.setText(summary.getCalories());
        tvCaloriesUnit.setText("cal");
        // Locale.US keeps the counts in ASCII digits whatever the device locale; 4 of 18 reads
        // "4/18 workouts completed".
        tvProgress.setText(String.format(Locale.US, "%d/%d workouts completed", summary.getCompletedDays() , summary.getWorkoutCount()));
        // The bar gets the same completed and total counts as the text above, so the two always
        // agree.
        progressBar.setProgress(summary.getCompletedDays(), summary.getWorkoutCount());

        // The zero label takes its suffix from the distance unit preference: "0m" for imperial and
        // "0k" for anything else.
        if (DistanceUnit.fromPreferences(getContext()) == DistanceUnit.IMPERIAL) {
            tvZeroStart.setText(String.format("0%s", "m"));
        } else {
            tvZeroStart.setText(String.format("0%s", "k"));
        }
    }
}
