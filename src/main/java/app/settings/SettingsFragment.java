/*
 * Builds the settings screen: it shows the signed-in account or a sign-in button, a km/miles
 * choice, body weight in the chosen unit, and rows that open other screens, dialogs and a feedback
 * email. onCreate loads the default preferences, a units context and the current login state, then
 * observes login changes from the hosting activity's LoginStatusViewModel. onViewCreated binds the
 * views and the units radio group, onActivityCreated attaches click listeners through setupViews,
 * and onResume refreshes weight, account and colors. refreshAccountView rebuilds the account
 * section from UserSession and is reached from bus events, dialog results and login changes.
 * Sign-out needs two confirmations, while reset and clear-history each need one before deleting
 * files in the app's files directory.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import aps.runner.user.LoginPassportDialog;
import aps.runner.user.LoginStatusViewModel;
import aps.runner.user.UserSession;

import app.events.ProfileChangedEvent;
import app.events.AppStartedEvent;
import app.events.LoginStatusChangedEvent;
import app.events.SyncRequestedEvent;

import app.ui2.PhotoPickerFragment;

import app.runner.WelcomeState;

import app.units.PreferenceStore;

import app.utils.DeviceInfo;
import app.utils.UserIdStore;

import app.database.WorkoutDataStore;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.appunits.AppUnitsContext;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.dispatchers.AccountDispatcher;
import com.pelvivio.aps.runner.model.dispatchers.FeedDispatcher;
import com.pelvivio.aps.runner.ui.view.account.AvatarEditActivity;
import com.pelvivio.aps.runner.model.dispatchers.WorkoutDispatcher;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.runner.ui.view.settings.AboutActivity;
import com.pelvivio.aps.runner.ui.view.settings.ActiveAppsActivity;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import com.pelvivio.aps.runner.ui.view.settings.PaceDescriptionsActivity;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.runner.ui.view.settings.SwitchEnvironmentActivity;
import com.pelvivio.aps.runner.ui.view.settings.TermsAndConditionsActivity;
import com.pelvivio.aps.runner.ui.widget.CircleFadingNetworkImageView;
import com.pelvivio.aps.runner.ui.widget.trainerStyle.TrainerColorActionButton;
import com.pelvivio.aps.runner.ui.widget.trainerStyle.TrainerColorToggle;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.service.MobileUser;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class SettingsFragment extends PhotoPickerFragment {

    private View titleView;
    private CircleFadingNetworkImageView avatarView;
    private TextView userNameView;
    private TextView emailView;
    private View signOutLayout;
    private TrainerColorActionButton signOutButton;
    private TrainerColorToggle privateAccountToggle;
    private View weightLayout;
    private View workoutOptionsLayout;
    private TextView weightTextView;
    private View clearHistoryLayout;
    private View resetLayout;
    private View aboutLayout;
    private View termsLayout;
    private View feedbackLayout;
    private View otherAppsLayout;
    private View userSettingsLayout;
    private View myBadgesView;
    private View accountInfoLayout;
    private TrainerColorActionButton signInButton;
    private RadioGroup unitsRadioGroup;
    private RadioButton kmRadio;
    private RadioButton miRadio;
    /**
     * Created in onCreate and shared by the radio listener, which writes the units style, and
     * updateWeightDisplay, which reads it.
     */
    private AppUnitsContext unitsContext;
    /**
     * Default shared preferences of the app; clearAllData wipes this file and rewrites a few keys.
     */
    private SharedPreferences preferences;
    /**
     * Last login state this fragment knew of. onLoggedInChanged compares against it so the event
     * post and refresh happen only on a change, and signOutUser sets it to false.
     */
    private boolean loggedIn;
    private View viewProfileLayout;
    private View paceDescriptionsLayout;

    private View switchEnvironmentLayout;
    private View innerConfigLayout;
    private TextView innerConfigTitleView;

    @Override
    public String getTitle() {
        // A fixed literal rather than a string resource, so the title is not localised.
        return "Settings";
    }

    // ------------------------------------------------------------------------
    // Fragment Lifecycle
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = requireContext();
        // Resolving the default preferences name opens the same file PreferenceManager uses by
        // default, which is the file clearAllData later clears.
        String sharedPrefName = PreferenceManager.getDefaultSharedPreferencesName(context);
        preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);

        // Every units-style read and write in this fragment goes through this one context.
        unitsContext = new AppUnitsContext(new PreferenceStore());

        // Seeded before observing, so the first delivered value posts an event only if it differs
        // from the session's current state.
        loggedIn = UserSession.isLoggedIn();
        LoginStatusViewModel viewModel = new ViewModelProvider(requireActivity())
                .get(LoginStatusViewModel.class);
        // Observed with the fragment as lifecycle owner, so values arrive only while the fragment
        // is started and stop once it is destroyed.
        viewModel.getStatusResults().observe(this, given -> onLoggedInChanged((Boolean) given));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has bound every view field, so the listeners in setupViews
        // attach to views that already exist.
        setupViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pace Descriptions Layout
        boolean showPaceDescriptions = getResources().getBoolean(R.bool.settings_show_pace_descriptions);
        paceDescriptionsLayout = view.findViewById(R.id.layout_pace_descriptions);
        paceDescriptionsLayout.setVisibility(showPaceDescriptions ? View.VISIBLE : View.GONE);
        if (showPaceDescriptions) {
            paceDescriptionsLayout.setOnClickListener(this::onPaceDescriptionsClicked);
        }

        // Retrieve all referenced views
        titleView = view.findViewById(R.id.text_view_title);
        signInButton = view.findViewById(R.id.button_sign_in);
        accountInfoLayout = view.findViewById(R.id.layout_account_info);
        avatarView = view.findViewById(R.id.image_view_user_avatar);
        userNameView = view.findViewById(R.id.text_view_user_name);
        emailView = view.findViewById(R.id.text_view_email);
        userSettingsLayout = view.findViewById(R.id.layout_user_settings);
        viewProfileLayout = view.findViewById(R.id.layout_view_profile);
        myBadgesView = view.findViewById(R.id.layout_my_badges);
        // The badges row is hidden unconditionally.
        myBadgesView.setVisibility(View.GONE);
        privateAccountToggle = view.findViewById(R.id.toggle_private_account);
        signOutLayout = view.findViewById(R.id.layout_sign_out);
        signOutButton = view.findViewById(R.id.btn_sign_out);
        signOutButton.setText(R.string.settings_account_logout);
        weightLayout = view.findViewById(R.id.layout_weight);
        workoutOptionsLayout = view.findViewById(R.id.layout_workout_options);
        weightTextView = view.findViewById(R.id.tv_weight);
        clearHistoryLayout = view.findViewById(R.id.layout_clear_history);
        resetLayout = view.findViewById(R.id.layout_reset);
        aboutLayout = view.findViewById(R.id.layout_about);
        termsLayout = view.findViewById(R.id.layout_terms);
        otherAppsLayout = view.findViewById(R.id.layout_other_apps);
        feedbackLayout = view.findViewById(R.id.layout_feedback);

        innerConfigLayout = view.findViewById(R.id.layout_category_inner_config);
        switchEnvironmentLayout = view.findViewById(R.id.layout_switch_environment);
        innerConfigTitleView = view.findViewById(R.id.text_view_inner_config_title);
        unitsRadioGroup = view.findViewById(R.id.radio_group_units);
        kmRadio = view.findViewById(R.id.radio_km);
        miRadio = view.findViewById(R.id.radio_mi);

        // Initial check state comes from the stored units style, and miles is set to the opposite
        // so exactly one button is checked. Both are set before the listener is attached, so this
        // setup does not write the style back.
        kmRadio.setChecked(AppUnitsContext.UnitsStyle.METRIC == unitsContext.getUnitsStyle());
        miRadio.setChecked(!kmRadio.isChecked());
        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The style comes from kmRadio rather than checkedId. For example, tapping miles
                // unchecks km, so IMPERIAL is stored and the weight is shown again with the pounds
                // label.
                AppUnitsContext.UnitsStyle newUnitsStyle = kmRadio.isChecked()
                        ? AppUnitsContext.UnitsStyle.METRIC
                        : AppUnitsContext.UnitsStyle.IMPERIAL;

                unitsContext.setUnitsStyle(newUnitsStyle);
                updateWeightDisplay();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Weight and units can change in EditWeightActivity and the account can change elsewhere,
        // so both are redrawn each time the screen returns.
        updateWeightDisplay();
        refreshAccountView();
        applyTrainerColors();
        // Asks the account dispatcher for the logged-in user on every resume; the return value is
        // not used here.
        AccountDispatcher.getInstance().getLoggedInUser();
    }

    @Override
    public void onPause() {
        ((RunnerAndroidApplication) requireActivity().getApplication())
                .getVolumeController()
                .releaseIfActive();
        // The volume controller is released before the superclass pause runs.
        super.onPause();
    }

    // ------------------------------------------------------------------------
    // EventBus Event Handlers
    // ------------------------------------------------------------------------

    public void onEvent(LoginStatusChangedEvent event) {
        Objects.toString(event);
        // Whatever the event carries, the account section is rebuilt from the current session.
        refreshAccountView();
    }

    public void onEvent(ProfileChangedEvent event) {
        Objects.toString(event);
        // Profile edits such as a new name or picture appear once refreshAccountView reads the
        // session again.
        refreshAccountView();
    }

    public void onEvent(AppStartedEvent event) {
        Objects.toString(event);
        // Rebuilt at app start so the section matches a session restored during launch.
        refreshAccountView();
    }

    /** Posted once the avatar is uploaded: the user is read again for the new picture. */
    public void onEvent(SyncRequestedEvent event) {
        AccountDispatcher.getInstance().getLoggedInUser();
    }

    // ------------------------------------------------------------------------
    // View Setup / Update
    // ------------------------------------------------------------------------

    private void setupViews() {
        // Account and weight are drawn before any listener is attached.
        refreshAccountView();
        updateWeightDisplay();

        weightLayout.setOnClickListener(this::onWeightClicked);
        workoutOptionsLayout.setOnClickListener(this::onWorkoutOptionsClicked);
        clearHistoryLayout.setOnClickListener(this::onClearHistoryClicked);
        resetLayout.setOnClickListener(this::onResetClicked);

        aboutLayout.setOnClickListener(this::onAboutClicked);
        termsLayout.setOnClickListener(this::onTermsClicked);
        otherAppsLayout.setOnClickListener(this::onOtherAppsClicked);
        feedbackLayout.setOnClickListener(this::onFeedbackClicked);
        switchEnvironmentLayout.setOnClickListener(v -> startActivity(new Intent(getActivity(), SwitchEnvironmentActivity.class)));

        // The inner config category is hidden each time setup runs, after its listener has been
        // attached.
        hideInnerConfig();
    }

    private void hideInnerConfig() {
        innerConfigLayout.setVisibility(View.GONE);
    }

    private void refreshAccountView() {
        MobileUser loggedInUser = UserSession.getCurrentUser();

        // No session user: only the sign-in button is shown, and the user settings, account info
        // and sign-out rows are hidden.
        if (loggedInUser == null) {
            userSettingsLayout.setVisibility(View.GONE);
            accountInfoLayout.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
            signInButton.setOnClickListener(this::onSignInClicked);
            signOutLayout.setVisibility(View.GONE);
        } else {
            userSettingsLayout.setVisibility(View.VISIBLE);
            accountInfoLayout.setVisibility(View.VISIBLE);
            signInButton.setVisibility(View.GONE);

            final String userName = loggedInUser.getDisplayName();
            final String pictureUrl = loggedInUser.getPictureUrl();
            // getAccess is treated as "profile shared", and the private toggle shows the inverse.
            boolean shared = loggedInUser.getAccess();

            avatarView.setImageUrl(pictureUrl, RunnerAndroidApplication.getInstance().getImageLoader());
            avatarView.setOnClickListener(this::onAvatarClicked);

            userNameView.setText(userName);
            emailView.setText(loggedInUser.getDisplayName());

            viewProfileLayout.setOnClickListener(this::onViewProfileClicked);

            privateAccountToggle.setChecked(!shared);
            // The lambda captures shared as read during this refresh, so onPrivateToggled compares
            // the new state with that value. Each refresh installs a fresh listener with the
            // latest value.
            privateAccountToggle.setOnCheckedChangeListener(
                    checked -> onPrivateToggled(shared, checked));

            signOutLayout.setVisibility(View.VISIBLE);
            signOutButton.setOnClickListener(this::onSignOutClicked);
            // The sign-out button is recolored only when it reports a trainer change since it was
            // last colored.
            if (signOutButton.hasTrainerChanged()) {
                signOutButton.updateTrainerColor();
            }
        }
    }

    // ------------------------------------------------------------------------
    // Button / Layout Click Handlers
    // ------------------------------------------------------------------------

    private void onSignInClicked(View v) {
        showLoginDialog();
    }

    private void onSignOutClicked(View v) {
        showSignOutDialog();
    }

    private void onViewProfileClicked(View v) {
        showViewProfileDialog();
    }

    /** The photo source dialog opens once storage access is granted (PhotoPickerFragment). */
    private void onAvatarClicked(View v) {
        // The permission requested depends on API level: READ_MEDIA_AUDIO from TIRAMISU on,
        // WRITE_EXTERNAL_STORAGE below. The grant result comes back under
        // PERMISSIONS_REQUEST_STORAGE.
        requestPermissions(new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? android.Manifest.permission.READ_MEDIA_AUDIO : android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_STORAGE);
    }

    @Override
    protected void onPhotoPicked(String photoPath) {
        // A null path means no photo was picked, and nothing opens. Request code 3 is the one
        // onActivityResult matches.
        if (photoPath != null) {
            startActivityForResult(new Intent(getActivity(), AvatarEditActivity.class).putExtra("avatar_url", photoPath), 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: the cropped avatar from AvatarEditActivity goes to the back end
        if (requestCode == 3 && resultCode == android.app.Activity.RESULT_OK && data != null
                && data.getStringExtra("edited_avatar_bitmap_path") != null) {
            FeedDispatcher.getInstance().uploadAvatar(data.getStringExtra("edited_avatar_bitmap_path"));
        }
    }

    private void onPrivateToggled(boolean shared, boolean isChecked) {
        // The arguments are passed in the order isPrivate, then shared, which is the reverse of
        // this method's parameters.
        updatePrivateAccount(isChecked, shared);
    }

    private void onWeightClicked(View v) {
        openEditWeight();
    }

    private void onWorkoutOptionsClicked(View v) {
        openWorkoutOptions();
    }

    private void onClearHistoryClicked(View v) {
        showClearHistoryDialog();
    }

    private void onResetClicked(View v) {
        showResetDialog();
    }

    private void onAboutClicked(View v) {
        openAbout();
    }

    private void onTermsClicked(View v) {
        openTerms();
    }

    private void onOtherAppsClicked(View v) {
        openActiveApps();
    }

    private void onFeedbackClicked(View v) {
        // A null attachment skips both attachment branches in sendFeedback, so the email has no
        // file and a subject without the file tag.
        sendFeedback(null);
    }

    private void onPaceDescriptionsClicked(View v) {
        PaceDescriptionsActivity.start(getContext());
    }

    // ------------------------------------------------------------------------
    // Logged in Changed Handler
    // ------------------------------------------------------------------------

    private void onLoggedInChanged(Boolean newLoggedIn) {
        // The Boolean is unboxed for the comparison. Only a real change updates the field, posts
        // LoginStatusChangedEvent and redraws.
        if (newLoggedIn != loggedIn) {
            loggedIn = newLoggedIn;
            LoginStatusChangedEvent.post(newLoggedIn);
            refreshAccountView();
        }
        // Command 1 is sent to WorkoutSyncService on every true value, including repeats that did
        // not change loggedIn.
        if (newLoggedIn) {
            WorkoutSyncService.sendCommand(requireContext(), 1);
        }
    }

    // ------------------------------------------------------------------------
    // Dialog / Helper Methods
    // ------------------------------------------------------------------------

    private void openAbout() {
        // Opens the bundled about.html page with the about title and settings label strings.
        AboutActivity.start(getActivity(), "about.html",
                getString(R.string.settings_about),
                getString(R.string.settings_label));
    }

    private void openEditWeight() {
        Intent intent = new Intent(getActivity(), EditWeightActivity.class);
        startActivity(intent);
    }

    private void openActiveApps() {
        ActiveAppsActivity.start(getActivity());
    }

    private void openTerms() {
        TermsAndConditionsActivity.start(getActivity());
    }

    private void showViewProfileDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.settings_view_profile);
        builder.setMessage(R.string.settings_view_profile_message);
        // Yes opens the web profile, and that handler dismisses the dialog itself.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> openProfileInBrowser(dialog, which));
        builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * First of the two sign-out dialogs. Its positive button leads to the second dialog, and
     * cancelling it redraws the account section.
     */
    private void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.account_logout_message)
                .setCancelable(true)
                .setPositiveButton(R.string.account_logout_ok,
                        (dialog, which) -> onSignOutFirstConfirmed(dialog, which))
                .setNegativeButton(R.string.account_logout_cancel,
                        (dialog, which) -> dialog.cancel())
                .setOnCancelListener(this::onSignOutDismissed);
        Dialog dialog = builder.create();
        // The title is set on the created dialog rather than on the builder.
        dialog.setTitle(R.string.account_logout_title);
        dialog.show();
    }

    private void showResetDialog() {
        Resources res = getResources();

        // Confirming calls onResetConfirmed, which wipes all local data and signs out; cancel only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(res.getString(R.string.dialog_reset_warning))
                .setCancelable(true)
                .setPositiveButton(res.getString(R.string.dialog_reset_confirm),
                        (dialog, which) -> onResetConfirmed(dialog, which))
                .setNegativeButton(res.getString(R.string.dialog_reset_cancel),
                        (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.setTitle(R.string.dialog_reset_title);
        alert.setIcon(R.drawable.ic_dialog_alert);
        alert.show();
    }

    private void showLoginDialog() {
        // The login dialog is placed in the activity's root content container through the parent
        // fragment manager.
        LoginPassportDialog.show(
                getParentFragmentManager(),
                android.R.id.content
        );
    }

    private void signOutUser() {
        // The session is cleared first so refreshAccountView sees no user and shows the sign-in
        // button. loggedIn is then set false, so a later observed false posts no event.
        UserSession.logout();
        refreshAccountView();
        loggedIn = false;
    }

    private void onSignOutFirstConfirmed(DialogInterface dialog, int which) {
        // The first dialog is dismissed before the second opens, so the two are never stacked.
        dialog.dismiss();
        showSignOutConfirmDialog();
    }

    private void showSignOutConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.account_logout_double_confirm_msg)
                .setCancelable(true)
                .setPositiveButton(R.string.account_logout_ok,
                        (dialog, which) -> onSignOutConfirmed(dialog, which))
                .setNegativeButton(R.string.account_logout_cancel,
                        (dialog, which) -> dialog.cancel())
                .setOnCancelListener(this::onSignOutCancelled);
        Dialog dialog = builder.create();
        dialog.setTitle(R.string.account_logout_double_confirm_title);
        dialog.show();
    }

    private void onSignOutConfirmed(DialogInterface dialog, int which) {
        signOutUser();
        dialog.dismiss();
    }

    private void onSignOutCancelled(DialogInterface dialog) {
        // Cancelling the second confirmation redraws the account section from the session, which
        // is still signed in.
        refreshAccountView();
    }

    private void onSignOutDismissed(DialogInterface dialogInterface) {
        // Cancelling the first dialog also redraws the account section.
        refreshAccountView();
    }

    private void showClearHistoryDialog() {
        Resources res = getResources();

        // Confirming calls onClearHistoryConfirmed; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(res.getString(R.string.dialog_clear_warning))
                .setCancelable(true)
                .setPositiveButton(res.getString(R.string.dialog_clear_confirm),
                        (dialog, which) -> onClearHistoryConfirmed(dialog, which))
                .setNegativeButton(res.getString(R.string.dialog_clear_cancel),
                        (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.setTitle(res.getString(R.string.dialog_clear_title));
        alert.setIcon(R.drawable.ic_dialog_alert);
        alert.show();
    }

    private void onClearHistoryConfirmed(DialogInterface dialog, int which) {
        // The toast shows once clearLocalHistory returns, which can be while its cloud deletion
        // dialog is still open.
        clearLocalHistory();
        Resources res = getResources();
        Toast.makeText(getActivity(),
                res.getString(R.string.toast_clear_done),
                Toast.LENGTH_SHORT).show();
    }

    private void clearLocalHistory() {
        File filesDir = requireActivity().getApplicationContext().getFilesDir();
        // Only top-level files ending in .dat or .json are matched. listFiles returns null if the
        // directory cannot be read, and the check below skips deletion in that case.
        File[] files = filesDir.listFiles((dir, name) ->
                name.endsWith(".dat") || name.endsWith(".json"));

        if (files != null) {
            for (File file : files) {
                // The delete result does not change the flow; a file that fails to delete stays in
                // place and the loop moves on.
                if (file.delete()) {
                    file.getAbsolutePath();
                } else {
                    file.getAbsolutePath();
                }
            }
        }

        // After the files are gone, the default plan is loaded again and the free-run plan is
        // requested.
        RunnerAndroidApplication.getInstance().loadDefaultPlan();
        RunnerAndroidApplication.getInstance().getFreerunPlan();

        MobileUser user = UserSession.getCurrentUser();
        if (user != null) {
            // Local cloud data is removed under the signed-in user's id as a string; it is skipped
            // when no one is signed in.
            WorkoutDataStore.deleteCloudData(String.valueOf(user.getUserId()));
        }

        // The server-side question is asked only with a passport token and a network connection.
        // Yes deletes all endurance workouts through WorkoutDispatcher.
        if (PassportManager.getCurrentToken() != null && RunnerAndroidApplication.isNetworkAvailable()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder
                    .setMessage(R.string.dialog_clear_cloud_workout_msg)
                    .setCancelable(true)
                    .setPositiveButton(R.string.dialog_clear_cloud_workout_yes,
                            (dialog, which) -> WorkoutDispatcher.getInstance().deleteAllEnduranceWorkouts())
                    .setNegativeButton(R.string.dialog_clear_cloud_workout_no,
                            (dialog, which) -> dialog.cancel());
            Dialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle(R.string.dialog_clear_cloud_workout_title);
            alertDialog.show();
        }
    }

    private void openProfileInBrowser(DialogInterface dialog, int which) {
        // The address is the current environment's web base URL with /my_profile appended.
        String url = RunnerAndroidApplication.getAppConfig().getCurrentEnvironment().getWebUrl()
                + "/my_profile";
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse(url));
        startActivity(browser);
        dialog.dismiss();
    }

    private void updateWeightDisplay() {
        // Weight is stored in metric; a negative value means none is set, and the text is cleared.
        double weightVal = RunnerAndroidApplication.getAppConfig().getWeightStore().getWeight();

        if (weightVal < 0) {
            weightTextView.setText(null);
            return;
        }

        AppUnitsContext.UnitsStyle currentUnits = this.unitsContext.getUnitsStyle();
        boolean isMetric = AppUnitsContext.UnitsStyle.METRIC.equals(currentUnits);
        String unitLabel =
                isMetric ? getString(R.string.edit_weight_kg) : getString(R.string.edit_weight_lbs);

        // The stored metric value is converted to the selected style and rounded half up. For
        // example, 70.4 in metric becomes 70 and 70.5 becomes 71, each followed by a space and the
        // unit label.
        int weight =
                (int)
                        Math.round(
                                unitsContext.getUnit("Weight").convert(
                                        weightVal,
                                        AppUnitsContext.UnitsStyle.METRIC,
                                        isMetric
                                                ? AppUnitsContext.UnitsStyle.METRIC
                                                : AppUnitsContext.UnitsStyle.IMPERIAL));
        weightTextView.setText(weight + " " + unitLabel);
    }

    private void openWorkoutOptions() {
        // The action string travels on an explicit intent, so the class alone decides which
        // activity starts and the action is data for SettingsContainerActivity.
        Intent intent = new Intent("workoutOptions");
        intent.setClass(getActivity(), SettingsContainerActivity.class);
        startActivity(intent);
    }

    private void clearAllData(boolean reset, boolean resetAll) {
        Context ctx = requireActivity().getApplicationContext();
        File filesDir = ctx.getFilesDir();
        // Unlike clearLocalHistory, this lists every top-level file in the files directory with no
        // name filter.
        File[] files = filesDir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.delete()) {
                    file.getAbsolutePath();
                } else {
                    file.getAbsolutePath();
                }
            }
        }

        // Server-side endurance workouts are deleted only when resetAll is true; onResetConfirmed
        // passes false.
        if (resetAll) {
            WorkoutDispatcher.getInstance().deleteAllEnduranceWorkouts();
        }

        // The welcome screen's shown version is loaded before the preferences are cleared and
        // saved again afterwards, so it survives editor.clear. Reversing this order would lose it.
        WelcomeState.getInstance().loadShownVersion(getActivity());

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.clear();
        // After clearing, the trainer preference is written back with the default trainer id from
        // resources.
        editor.putString("settings_trainer", getResources().getString(R.string.default_trainer_id));
        editor.apply();

        WelcomeState.getInstance().saveShownVersion(getActivity());

        // Weight is reset and both plans are reloaded so the app has data again after the files
        // were removed.
        RunnerAndroidApplication.getAppConfig().getWeightStore().resetWeight();
        RunnerAndroidApplication.getInstance().loadDefaultPlan();
        RunnerAndroidApplication.getInstance().getFreerunPlan();

        // With reset, every locally stored workout is deleted and the user is signed out.
        if (reset) {
            WorkoutDataStore.deleteAllWorkouts();
            signOutUser();
        }
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        clearAllData(true, false);
        // App state is cleared only after clearAllData has finished deleting and rewriting.
        RunnerAndroidApplication.getInstance().clearState();
        Resources res = getResources();
        Toast.makeText(getActivity(),
                res.getString(R.string.toast_reset_done),
                Toast.LENGTH_SHORT).show();
    }

    private void applyTrainerColors() {
        // The current trainer's action bar color goes on the title, and the sign-in button and
        // private toggle are recolored to match.
        Trainer t = RunnerAndroidApplication.getInstance().getTrainer();

        titleView.setBackgroundColor(t.getActionBarColor());
        signInButton.updateTrainerColor();
        privateAccountToggle.refreshIcon();
    }

    private void updatePrivateAccount(boolean isPrivate, boolean shared) {
        // The server is contacted only on a real change. For example, if shared was true and the
        // box is now checked, newShared is false, so shareProfile(false) is sent. Offline, an
        // error dialog appears and the toggle keeps its new state.
        boolean newShared = !isPrivate;
        if (shared != newShared) {
            if (RunnerAndroidApplication.isNetworkAvailable()) {
                AccountDispatcher.getInstance().shareProfile(newShared);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.exception_message_network,
                                "update account private"))
                        .setPositiveButton(R.string.dialog_ok, null)
                        .setTitle(R.string.exception_title_network)
                        .create()
                        .show();
            }
        }
    }

    private void sendFeedback(String attachmentPath) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The single recipient is the support address from resources.
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{
                        getString(R.string.support_email_address)
                });

        final String template = getResources()
                .getString(R.string.feedback_subject);
        final String appName = getResources()
                .getString(R.string.app_name_for_external);
        // The app name fills the subject template's format placeholder.
        final String subject = String.format(template, appName);

        String attachmentText = "";
        if (!TextUtils.isEmpty(attachmentPath)) {
            // The tag shows the path's extension in upper case; for example, a path ending in .log
            // adds " [with LOG file]" to the subject.
            final String extension = MimeTypeMap.getFileExtensionFromUrl(attachmentPath).toUpperCase();
            attachmentText = " [with " + extension + " file]";
        }
        final String fullSubject = subject + attachmentText;

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, fullSubject);

        if (!TextUtils.isEmpty(attachmentPath)) {
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(attachmentPath));
            if (mimeType == null) {
                mimeType = "*/*";
            }
            emailIntent.setType(mimeType);
            emailIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + attachmentPath));
        }

        final String appVersion = ((RunnerAndroidApplication) requireActivity().getApplication())
                .getVersionLabel();
        // The body begins with five blank lines for the user's text, followed by app version,
        // device, model, manufacturer, OS and the stored log id.
        final String emailBody =
                String.format("\n\n\n\n\nApp version: %s\n", appVersion) +
                String.format("Device: %s\n", Build.DEVICE) +
                String.format("Model: %s\n", Build.MODEL) +
                String.format("Manufacturer: %s\n", Build.MANUFACTURER) +
                String.format("OS: %s\n", DeviceInfo.getOsVersionString()) +
                String.format("LogId: %s\n", UserIdStore.getOrCreateUserId());
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        // This replaces any type set in the attachment branch, so the final type is always
        // plain/text.
        emailIntent.setType("plain/text");

        String title = getResources().getString(R.string.feedback_share_title);
        Intent chooserIntent = Intent.createChooser(emailIntent, title);

        final PackageManager pm = requireActivity().getPackageManager();
        // The chooser intent is queried with MATCH_DEFAULT_ONLY, and an empty or null result shows
        // the no-email-client dialog instead of starting the chooser.
        List<ResolveInfo> addressees = pm.queryIntentActivities(
                chooserIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (addressees == null || addressees.size() == 0) {
            android.app.AlertDialog.Builder builder =
                    new android.app.AlertDialog.Builder(getActivity());
            builder
                    .setMessage(getResources()
                            .getString(R.string.no_email_client_found_messagge))
                    .setTitle(getResources()
                            .getString(R.string.no_email_client_found_title))
                    .setPositiveButton(getResources().getString(android.R.string.ok), null);
            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            startActivity(chooserIntent);
        }
    }

}
