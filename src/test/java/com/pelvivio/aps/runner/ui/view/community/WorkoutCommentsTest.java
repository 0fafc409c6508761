/*
 * Drives the comment and high-five lists of one uploaded run, using Robolectric. syncedRun saves a
 * free run and pushes it through the sync service so the run gets a guid. list builds the screen's
 * start intent for that guid and a category. The test first posts a comment from the list as one
 * signed-in user. It then switches user, posts a high five through the dispatcher and opens the
 * high-five list, so the order of sign-ins decides whose name each list must show.
 */
package com.pelvivio.aps.runner.ui.view.community;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.database.WorkoutDataStore;
import app.workout.ui.LogRuns;

import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.dispatchers.CommentDispatcher;
import com.pelvivio.aps.runner.model.sync.WorkoutCloudData;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Community;
import testing.Wait;

/** A run's comments and high fives (the lists the run's details open): a comment posted shows in the list; a friend's high five shows. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutCommentsTest {

    @Test
    public void aCommentPostedAndAHighFiveShowInTheRunsLists() throws Exception {
        Community.signIn("jordan");
        String guid = syncedRun();

        // Category 1 opens the comment list; the high-five list below uses category 2 with the
        // same guid.
        CommentHighFiveListActivity comments = Robolectric.buildActivity(CommentHighFiveListActivity.class, list(1, guid)).setup().get();
        EditText input = comments.findViewById(R.id.editTextComment);
        // The nanoTime suffix makes the text unique, so a match cannot come from a comment left on
        // the back end by an earlier run of this test.
        String comment = "Strong finish " + System.nanoTime();
        input.setText(comment);
        // Pressing Enter in the field is what posts the comment; the wait then needs both the text
        // and the poster's display name in the list.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View commentList = comments.findViewById(R.id.listViewComment);
        Wait.until(() -> Community.text(commentList).contains(comment) && Community.text(commentList).contains("Jordan Miles"));

        Community.signIn("runner");   // a follower of Jordan's high-fives the run
        // Posted as the user now signed in, before the list is built, so the list has something to
        // load.
        CommentDispatcher.getInstance().postWorkoutHighFive(guid);
        CommentHighFiveListActivity highFives = Robolectric.buildActivity(CommentHighFiveListActivity.class, list(2, guid)).setup().get();
        View highFiveList = highFives.findViewById(R.id.listViewComment);
        Wait.until(() -> {
            ((HighFiveListFragment) highFives.getSupportFragmentManager().findFragmentByTag("HighFiveListFragment")).onRefresh();
            return Community.text(highFiveList).contains("Riley Runner");
        });
    }

    /** What WorkoutRunFragment.openCommentList starts. */
    private static Intent list(int category, String guid) {
        // The application instance is the context, so the intent needs no running activity.
        return new Intent(RunnerAndroidApplication.getInstance(), CommentHighFiveListActivity.class)
                .putExtra("EXTRA_CATEGORY", category).putExtra("EXTRA_GUID", guid).putExtra("EXTRA_FROM", "journal").putExtra("EXTRA_EMPTY_LIST", false);
    }

    /** A run in the log, uploaded by the app's cloud sync (command 3): it then has its guid on the back end. */
    private static String syncedRun() {
        RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
        // A free run (first argument -1) of 5.0 with 30 and a note; it becomes workout 0 of the
        // free-run plan read on the next line.
        LogRuns.save(-1, 5.0, 30, "tempo");
        Workout free = app.getFreerunPlanField().getWorkout(0);
        String user = String.valueOf(UserSession.getCurrentUserId());
        // Marks user-data index 0 of that workout IDLE in the current user's cloud records, which
        // is what the sync command looks for.
        WorkoutDataStore.saveWorkoutCloudData(user, free.getTrainingPlanUniqueId(), free.getIndex(), 0, WorkoutCloudData.Status.IDLE);
        WorkoutSyncService.sendCommand(app, 3);
        // Robolectric records a started service instead of running it, so the test takes the
        // recorded intent and runs the service itself with startCommand (flags 0, start id 1).
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(WorkoutSyncService.class, started).create().startCommand(0, 1);
        // Done once the user's first cloud record reads SYNCHRONIZED.
        Wait.until(() -> ((WorkoutCloudData) WorkoutDataStore.loadWorkoutCloudData(app, user).get(0)).getSyncStatus() == WorkoutCloudData.Status.SYNCHRONIZED);
        app.getFreerunPlan();
        // The guid is read from the plan after getFreerunPlan() above, so it reflects the upload.
        return app.getFreerunPlanField().getWorkout(0).getUserData(0).getGuid();
    }
}
