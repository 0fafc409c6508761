/*
 * Lets the sticky header decoration create and bind header holders and group positions by header
 * id.
 */
package app.workoutlog;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderCallbacks {
    RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);

    void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    long getHeaderId(int position);
}
