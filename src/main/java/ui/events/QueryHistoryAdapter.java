/*
 * Lists saved search queries below a header row, reading the history array from its end. The array
 * given to setHistory yields one type-1 header at position 0, followed by one type-2 row per
 * entry. The header's clear-all link shows only once there are five or more entries. A row tap
 * reports the query text to the item listener, the row's delete view reports it to the
 * QueryClickListener, and the clear actions call ClearClickListener.
 */
package ui.events;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.IndexedViewHolder;
import app.ui.adapter.OnItemClickListener;

import com.pelvivio.aps.tenk.R;

public class QueryHistoryAdapter extends RecyclerView.Adapter {
    private final ClearClickListener clearListener;
    private final QueryClickListener queryListener;
    private final OnItemClickListener itemClickListener;

    /**
     * Null until setHistory is called. While it is null the list is empty and not even the header
     * appears.
     */
    private String[] history;

    public QueryHistoryAdapter(OnItemClickListener itemClickListener, ClearClickListener clearListener, QueryClickListener queryListener) {
        this.itemClickListener = itemClickListener;
        this.clearListener = clearListener;
        this.queryListener = queryListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((IndexedViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull IndexedViewHolder holder, int position) {
        // Position p maps to history[length - p]. With three entries, position 1 shows history[2]
        // and position 3 shows history[0].
        if (1 == holder.getIndex()) {
            // Clear-all appears only with at least five entries; a null history or fewer than five
            // entries hide it.
            holder.bind(history == null || history.length < 5 ? false : true);
        } else if (2 == holder.getIndex()) {
            // History is shown newest first, after the header row.
            holder.bind(history[history.length - (position - 1) - 1]);
        }
    }

    @NonNull
    @Override
    public IndexedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 gets a query row, and any type other than 2 or 3 gets the clear-all header.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_query_history, parent, false);
            return new QueryHistoryViewHolder(view, itemClickListener, queryListener);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clear_history, parent, false);
            return new ClearHistoryViewHolder(view, clearListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_query_history_header, parent, false);
            return new ClearAllHeaderViewHolder(view, clearListener);
        }
    }

    public void setHistory(String[] history) {
        // Only stores the array and sends no change notification, so the factory sets it before
        // the adapter is returned.
        this.history = history;
    }

    @Override
    public int getItemCount() {
        // One header plus one row per entry, so five saved queries give six items.
        return history == null ? 0 : 1 + history.length;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public static class QueryHistoryViewHolder extends IndexedViewHolder {
        private TextView textView;

        public QueryHistoryViewHolder(@NonNull View itemView, OnItemClickListener itemClickListener, QueryClickListener queryListener) {
            super(itemView, 2);

            textView = itemView.findViewById(R.id.tv_history);

            View clearView = itemView.findViewById(R.id.action_history_delete);
            // Without the delete view neither click handler is attached, so the row also ignores
            // taps.
            if (clearView != null) {
                if (itemClickListener != null) {
                    itemView.setOnClickListener(v -> QueryHistoryViewHolder.this.onItemClick(itemClickListener, v));
                }

                if (queryListener != null) {
                    clearView.setOnClickListener(v -> QueryHistoryViewHolder.this.onDeleteClick(queryListener, v));
                }
            }
        }

        private void onItemClick(OnItemClickListener itemClickListener, View v) {
            // The text is read back from the TextView at click time, so the listener gets what is
            // displayed.
            String text = textView.getText() == null ? null : textView.getText().toString();
            itemClickListener.onItemClick(text);
        }

        private void onDeleteClick(QueryClickListener queryListener, View v) {
            String text = textView.getText() == null ? null : textView.getText().toString();
            // The delete view reports the row's text through onQueryClick.
            queryListener.onQueryClick(text);
        }

        @Override
        public void bind(@NonNull Object data) {
            this.bindText((String) data);
        }

        public void bindText(String text) {
            textView.setText(text);
        }
    }

    /**
     * The whole row triggers onClearClick, and its bind does nothing.
     */
    public static class ClearHistoryViewHolder extends IndexedViewHolder {
        public ClearHistoryViewHolder(@NonNull View itemView, ClearClickListener clearListener) {
            super(itemView, 3);

            if (clearListener != null) {
                itemView.setOnClickListener(v -> clearListener.onClearClick());
            }
        }

        @Override
        public void bind(@NonNull Object data) {
            bindClear((Void) data);
        }

        public void bindClear(Void ignored) {

        }
    }

    public static class ClearAllHeaderViewHolder extends IndexedViewHolder {
        private TextView textView;

        /**
         * Only the clear-all text is clickable, not the whole header.
         */
        public ClearAllHeaderViewHolder(@NonNull View itemView, ClearClickListener clearListener) {
            super(itemView, 1);

            textView = itemView.findViewById(R.id.tv_clear_all_history);
            if (clearListener != null) {
                textView.setOnClickListener(v -> clearListener.onClearClick());
            }
        }

        @Override
        public void bind(@NonNull Object data) {
            setClearAllVisible((Boolean) data);
        }

        public void setClearAllVisible(Boolean visible) {
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface ClearClickListener {
        void onClearClick();
    }

    public interface QueryClickListener {
        void onQueryClick(String query);
    }
}
