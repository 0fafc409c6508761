/*
 * Two end-to-end tests of the Settings screen against the local test back end. The first saves a
 * free run, gives it an IDLE cloud record, runs WorkoutSyncService by hand until the record is
 * SYNCHRONIZED, then clears history through two dialogs and checks the local log and the back
 * end's list. The second sets a weight, a volume setting and a file in the files dir, confirms the
 * reset, and checks each is gone, the trainer setting holds its default and the session is signed
 * out. cloudWorkouts reads the back end's list over HTTP with the current token.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.database.WorkoutDataStore;
import app.workout.ui.LogRuns;

import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.sync.WorkoutCloudData;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Wait;
import testing.Backend;

/**
 * Clear history empties the log and, signed in and agreed to, deletes the user's workouts on the back end;
 * the full reset wipes files, settings and weight and signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearHistoryAndResetTest {
    private final RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();

    @Test
    public void clearHistoryEmptiesTheLogAndTheCloud() throws Exception {
        Backend.signIn("coach");
        // The signed-in user's id, as a string, keys the cloud sync records below.
        String user = String.valueOf(UserSession.getCurrentUserId());
        LogRuns.save(-1, 5.0, 30, "to be cleared");
        // The saved run is expected in the free-run plan's first workout; its plan id and index
        // key the cloud record.
        Workout free = app.getFreerunPlanField().getWorkout(0);
        // The record starts IDLE; the wait below passes only once the service has marked it
        // SYNCHRONIZED.
        WorkoutDataStore.saveWorkoutCloudData(user, free.getTrainingPlanUniqueId(), free.getIndex(), 0, WorkoutCloudData.Status.IDLE);
        WorkoutSyncService.sendCommand(app, 3);
        // Robolectric records the service start instead of running it, so the intent is fetched
        // and the service run by hand.
        Intent upload = shadowOf(app).getNextStartedService();
        assertNotNull(upload);
        Robolectric.buildService(WorkoutSyncService.class, upload).create().startCommand(0, 1);
        Wait.until(() -> {
            List<WorkoutCloudData> list = WorkoutDataStore.loadWorkoutCloudData(app, user);
            return list != null && !list.isEmpty() && list.get(0).getSyncStatus() == WorkoutCloudData.Status.SYNCHRONIZED;
        });

        // The run must reach the back end before clearing, so its later absence shows a deletion
        // there.
        assertTrue(cloudWorkouts().contains("to be cleared"));

        AppCompatActivity settings = Robolectric.buildActivity(SettingsContainerActivity.class).setup().get();
        settings.findViewById(R.id.layout_clear_history).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // This confirms the local clear; a second dialog about the cloud follows.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until a new dialog replaces the confirmation; that is the cloud prompt clicked
        // next.
        Wait.until(() -> ShadowAlertDialog.getLatestDialog() != confirm);
        assertEquals(0, app.getFreerunPlan().getWorkout(0).getCompletedWorkoutDataAmount());

        // the cloud prompt: yes deletes the user's workouts on the back end
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !cloudWorkouts().contains("to be cleared"));
        // An empty enduranceWorkouts array means the user has no workouts left on the back end,
        // not just that this run is gone.
        assertTrue(cloudWorkouts().contains("\"enduranceWorkouts\":[]"));
    }

    /** The signed-in user's workouts as the back end lists them. */
    private static String cloudWorkouts() {
        try {
            // A POST with an empty JSON body, authorised with the current passport token.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/fitness/getEnduranceWorkoutsForUsers").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", PassportManager.getCurrentToken().getAuthorization());
            c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            // An I/O failure fails the test rather than escaping as a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void fullResetWipesDataSettingsAndSignsOut() throws Exception {
        Backend.signIn("taylor");
        RunnerAndroidApplication.getAppConfig().getWeightStore().setWeight(70);
        // commit writes synchronously, so the volume is stored before the reset runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(SettingsKeys.volumeKey, 40).commit();
        AppCompatActivity settings = Robolectric.buildActivity(SettingsContainerActivity.class).setup().get();
        File data = new File(settings.getFilesDir(), "settings.bin");
        // createNewFile returns false for an existing file, so this also proves the file is new.
        assertTrue(data.createNewFile());

        settings.findViewById(R.id.layout_reset).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's posted work so the reset has finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(data.exists());
        // An unset weight reads back as negative.
        assertTrue(RunnerAndroidApplication.getAppConfig().getWeightStore().getWeight() < 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(SettingsKeys.volumeKey));
        // The trainer setting is not simply removed: it must hold the default trainer id.
        assertEquals(settings.getString(R.string.default_trainer_id),
                PreferenceManager.getDefaultSharedPreferences(app).getString(SettingsKeys.trainerKey, null));
        assertFalse(UserSession.isLoggedIn());
    }

}
