/*
 * Runs the main five-tab screen, which opens on the workout tab and handles start-up work.
 * onCreate selects the workout tab and tints the tab bar background. It then recovers any pending
 * workout restore, runs the weight-prompt onboarding and, when needed, launches the welcome
 * screen, whose cancellation finishes this activity. onResume starts sync once a login token
 * exists. Event-bus events start sync after a login change or reset the tabs after a logout. A
 * static instance and a pending object let other code reach the live activity.
 */
package com.pelvivio.aps.runner.ui.view.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;

import app.ui2.TitledFragment;

import com.pelvivio.android.permissions.PermissionChecker;
import com.pelvivio.android.permissions.PermissionsResults;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.sync.WorkoutRestoreManager;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.runner.ui.view.WelcomeActivity;
import com.pelvivio.aps.runner.ui.view.community.CommunityFragment;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import com.pelvivio.aps.runner.ui.widget.bottomTabs.BottomTabLayout;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.google.android.material.snackbar.Snackbar;

import app.events.LoginStatusChangedEvent;
import app.events.LogoutRequestedEvent;

import app.favorites.EventsTabFragment;

import java.util.Objects;

import androidx.activity.result.ActivityResultLauncher;

import app.permission.RuntimePermissionBuilder;

import app.workout.ui.WorkoutLogsFragment;

import app.settings.SettingsFragment;

import app.tasks.ActivityHost;
import app.tasks.TaskManager;

import app.utils.BitmapTinter;
import app.utils.UpgradeHelper;

import app.runner.WelcomeState;

import app.ui.workout.WorkoutFragment;

public class MainActivity extends GcmActivity implements ActivityHost {
    /**
     * Set in onCreate and nulled in onDestroy, so callers of getInstance must handle null.
     */
    private static MainActivity instance;
    private Object pending;
    private ImageView tabBackground;
    private boolean showWelcome;
    private boolean syncStarted;
    /**
     * Both launchers are field initialisers because the Activity Result API needs registration
     * before the activity reaches the started state.
     */
    private final ActivityResultLauncher resultLauncher = this.registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            this::onLoginResult
    );
    private final ActivityResultLauncher permissionLauncher = this.registerForActivityResult(
            new PermissionChecker(),
            this::onPermissionResult
    );
    /**
     * Makes the notification prompt launch at most once per activity instance, even though onStart
     * runs many times.
     */
    private boolean notificationRequested;

    public MainActivity() {
        this.showWelcome = false;
        this.syncStarted = false;
        this.notificationRequested = false;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    public void onEvent(LoginStatusChangedEvent event) {
        Objects.toString(event);
        // startSync does nothing without a token or once sync has already started, so repeated
        // login events are harmless.
        startSync();
    }

    public void onEvent(LogoutRequestedEvent event) {
        Objects.toString(event);
        // After logout the bar's selection is refreshed and its background retinted from the
        // current trainer's colour.
        clearTabs();
        applyTabBackground();
    }

    @Override
    protected BottomTabLayout.TabInfo[] getTabItems() {
        // The array order is the bar's display order; the workout entry passes an extra true flag,
        // and the events entry uses one icon for both states.
        return new BottomTabLayout.TabInfo[] {
                new BottomTabLayout.TabInfo(R.id.tab_log, R.drawable.ic_tab_log, R.drawable.ic_tab_log_base, R.string.tab_log),
                new BottomTabLayout.TabInfo(R.id.tab_community, R.drawable.ic_tab_community, R.drawable.ic_tab_community_base, R.string.tab_community),
                new BottomTabLayout.TabInfo(R.id.tab_workout, R.drawable.ic_tab_workout, R.drawable.ic_tab_workout_base, R.string.tab_workout, true),
                new BottomTabLayout.TabInfo(R.id.tab_events, R.drawable.ic_tab_event, R.drawable.ic_tab_event, R.string.tab_events),
                new BottomTabLayout.TabInfo(R.id.tab_settings, R.drawable.ic_tab_settings, R.drawable.ic_tab_settings_base, R.string.tab_settings)
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    private void showPermissionSnackbar(boolean granted) {
        if (!granted) {
            // Shown only on denial, anchored to the tab bar.
            Snackbar.make(this.findViewById(R.id.bottom_tab_layout), R.string.permission_notification, Snackbar.LENGTH_LONG).show();
        }
    }

    private void startSync() {
        // Needs a login token and runs at most once per activity instance; both onResume and the
        // login event call it.
        if (PassportManager.getCurrentToken() != null && !this.syncStarted) {
            this.syncStarted = true;
            this.loadFcmToken();
            WorkoutSyncService.sendCommand(this, 1);
        }
    }

    private void requestNotificationPermission() {
        if (!this.notificationRequested) {
            this.notificationRequested = true;
            // POST_NOTIFICATIONS is a runtime permission only from API 33. On older versions the
            // flag is still set but nothing is launched.
            if (Build.VERSION.SDK_INT >= 33) {
                RuntimePermissionBuilder builder = new RuntimePermissionBuilder(this).addPermission("android.permission.POST_NOTIFICATIONS", R.string.permission_notification_explain);
                this.permissionLauncher.launch(builder.build());
            }
        }
    }

    @Override
    protected TitledFragment createTabFragment(int id) {
        if (id == R.id.tab_log) {
            return new WorkoutLogsFragment();
        }

        if (id == R.id.tab_community) {
            return new CommunityFragment();
        }

        if (id == R.id.tab_workout) {
            return new WorkoutFragment();
        }

        if (id == R.id.tab_events) {
            return new EventsTabFragment();
        }

        if (id == R.id.tab_settings) {
            return new SettingsFragment();
        }

        // Unknown ids give null, which TabController.showTab treats as nothing to show.
        return null;
    }

    @Override
    protected String getTabTag(int id) {
        if (id == R.id.tab_log) {
            return "Logs";
        } else if (id == R.id.tab_community) {
            return "Community";
        } else if (id == R.id.tab_workout) {
            return "Workout";
        } else if (id == R.id.tab_events) {
            return "Events";
        } else if (id == R.id.tab_settings) {
            return "Settings";
        }

        // A null tag makes showTab return early, and closeActivity finds no fragment.
        return null;
    }

    public void setPending(Object obj) {
        this.pending = obj;
    }

    public Object getPending() {
        return this.pending;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public void clearPending() {
        if(this.pending != null) {
            this.pending = null;
        }
    }

    private void onLoginResult(ActivityResult result) {
        // Cancelling the welcome screen finishes this activity; any other result carries on.
        if(result.getResultCode() == RESULT_CANCELED) {
            this.finish();
        }
    }

    private void onPermissionResult(PermissionsResults results) {
        if (Build.VERSION.SDK_INT >= 33) {
            // A null result counts as denied, so the snackbar appears.
            boolean granted = results == null ? false : results.isPermissionGranted("android.permission.POST_NOTIFICATIONS");
            this.showPermissionSnackbar(granted);
        }
    }

    public void postRefreshWorkout(final boolean restart, final int length) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread. The refresh then runs on a later
        // pass of that loop.
        new Handler().post(() -> refreshWorkout(restart, length));
    }

    private void refreshWorkout(boolean enforce, int expectedLength) {
        // The fragment is found by the workout tab's tag; if that tab has never been shown, no
        // fragment exists and the request is dropped.
        WorkoutFragment fragment = (WorkoutFragment)getSupportFragmentManager().findFragmentByTag(getTabTag(R.id.tab_workout));
        if (fragment != null) {
            fragment.openWorkout(enforce, expectedLength);
        }
    }

    @Override
    public Activity getActivity2() {
        return this;
    }

    @Override
    public String getKey() {
        return MainActivity.class.getName();
    }

    @Override
    protected void closeActivity() {
        TitledFragment fragment = (TitledFragment)getSupportFragmentManager().findFragmentByTag(this.getTabTag(this.getCurrentTabId()));
        // If the visible tab's fragment reports itself optional, the close request is ignored.
        if (fragment != null && fragment.isOptional()) {
            return;
        }

        // While an education task runs for this activity's key, closing starts that dialog instead
        // of closing.
        if (TaskManager.isRunning(this.getKey())) {
            TaskManager.start(R.id.dialog_education, this);
        } else {
            super.closeActivity();
        }
    }

    private void checkOnboarding() {
        // The prompt is marked as shown before it launches, so it appears once; the education flow
        // advances here only when no weight prompt is due.
        if (RunnerAndroidApplication.getAppConfig().getWeightStore().shouldShowWeightPrompt()) {
            RunnerAndroidApplication.getAppConfig().getWeightStore().markWeightPromptShown();
            Intent intent = new Intent(this, EditWeightActivity.class);
            intent.putExtra("EXTRA_ON_BOARDING", true);
            this.startActivity(intent);
        } else {
            TaskManager.advance(this, R.id.dialog_education);
        }
    }

    private void showWelcomeIfNeeded() {
        if (showWelcome) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            this.resultLauncher.launch(intent);
        }
    }

    private void applyTabBackground() {
        int color = androidx.core.content.ContextCompat.getColor(this, RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorTabBkg());
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bkg_nav_base);
        BitmapTinter.tint(bitmap, tabBackground, color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Runs on every create, so the bar moves to the workout tab even after a state restore.
        this.selectTab(R.id.tab_workout);
        // Must be looked up before applyTabBackground, which tints the bitmap into this view.
        this.tabBackground = (ImageView) findViewById(R.id.view_tab_bkg);
        this.tabBackground.setAlpha(0.95f);
        this.applyTabBackground();
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        WorkoutRestoreManager.recoverPendingRestore(this);
        this.checkOnboarding();
        // showWelcome is assigned only here, so it must come before showWelcomeIfNeeded.
        this.showWelcome = WelcomeState.shouldShowWelcome(this);
        this.showWelcomeIfNeeded();
        PassportManager.getCurrentToken();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            boolean redirectToCommunity = intent.getBooleanExtra("EXTRA_REDIRECT_TO_COMMUNITY", false);
            // The community tab opens from a new intent only when the extra is true and a network
            // is available.
            if(redirectToCommunity && RunnerAndroidApplication.isNetworkAvailable()) {
                this.selectTab(R.id.tab_community);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.startSync();
        // Advanced on every resume, in addition to the call in checkOnboarding.
        TaskManager.advance(this, R.id.dialog_education);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(RunnerAndroidApplication.getInstance().isMessagesUpdated()) {
            // The flag is cleared before the dialog so that each update shows it once.
            RunnerAndroidApplication.getInstance().setMessagesUpdated(false);
            UpgradeHelper.showUpgradeDialog(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.requestNotificationPermission();
    }
}
