/*
 * Binds one completed run row, view type 2, from a WorkoutRunItem: date, distance, duration, a
 * best-run marker, and a remove action carrying the run's workout and data indices. Run rows are
 * always swipeable, and while dragged the arrow fades with the drag offset. The workout's last
 * completed run closes its group with a rounded bottom and a larger gap. Each bind tints the arrow
 * and best-background images with the trainer's header colour.
 */
package app.workoutlog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.tenk.R;
import com.activenetwork.android.provider.swipelayout.SwipeItemManager;
import com.activenetwork.android.provider.swipelayout.SwipeLayout;

import androidx.core.content.ContextCompat;
import app.presenter.WorkoutHistoryPresenter;
import app.utils.BitmapTinter;
import app.utils.DensityUtils;

class WorkoutRunViewHolder extends SwipeRowViewHolder {
    private View rootView3;
    private TextView dateLabel;
    private TextView distanceLabel;
    private TextView timeLabel;
    private ImageView arrowView;
    private ImageView bestBackgroundView;
    private WorkoutHistoryPresenter.WorkoutRunItem runData;
    private WorkoutLogAdapter.LogClickListener listener;
    private View bestView;

    public WorkoutRunViewHolder(View v, int screenWidth, SwipeItemManager adapter, WorkoutLogAdapter.RemoveListener listener, WorkoutLogAdapter.LogClickListener listener2) {
        super(v, 2, screenWidth, adapter, listener);
        this.rootView3 = v.findViewById(R.id.view_root);
        this.dateLabel = (TextView) v.findViewById(R.id.tv_run_date);
        this.distanceLabel = (TextView) v.findViewById(R.id.tv_run_total_distance);
        this.timeLabel = (TextView) v.findViewById(R.id.tv_run_total_time);
        this.arrowView = (ImageView) v.findViewById(R.id.iv_arrow);
        this.bestBackgroundView = (ImageView) v.findViewById(R.id.iv_best_bg);
        this.listener = listener2;
        this.bestView = v.findViewById(R.id.iv_best);
    }

    private void updateBottomMargin() {
        WorkoutRun source = (WorkoutRun) this.runData.getSource();
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
        // Rows other than the workout's last completed run are plain white with no margins, so
        // they join the row above.
        if (source.getDataIndex() != source.getWorkout().getLastCompleteWorkDateIndex()) {
            this.rootView3.setBackgroundResource(R.color.white);
            lp.setMargins(0, 0, 0, 0);
            return;
        }
        this.rootView3.setBackgroundResource(R.drawable.shape_log_list_bottom_round);
        // Every third workout index gets 16 dp: index 5 gives 6 % 3 = 0, mapped to 3, so 16 dp;
        // index 3 gives 1, so 10 dp.
        int runsPerWeek = (source.getWorkoutIndex() + 1) % 3;
        if (runsPerWeek == 0) {
            runsPerWeek = 3;
        }
        if (runsPerWeek == 3) {
            lp.setMargins(0, 0, 0, DensityUtils.dpToPx(16));
        } else {
            lp.setMargins(0, 0, 0, DensityUtils.dpToPx(10));
        }
    }

    @Override
    public void bind(Object item) {
        bind((WorkoutHistoryPresenter.WorkoutRunItem) item);
    }

    @Override
    public boolean canSwipeRight() {
        return true;
    }

    @Override
    public void onRowClick() {
        if (isInteractive() && this.listener != null) {
            WorkoutRun workoutRun = (WorkoutRun) this.runData.getSource();
            boolean isPlanLevel = this.runData.isPlanLevel();
            this.listener.onRunClick(workoutRun.getWorkoutIndex(), workoutRun.getDataIndex(), isPlanLevel);
        }
    }

    @Override
    protected void onSwiping(SwipeLayout layout, int leftOffset, int topOffset) {
        int maxOffset = DensityUtils.dpToPx(44);
        // Alpha is (max + leftOffset) / max with max 44 dp: offset 0 gives 1, a 22 dp drag left
        // (leftOffset -22 dp) gives 0.5, and a full 44 dp drag gives 0.
        this.arrowView.setAlpha(((float) (maxOffset - (0 - leftOffset))) / ((float) maxOffset));
    }

    public void bind(WorkoutHistoryPresenter.WorkoutRunItem item) {
        // Enabled first on every bind, so recycled holders always have the swipe listener
        // attached.
        setSwipeEnabled(true);
        this.runData = item;
        this.dateLabel.setText(item.getDate());
        this.distanceLabel.setText(item.getDistance());
        this.timeLabel.setText(item.getDuration());
        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
        // between best and other runs.
        this.bestView.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        WorkoutRun source = (WorkoutRun) this.runData.getSource();
        bindRemoveAction(source.getWorkoutIndex(), source.getDataIndex(), this.runData.isPlanLevel());
        updateBottomMargin();
        final int colorHeaderBkg = RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHeaderBkg();
        // Both bitmaps are decoded from resources again on every bind before tinting.
        final Bitmap decodeResource = BitmapFactory.decodeResource(RunnerAndroidApplication.getInstance().getResources(), R.drawable.ic_arrow_log);
        final int color = ContextCompat.getColor(RunnerAndroidApplication.getInstance(), colorHeaderBkg);
        BitmapTinter.tint(decodeResource, this.arrowView, color);
        BitmapTinter.tint(BitmapFactory.decodeResource(RunnerAndroidApplication.getInstance().getResources(), R.drawable.ic_best_bg), this.bestBackgroundView, color);
    }
}
