/*
 * Shows a Follow Request section and a Following section in one list, each led by a header row.
 * setLists copies both lists, taking null as empty, sets loaded and triggers a full rebind. The
 * same position test gives view type 1 to the two headers and type 2 to users, which are built as
 * follower-style UserViewHolders using the session's current user.
 */
package app.connections;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.service.MobileUser;

import aps.runner.user.UserSession;

import java.util.ArrayList;
import java.util.List;

public class FollowingAdapter extends BaseConnectionsAdapter {
    private MobileUser currentUser;
    private List<com.pelvivio.runner.pojo.MobileUser> followRequests;
    private List<com.pelvivio.runner.pojo.MobileUser> followers;
    /**
     * Set by setLists, so the empty-section messages appear only after data has been supplied.
     */
    private boolean loaded;

    public FollowingAdapter(Context context, BaseConnectionsAdapter.ConnectionListener listener) {
        super(context, listener);
        this.followers = new ArrayList<>();
        this.followRequests = new ArrayList<>();
        this.loaded = false;
        // Read once at construction and passed to every user row this adapter creates.
        this.currentUser = UserSession.getCurrentUser();
    }

    @Override // app.connections.BaseConnectionsAdapter
    public UserViewHolder createUserViewHolder(View itemView, BaseConnectionsAdapter.ConnectionListener listener) {
        return UserViewHolder.createFollower(itemView, listener, this.currentUser);
    }

    @Override // app.connections.BaseConnectionsAdapter
    public void setLists(List<com.pelvivio.runner.pojo.MobileUser> follows, List<com.pelvivio.runner.pojo.MobileUser> followRequests) {
        if (follows == null) {
            this.followers = new ArrayList<>();
        } else {
            this.followers = new ArrayList<>(follows);
        }
        if (followRequests == null) {
            this.followRequests = new ArrayList<>();
        } else {
            this.followRequests = new ArrayList<>(followRequests);
        }
        this.loaded = true;
        notifyDataSetChanged();
    }

    public void bindViewHolder(ConnectionViewHolder holder, int position) {
        com.pelvivio.runner.pojo.MobileUser tmp;
        // Layout with R requests: row 0 is a header, rows 1..R are requests, row R+1 is a header
        // and rows from R+2 on are follows. Example with R=0: row 1 is the Following header and
        // row 2 maps to followers.get(2-2-0)=0.
        if ((position > 0 && position <= this.followRequests.size()) || position > this.followRequests.size() + 1) {
            if (position <= this.followRequests.size()) {
                tmp = this.followRequests.get(position - 1);
            } else {
                tmp = this.followers.get((position - 2) - this.followRequests.size());
            }
            ((UserViewHolder) holder).bind(tmp);
            return;
        }
        // Position 0 takes the request title. The only other header row is the Following header at
        // R+1.
        String title = position == 0 ? "Follow Request" : "Following";
        if (position == 0) {
            if (this.followRequests.isEmpty() && this.loaded) {
                ((HeaderViewHolder) holder).bindTitleAndMessage(false, title, R.string.connections_following_empty_follow_requests);
                return;
            } else {
                ((HeaderViewHolder) holder).bindTitle(false, title);
                return;
            }
        }
        if (this.followers.isEmpty() && this.loaded) {
            ((HeaderViewHolder) holder).bindTitleAndMessage(true, title, R.string.connections_followers_empty_following);
        } else {
            ((HeaderViewHolder) holder).bindTitle(true, title);
        }
    }

    @Override
    public int getItemCount() {
        // Both headers are always counted, so with R=1 and 4 follows the list has 7 rows.
        return this.followRequests.size() + this.followers.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((position > 0 && position <= this.followRequests.size()) || position > this.followRequests.size() + 1) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ConnectionViewHolder) viewHolder, i);
    }
}
