/*
 * Lists the signed-in user's Facebook friends who are users here and lets them be followed or
 * unfollowed. Before any request, loadFriends checks for a passport token, then for a valid
 * Facebook access token (starting a login otherwise), then for the user_friends permission
 * (offering a dialog that asks for it again). Login results come back through onActivityResult
 * into FacebookShare, whose registered callback retries the load. Friends then arrive through the
 * view model's events and showFriends. The requestCode field, written under lock in
 * onActivityResult, decides whether the fragment loads at all, whether a cancelled login triggers
 * a reload, and whether onResume pops the fragment.
 */
package app.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.ui.view.community.connections.vm.FbUserViewModel;
import com.pelvivio.aps.runner.ui.widget.BottomOptionsDialog;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.runner.pojo.MobileUser;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import app.bus.EventRegistrar;
import app.bus.ScopeManager;
import app.connections.BaseConnectionsAdapter;
import app.connections.ContactsAdapter;
import app.ui2.BaseFragment;
import app.ui4.FacebookShare;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FacebookFriendsFragment extends BaseFragment implements BaseConnectionsAdapter.ConnectionListener {
  private BottomOptionsDialog optionsDialog;
  private ContactsAdapter adapter;
  private RecyclerView recyclerView;
  private FbUserViewModel viewModel;
  private View emptyView;
  /**
   * Created in onViewCreated only when requestCode is not RESULT_CANCELED; loadFriends and
   * onActivityResult need it to be set.
   */
  private FacebookShare facebookLogin = null;
  /**
   * Starts at 100, which differs from Activity.RESULT_CANCELED (0), and is replaced by the second
   * argument of each onActivityResult call. onResume, onViewCreated and the login callback's
   * onCancel all read it.
   */
  private int requestCode = 100;
  /**
   * Guards requestCode between onActivityResult and the login callback's onCancel.
   */
  private Object lock = new Object();

  /**
   * Returns quietly when the fragment is detached, since the dialog needs an activity; Cancel only
   * closes the dialog, while Continue asks Facebook again for user_friends.
   */
  private void showPermissionDialog() {
    if (getActivity() == null) return;

    new AlertDialog.Builder(getActivity())
        .setTitle(R.string.facebook_friends_permission_dialog_title)
        .setMessage(R.string.facebook_friends_permission_dialog_message)
        .setNegativeButton(R.string.dialog_cancel, null)
        .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            requestFriendsPermission();
          }
        })
        .create()
        .show();
  }

  /**
   * Registered with FacebookShare in onViewCreated. A successful login reloads with the loading
   * indicator, and an error is shown as a toast with the exception message.
   */
  private FacebookCallback loginCallback = new FacebookCallback<LoginResult>() {
    @Override
    public void onSuccess(LoginResult loginResult) {
      loadFriends(true);
    }

    @Override
    public void onCancel() {
      // A cancelled login still retries the load unless the last recorded requestCode equals
      // RESULT_CANCELED; only the check holds the lock, and loadFriends runs outside it.
      synchronized (lock) {
        if (requestCode == Activity.RESULT_CANCELED) return;
      }
      loadFriends(true);
    }

    @Override
    public void onError(FacebookException exception) {
      showError(exception.getMessage());
    }
  };


  private void showFriends(List<MobileUser> users) {
        hideLoading2();


    // An error from the last request takes precedence over the list, so a failed call never clears
    // the friends already shown.
    RunnerException error = viewModel.getError();
    if (error == null) {
      // A null or empty list shows the empty view and clears the adapter's previous users.
      if (users == null || users.isEmpty()) {
        emptyView.setVisibility(View.VISIBLE);
        adapter.setUsers(new ArrayList<MobileUser>());
      } else {
        emptyView.setVisibility(View.GONE);
        adapter.setUsers(users);
      }
    } else {
      showErrorDialog(error.getCustomerFriendlyTitle(), error.getCustomerFriendlyMessage(viewModel.getAction()));
      // Consumed after display so a later event is not reported as the same failure again.
      viewModel.consumeError();
      adapter.refresh();
    }
  }


  private void onFriendsChanged(FbUserViewModel vm) {
    showFriends(vm.getUsers());
  }

  private void unfollowUser(MobileUser user, View v) {
    if (checkConnected()) viewModel.streamUnfollow(user);
    optionsDialog.hide();
  }

  private void cancelOptions(View v) {
    optionsDialog.hide();
  }

  public static FacebookFriendsFragment newInstance() {
    return new FacebookFriendsFragment();
  }

  void showErrorDialog(String title, String message) {
    showAlertText(title, message);
    hideLoading2();
  }

  /**
   * Each check returns early. Example: with a passport token and an unexpired Facebook token that
   * lacks user_friends, the call stops at the permission dialog; choosing Continue requests the
   * permission, the login result reaches onSuccess, and loadFriends runs again and gets past this
   * check.
   */
  private void loadFriends(boolean isShowLoading) {
    if (PassportManager.getCurrentToken() == null) {
      // The activity is finished only while resumed, which matches the ContactsFragment behaviour.
      if (isResumed()) getActivity().finish();
      return;
    }
    AccessToken token = facebookLogin.getAccessToken();
    if (token == null || token.isExpired()) {
      facebookLogin.login();
      return;
    }

    // Permissions are read from the token granted by the last login, so a newly granted permission
    // is seen only after a fresh login.
    Set<String> permissions = token.getPermissions();
    if (!permissions.contains("user_friends")) {
      showPermissionDialog();
      return;
    }

    if (RunnerAndroidApplication.isNetworkAvailable()) {
      // The request is sent before the loading indicator is set, the reverse of the order used in
      // ContactsFragment.
      viewModel.findUsersByFacebook(token.getToken());
      setLoading3(isShowLoading);
    } else {
      showAlert(R.string.buddies_dialog_no_connect_title, R.string.buddies_dialog_no_connect_message);
      hideLoading2();
    }
  }


  /**
   * Requests only user_friends through FacebookShare; the result comes back through loginCallback.
   */
  private void requestFriendsPermission() {
    List<String> readPermissions = new ArrayList<String>();
    readPermissions.add("user_friends");
    facebookLogin.logIn(readPermissions);
  }

  @Override
  public void onUserClicked(MobileUser user) {

  }

  @Override
  public void onAcceptRequest(MobileUser user) {

  }

  @Override
  public void onRemoveFollower(MobileUser user) {

  }

  @Override
  public void onFollowUser(MobileUser user) {
    viewModel.streamFollow(user);
  }

  @Override
  public void onRefresh() {
    loadFriends(false);
  }

  @Override
  public void onActivityResult(int resultCode, int requestCode, Intent data) {
    // The superclass handles the result first. requestCode is then recorded under the lock before
    // the result is forwarded to FacebookShare, so if loginCallback fires during that call,
    // onCancel already sees the new value.
    super.onActivityResult(resultCode, requestCode, data);
    synchronized (lock) {
      this.requestCode = requestCode;
    }
    this.facebookLogin.onActivityResult(resultCode, requestCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    viewModel = ScopeManager.getFragmentScope(this).get(FbUserViewModel.class);
    EventRegistrar.of(viewModel).subscribeFragment(this, vm -> onFriendsChanged(vm));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_facebook_friends, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // When the recorded code is RESULT_CANCELED, the fragment removes itself from the back stack
    // immediately instead of setting up the action bar.
    if (requestCode == Activity.RESULT_CANCELED) {
      getFragmentManager().popBackStackImmediate();
    } else if (PassportManager.getCurrentToken() != null) {
      TransparentActionBar ab = getActivity().findViewById(R.id.transparentActionBar);
      if (ab != null) {
        ab.setCenterText(R.string.facebook_friends_label);
        ab.showBackButton();
        ab.hideRightButton();
      }
    } else {
      getActivity().finish();
    }
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    optionsDialog = getActivity().findViewById(R.id.dialog_options);
    recyclerView = v.findViewById(R.id.listViewFacebookFriendsList);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    emptyView = v.findViewById(R.id.viewEmpty);

    adapter = new ContactsAdapter(this);
    recyclerView.setAdapter(adapter);

    // Login setup and the first load are skipped after a RESULT_CANCELED code; onResume then pops
    // the fragment.
    if (requestCode != Activity.RESULT_CANCELED) {
      facebookLogin = new FacebookShare(this);
      facebookLogin.registerLoginCallback(loginCallback);
      loadFriends(true);
    }
  }

  boolean checkConnected() {
    if (RunnerAndroidApplication.isNetworkAvailable()) return true;
    showAlert(R.string.buddies_dialog_no_connect_title, R.string.buddies_dialog_no_connect_message);
    return false;
  }

  @Override
  public void onUnfollowUser(MobileUser user) {
    optionsDialog
        .clearOptions()
        .addOption("Unfollow", (View v) -> unfollowUser(user, v))
        .addOption("Cancel", (View v) -> cancelOptions(v))
        .show();
  }

  @Override
  public void onInviteClicked() {
    // Unlike ContactsFragment, no list is passed, so the view model decides which users to follow.
    viewModel.streamFollowAll();
  }

  /**
   * A short toast is used for Facebook SDK errors, while server errors use alert dialogs.
   */
  void showError(String message) {
    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  }

}
