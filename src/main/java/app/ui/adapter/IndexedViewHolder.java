/*
 * RecyclerView view holder that keeps the position passed at construction and leaves binding an
 * item to subclasses through bind().
 */
package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class IndexedViewHolder extends RecyclerView.ViewHolder {

    private int mPosition;

    public IndexedViewHolder(View itemView, int position) {
        super(itemView);
        mPosition = position;
    }

    public int getIndex() {
        return mPosition;
    }

    public abstract void bind(Object item);
}
