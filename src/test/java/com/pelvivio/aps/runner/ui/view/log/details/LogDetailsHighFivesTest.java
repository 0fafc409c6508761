/*
 * Checks that a run's detail screen shows counts of the high fives and comments the back end holds
 * for it. The test signs in, saves a free run, and uploads it through the sync service to obtain
 * its guid. It then posts one high five and two comments for that guid directly through the
 * authenticated API client. Finally it opens the details with the shared helper from
 * LogDetailsActivityTest and waits for the counts.
 */
package com.pelvivio.aps.runner.ui.view.log.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.sync.WorkoutCloudData;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.tenk.R;
import com.ralnoro.consumer.spider.apis.FitnessApi;
import com.ralnoro.consumer.spider.apis.request.WorkoutCommentRequest;
import com.ralnoro.consumer.spider.apis.request.WorkoutHighFiveRequest;
import app.network2.ApiClientFactory;


import app.database.WorkoutDataStore;
import app.workout.ui.LogRuns;

import aps.runner.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Wait;
import testing.Backend;

/** Signed in, a run's details show the high fives and comments the back end holds for it. */
@RunWith(RobolectricTestRunner.class)
public class LogDetailsHighFivesTest {
    @Test
    public void theDetailsShowTheBackEndsHighFivesAndComments() throws Exception {
        RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
        testing.Backend.start();
        Backend.signIn("taylor");
        LogRuns.save(-1, 5.0, 30, "with friends");
        Workout free = app.getFreerunPlanField().getWorkout(0);
        // Marks user-data 0 of the free run IDLE for the current user, so the sync command picks
        // it up.
        WorkoutDataStore.saveWorkoutCloudData(String.valueOf(UserSession.getCurrentUserId()), free.getTrainingPlanUniqueId(),
                free.getIndex(), 0, WorkoutCloudData.Status.IDLE);
        // the run goes up (sync command 3) and gets its guid
        WorkoutSyncService.sendCommand(app, 3);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // Robolectric only records the service start, so the test runs the recorded intent through
        // the service itself.
        Robolectric.buildService(WorkoutSyncService.class, started).create().startCommand(0, 1);
        // Each check reloads the plan and then looks for a non-empty guid on the run.
        Wait.until(() -> {
            app.getFreerunPlan();
            return !TextUtils.isEmpty(app.getFreerunPlanField().getWorkout(0).getUserData(0).getGuid());
        });
        String guid = app.getFreerunPlanField().getWorkout(0).getUserData(0).getGuid();

        // on the back end: one high five and two comments
        FitnessApi api = ApiClientFactory.createAuthenticatedService(FitnessApi.class);
        WorkoutHighFiveRequest highFive = new WorkoutHighFiveRequest();
        highFive.setGuid(guid);
        // Each post is executed in place, so all three are done before the details are opened.
        api.postWorkoutHighFive(highFive).execute();
        for (String message : new String[] {"well run", "again!"}) {
            WorkoutCommentRequest comment = new WorkoutCommentRequest();
            comment.setGuid(guid);
            comment.setMessage(message);
            api.postWorkoutComment(comment).execute();
        }

        // Opens the same free run 0 that was just uploaded.
        LogDetailsActivity details = LogDetailsActivityTest.open();
        // The comment count loads from the back end, so it is awaited; the high-five count is then
        // read directly as 1.
        Wait.until(() -> "2".equals(LogDetailsActivityTest.text(details, R.id.tv_comment_number)));
        assertEquals("1", LogDetailsActivityTest.text(details, R.id.tv_like_number));
    }
}
