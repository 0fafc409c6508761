/*
 * Shows two sections in one list: a Follow Request header at position 0, the pending requests, a
 * Followers header, then the followers. setLists copies both lists (null becomes empty), marks the
 * data loaded and refreshes. getItemViewType and bindViewHolder apply the same position test, so
 * header positions get a HeaderViewHolder (type 1) and all other positions get a request-style
 * UserViewHolder (type 2).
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

public class FollowersAdapter extends BaseConnectionsAdapter {
    private MobileUser currentUser;
    private List<com.pelvivio.runner.pojo.MobileUser> followRequests;
    private List<com.pelvivio.runner.pojo.MobileUser> followers;
    /**
     * False until the first setLists call, so empty-section messages are not shown before any data
     * arrives.
     */
    private boolean loaded;

    public FollowersAdapter(Context context, BaseConnectionsAdapter.ConnectionListener listener) {
        super(context, listener);
        this.followers = new ArrayList<>();
        this.followRequests = new ArrayList<>();
        this.loaded = false;
        this.currentUser = UserSession.getCurrentUser();
    }

    @Override // app.connections.BaseConnectionsAdapter
    public UserViewHolder createUserViewHolder(View itemView, BaseConnectionsAdapter.ConnectionListener listener) {
        return UserViewHolder.createRequest(itemView, listener, this.currentUser);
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
        // With R requests, rows 1..R are requests, row R+1 is the second header and rows from R+2
        // on are followers. Example with R=2 and 3 followers: row 4 maps to followers.get(4-2-2)=0
        // and row 6 maps to followers.get(2).
        if ((position > 0 && position <= this.followRequests.size()) || position > this.followRequests.size() + 1) {
            if (position <= this.followRequests.size()) {
                tmp = this.followRequests.get(position - 1);
            } else {
                tmp = this.followers.get((position - 2) - this.followRequests.size());
            }
            ((UserViewHolder) holder).bind(tmp);
            return;
        }
        String title = position == 0 ? "Follow Request" : "Followers";
        if (position == 0) {
            // An empty request list shows the message only once loaded; before that the header
            // shows just its title.
            if (this.followRequests.isEmpty() && this.loaded) {
                ((HeaderViewHolder) holder).bindTitleAndMessage(false, title, R.string.connections_followers_empty_follow_requests);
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
        // Both header rows are always counted, so the list has at least two items even before
        // loading.
        return this.followRequests.size() + this.followers.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with the test in bindViewHolder, or a holder would be cast to the
        // wrong class.
        return ((position > 0 && position <= this.followRequests.size()) || position > this.followRequests.size() + 1) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ConnectionViewHolder) viewHolder, i);
    }
}
