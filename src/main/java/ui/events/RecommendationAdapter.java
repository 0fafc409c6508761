/*
 * Shows a fixed array of recommendation strings between a leading and a trailing padding row.
 * getItemViewType marks positions 1 through the array length as type 2 and the two ends as type 1.
 * bindViewHolder shifts the position back by one to index the array. A tap on a recommendation
 * reports its displayed text to the click listener.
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

public class RecommendationAdapter extends RecyclerView.Adapter {
    private final OnItemClickListener clickListener;
    private final String[] recommendations;

    public RecommendationAdapter(String[] recommendations, OnItemClickListener clickListener) {
        this.recommendations = recommendations;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((IndexedViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull IndexedViewHolder holder, int position) {
        if (2 == holder.getIndex()) {
            // With three recommendations, positions 1 to 3 show entries 0 to 2, and positions 0
            // and 4 are padding that bind nothing.
            holder.bind(recommendations[position - 1]);
        }
    }

    @NonNull
    @Override
    public IndexedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (2 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommendation, parent, false);
            return new RecommendationViewHolder(view, 2, clickListener);
        } else {
            // Every type other than 2, which in practice means type 1, gets the padding layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommendation_padding, parent, false);
            return new PaddingViewHolder(view, viewType);
        }
    }

    // One padding item before and one after the recommendations.
    @Override
    public int getItemCount() {
        return 1 + 1 + recommendations.length;
    }

    @Override
    public int getItemViewType(int position) {
        // With an array of length n, positions 0 and n + 1 are padding; an empty array gives just
        // the two padding rows.
        return position > 0 && position <= recommendations.length ? 2 : 1;
    }

    public static class RecommendationViewHolder extends IndexedViewHolder {
        private TextView textView;

        public RecommendationViewHolder(@NonNull View itemView, int index, OnItemClickListener clickListener) {
            super(itemView, index);
            textView = itemView.findViewById(R.id.tv_recommendation);
            if (clickListener != null) {
                itemView.setOnClickListener(v -> RecommendationViewHolder.this.onItemClick(clickListener, v));
            }
        }

        private void onItemClick(OnItemClickListener onItemClickListener, View v) {
            // The text is read from the view at click time, so the listener gets whatever was last
            // bound.
            onItemClickListener.onItemClick(textView.getText().toString());
        }

        @Override
        public void bind(@NonNull Object data) {
          bindText((String) data);
        }

        public void bindText(String text) {
            textView.setText(text);
        }
    }

    public static class PaddingViewHolder extends IndexedViewHolder {
        public PaddingViewHolder(@NonNull View itemView, int index) {
            super(itemView, index);
        }

        @Override
        public void bind(@NonNull Object data) {
            bindPadding((Void) data);
        }

        public void bindPadding(Void ignored) {

        }
    }
}
