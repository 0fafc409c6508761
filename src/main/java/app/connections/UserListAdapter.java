/*
 * Shows a flat list of users, each in a friend-mode UserViewHolder. onCreateViewHolder builds the
 * holders, bindHolder fills each one from its list position, and setUsers replaces the list and
 * redraws.
 */
package app.connections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.connections.BaseConnectionsAdapter.ConnectionListener;

import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {

    private List users;
    private ConnectionListener listener;
    private com.pelvivio.consumer.passport.service.MobileUser currentUser;

    public UserListAdapter(ConnectionListener listener, com.pelvivio.consumer.passport.service.MobileUser currentUser) {
        this.listener = listener;
        // Starts empty, so getItemCount is 0 before the first setUsers.
        this.users = new ArrayList();
        this.currentUser = currentUser;
    }

    private UserViewHolder createHolder(@NonNull View itemView,
                                        ConnectionListener listener) {
        return UserViewHolder.createFriend(itemView, listener, currentUser);
    }

    /**
     * Elements must be com.pelvivio.runner.pojo.MobileUser, or the cast throws.
     */
    public void bindHolder(@NonNull UserViewHolder holder, int position) {
        com.pelvivio.runner.pojo.MobileUser user = (com.pelvivio.runner.pojo.MobileUser)users.get(position);
        holder.bind(user);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Every row uses the user row layout; viewType is not read, since the adapter has one kind
        // of row.
        final View view = inflater.inflate(R.layout.layout_conn_user, parent, false);

        return createHolder(view, this.listener);
    }

    /**
     * Keeps the caller's list itself, not a copy, so the caller must notify after changing it. A
     * null list would make getItemCount throw.
     */
    public void setUsers(List users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // rebinding the parameter as UserViewHolder.
        this.bindHolder((UserViewHolder) holder, position);
    }
}
