/*
 * Shared base for the connection list adapters. It keeps the context and a ConnectionListener,
 * inflates a header row for view type 1 and a user row for any other type, and leaves building
 * user rows to the subclass through createUserViewHolder, which receives the stored listener.
 * Subclasses supply the item count, the view types and the data via setLists, and the two nested
 * interfaces define the callbacks that rows raise.
 */
package app.connections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.model.data.RunnerContact;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.pojo.MobileUser;

import java.util.List;

public abstract class BaseConnectionsAdapter extends RecyclerView.Adapter {
    protected Context context;
    private ConnectionListener listener;

    public abstract UserViewHolder createUserViewHolder(View view, ConnectionListener connectionListener);

    public abstract void setLists(List<MobileUser> list, List<MobileUser> list2);

    public BaseConnectionsAdapter(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The base defines no getItemViewType. The subclasses shown return 1 for section headers
        // and 2 for user rows, so any type other than 1 also gets a user row.
        if (1 == viewType) {
            View headerView = inflater.inflate(R.layout.layout_conn_header, parent, false);
            return new HeaderViewHolder(headerView);
        }
        View view = inflater.inflate(R.layout.layout_conn_user, parent, false);
        return createUserViewHolder(view, this.listener);
    }

    public interface ConnectionListener {
        void onAcceptRequest(MobileUser mobileUser);

        void onFollowUser(MobileUser mobileUser);

        void onInviteClicked();

        void onRemoveFollower(MobileUser mobileUser);

        void onUnfollowUser(MobileUser mobileUser);

        void onUserClicked(MobileUser mobileUser);
    }

    public interface ContactListener {
        void onContactClick(RunnerContact runnerContact);

        void onInviteMore();
    }
}
