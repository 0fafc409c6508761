/*
 * Opens the Settings container on its workout-options page and checks that the trainer row names
 * the current trainer. It drives the volume dialog's seek bar as a user drag would, flips the
 * three toggles, and reads each result back from default shared preferences, where the run reads
 * them. Finally it checks that the trainer row starts the trainer picker for a result.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.runner.ui.view.settings.SettingsSelectTrainerActivity;
import com.pelvivio.aps.tenk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Workout options: the volume dialog and the cue/vibration/music toggles persist where the run reads them; the trainer row opens the picker. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutOptionsTest {

    @Test
    public void optionsPersistForTheRun() {
        // The "workoutOptions" action makes the container show the workout-options page.
        AppCompatActivity options = Robolectric.buildActivity(SettingsContainerActivity.class,
                new Intent("workoutOptions").setClass(RuntimeEnvironment.getApplication(), SettingsContainerActivity.class))
                .setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(RunnerAndroidApplication.getInstance().getTrainer().getName(),
                ((TextView) options.findViewById(R.id.text_view_trainer)).getText().toString());

        options.findViewById(R.id.layout_voice_volume).performClick();
        Dialog volume = ShadowDialog.getLatestDialog();
        SeekBar bar = volume.findViewById(R.id.seekBarVoiceVolume);
        // setProgress alone does not act like a user. The listener is also called with fromUser
        // true and then told the drag stopped, so code that saves only on a user change or on
        // release still runs.
        bar.setProgress(40);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        volume.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of 100 differs from 40, so this passes only if the dialog wrote the value.
        assertEquals(40, prefs.getInt(SettingsKeys.volumeKey, 100));

        options.findViewById(R.id.toggle_halfway).performClick();
        options.findViewById(R.id.toggle_vibration).performClick();
        options.findViewById(R.id.toggle_player).performClick();
        // Each read uses the opposite of the expected value as its default, so an unwritten key
        // fails the check. For example, the halfway read defaults to true and expects false.
        assertFalse(prefs.getBoolean(SettingsKeys.halfwayCueKey, true));
        assertTrue(prefs.getBoolean(SettingsKeys.vibrationKey, false));
        assertFalse(prefs.getBoolean(SettingsKeys.musicKey, true));
        assertEquals(options.getString(R.string.settings_music_summary_off), ((TextView) options.findViewById(R.id.text_view_music_desc)).getText().toString());

        options.findViewById(R.id.layout_trainer).performClick();
        // The picker is started for a result, so it is read from the for-result queue rather than
        // the plain started-activity queue.
        assertEquals(SettingsSelectTrainerActivity.class.getName(),
                shadowOf(options).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
