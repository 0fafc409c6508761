/*
 * Shows the follower list and the pending follow requests from the shared connection view model,
 * using one FollowersAdapter that UserListFragment installs through createAdapter and fills
 * through showUsers.
 */
package app.community;

import app.connections.BaseConnectionsAdapter;
import app.connections.FollowersAdapter;

import com.pelvivio.aps.runner.ui.view.community.connections.vm.UserLists;

public class FollowConnectionsFragment extends UserListFragment {
  private BaseConnectionsAdapter adapter;

  @Override
  protected void showUsers() {
    UserLists lists = connViewModel.getConnUsers();
    // Followers first, then the pending follow requests.
    adapter.setLists(lists.getPrimaryList().getUsers(), lists.getPrimaryList().getPending());
    hideLoading2();
  }

  @Override
  protected BaseConnectionsAdapter createAdapter() {
    // Created once and then reused, so a recreated view gets the same adapter and its lists.
    if (adapter == null) adapter = new FollowersAdapter(getContext(), this);
    return adapter;
  }

}
