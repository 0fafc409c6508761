/*
 * Workout options screen backed by the default SharedPreferences. onCreate fetches the
 * preferences. onViewCreated finds every view and binds them all through refreshAll. Each toggle
 * writes its key straight back to the preferences. onActivityCreated registers the fragment as a
 * preference listener, and onDestroyView unregisters it. While registered, changes made elsewhere,
 * such as the volume dialog saving on dismiss, rebind the matching row. The trainer selector's
 * result, under request code 4097, rebinds the whole screen. From Android 13 (API 33) on, the
 * playlist row and the music option views are hidden.
 */
package app.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.player.PlaylistManagerActivity;
import com.pelvivio.aps.runner.ui.view.settings.SettingsSelectTrainerActivity;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.runner.ui.widget.trainerStyle.TrainerColorToggle;
import com.pelvivio.aps.tenk.R;

import app.ui2.BaseFragment;

import app.playlist.PlaylistMembers;
import app.playlist.PlaylistStore;

import app.haptics.Haptics;

public class WorkoutSettingsFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fetched in onCreate, which the framework runs before onViewCreated, so every bind method can
     * read it.
     */
    private SharedPreferences prefs;

    private View trainerRow;
    private TextView trainerNameText;
    private View voiceVolumeRow;
    private TextView volumeDescText;
    private TrainerColorToggle halfwayToggle;
    private TrainerColorToggle vibrationToggle;
    private TrainerColorToggle playerToggle;
    private TextView musicDescText;
    private View playlistRow;
    private TextView playlistNameText;
    private TrainerColorToggle shuffleToggle;
    private TrainerColorToggle repeatToggle;
    private View musicOptionsGroup;

    /**
     * The player toggle is left alone because the user has just flipped it; only the dependent
     * rows and the summary text follow.
     */
    private void setMusicEnabled(final boolean musicEnabled) {
        prefs.edit().putBoolean(SettingsKeys.musicKey, musicEnabled).apply();
        applyMusicEnabled(musicEnabled);
        musicDescText.setText(musicEnabled ? R.string.settings_music_summary_on : R.string.settings_music_summary_off);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // While this screen is shown, the hardware volume keys adjust the music stream, the same
        // one the voice dialog uses.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registered here, after onViewCreated has bound the views, so a preference callback
        // always finds its views set.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Matches the code passed in openTrainerSelector. The screen is rebound whatever the
            // result code, because a new trainer may affect several rows.
            case 4097:
                refreshAll();
                refreshTitle();
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_workout_options, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views are torn down, so a later preference write does not update
        // views that are gone.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Leaving the screen releases any active volume controller held by the application; the
        // cast requires the app's own application class.
        final RunnerAndroidApplication application = (RunnerAndroidApplication) getActivity().getApplication();
        application.getVolumeController().releaseIfActive();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity may have no such action bar, hence the null check.
        final TransparentActionBar actionBar = (TransparentActionBar) getActivity().findViewById(R.id.transparentActionBar);
        if (actionBar != null) {
            actionBar.setCenterText(R.string.settings_header_workout);
            actionBar.refresh();

        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // The comparison ignores case. A null key matches no branch, because
        // equalsIgnoreCase(null) returns false.
        if (SettingsKeys.volumeKey.equalsIgnoreCase(key)) {
            bindVolume();
        } else if (SettingsKeys.trainerKey.equalsIgnoreCase(key)) {
            // A trainer change updates both the name row and the activity's trainer background.
            bindTrainer();
            refreshTitle();
        } else if (SettingsKeys.playlistKey.equalsIgnoreCase(key)) {
            refreshPlaylistName();
        } else if (SettingsKeys.distanceUnitKey.equalsIgnoreCase(key)) {
        }
    }

    @Override
    public void onViewCreated(final View root, final Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        trainerRow = root.findViewById(R.id.layout_trainer);
        trainerNameText = (TextView) root.findViewById(R.id.text_view_trainer);
        voiceVolumeRow = root.findViewById(R.id.layout_voice_volume);
        volumeDescText = (TextView) root.findViewById(R.id.text_view_desc_volume);
        halfwayToggle = root.findViewById(R.id.toggle_halfway);
        vibrationToggle = root.findViewById(R.id.toggle_vibration);
        playerToggle = root.findViewById(R.id.toggle_player);
        musicDescText = (TextView) root.findViewById(R.id.text_view_music_desc);
        musicOptionsGroup = root.findViewById(R.id.layout_group_music_options);
        playlistRow = root.findViewById(R.id.layout_playlist);
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            playlistRow.setVisibility(View.GONE);
        } else {
            playlistRow.setVisibility(View.VISIBLE);
        }
        playlistNameText = (TextView) root.findViewById(R.id.text_view_play_list_name);
        shuffleToggle = root.findViewById(R.id.toggle_shuffle);
        repeatToggle = root.findViewById(R.id.toggle_repeat);
        // Runs after all the lookups above, because applyMusicEnabled touches the playlist row,
        // the options group and both toggles.
        refreshAll();
        refreshTitle();

        final View musicOptionsTip = root.findViewById(R.id.music_options);
        final View musicLayoutTip = root.findViewById(R.id.layout_player);
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            musicOptionsTip.setVisibility(View.GONE);
            musicLayoutTip.setVisibility(View.GONE);
            musicOptionsGroup.setVisibility(View.GONE);
        } else {
            musicOptionsTip.setVisibility(View.VISIBLE);
            musicLayoutTip.setVisibility(View.VISIBLE);
            musicOptionsGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the none text when music is off; music counts as on if never set. Otherwise it opens
     * the saved playlist id, -1 when none was saved. A null from open also yields the none text.
     * The finally block closes whatever was opened, even if open throws.
     */
    private String loadPlaylistName() {
        final String noneString = getString(R.string.playlist_none);
        if (!prefs.getBoolean(SettingsKeys.musicKey, true)) {
            return noneString;
        }
        PlaylistStore store = null;
        PlaylistMembers open = null;
        final long lastPlaylist = prefs.getLong(SettingsKeys.playlistKey, -1L);
        try {
            store = new PlaylistStore(getActivity());
            open = store.open(lastPlaylist, false);
            return open != null ? open.getName() : noneString;
        } finally {
            if (open != null) {
                open.close();
            }
            if (store != null) {
                store.close();
            }
        }
    }

    private void openPlaylistManager() {
        final long lastPlaylist = prefs.getLong(SettingsKeys.playlistKey, -1L);
        final Intent intent = new Intent().setClass(getActivity(), PlaylistManagerActivity.class);
        // The manager receives -1 when no playlist was ever saved.
        intent.putExtra("EXTRA_PLAYLIST_ID", lastPlaylist);
        startActivity(intent);
    }

    private void openTrainerSelector() {
        // Ignores clicks once the fragment is no longer resumed, so a tap arriving after the
        // selector has started does not open a second one.
        if (!isResumed()) {
            return;
        }
        final Intent intent = new Intent(getActivity(), SettingsSelectTrainerActivity.class);
        startActivityForResult(intent, 4097);

    }

    private void openTrainerPicker(final View view) {
        openTrainerSelector();
    }

    private void refreshTitle() {
        // The cast requires the host to be a RunnerCompatBaseActivity.
        final RunnerCompatBaseActivity activity = (RunnerCompatBaseActivity) getActivity();
        activity.setTrainerBackground(null);
    }

    private void showVolumeDialog() {
        // A new dialog on every click. Its save on dismiss reaches onSharedPreferenceChanged,
        // which rebinds the volume text.
        final VoiceVolumeDialog dialog = new VoiceVolumeDialog(getActivity());
        dialog.show();
    }

    private void applyMusicEnabled(final boolean enabled) {
        if (enabled) {
            // Full opacity when enabled, 0.5 when disabled, so the disabled music options look
            // dimmed.
            musicOptionsGroup.setAlpha(1.0f);
            playlistRow.setOnClickListener(view -> handlePlaylistClick(view));
            shuffleToggle.setEnabled(true);
            repeatToggle.setEnabled(true);
        } else {
            musicOptionsGroup.setAlpha(0.5f);
            playlistRow.setOnClickListener(null);
            // setOnClickListener marks a view clickable even when given null, so clickable has to
            // be cleared afterwards.
            playlistRow.setClickable(false);
            shuffleToggle.setEnabled(false);
            repeatToggle.setEnabled(false);
        }
        refreshPlaylistName();
        // Shuffle defaults to on and repeat to off when never set. Both listeners are attached
        // again on every call.
        shuffleToggle.setChecked(prefs.getBoolean(SettingsKeys.shuffleKey, true));
        shuffleToggle.setOnCheckedChangeListener(checked -> setShuffle(checked));
        repeatToggle.setChecked(prefs.getBoolean(SettingsKeys.repeatKey, false));
        repeatToggle.setOnCheckedChangeListener(checked -> setRepeat(checked));
    }

    /**
     * Each bind reads its own key, so the order of the calls carries no dependency.
     */
    private void refreshAll() {
        bindTrainer();
        bindVolume();
        bindHalfway();
        bindVibration();
        bindMusic();
    }

    private void bindTrainer() {
        trainerNameText.setText(RunnerAndroidApplication.getInstance().getTrainer().getName());
        trainerRow.setOnClickListener(view -> openTrainerPicker(view));
    }

    private void bindVolume() {
        // Default 100 matches the dialog's default. Example: a stored 75 gives the formatted
        // volume text with 75, while 0 gives the off text.
        final int volume = prefs.getInt(SettingsKeys.volumeKey, 100);
        final String offText = getString(R.string.volume_off);
        volumeDescText.setText(volume > 0 ? getString(R.string.format_volume, volume) : offText);
        // Clicking the row opens a new volume dialog.
        voiceVolumeRow.setOnClickListener(view -> onVoiceVolumeClick(view));
    }

    private void onVoiceVolumeClick(final View view) {
        showVolumeDialog();
    }

    private void bindHalfway() {
        // The halfway cue defaults to on when the key has never been written.
        halfwayToggle.setChecked(prefs.getBoolean(SettingsKeys.halfwayCueKey, true));
        halfwayToggle.setOnCheckedChangeListener(checked -> setHalfway(checked));
    }

    private void setHalfway(final boolean enabled) {
        prefs.edit().putBoolean(SettingsKeys.halfwayCueKey, enabled).apply();
    }

    private void bindVibration() {
        vibrationToggle.setChecked(prefs.getBoolean(SettingsKeys.vibrationKey, false));
        vibrationToggle.setOnCheckedChangeListener(checked -> setVibrationEnabled(checked));
    }

    private void setVibrationEnabled(final boolean enabled) {
        prefs.edit().putBoolean(SettingsKeys.vibrationKey, enabled).apply();
        if (enabled) {
            // Vibrates once, with 300 passed to Haptics, and only when the setting is turned on,
            // not when it is turned off.
            Haptics.vibrate(getContext(), 300);
        }
    }

    private void bindMusic() {
        final boolean musicEnabled = prefs.getBoolean(SettingsKeys.musicKey, true);
        applyMusicEnabled(musicEnabled);
        // setChecked runs before the listener below is attached, so loading the state does not go
        // through setMusicEnabled.
        playerToggle.setChecked(musicEnabled);
        musicDescText.setText(musicEnabled ? R.string.settings_music_summary_on : R.string.settings_music_summary_off);
        playerToggle.setOnCheckedChangeListener(checked -> setMusicEnabled(checked));
    }

    private void refreshPlaylistName() {
        // Re-reads the playlist store on each call; it is used both by applyMusicEnabled and when
        // the playlist key changes.
        playlistNameText.setText(loadPlaylistName());
    }

    private void handlePlaylistClick(final View view) {
        openPlaylistManager();
    }

    private void setShuffle(final boolean enabled) {
        prefs.edit().putBoolean(SettingsKeys.shuffleKey, enabled).apply();
    }

    private void setRepeat(final boolean enabled) {
        prefs.edit().putBoolean(SettingsKeys.repeatKey, enabled).apply();
    }
}
