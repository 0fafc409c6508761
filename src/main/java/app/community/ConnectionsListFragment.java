/*
 * Shows a user list built from the secondary list of the shared connection view model, using one
 * FollowingAdapter that is created on first use.
 */
package app.community;

import app.connections.BaseConnectionsAdapter;
import app.connections.FollowingAdapter;

import com.pelvivio.aps.runner.ui.view.community.connections.vm.UserLists;

public class ConnectionsListFragment extends UserListFragment {
    private BaseConnectionsAdapter presenter6;

    @Override
    protected void showUsers() {
        UserLists userLists = connViewModel.getConnUsers();
        // Both the users and the pending entries of the secondary list go to the adapter before
        // the loading indicator is hidden.
        presenter6.setLists(userLists.getSecondaryList().getUsers(), userLists.getSecondaryList().getPending());
        hideLoading2();
    }

    @Override
    protected BaseConnectionsAdapter createAdapter() {
        // Created lazily once, so repeated calls return the same adapter together with the lists
        // already set on it.
        if (presenter6 == null) {
            presenter6 = new FollowingAdapter(getContext(), this);
        }
        return presenter6;
    }
}
