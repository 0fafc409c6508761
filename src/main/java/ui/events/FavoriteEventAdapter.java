/*
 * Paged list of favorite events with swipe-to-remove rows and a trailing load-more row. It is laid
 * out like the plain event list, but has no header and uses pages of 10. appendEvents, clearEvents
 * and removeEvent change the held list, and setLoadFailed refreshes the load-more row. Event rows
 * are built as FavoriteEventViewHolder with the inherited swipeAdapter as their SwipeItemManager,
 * and each bind also hands the row view and its position to swipeAdapter.
 */
package ui.events;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.IndexedViewHolder;
import app.ui.adapter.OnItemClickListener;
import app.recycler.BaseListAdapter;
import app.swipe.SwipeIdProvider;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;

import java.util.ArrayList;
import java.util.List;

public class FavoriteEventAdapter extends BaseListAdapter implements SwipeIdProvider {
    private final OnItemClickListener eventClickListener;
    private final OnItemClickListener loadMoreClickListener;
    private final OnItemClickListener removeClickListener;

    private List events;
    private boolean hasMore;
    private boolean loadFailed;

    /**
     * Read once from the default display when the adapter is built, then handed to every event
     * holder.
     */
    private int screenWidth;

    public FavoriteEventAdapter(OnItemClickListener eventClickListener, OnItemClickListener loadMoreClickListener, OnItemClickListener removeClickListener, List events) {
        this.eventClickListener = eventClickListener;
        this.loadMoreClickListener = loadMoreClickListener;
        this.removeClickListener = removeClickListener;
        this.loadFailed = false;
        this.events = events;
        this.hasMore = true;

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) RunnerAndroidApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    // A full page of 10 events means more may be available.
    private void updateHasMore(List events) {
        // Integer division gives 1 only for pages of 10 to 19 events, which set hasMore true. Nine
        // or fewer, including an empty page, hide the load-more row.
        this.hasMore = events.size() / 10 == 1;
    }

    public void appendEvents( final List events) {
        // Created on demand so that appending after clearEvents or after a null start still works.
        if (this.events == null) {
            this.events = new ArrayList();
        }
        updateHasMore(events);
        this.events.addAll(events);

        notifyDataSetChanged();
    }

    public void clearEvents() {
        this.events = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the events plus one load-more row when hasMore is set, or 0 after
        // clearEvents. For example, 10 events with hasMore give 11 items, and the last one is type
        // 2.
        return events == null ? 0 : events.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the events is the load-more row. This reads events directly, so it
        // relies on a non-null list whenever getItemCount is above zero.
        if (position < events.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    public boolean getHasMore() {
        return hasMore;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((IndexedViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull IndexedViewHolder holder, int position) {
        if (holder.getIndex() == 1) {
            holder.bind(events.get(position));
            // After the event data is bound, the row view and its current position are passed on
            // to swipeAdapter.
            swipeAdapter.bind(holder.itemView,position);
        } else if (holder.getIndex() == 2) {
            holder.bind(loadFailed);
        }
    }

    @NonNull
    @Override
    public IndexedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_event, parent, false);
            return new FavoriteEventViewHolder(view, viewType, screenWidth, swipeAdapter, eventClickListener, removeClickListener);
        } else if (2 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loadmore, parent, false);
            return new FavoriteLoadMoreViewHolder(view, viewType, loadMoreClickListener);
        }

        return null;
    }

    public void setLoadFailed(boolean loadFailed) {
        if (this.loadFailed != loadFailed) {
            this.loadFailed = loadFailed;
            // Refreshes only the last position, which is where the load-more row sits while
            // hasMore is true.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * List.remove matches by equals and drops the first match. A full refresh follows even when
     * nothing was removed or the list is null.
     */
    public void removeEvent(Event evtIn) {
        if(this.events != null) {
            this.events.remove(evtIn);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getSwipeId(int i) {
        // Returns the same id for every position: the SwipeLayout inside each favorite row, which
        // FavoriteEventViewHolder also looks up.
        return R.id.swipe_layout;
    }

    /**
     * Works like the plain list's load-more holder: a true flag shows the error text and makes the
     * row clickable, and clicks report null.
     */
    public static class FavoriteLoadMoreViewHolder extends IndexedViewHolder {
        private View loadMoreView;
        private View loadMoreText;
        private TextView errorView;

        public FavoriteLoadMoreViewHolder(@NonNull View itemView, int index, OnItemClickListener clickListener) {
            super(itemView, index);

            loadMoreView = itemView.findViewById(R.id.view_load_more);
            loadMoreText = itemView.findViewById(R.id.tv_load_more);
            errorView = itemView.findViewById(R.id.tv_exception);

            itemView.setOnClickListener(v -> clickListener.onItemClick(null));
        }

        private void showLoading(boolean showLoading) {
            loadMoreView.setVisibility(showLoading ? View.GONE : View.VISIBLE);
            loadMoreText.setVisibility(showLoading ? View.GONE : View.VISIBLE);
            errorView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
            itemView.setClickable(showLoading);
        }

        @Override
        public void bind(@NonNull Object data) {
            bindState((Boolean)data);
        }

        public void bindState(Boolean showLoading) {
            showLoading(showLoading);
        }
    }
}
