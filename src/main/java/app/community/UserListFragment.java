/*
 * Base for connection list screens backed by a fragment-scoped ConnViewModel. onCreate subscribes
 * to the view model's events. onViewCreated installs the subclass's adapter and starts a quiet
 * load when the view model is flagged for reloading. Each event goes through onConnectionsChanged,
 * which shows an error, fetches again when reloading is still flagged, or asks the subclass to
 * render through showUsers. Row actions become network-gated stream calls on the view model, and
 * block and unfollow are confirmed first through the activity's bottom options dialog.
 */
package app.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.ui.view.community.connections.vm.ConnViewModel;
import com.pelvivio.aps.runner.ui.widget.BottomOptionsDialog;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.pojo.MobileUser;

import app.bus.EventRegistrar;
import app.bus.ScopeManager;
import app.connections.BaseConnectionsAdapter;
import app.ui2.BaseFragment;

import aps.runner.user.UserSession;

public abstract class UserListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseConnectionsAdapter.ConnectionListener {
  protected ConnViewModel connViewModel;
  private BottomOptionsDialog optionsDialog;
  private RecyclerView recyclerView;
  /**
   * Found in onViewCreated; the hideLoading2 override needs it to be set.
   */
  private View progressBar;

  /**
   * An error is shown and consumed, and the current lists are still rendered. With no error and
   * reloading flagged, another fetch starts and its result comes back as a new event. Otherwise
   * the subclass renders. In every case, loading is hidden at the end.
   */
  private void onConnectionsChanged(ConnViewModel vm) {

    RunnerException error = vm.getError();
    if (error != null) {
      showErrorDialog(error.getCustomerFriendlyTitle(), error.getCustomerFriendlyMessage(connViewModel.getAction()));
      connViewModel.consumeError();
      showUsers();
    } else {
      if (vm.isNeedReloading()) {
        connViewModel.findUsersForConnections();
      } else {
        showUsers();
      }
    }
    hideLoading2();
  }

  /**
   * The dialog closes whether or not the block request was sent.
   */
  private void blockUser(MobileUser user, View v) {
    if (checkConnected()) connViewModel.streamBlock(user);
    optionsDialog.hide();
  }

  private void cancelBlock(View v) {
    optionsDialog.hide();
  }

  private void unfollowUser(MobileUser user, View v) {
    if (checkConnected()) connViewModel.streamUnfollow(user);
    optionsDialog.hide();
  }

  private void cancelUnfollow(View v) {
    optionsDialog.hide();
  }

  static UserListFragment newFollowFragment() {
    return new FollowConnectionsFragment();
  }

  static UserListFragment newBlockedFragment() {
    return new ConnectionsListFragment();
  }

  /**
   * Uses the UserSession login state rather than the passport token used by the other screens;
   * when offline, checkConnected has already shown the alert.
   */
  private void loadConnections(boolean isShowLoading) {
    if (!UserSession.isLoggedIn()) {
      if (isResumed()) requireActivity().finish();
      return;
    }
    if (checkConnected()) {
      connViewModel.findUsersForConnections();

      setLoading3(isShowLoading);
    } else {
      hideLoading2();
    }
  }

  protected abstract void showUsers();

  @Override
  public void onUserClicked(MobileUser user) {
    user.getDisplayName();
    if (checkConnected()) connViewModel.streamAccept(user);
  }

  @Override
  public void onAcceptRequest(MobileUser user) {
    user.getDisplayName();
    if (checkConnected()) connViewModel.streamReject(user);
  }

  @Override
  public void onRemoveFollower(MobileUser user) {
    user.getDisplayName();
    optionsDialog
        .clearOptions()
        .addOption("Block", (View v) -> blockUser(user, v))
        .addOption("Cancel", (View v) -> cancelBlock(v))
        .show();
  }

  /**
   * Besides the base indicator, this also hides the layout's own progress bar, which onViewCreated
   * shows while a fetch is still running.
   */
  @Override
  public void hideLoading2() {
    super.hideLoading2();
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onFollowUser(MobileUser user) {
    user.getDisplayName();
    if (checkConnected()) connViewModel.streamFollow(user);
  }

  @Override
  public void onRefresh() {
    loadConnections(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    connViewModel = ScopeManager.getFragmentScope(this).get(ConnViewModel.class);
    EventRegistrar.of(connViewModel).subscribeFragment(this, (ConnViewModel vm) -> onConnectionsChanged(vm));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_connection_follow, container, false);
  }


  @Override
  public void onViewCreated(View superView, Bundle savedInstanceState) {
    super.onViewCreated(superView, savedInstanceState);

    progressBar = getView().findViewById(R.id.progress_bar);
    optionsDialog = getActivity().findViewById(R.id.dialog_options);
    recyclerView = getView().findViewById(R.id.list_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    // The subclass supplies the adapter; FollowConnectionsFragment returns the same instance every
    // time.
    recyclerView.setAdapter(createAdapter());

    // A recreated view shows the progress bar if a fetch started earlier has not finished yet.
    if (connViewModel.isUsersFinding()) {
      progressBar.setVisibility(View.VISIBLE);
    }

    // Loads only when the view model is flagged; otherwise the screen waits for the next event
    // from the view model.
    if (connViewModel.isNeedReloading()) {
      loadConnections(false);
    }
  }

  protected abstract BaseConnectionsAdapter createAdapter();


  /**
   * Returns false and shows the no-connection alert when offline, so callers skip their network
   * request.
   */
  boolean checkConnected() {
    if (RunnerAndroidApplication.isNetworkAvailable()) return true;
    showAlert(R.string.buddies_dialog_no_connect_title, R.string.buddies_dialog_no_connect_message);
    return false;
  }

  @Override
  public void onUnfollowUser(MobileUser user) {
    user.getDisplayName();
    // Options are cleared first because the dialog is shared with the activity; the lambdas
    // capture the tapped user.
    optionsDialog
        .clearOptions()
        .addOption("Unfollow", (View v) -> unfollowUser(user, v))
        .addOption("Cancel", (View v) -> cancelUnfollow(v))
        .show();
  }

  @Override
  public void onInviteClicked() {
  }


  /**
   * Shows a text alert and hides both loading indicators through the override.
   */
  void showErrorDialog(String title, String message) {
    showAlertText(title, message);
    hideLoading2();
  }

}
