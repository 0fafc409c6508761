/*
 * Drives a paged event list with an optional header row and a trailing load-more row. Callers feed
 * pages through appendEvents, which also decides whether the load-more row stays. setLoadFailed
 * switches that row between its load-more and error look, and setHeaderShown inserts or removes
 * the header at position 0. Positions map to view types 3 (header), 1 (event) and 2 (load more),
 * and onCreateViewHolder builds the matching holder, whose bind receives either an Event or the
 * loadFailed flag.
 */
package ui.events;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.IndexedViewHolder;
import app.ui.adapter.OnItemClickListener;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter {
    private final OnItemClickListener eventClickListener;
    private final OnItemClickListener loadMoreClickListener;

    /**
     * Null means nothing is loaded yet or the list was cleared; getItemCount then counts at most
     * the header.
     */
    private List events;
    /**
     * Starts true, so a non-null starting list gets a load-more row until the first page is
     * appended.
     */
    private boolean hasMore;
    private boolean loadFailed;
    private boolean headerShown = false;

    public EventListAdapter(OnItemClickListener eventClickListener, OnItemClickListener loadMoreClickListener, List events) {
        this.eventClickListener = eventClickListener;
        this.loadMoreClickListener = loadMoreClickListener;
        this.loadFailed = false;
        this.events = events;
        this.hasMore = true;
    }

    // A full page of 30 events means more may be available.
    private void updateHasMore(List events) {
        // Integer division gives 1 only for page sizes 30 to 59. A page of 30 sets hasMore true,
        // while 29 events or an empty page set it false and drop the load-more row.
        this.hasMore = events.size() / 30 == 1;
    }

    public void appendEvents( final List events) {
        // The list is created on demand so that appending after clearEvents or after a null start
        // works.
        if (this.events == null) {
            this.events = new ArrayList();
        }
        // hasMore is judged from the new page alone, not from the total number of events held.
        updateHasMore(events);
        this.events.addAll(events);

        notifyDataSetChanged();
    }

    public void clearEvents() {
        // Nulling the list, rather than emptying it, also removes the load-more row from
        // getItemCount.
        this.events = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the header (0 or 1), plus the events, plus one load-more row when hasMore
        // is set. With the header shown, 30 events and hasMore, this gives 32.
        int headOffset = headerShown == true ? 1 : 0;
        return headOffset +
                (events == null ? 0 :
                        events.size() + (hasMore ? 1 : 0));
    }

    @Override
    public int getItemViewType(int position) {
        int headOffset = headerShown == true ? 1 : 0;
        // With the header shown, 2 events and a load-more row, position 0 is type 3, positions 1
        // and 2 are type 1, and position 3 is type 2.
        if(headOffset != 0 && position == 0) {
            return 3;
        } else if (position - headOffset < events.size()) {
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
            // The event index is shifted back by one while the header occupies position 0. Header
            // holders (index 3) match neither branch and are never bound.
            holder.bind(events.get((headerShown == true ? position - 1 : position)));
        } else if (holder.getIndex() == 2) {
            // The flag goes to the load-more holder. True shows the error text and makes the row
            // clickable; false shows the load-more views.
            holder.bind(loadFailed);
        }
    }

    @NonNull
    @Override
    public IndexedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_event_brief, parent, false);
            return new EventViewHolder(view, viewType, eventClickListener);
        } else if (2 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loadmore, parent, false);
            return new LoadMoreViewHolder(view, viewType, loadMoreClickListener);
        } else if (3 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_tab_events, parent, false);
            return new HeaderViewHolder(view, viewType);
        }

        return null;
    }

    public void setLoadFailed(boolean loadFailed) {
        if (this.loadFailed != loadFailed) {
            this.loadFailed = loadFailed;
            // When the load-more row is present it is the last position, so only that item is
            // rebound.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setHeaderShown(boolean headerShown) {
        if(this.headerShown != headerShown) {
            this.headerShown = headerShown;
            // The header shifts every other position by one, so the whole list is refreshed.
            notifyDataSetChanged();
        }
    }

    /**
     * Shows one event's name, its city/state line and a month/day/year date block. The click
     * listener receives the Event from the latest bind.
     */
    public static class EventViewHolder extends IndexedViewHolder {
        private ViewGroup dateContainer;
        private TextView monthView;
        private TextView dayView;
        private TextView yearView;
        private TextView nameView;
        private TextView addressView;
        private View addressIcon;
        /**
         * Set on bind, so a click before any bind passes null to the listener.
         */
        private Event event;

        public EventViewHolder(@NonNull View itemView, int index, OnItemClickListener clickListener) {
            super(itemView, index);

            dateContainer = itemView.findViewById(R.id.view_event_date);
            monthView = itemView.findViewById(R.id.tv_date_month);
            dayView = itemView.findViewById(R.id.tv_date_day);
            yearView = itemView.findViewById(R.id.tv_date_year);

            nameView = itemView.findViewById(R.id.tv_event_name);
            addressView = itemView.findViewById(R.id.tv_event_address);
            addressIcon = itemView.findViewById(R.id.iv_event_address);

            if (clickListener != null) {
                itemView.setOnClickListener(v -> EventViewHolder.this.onItemClick(clickListener, v));
            }
        }

        private void onItemClick(OnItemClickListener clickListener, View v) {
            clickListener.onItemClick(event);
        }

        /**
         * The commas in the pattern let the formatted text split into the abbreviated month, the
         * two-digit day and the four-digit year.
         */
        private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM,dd,yyyy");

        private String[] formatDate(Date date) {
            if (date == null) {
                return null;
            }

            return DATE_FORMAT.format(date).split(",");
        }

        private void setDateEnabled(boolean enabled) {
            dateContainer.setEnabled(enabled);
            // Children are toggled as well, because changing a parent's enabled state does not
            // change its children's.
            for (int i = 0; i < dateContainer.getChildCount(); ++i) {
                dateContainer.getChildAt(i).setEnabled(enabled);
            }
        }

        @Override
        public void bind(@NonNull Object data) {
            bindEvent((Event) data);
        }

        public void bindEvent(Event event) {
            if (event != null) {
                this.event = event;

                nameView.setText(event.getEventName());

                String city = event.getCity() == null ? "" : event.getCity().trim();
                String state = event.getState() == null ? "" : event.getState().trim();
                // City and state are joined with ", " only when both are non-empty, and a lone
                // city or state appears alone. When both are missing the result is an empty
                // string, which hides the address icon and text.
                String address = city + (!city.isEmpty() && !state.isEmpty() ? ", " : "") + state;

                boolean hasAddr = !TextUtils.isEmpty(address);
                addressIcon.setVisibility(hasAddr ? View.VISIBLE : View.GONE);
                addressView.setVisibility(hasAddr ? View.VISIBLE : View.GONE);
                addressView.setText(address);

                String[] date = formatDate(event.getEventDate());
                // Skips a null date, or a formatted string that splits into fewer than three
                // parts; the date views are then left untouched.
                if (date != null && date.length >= 3) {
                    monthView.setText(date[0]);
                    dayView.setText(date[1]);
                    yearView.setText(date[2]);
                }

                // The date block looks enabled only for events whose registration status is
                // REG_OPEN.
                setDateEnabled(Event.EventRegStatus.REG_OPEN == event.getEventRegStatus());
            }
        }
    }

    public static class LoadMoreViewHolder extends IndexedViewHolder {
        private View loadMoreView;
        private View loadMoreText;
        private TextView errorView;

        public LoadMoreViewHolder(@NonNull View itemView, int index, OnItemClickListener clickListener) {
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
            // When the flag is true, the error text replaces the load-more views and the row
            // becomes clickable, so taps reach the listener only in that state.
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

    /**
     * Header row at position 0. Its banner image is chosen once, when the holder is created, from
     * RunnerAndroidApplication.isReady(), and bind does nothing.
     */
    public static class HeaderViewHolder extends IndexedViewHolder {
        public HeaderViewHolder(@NonNull View itemView, int index) {
            super(itemView, index);

            ImageView topBanner = itemView.findViewById(R.id.topBanner);
            if (RunnerAndroidApplication.isReady()) {
                topBanner.setImageResource(R.drawable.search_events_trainers_ad);
            } else {
                topBanner.setImageResource(R.drawable.search_events_trainers);
            }
        }

        @Override
        public void bind(@NonNull Object data) {
            bindHeader((Void)data);
        }

        public void bindHeader(Void ignored) {

        }
    }
}
