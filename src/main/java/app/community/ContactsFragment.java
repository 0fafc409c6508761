/*
 * Shows users found from the device's local contacts and lets the user follow, unfollow or invite
 * them. onCreate takes the connection and contact view models from the fragment scope, subscribes
 * to contact view model events, gives that view model a context and this fragment's LoaderManager,
 * then starts the first load. Results arrive through onContactsLoaded and showContacts, which fill
 * the adapter built in onViewCreated. Adapter callbacks become stream calls on the contact view
 * model, and an unfollow is confirmed first through the activity's bottom options dialog. A
 * missing passport token finishes the activity, both when loading and on resume.
 */
package app.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.model.data.RunnerContact;
import com.pelvivio.aps.runner.ui.view.community.connections.vm.ConnViewModel;
import com.pelvivio.aps.runner.ui.view.community.connections.vm.ContactUserViewModel;
import com.pelvivio.aps.runner.ui.widget.BottomOptionsDialog;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.service.MobileUser;

import app.bus.EventRegistrar;
import app.bus.ScopeManager;
import app.connections.BaseConnectionsAdapter;
import app.connections.ConnectionsAdapter;
import androidx.loader.app.LoaderManager;
import app.ui2.BaseFragment;
import app.utils.ShareUtils;

import aps.runner.user.UserSession;

import java.util.List;

public class ContactsFragment extends BaseFragment implements BaseConnectionsAdapter.ConnectionListener, BaseConnectionsAdapter.ContactListener {
  /**
   * Looked up in the activity's layout in onViewCreated, so the same dialog instance is shared
   * with the host activity.
   */
  private BottomOptionsDialog optionsDialog;
  private ConnectionsAdapter adapter;
  private RecyclerView recyclerView;
  private ContactUserViewModel contactViewModel;
  private ConnViewModel connViewModel;
  private View emptyView;
  /**
   * Session user captured in onCreate and handed to the adapter constructor in onViewCreated.
   */
  private MobileUser user;

  /**
   * Event handler subscribed in onCreate; each time the contact view model publishes, both of its
   * lists are passed on to showContacts.
   */
  private void onContactsLoaded(ContactUserViewModel vm) {
    showContacts(vm.getUsers(), vm.getContactUsers());
  }

  /**
   * The dialog is hidden whether or not the request goes out; when offline, checkConnected shows
   * the no-connection alert instead.
   */
  private void unfollowUser(com.pelvivio.runner.pojo.MobileUser user, View v) {
    if (checkConnected()) contactViewModel.streamUnfollow(user);
    optionsDialog.hide();
  }

  private void cancelUnfollow(View v) {
    optionsDialog.hide();
  }

  public static ContactsFragment newInstance() {
    return new ContactsFragment();
  }

  /**
   * Used for the first load (with the loading indicator) and for refresh (without it). Without a
   * passport token nothing is requested; the activity is finished only while this fragment is
   * resumed, so a call from onCreate just returns.
   */
  private void loadContacts(boolean isShowLoading) {
    if (PassportManager.getCurrentToken() == null) {
      if (isResumed()) requireActivity().finish();
      return;
    }
    if (RunnerAndroidApplication.isNetworkAvailable()) {
      setLoading3(isShowLoading);
      contactViewModel.findUsersByLocalContact();
    } else {
      hideLoading2();
      showAlert(R.string.buddies_dialog_no_connect_title, R.string.buddies_dialog_no_connect_message);
    }
  }

  private void showContacts(List users, List runnerContacts) {
    hideLoading2();

    // The view model keeps the error from its last request, so it is checked before any list is
    // used; a failed result must not replace the adapter's data.
    RunnerException error = contactViewModel.getError();
    if (error == null) {
      // The connection view model is flagged only on success; a failed contact load leaves its
      // reloading state untouched.
      connViewModel.enableReloading();
      adapter.setData(users, runnerContacts);
    } else {
      showError(error.getCustomerFriendlyTitle(), error.getCustomerFriendlyMessage(contactViewModel.getAction()));
      // Consuming the error after showing it stops the next event from reporting the same failure
      // again; refresh redraws the rows the adapter already holds.
      contactViewModel.consumeError();
      adapter.refresh();
    }

  }

  @Override
  public void onInviteMore() {
    List<String> listDuplicateEmails = adapter.getContactEmails();
    // With no contact emails there is nobody to invite, so no email is started.
    if (listDuplicateEmails == null || listDuplicateEmails.isEmpty()) return;
    ShareUtils.sendEmail(listDuplicateEmails, requireActivity(), true);
  }

  @Override
  public void onUserClicked(com.pelvivio.runner.pojo.MobileUser user) {
  }

  @Override
  public void onAcceptRequest(com.pelvivio.runner.pojo.MobileUser user) {

  }

  @Override
  public void onRemoveFollower(com.pelvivio.runner.pojo.MobileUser user) {
  }

  @Override
  public void onFollowUser(com.pelvivio.runner.pojo.MobileUser user) {
    contactViewModel.streamFollow(user);
  }

  @Override
  public void onContactClick(RunnerContact contact) {

    // Contacts without any email are ignored; otherwise only the first address is shared.
    if (contact.getEmails() == null || contact.getEmails().isEmpty()) return;
    ShareUtils.shareByEmail((String) contact.getEmails().get(0), getActivity());
  }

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
  public void onRefresh() {
    loadContacts(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    user = UserSession.getCurrentUser();
    connViewModel = ScopeManager.getFragmentScope(this).get(ConnViewModel.class);
    contactViewModel = ScopeManager.getFragmentScope(this).get(ContactUserViewModel.class);
    EventRegistrar.of(contactViewModel).subscribeFragment(this, (ContactUserViewModel vm) -> {
        onContactsLoaded(vm);
    });

    // The view model gets its context and loaders before loadContacts runs its first query.
    contactViewModel.setContext(getContext(), LoaderManager.getInstance(this));

    loadContacts(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_contact, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs every time the fragment comes back to the foreground, so a session that ended meanwhile
    // closes the activity; the action bar lives in the activity and may be absent.
    if (PassportManager.getCurrentToken() != null) {
      TransparentActionBar ab = requireActivity().findViewById(R.id.transparentActionBar);
      if (ab != null) {
        ab.setCenterText(R.string.contact_label);
        ab.showBackButton();
        ab.hideRightButton();
      }
    } else {
      requireActivity().finish();
    }
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    optionsDialog = requireActivity().findViewById(R.id.dialog_options);
    recyclerView = v.findViewById(R.id.userListView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    emptyView = v.findViewById(R.id.viewEmpty);

    // This fragment is passed twice, once as the connection listener and once as the contact
    // listener.
    adapter = new ConnectionsAdapter(this, this, user);
    recyclerView.setAdapter(adapter);
  }

  void showError(String title, String message) {
    showAlertText(title, message);
    hideLoading2();
  }


  @Override
  public void onUnfollowUser(com.pelvivio.runner.pojo.MobileUser user) {
    // Options are cleared first because the dialog is shared; each lambda captures the user whose
    // row was tapped.
    optionsDialog
        .clearOptions()
        .addOption("Unfollow", (View v) -> unfollowUser(user, v))
        .addOption("Cancel", (View v) -> cancelUnfollow(v))
        .show();
  }

  @Override
  public void onInviteClicked() {
    // Every user the adapter reports as unshared is followed in a single streamFollowAll call.
    List usersUnshared = adapter.getUnsharedUsers();
    contactViewModel.streamFollowAll(usersUnshared);
  }

}
