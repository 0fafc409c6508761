/*
 * Drives the find-friends screen: a user search box plus buttons to import phone contacts, view
 * Facebook friends, and invite by text message or email. Queries go to the fragment-scoped search
 * view model; its results come back through the subscription made in onCreate and land in
 * onSearchResult, which shows either an error message or fresh rows in the user adapter. Contact
 * import runs as a chain of consent dialog, runtime permission with an optional rationale, and
 * navigation to the contacts screen, and the permission result re-enters that chain.
 * FindFriendsViews handles panel switching; it is set in onViewCreated and cleared in
 * onDestroyView, which is why callbacks check it for null.
 */
package app.community;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.model.data.AppStaticContent;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.community.FeedProfileActivity;
import com.pelvivio.aps.runner.ui.view.community.connections.vm.ConnSearchViewModel;
import com.pelvivio.aps.runner.ui.view.community.connections.vm.ConnViewModel;
import com.pelvivio.aps.runner.ui.widget.BottomOptionsDialog;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.service.MobileUser;
import com.activenetwork.android.provider.SearchBox;

import app.analytics.AppContentRepository;
import app.analytics.PermissionHelper;
import app.bus.EventRegistrar;
import app.bus.ScopeManager;
import androidx.core.app.ActivityCompat;
import app.connections.BaseConnectionsAdapter;
import app.connections.UserListAdapter;
import app.logging.Logger;
import androidx.core.content.ContextCompat;
import app.ui2.BackPressHandler;
import app.ui2.BaseFragment;
import app.utils.BitmapTinter;
import app.utils.ContactsConsentDialog;
import app.utils.ShareUtils;

import aps.runner.user.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Find friends using search or invitation methods.
 */
public class FindFriendsFragment extends BaseFragment implements BackPressHandler, BaseConnectionsAdapter.ConnectionListener {

    private static final String TAG = "h";
    /**
     * Created in onCreate with the current user and reused across view recreations; it is attached
     * to the list in onViewCreated.
     */
    private UserListAdapter userAdapter;
    private BottomOptionsDialog optionsDialog;
    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private FindFriendsViews searchView;
    /**
     * Compared against in onUnfollowUser so that the signed-in user's own entry offers no
     * unfollow.
     */
    private MobileUser currentUser;
    private ConnSearchViewModel searchViewModel;
    private ConnViewModel connViewModel;
    /**
     * Banner from the activity layout, shown once per app data by showConnectAlertIfNeeded.
     */
    private View alertView;

    private void performSearch(String str) {
        if (searchView != null) {
            // The loading state is shown before the request starts and is replaced when
            // onSearchResult reports results or an error.
            searchView.showLoading("");
        }
        searchViewModel.search(str);
    }

    private boolean hasContactsPermission() {
        return PermissionHelper.hasReadContactsPermission(getActivity());
    }

    private void tintIcons(Trainer trainer, final int[] imageViewIds) {
        if (getView() != null) {
            int headerColor = getHeaderColor(trainer);
            // Each id is looked up in this fragment's view and ids that are not found are skipped;
            // nothing happens once the view is gone.
            for (int imageViewId : imageViewIds) {
                ImageView imageView = (ImageView) getView().findViewById(imageViewId);
                if (imageView != null) {
                    BitmapTinter.tint(imageView, headerColor);
                }
            }
        }
    }

    private void applyHeaderColor(Trainer trainer) {
        SearchBox boxView = searchView.getSearchBox();
        if (boxView != null) {
            boxView.setBackgroundResource(trainer.getTrainerResource().getColorHeaderBkg());
        }
    }

    private String getLocalizedString(int resId) {
        return getString(resId);
    }

    private int getHeaderColor(Trainer trainer) {
        // Resolves the trainer's header color resource into a color value; applyHeaderColor uses
        // the same resource as the search box background.
        return ContextCompat.getColor(requireContext(), trainer.getTrainerResource().getColorHeaderBkg());
    }

    private void requestContactsAccess() {
        // Once contacts sharing has been agreed to, the consent dialog is skipped and the flow
        // goes straight to the permission check in openContacts.
        if (ContactsConsentDialog.isContactsShared()) {
            openContacts();
            return;
        }
        // The dialog callback reports whether consent was given; only a true result continues to
        // openContacts.
        AlertDialog alertDialog = ContactsConsentDialog.createDialog(requireContext(), granted -> onPermissionDialogResult(granted));
        alertDialog.show();
        // -1 and -2 are the positive and negative button ids. AlertDialog creates its buttons only
        // once it is shown, so these lookups must follow show().
        TextView button = alertDialog.getButton(-1);
        TextView button2 = alertDialog.getButton(-2);
        if (!(button == null || button2 == null)) {
            button.setAllCaps(false);
            button2.setAllCaps(false);
        }
    }

    private void showFacebookFriends() {
        FragmentManager manager = getParentFragmentManager();
        FacebookFriendsFragment facebookFragment = FacebookFriendsFragment.newInstance();
        FragmentTransaction beginTransaction = manager.beginTransaction();
        beginTransaction.replace(android.R.id.content, facebookFragment, "fragment_FacebookFriendsFragment");
        beginTransaction.addToBackStack("fragment_FacebookFriendsFragment");
        beginTransaction.commit();
    }

    private void inviteByText() {
        // An sms: URI with no number lets the user pick the recipient; the invite text goes in the
        // sms_body extra.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("sms:"));
        intent.putExtra("sms_body", getString(R.string.buddies_invite_msg));
        // Checks that some installed app can handle the SMS intent; if none can, an explanatory
        // dialog is shown instead of the chooser.
        List<ResolveInfo> queryIntentActivities = requireActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (queryIntentActivities == null || queryIntentActivities.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.buddies_invite_no_text_intent_msg))
                    .setTitle(getResources().getString(R.string.buddies_invite_no_text_intent_title))
                    .setPositiveButton(getResources().getString(android.R.string.ok), null);
            builder.create().show();
            return;
        }
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.buddies_invite_via_title)));
    }

    private void onPermissionDialogResult(boolean z) {
        if (z) {
           openContacts();
        }
    }

    private void onSearchResult(ConnSearchViewModel searchViewModel) {
        RunnerException error = searchViewModel.getError();
        // An error stops here and leaves the adapter's previous rows in place.
        if (error != null) {
            showSearchError(error);
            return;
        }
        // Reloading on the connection view model is enabled only after a successful search.
        connViewModel.enableReloading();
        showSearchResults(searchViewModel.getAllUsers());
    }

    private void hideAlert(View view) {
        // Tapping the banner anywhere dismisses it; onAlertDismissed does the same for its dismiss
        // link.
        alertView.setVisibility(View.GONE);
    }

    private void onAddressBookAlertClicked(View view) {
        // Starts the contacts flow, then hides the banner whatever the outcome.
        requestContactsAccess();
        alertView.setVisibility(View.GONE);
    }

    private void onAlertDismissed(View view) {
        alertView.setVisibility(View.GONE);
    }

    private void confirmUnfollow(com.pelvivio.runner.pojo.MobileUser mobileUser, View view) {
        // Without a network, canConnect shows an alert and nothing is unfollowed; the options
        // dialog closes in both cases.
        if (canConnect()) {
            searchViewModel.streamUnfollow(mobileUser);
        }
        optionsDialog.hide();
    }

    private void cancelUnfollow(View view) {
        optionsDialog.hide();
    }

    public static FindFriendsFragment newInstance() {
        return new FindFriendsFragment();
    }

    private void openContacts() {
        // There are three outcomes: with the permission the contacts screen opens; without it the
        // system may call for a rationale dialog first, or the permission is requested directly.
        if (hasContactsPermission()) {
            // This can be reached from a dialog or a permission callback while the fragment is not
            // resumed, and then navigation is skipped. commitAllowingStateLoss lets the
            // transaction go through even after state has been saved.
            if (isResumed()) {
                FragmentManager manager2 = getParentFragmentManager();
                ContactsFragment newInstance = ContactsFragment.newInstance();
                FragmentTransaction beginTransaction2 = manager2.beginTransaction();
                beginTransaction2.replace(android.R.id.content, newInstance, "fragment_ContactFragment");
                beginTransaction2.addToBackStack("fragment_ContactFragment");
                beginTransaction2.commitAllowingStateLoss();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.READ_CONTACTS")) {
            // The rationale dialog's OK leads to the system permission request; Not now does
            // nothing, so the flow ends until the user tries again.
            new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_dialog_contacts_title)
                    .setMessage(getString(R.string.permission_dialog_contacts_message, getString(R.string.app_name)))
                    .setPositiveButton(R.string.dialog_ok, (dialog, which) -> FindFriendsFragment.this.requestContactsPermission())
                    .setNegativeButton(R.string.permission_dialog_not_now, (dialog, which) -> {
                    }).create().show();
        } else {
            requestContactsPermission();
        }
    }

    private void showSearchError(RunnerException error) {
        Objects.toString(error);
        hideLoading2();
        // An error that arrives after the search box was closed is not shown, so it doesn't
        // replace the guide.
        if (searchView != null && !searchView.getSearchBox().isClosed()) {
            searchView.showIndicatorMessage(error.getCustomerFriendlyTitle() + ": " + error.getCustomerFriendlyMessage("find friends"));
        }
    }

    private void showSearchResults(List list) {
        hideLoading2();
        if (searchView != null) {
            // A closed search box returns before the adapter update, so results that arrive late
            // leave the old rows.
            if (searchView.getSearchBox().isClosed()) {
                return;
            }
            // Example: a null or empty list shows the no-results text in the indicator, while one
            // or more users switch to the results list.
            if (list == null || list.isEmpty()) {
                searchView.showIndicatorMessage(getLocalizedString(R.string.connect_search_no_results));
            } else {
                searchView.showResults();
            }
        }
        userAdapter.setUsers(list);
    }

    private void requestContactsPermission() {
        PermissionHelper.requestReadContactsPermission(this);
    }

    private void showConnectAlertIfNeeded() {
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("CONNECT_CONTACTS_ALERT", Context.MODE_PRIVATE);
        // The flag is stored as true the first time the banner is shown, not when it is dismissed,
        // so the banner appears at most once per app data.
        if (!sharedPreferences.getBoolean("PREFERENCE_CONNECT_CONTACTS_ALERT_SHOW", false)) {
            alertView.setVisibility(View.VISIBLE);
            alertView.setOnClickListener(view -> hideAlert(view));
            alertView.findViewById(R.id.textViewAlertAddressBook).setOnClickListener(view -> onAddressBookAlertClicked(view));
            alertView.findViewById(R.id.textViewAlertNotNew).setOnClickListener(view -> onAlertDismissed(view));
            sharedPreferences.edit().putBoolean("PREFERENCE_CONNECT_CONTACTS_ALERT_SHOW", true).apply();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returns false so the back press propagates while the guide is showing; otherwise the
        // search box is closed and the press is consumed. With no view the press is also reported
        // as consumed.
        if (searchView != null) {
            if (searchView.getGuideView().getVisibility() == View.VISIBLE) {
                return false;
            }
            searchView.getSearchBox().closeSearch();
        }
        return true;
    }

    /**
     * Open the profile screen of a user.
     *
     * @param userId      ID of the user profile to view
     * @param displayName User name
     */
    protected void openProfile(long userId, String displayName) {
        // The profile screen reads the user id and display name from these two extras.
        Intent intent = new Intent(getActivity(), FeedProfileActivity.class);
        intent.putExtra("EXTRA_USER_ID", userId);
        intent.putExtra("EXTRA_USER_DISPLAY_NAME", displayName);
        startActivity(intent);
    }

    boolean canConnect() {
        // Shows the no-connection alert as a side effect when the network is down.
        if (RunnerAndroidApplication.isNetworkAvailable()) {
            return true;
        }
        showAlert(R.string.buddies_dialog_no_connect_title, R.string.buddies_dialog_no_connect_message);
        return false;
    }

    @Override
    public void onUserClicked(com.pelvivio.runner.pojo.MobileUser user) {
    }

    @Override
    public void onAcceptRequest(com.pelvivio.runner.pojo.MobileUser user) {
    }

    @Override
    public void onRemoveFollower(com.pelvivio.runner.pojo.MobileUser user) {
        // View profile of the found user
        openProfile(user.getUserId(), user.getDisplayName());
    }

    @Override
    public void onFollowUser(com.pelvivio.runner.pojo.MobileUser user) {
        searchViewModel.streamFollow(user);
    }

    @Override
    public void onInviteClicked() {
    }

    /**
     * Offer to stop following a user.
     *
     * @param follower User followed by the current user
     */
    @Override
    public void onUnfollowUser(com.pelvivio.runner.pojo.MobileUser follower) {
        // Unfollow requested on the signed-in user's own entry does nothing.
        if (currentUser != null && currentUser.getUserId() == follower.getUserId().longValue()) {
            return;
        }
        // The options are rebuilt on every call, and Unfollow leads to the network check in
        // confirmUnfollow.
        optionsDialog.clearOptions()
                .addOption("Unfollow", view -> confirmUnfollow(follower, view))
                .addOption("Cancel", view -> cancelUnfollow(view))
                .show();
    }

    /**
     * Set up the search box hint and listener.
     *
     * @param bundle Previous state
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // onActivityCreated runs after onViewCreated, so searchView is already set here.
        searchView.getSearchBox().getEditText().setHint(getLocalizedString(R.string.connect_search_user));
        searchView.getSearchBox().setSearchListener(new SearchBox.SearchListener() {
            /**
             * Starts searching now
             *
             * @param query What to search for
             */
            @Override
            public void onSearch(String query) {
                // A blank submission cancels any running search and shows the hint state instead
                // of starting a search.
                if (!TextUtils.isEmpty(query)) {
                    // User has entered a query
                    performSearch(query);
                } else {
                    searchViewModel.cancelSearchProgress();
                    if (searchView != null) {
                        searchView.updateSearchState(false);
                    }
                }
            }

            /**
             * Query text changed.
             *
             * @param query New query text
             */
            @Override
            public void onQueryChanged(String query) {
                // Clearing the text returns to the guide, restores the default hint, cancels the
                // search and empties the list; typing while no search is running shows the results
                // panel.
                if (TextUtils.isEmpty(query)) {
                    if (searchView != null) {
                        searchView.showGuide();
                        searchView.getSearchBox().getEditText().setHint(getLocalizedString(R.string.connect_search_user));
                    }
                    searchViewModel.cancelSearchProgress();
                    userAdapter.setUsers(new ArrayList<>());
                } else if (!searchViewModel.isSearching() && searchView != null) {
                    // Show the result list while no search is running
                    searchView.showResults();
                }
            }

            @Override
            public void onSearchCleared() {
                if (searchView != null) {
                    searchView.updateSearchState(false);
                }
                searchViewModel.cancelSearchProgress();
            }

            /**
             * Search box opened: show the search state and a cancel action.
             */
            @Override
            public void onSearchOpened() {
                if (searchView != null) {
                    // For queries of 3 or more characters, the current searching flag decides
                    // between the loading spinner and a hint message.
                    searchView.updateSearchState(searchViewModel.isSearching());
                    searchView.showCancelAction();
                    AppStaticContent content = AppContentRepository.getInstance().loadContent();
                    // While the box is open the hint comes from the app's static search content;
                    // it switches back to the connect_search_user text when the query is emptied.
                    searchView.getSearchBox().getEditText().setHint(content.getSearchContent().getPlaceholderMsg());
                }
            }
        });
    }

    /**
     * Obtain the view models and the user list adapter.
     *
     * @param bundle Most recent state
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Both view models come from this fragment's scope; the search view model must exist
        // before the subscription below.
        connViewModel = ScopeManager.getFragmentScope(this).get(ConnViewModel.class);
        searchViewModel = ScopeManager.getFragmentScope(this).get(ConnSearchViewModel.class);
        EventRegistrar eventRegistrar = EventRegistrar.of(searchViewModel);
        // Events from the search view model are routed to onSearchResult.
        eventRegistrar.subscribeFragment(this, vm -> onSearchResult((ConnSearchViewModel) vm));
        this.currentUser = UserSession.getCurrentUser();
        // The current user goes to the adapter and is also kept for the own-entry check in
        // onUnfollowUser.
        userAdapter = new UserListAdapter(this, this.currentUser);
    }

    /**
     * Inflate the find friends layout.
     *
     * @param layoutInflater LayoutInflater
     * @param viewGroup      ViewGroup
     * @param bundle         Saved state
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_connect_friends, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes the null checks in later callbacks skip view work once the
        // views are gone.
        searchView = null;
    }

    /**
     * Continue with the contacts once the read-contacts permission is granted.
     *
     * @param code Request code
     * @param perms Permission
     * @param res Result
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] res) {
        // Only request code 254 is handled. When the permission is now granted, the flow restarts
        // at requestContactsAccess, which re-checks consent before opening contacts.
        if (code == 254) {
            if (PermissionHelper.hasReadContactsPermission(getActivity())) {
                Logger.debug(Manifest.permission.READ_CONTACTS, "require permission to read contacts.", UserSession.getDisplayName());
                requestContactsAccess();
            }
        }
    }

    /**
     * Update the search view action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Ensure that the user is logged in
        if (UserSession.isLoggedIn()) {
            // The bar belongs to the activity and other screens change it, so it is looked up and
            // reset on every resume.
            TransparentActionBar actionBar = requireActivity().findViewById(R.id.transparentActionBar);
            if (searchView != null) {
                searchView.setActionBar(actionBar);
                searchView.resetActionBar();
            }
            // The query kept in the search view model is put back into the box, so returning from
            // another screen restores either the guide or the results.
            String query = searchViewModel.getQuery();
            searchView.applyQuery(query);
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Perform setup work.
     *
     * @param view View
     * @param bundle Saved state
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        AppStaticContent content = AppContentRepository.getInstance().loadContent();
        // Must run before the button wiring below, since every view lookup goes through this
        // helper.
        searchView = new FindFriendsViews(view, this.getString(R.string.hint_search_friends), this.getLocalizedString(R.string.connect_search_more_characters));

        // Allow access to contacts
        searchView.getConnectButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactsAccess();
            }
        });
        // View friends on Facebook
        searchView.getFacebookButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFacebookFriends();
            }
        });
        // Send an SMS/email
        searchView.getInviteTextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteByText();
            }
        });
        searchView.getInviteEmailButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.shareByEmail(null, getActivity());
            }
        });

        // The adapter instance from onCreate is reattached each time the view is rebuilt.
        searchView.getUserList().setAdapter(userAdapter);
        searchView.getSearchBox().getEditText().setHint(content.getSearchContent().getPlaceholderMsg());

        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
        applyHeaderColor(trainer);

        // Tint the invite icons with the trainer's header color
        tintIcons(trainer, new int[]{R.id.iv_ic_contact, R.id.iv_ic_facebook, R.id.iv_ic_text, R.id.iv_ic_email});

        // The options dialog and the alert banner are found in the activity layout, not in this
        // fragment's view.
        optionsDialog = requireActivity().findViewById(R.id.dialog_options);
        alertView = requireActivity().findViewById(R.id.viewAlert);
        // Relies on alertView having been set just above.
        showConnectAlertIfNeeded();
    }
}
