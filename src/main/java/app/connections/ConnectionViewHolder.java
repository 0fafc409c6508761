/*
 * Base row holder for the connections list; ConnectionsAdapter reads getViewType to decide which
 * bind call to make.
 */
package app.connections;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class ConnectionViewHolder extends RecyclerView.ViewHolder {

    ConnectionViewHolder(View itemView) {
        super(itemView);
    }

    abstract int getViewType();
}
