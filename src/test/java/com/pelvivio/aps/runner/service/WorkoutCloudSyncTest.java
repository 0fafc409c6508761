package com.pelvivio.aps.runner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvivio.aps.runner.model.sync.WorkoutCloudData;
import app.database.WorkoutDataStore;
import app.workout.ui.LogRuns;

import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;

import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Backend;
import testing.Wait;

/**
 * Cloud sync: a signed-in user's run goes up with command 3 and is marked synchronised; after the
 * app's data is cleared, command 1 finds it in the cloud and brings up the update dialog, whose OK
 * (command 2) restores it into the log.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutCloudSyncTest {
    private final RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();

    @Test
    public void syncUploadsTheRunAndRestoreBringsItBack() throws Exception {
        Backend.start();
        Backend.signIn("morgan");
        String user = String.valueOf(UserSession.getCurrentUserId());
        RunData run = LogRuns.save(-1, 5.0, 30, "cloud run");
        Workout free = app.getFreerunPlanField().getWorkout(0);
        WorkoutDataStore.saveWorkoutCloudData(user, free.getTrainingPlanUniqueId(), free.getIndex(), 0, WorkoutCloudData.Status.IDLE);

        run(3);
        Wait.until(() -> status(user) == WorkoutCloudData.Status.SYNCHRONIZED);
        app.getFreerunPlan();
        assertFalse(TextUtils.isEmpty(app.getFreerunPlanField().getWorkout(0).getUserData(0).getGuid()));

        // the app's data cleared: no runs, no sync records
        app.getFreerunPlanField().getWorkout(0).deleteWorkoutDataByDataIndex(app, -1);
        WorkoutDataStore.deleteCloudData(user);
        app.getFreerunPlan();
        assertEquals(0, app.getFreerunPlanField().getWorkout(0).getCompletedWorkoutDataAmount());

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        run(1);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(2);
        Wait.until(() -> {
            app.getFreerunPlan();
            return app.getFreerunPlanField().getWorkout(0).getCompletedWorkoutDataAmount() == 1;
        });
        assertEquals("cloud run", app.getFreerunPlanField().getWorkout(0).getUserData(0).getComments());
        assertNotNull(screen);
    }

    /** A screen of the app on the event bus, as the Main screen is, where the update dialog comes up. */
    public static class Screen extends RunnerCompatBaseActivity {
        @Override
        protected boolean useEventBus() {
            return true;
        }
    }

    @Test
    public void signedOutNoSyncCommandIsSent() {
        WorkoutSyncService.sendCommand(app, 3);
        WorkoutSyncService.sendCommand(app, 1);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Runs the sync command the app sends, in the service, as Android would. */
    private void run(int command) throws Exception {
        WorkoutSyncService.sendCommand(app, command);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(WorkoutSyncService.class, started).create().startCommand(0, 1);
    }

    private WorkoutCloudData.Status status(String user) {
        List<WorkoutCloudData> list = WorkoutDataStore.loadWorkoutCloudData(app, user);
        return list == null || list.isEmpty() ? null : list.get(0).getSyncStatus();
    }
}
