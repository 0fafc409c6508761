/*
 * Shows a seek bar for the trainer voice volume, with a label for the current value. onCreate
 * loads the stored volume, 100 when unset, into the bar and the label. Dragging updates the field
 * and the label. Releasing the thumb plays a sample voice track at that volume. Dismissing
 * releases the player and writes the volume to the default preferences, so the stored value
 * changes only on dismiss.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import app.playlist.SoundPlayer;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog for controlling the trainer voice volume
 */

public class VoiceVolumeDialog extends AlertDialog implements OnSeekBarChangeListener, OnDismissListener {

    private SeekBar volumeSeekBar;
    private TextView volumeLabel;
    private SoundPlayer voicePlayer;
    /**
     * The seek bar's progress value; 0 is shown as the off text instead of a number.
     */
    private int volume;
    private SharedPreferences prefs;

    /**
     * Protected, so it is built from within this package, as the workout settings fragment does.
     */
    protected VoiceVolumeDialog(Context context) {
        super(context);

    }

    private void saveVolume() {
        // apply() writes asynchronously. Any registered preference listener, such as the settings
        // fragment, is then told that the volume key changed.
        prefs.edit().putInt(SettingsKeys.volumeKey, volume).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.voicevolume_layout);

        /**
         * Set up the dialog with a voice volume controller
         */

        voicePlayer = new SoundPlayer();

        prefs = PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance());

        volume = prefs.getInt(SettingsKeys.volumeKey, 100);

        volumeSeekBar = (SeekBar) this.findViewById(R.id.seekBarVoiceVolume);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        // Set after the listener is attached, so onProgressChanged runs with fromUser false. That
        // leaves the label, still null at this point, untouched; the label is filled just below.
        volumeSeekBar.setProgress(volume);

        volumeLabel = (TextView) this.findViewById(R.id.textViewVoiceVolume);
        if (volume > 0) {
            volumeLabel.setText(getContext().getResources().getString(R.string.format_volume, volume));
        } else {
            volumeLabel.setText(getContext().getResources().getString(R.string.volume_off));
        }
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        voicePlayer.release();
        saveVolume();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags change the field, so the programmatic setProgress in onCreate has no
        // effect here.
        if (b) {
            volume = i;
            if (volume > 0) {
                volumeLabel.setText(getContext().getResources().getString(R.string.format_volume, volume));
            } else {
                volumeLabel.setText(getContext().getResources().getString(R.string.volume_off));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        RunnerAndroidApplication application = RunnerAndroidApplication.getInstance();
        // Without the application instance there is no trainer to draw a track from, so no sample
        // plays; the new volume is still saved on dismiss.
        if (application != null) {
            voicePlayer.setVolume(volume);
            voicePlayer.play(getContext(), application.getTrainer().getRandomVoiceTrackForType(18));
        }
    }

    /**
     * Overridden so the volume keys control the music stream while the dialog is shown.
     */
    @Override
    public void show() {
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.show();
    }
}
