/*
 * Lists contacts below one invite header at position 0. setUsers copies the given list, checks
 * whether any user has friend sharing set to NO and refreshes the whole list. The header is bound
 * with the user count and that flag, and each later position is bound to users.get(position - 1)
 * through a friend-style UserViewHolder.
 */
package app.connections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.pojo.MobileUser;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter {
    /**
     * True when at least one current user has friend sharing set to NO; it is recomputed on every
     * setUsers call.
     */
    private boolean friendSharingOff;
    private BaseConnectionsAdapter.ConnectionListener listener;
    private List<MobileUser> users;

    public ContactsAdapter(BaseConnectionsAdapter.ConnectionListener listener) {
        this.listener = listener;
        setUsers(null);
    }

    private int getHeaderCount() {
        return 0;
    }

    private MobileUser getUser(int position) {
        // The header offset is zero, so position 0 is the header and has no user, and position 3
        // maps to users.get(2).
        if (position == getHeaderCount()) {
            return null;
        }
        return this.users.get(position - 1);
    }

    private UserViewHolder createUserViewHolder(View itemView, BaseConnectionsAdapter.ConnectionListener listener) {
        return UserViewHolder.createFriend(itemView, listener, null);
    }

    public void bindViewHolder(ConnectionViewHolder holder, int position) {
        if (3 == holder.getViewType()) {
            ((InviteHeaderViewHolder) holder).bindOnApp(this.users.size(), this.friendSharingOff);
        } else if (2 == holder.getViewType()) {
            MobileUser user = getUser(position);
            ((UserViewHolder) holder).bind(user);
        }
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (3 == viewType) {
            View inviteHeaderView = inflater.inflate(R.layout.layout_conn_header_contact, parent, false);
            return new InviteHeaderViewHolder(inviteHeaderView, this.listener, null);
        }
        View view = inflater.inflate(R.layout.layout_conn_user, parent, false);
        return createUserViewHolder(view, this.listener);
    }

    public void refresh() {
        // Re-runs setUsers on the current list, which copies it again, recomputes the sharing flag
        // and notifies a full refresh.
        setUsers(this.users);
    }

    public void setUsers(List<MobileUser> users) {
        // Reset first, so a list with no NO entries clears a flag left over from an earlier list.
        this.friendSharingOff = false;
        if (users == null) {
            this.users = new ArrayList<>();
        } else {
            this.users = new ArrayList<>(users);
        }
        for (MobileUser user : this.users) {
            if (MobileUser.ShareStatus.NO.equals(user.getFriendSharing())) {
                this.friendSharingOff = true;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The +1 is the header row, so an empty list still shows one item.
        return this.users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getHeaderCount() ? 3 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ConnectionViewHolder) viewHolder, i);
    }
}
