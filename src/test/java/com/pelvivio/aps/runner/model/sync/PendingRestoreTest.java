package com.pelvivio.aps.runner.model.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;


import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.DataImportExportHelper;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.tenk.R;

import app.workout.ui.LogRuns;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testing.Community;

/**
 * A restore that stopped while it was replacing the log's files (the app was killed) is rolled back
 * from its backup on the next start: the run is back in the log, the temp files are gone. An
 * exported zip is offered for import.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingRestoreTest {
    @Test
    public void theNextStartRollsAnInterruptedRestoreBack() throws Exception {
        RunnerAndroidApplication app = RunnerAndroidApplication.getInstance();
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        new app.badge.BadgeRepositoryProxy().reset();
        // the host's part: a device's shared storage is mounted (Robolectric's starts removed)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogRuns.save(-1, 5.0, 30, "before the restore");
        // the restore had backed the log up, then started replacing the files (step 2) when it stopped
        WorkoutRestoreManager.setBackupZipPath(DataImportExportHelper.zipWorkoutData(app));
        WorkoutRestoreManager.setRestoreProgress(2);
        app.getFreerunPlanField().getWorkout(0).deleteWorkoutDataByDataIndex(app, -1);
        File temp = new File(app.getFilesDir(), "cloud_workout_000_100.tmp");
        assertTrue(temp.createNewFile());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(R.id.tab_log);
        ShadowLooper.idleMainLooper();

        assertTrue(Community.text(LogRuns.list(main)).contains("5.00 km"));
        assertFalse(temp.exists());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_WORKOUT_RESTORE_PROGRESS", -1));
    }

    @Test
    public void anExportedZipIsListedForImport() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String zip = DataImportExportHelper.zipWorkoutData(RunnerAndroidApplication.getInstance());

        assertEquals(new File(zip).getName(),
                DataImportExportHelper.getAvailableZips(RunnerAndroidApplication.getInstance())[0]);
    }
}
