package com.pelvivio.aps.runner.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvivio.aps.runner.model.sync.WorkoutCloudData;
import app.database.WorkoutDataStore;
import app.workout.ui.LogRuns;

import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutPopupBaseActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutSummaryActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.Backend;
import testing.Community;
import testing.Wait;

/**
 * Cloud sync: each run logged from the summary goes up (command 1, then 3 uploads it) while the app checks its
 * session from several places at once; after a fresh install the same user's start (command 1) finds them in
 * the cloud and brings up the update dialog, whose OK (command 2) restores them into the log.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutCloudSyncTest {
    private final RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();

    @Test
    public void threeRunsLoggedFromTheSummaryComeBackAfterAFreshInstall() throws Exception {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);   // the host's part, for the push token
        new app.badge.BadgeRepositoryProxy().reset();   // as SplashActivity does at start
        Backend.signIn("casey");
        String user = String.valueOf(UserSession.getCurrentUserId());
        ExecutorService elsewhere = Executors.newFixedThreadPool(2);
        for (int i = 0; i < 3; i++) {
            // the app checks its session by refreshing it (PassportManager.isLoggedIn) from several places at once
            for (Future<Boolean> valid : elsewhere.invokeAll(Collections.nCopies(2, (Callable<Boolean>) PassportManager::isLoggedIn)))
                assertTrue(valid.get());
            RunData run = LogRuns.save(-1, 3 + i, 20, "run " + i);
            run.setDateOfCompletion(new Date(1_700_000_000_000L + i * 86_400_000L));   // a day apart
            run.saveToInternalStorage(app);
            WorkoutSummaryActivity summary = Robolectric.buildActivity(WorkoutSummaryActivity.class, new Intent(app, WorkoutSummaryActivity.class)
                    .putExtra("EXTRA_WORKOUT_INDEX", 0).putExtra("EXTRA_FREE_RUN", true)).setup().get();
            summary.findViewById(R.id.action_log).performClick();
            Robolectric.buildActivity(WorkoutPopupBaseActivity.class, shadowOf(summary).getNextStartedActivity()).setup();
            final int logged = i + 1;
            syncUntil(() -> synchronizedRuns(user) == logged);
        }

        // a fresh install: Settings' reset wipes the app's files, settings, database and token; the same user signs in
        Robolectric.buildActivity(SettingsContainerActivity.class).setup().get().findViewById(R.id.layout_reset).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Backend.signIn("casey");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        syncUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.update_workout_dialog_message)
                .contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));   // "Update workout data"
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        syncUntil(() -> app.getFreerunPlan().getWorkout(0).getCompletedWorkoutDataAmount() == 3);
        main.selectTab(R.id.tab_log);
        ShadowLooper.idleMainLooper();
        String log = Community.text(LogRuns.list(main));
        assertTrue(log, log.contains("3 runs") && log.contains("1.86 mi") && log.contains("2.49 mi") && log.contains("3.11 mi"));
    }

    private int synchronizedRuns(String user) {
        int n = 0;
        for (WorkoutCloudData d : (List<WorkoutCloudData>) WorkoutDataStore.loadWorkoutCloudData(app, user))
            if (d.getSyncStatus() == WorkoutCloudData.Status.SYNCHRONIZED) n++;
        return n;
    }

    /** Runs the sync commands the app sends, in the service as Android would, until done holds. */
    private void syncUntil(java.util.function.BooleanSupplier done) {
        Wait.until(() -> {
            for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService())
                if (WorkoutSyncService.class.getName().equals(started.getComponent().getClassName()))
                    Robolectric.buildService(WorkoutSyncService.class, started).create().startCommand(0, 1);
            return done.getAsBoolean();
        });
    }

    @Test
    public void signedOutNoSyncCommandIsSent() {
        WorkoutSyncService.sendCommand(app, 3);
        WorkoutSyncService.sendCommand(app, 1);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
