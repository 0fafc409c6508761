/*
 * Binds a day row of the log from a WorkoutGroupItem, with view type 1. The completed run count
 * drives the whole row: days with runs are fully visible, swipeable, take the upper rounded shape
 * and show a run count, while days without runs are dimmed, not swipeable, fully rounded and open
 * the day on tap.
 */
package app.workoutlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.tenk.R;
import com.activenetwork.android.provider.swipelayout.SwipeItemManager;

import app.presenter.WorkoutHistoryPresenter;
import app.utils.DensityUtils;

import java.util.Locale;

class WorkoutDayViewHolder extends SwipeRowViewHolder {
    private View rootView2;
    private TextView dayLabel;
    private TextView runsLabel;
    private WorkoutHistoryPresenter.WorkoutGroupItem runData;
    private WorkoutLogAdapter.LogClickListener listener;

    public WorkoutDayViewHolder(View rootView, int screenWidth, SwipeItemManager adapter, WorkoutLogAdapter.LogCallbacks callbacks, WorkoutLogAdapter.RemoveListener removeListener, WorkoutLogAdapter.LogClickListener clickListener) {
        super(rootView, 1, screenWidth, adapter, removeListener);
        this.rootView2 = rootView.findViewById(R.id.view_root);
        this.dayLabel = (TextView) rootView.findViewById(R.id.tv_day);
        this.runsLabel = (TextView) rootView.findViewById(R.id.tv_runs);
        this.listener = clickListener;
    }

    private void updateDayAndRunCount(boolean isPlanLevel, int dayOfWeek, int runCount) {
        String str;
        TextView textView = this.dayLabel;
        if (isPlanLevel) {
            str = "FREE RUN";
        } else {
            str = "DAY " + dayOfWeek;
        }
        textView.setText(str);
        // Count 1 gives 1 run and 3 gives 3 runs; count 0 would read 0 run, but the label is
        // hidden then.
        if (runCount > 1) {
            this.runsLabel.setText(String.format(Locale.US, "%d runs", new Object[]{Integer.valueOf(runCount)}));
        } else {
            this.runsLabel.setText(String.format(Locale.US, "%d run", new Object[]{Integer.valueOf(runCount)}));
        }
    }

    private void updateBackground(int runCount, WorkoutHistoryPresenter.WorkoutGroupItem runData2) {
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
        if (runCount == 1) {
            this.rootView2.setBackgroundResource(R.drawable.shape_log_list_upper_round);
            // A single run passes that run's data index to the remove listener; several runs pass
            // -1 instead.
            bindRemoveAction(runData2.getIndex(), ((Workout)runData2.getSource()).getWorkoutRun(0).getDataIndex(), runData2.isPlanLevel());
            lp.setMargins(0, DensityUtils.dpToPx(10), 0, 0);
        } else if (runCount > 1) {
            this.rootView2.setBackgroundResource(R.drawable.shape_log_list_upper_round);
            bindRemoveAction(runData2.getIndex(), -1, runData2.isPlanLevel());
            lp.setMargins(0, DensityUtils.dpToPx(10), 0, 0);
        } else {
            // Without runs, the row is rounded on all sides and gets a 10 dp margin below as well
            // as above.
            this.rootView2.setBackgroundResource(R.drawable.shape_log_list_full_round);
            lp.setMargins(0, DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(10));
        }
    }

    private void updateDimming(boolean isCompleted) {
        this.dayLabel.setAlpha(isCompleted ? 1.0f : 0.3f);
        // 0 and 8 are VISIBLE and GONE, so the runs label takes no space on days without runs.
        this.runsLabel.setVisibility(isCompleted ? 0 : 8);
    }

    @Override
    public void bind(Object item) {
        bind((WorkoutHistoryPresenter.WorkoutGroupItem) item);
    }

    @Override
    public boolean canSwipeRight() {
        return this.runData.getCompletedCount() > 0;
    }

    @Override
    public void onRowClick() {
        // isInteractive runs first and may close open rows even when the tap is not forwarded;
        // only days with no completed runs open on tap.
        if (isInteractive() && this.runData.getCompletedCount() <= 0 && this.listener != null) {
            Workout workout = (Workout) this.runData.getSource();
            this.listener.onDayClick(workout.getIndex(), this.runData.isPlanLevel());
        }
    }

    public void bind(WorkoutHistoryPresenter.WorkoutGroupItem group) {
        this.runData = group;
        int completedCount = group.getCompletedCount();
        int dayOfWeek = group.getDayOfWeek();
        updateDimming(completedCount > 0);
        setSwipeEnabled(completedCount > 0);
        updateBackground(completedCount, group);
        updateDayAndRunCount(group.isPlanLevel(), dayOfWeek, completedCount);
    }
}
