/*
 * Feeds the workout log RecyclerView from a LogItems list built in setItems, and also serves as
 * the sticky header source and the swipe id provider. Rows of type 1 become day holders and all
 * others run holders; header ids group items by week, with every plan-level item sharing one id.
 * Binding keeps the inherited swipeAdapter in step, binding swipe state for swipeable rows and
 * closing open rows otherwise. setItems must run before the list queries the adapter, because
 * logItems starts null.
 */
package app.workoutlog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.tenk.R;

import app.presenter.WorkoutHistoryPresenter;
import app.recycler.BaseListAdapter;
import app.swipe.SwipeIdProvider;

import java.util.List;

public class WorkoutLogAdapter extends BaseListAdapter implements StickyHeaderCallbacks, SwipeIdProvider {
    private LogItems logItems;
    private int screenWidth;
    private LogClickListener dayListener;
    private RemoveListener runListener;

    public WorkoutLogAdapter(Context context, LogClickListener dayListener2, RemoveListener runListener2) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Width in pixels of the default display, passed on to each row holder.
        this.screenWidth = metrics.widthPixels;
        this.dayListener = dayListener2;
        this.runListener = runListener2;
    }

    public void bindHeader(HeaderViewHolder holder, int headerPos) {
        holder.bindHeader(this.logItems.getItem(headerPos));
    }

    public void bindRow(SwipeRowViewHolder holder, int indexedPos) {
        holder.bind(this.logItems.getItem(indexedPos));
        holder.updateNotFirst();
        if (holder.canSwipeRight()) {
            this.swipeAdapter.bind(holder.itemView, indexedPos);
        } else {
            // A row that cannot swipe closes every open row, not only its own.
            this.swipeAdapter.closeAllItems();
        }
    }

    @Override
    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_log_header, parent, false));
    }

    @Override
    public SwipeRowViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        if (1 == itemViewType) {
            // Day holders get a null LogCallbacks plus both listeners; run holders get both
            // listeners.
            return new WorkoutDayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_workout_log_main, parent, false), this.screenWidth, this.swipeAdapter, null, this.runListener, this.dayListener);
        } else if (2 == itemViewType) {
            return new WorkoutRunViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_workout_log_run, parent, false), this.screenWidth, this.swipeAdapter, this.runListener, this.dayListener);
        } else {
            // Any other view type yields null; getItemViewType only returns 1 or 2.
            return null;
        }
    }

    public void setItems(List items) {
        this.logItems = new LogItems(items);
        notifyDataSetChanged();
        // Re-applies the current swipe mode after the data change.
        this.swipeAdapter.setMode(this.swipeAdapter.getMode());
    }

    @Override
    public int getSwipeId(int position) {
        // Every row uses the same SwipeLayout view id.
        return R.id.swipe_layout;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHeader((HeaderViewHolder) viewHolder, position);
    }

    @Override
    public long getHeaderId(int position) {
        WorkoutHistoryPresenter.WorkoutItem item = this.logItems.getItem(position);
        if (item.isPlanLevel()) {
            // Long.MAX_VALUE groups all plan-level items under one header and week numbers are
            // used otherwise, so no position returns the Integer.MIN_VALUE no-header marker.
            return Long.MAX_VALUE;
        }
        return (long) item.getWeek();
    }

    @Override
    public int getItemCount() {
        return this.logItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.logItems.getRow(position).type == 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRow((SwipeRowViewHolder) viewHolder, position);
    }

    public interface LogClickListener {
        void onDayClick(int workoutIndex, boolean isPlanLevel);

        void onRunClick(int workoutIndex, int dataIndex, boolean isPlanLevel);
    }

    public interface RemoveListener {
        void onRemove(int workoutIndex, int dataIndex, boolean isPlanLevel);
    }

    public interface LogCallbacks {}
}
