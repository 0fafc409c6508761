/*
 * Binds a week-group header: the label reads Free Runs for plan-level items or Week N otherwise,
 * and the flag view's background comes from the current trainer's drawable, looked up by name.
 */
package app.workoutlog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import app.presenter.WorkoutHistoryPresenter;

import java.util.Locale;

class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerText;
    private View headerFlag;

    public HeaderViewHolder(View v) {
        super(v);
        this.headerText = (TextView) v.findViewById(R.id.tv_header);
        this.headerFlag = v.findViewById(R.id.view_header_flag);
    }

    public void bindHeader(WorkoutHistoryPresenter.WorkoutItem item) {
        if (item.isPlanLevel()) {
            this.headerText.setText("Free Runs");
        } else {
            // Locale.US keeps the week number in ASCII digits, so week 3 gives Week 3.
            this.headerText.setText(String.format(Locale.US, "Week %d", new Object[]{Integer.valueOf(item.getWeek())}));
        }
        this.headerFlag.setBackgroundResource(RunnerAndroidApplication.getInstance().getTrainer().getResourceId("drawable/shape_log_list_header_flag"));
    }
}
