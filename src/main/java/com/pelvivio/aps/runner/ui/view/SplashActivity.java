/*
 * Launch screen. On a rooted device it shows only a quit dialog. Otherwise it resets badges, sets
 * crash-report keys, refreshes content and shows the splash layout, then opens MainActivity no
 * sooner than 1.4 seconds after creation. onStart posts continueLaunch, which works out the
 * remaining delay from startTime and schedules openMainAndFinish. onStop cancels anything pending,
 * so leaving and coming back resumes with whatever delay remains. A notification tap while
 * MainActivity already exists simply closes the splash.
 */
package com.pelvivio.aps.runner.ui.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.service.RunnerBackgroundService;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.tenk.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.security.RootDetector;

import app.utils.UserIdStore;
import app.utils.UpgradeHelper;

import app.analytics.AppContentRepository;
import app.analytics.PushRegistration;

import app.badge.BadgeRepositoryProxy;

import app.ui4.DialogHelper;

import app.launcher.PlayerServiceLauncher;

/**
 * Displays splash and moves the user into main activity
 */

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends RunnerCompatBaseActivity {
    /**
     * In milliseconds, measured against SystemClock.elapsedRealtime.
     */
    private static final int SPLASH_DELAY = 1400;

    private long startTime;
    private Handler handler;
    /**
     * Set in onCreate and read in onStart, so on a rooted device no launch is ever scheduled.
     */
    private boolean rootDetected = false;

    private void showRootWarning() {
        DialogHelper.createDialog(this,
                R.string.root_device, R.string.root_device_msg,
                R.string.quit, this::onRootDialogQuit)
                .create().show();
    }

    private void openMainAndFinish() {
        openMain();
        finish();
    }

    private void openMain() {
        // When the background workout service is running, it gets command 6 before the main screen
        // opens.
        if (RunnerBackgroundService.isServiceRunning()) {
            Intent intent = new Intent(SplashActivity.this, RunnerBackgroundService.class);
            intent.putExtra("EXTRA_WORKOUT_COMMAND", 6);
            PlayerServiceLauncher.start(intent, SplashActivity.this);
        }
        // Queues command 1, a workout restore, which sendCommand drops when no user is logged in.
        WorkoutSyncService.sendCommand(this, 1);
        PushRegistration.syncLatestWorkout();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
    }

    private void onRootDialogQuit(@SuppressWarnings("unused") @NonNull DialogInterface dialog,
                                  @SuppressWarnings("unused") int which) {
        finish();
    }

    private void continueLaunch() {
        // An activity that is already finishing opens the main screen at once, with no delay and
        // no second finish.
        if (isFinishing()) {
            openMain();
            return;
        }
        long ms = SystemClock.elapsedRealtime() - startTime;
        // For example, after 400 ms the delay is 1000 ms; after 1400 ms or more, or while a
        // workout is active, the delay is 0.
        long splashDelay = ((ms < SPLASH_DELAY) && !RunnerBackgroundService.isWorkoutActive()) ?
                SPLASH_DELAY - ms : 0;
        handler.postDelayed(this::openMainAndFinish, splashDelay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RootDetector rootBeer = new RootDetector(this);
        rootDetected = rootBeer.isRooted();
        if (rootDetected) {
            showRootWarning();
            // Returning here leaves handler and startTime unset; onStart and onStop guard against
            // that.
            return;
        }
        new BadgeRepositoryProxy().reset();
        RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
        app.setMessagesUpdated(true);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("EXTRA_SWITCH_ENVIRONMENT", false)){
            app.initServices();
        }
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("DISPLAY_VERSION", app.getVersionLabel());
        crashlytics.setUserId(UserIdStore.getOrCreateUserId());
        // MessagingService sets this extra on its notification intent. If
        // MainActivity.getInstance() returns an instance, the splash just closes.
        if (getIntent() != null && getIntent().getBooleanExtra("EXTRA_FROM_NOTIFICATION", false)) {
            if (MainActivity.getInstance() != null) {
                finish();
                return;
            }
        }

        AppContentRepository.getInstance().refreshContent();

        UpgradeHelper.checkForUpgrade();

        setContentView(R.layout.splash_layout);

        // Hide the Ad when the application reports it is not ready
        if (!RunnerAndroidApplication.isReady()) {
            findViewById(R.id.ImageViewSplashAd).setVisibility(View.GONE);
        }

        startTime = SystemClock.elapsedRealtime();
        // Created on the main thread in onCreate, so posted callbacks run on the main looper.
        handler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!rootDetected) {
            handler.post(this::continueLaunch);
        }
    }

    @Override
    public void onStop() {
        if (handler != null) {
            // Null on the rooted path, because onCreate returns before creating the handler.
            handler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }
}
