/*
 * Shows a player bar with the track title, sleeve artwork and four buttons, and relays playback
 * and settings changes to a WorkoutServiceClient that it holds only weakly. A button tap does not
 * act directly: it stores a request code and asks the MusicPermissionHandler for permission. The
 * host then calls resolvePendingRequest, which either runs the matching service command or
 * playlist launch, or shows a dialog pointing to app settings. MusicPresenter drives the view
 * through the MusicView callbacks, fed by forwardMessage, while onPreferenceChanged turns settings
 * keys into numeric service commands. On Android 13 and above no presenter is created and no
 * button listeners are attached.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.android.permissions.PermissionChecker;
import com.pelvivio.aps.runner.ui.view.player.PlaylistManagerActivity;
import com.pelvivio.aps.tenk.R;

import app.ui2.ResourceProvider;

import app.playlist.ArtworkLoader;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.utils.DensityUtils;

import music.MusicCallback;
import music.MusicPresenter;
import music.MusicView;

import app.ui2.ResourceCache;

/**
 * This view contains the music player components to show the user which
 * music track is currently playing and the button controls for playing, pausing,
 * skipping and opening the playlist manager.
 *
 */
public class MusicPlayerWidget extends LinearLayout implements MusicView {

    public interface MusicPermissionHandler {
        void onRequest();
    }

    /**
     * Holds the last artwork load task weakly, so cancelSleeveLoad can cancel it without keeping
     * the task alive.
     */
    private WeakReference sleeveTask;

    /**
     * Null on Android 13 and above, so every use is null-checked.
     */
    private MusicCallback musicController;

    /**
     * Null until setBackgroundServiceStub is called. Each service call checks both the reference
     * and its referent, and skips the call if either is missing.
     */
    private WeakReference serviceStub;

    /**
     * Only created below Android 13.
     */
    private ResourceProvider resourceCache;

    // Action waiting for the permission result: 10 play/pause, 11 next, 12 previous, 13 playlist, -1 none
    private int pendingRequest = -1;

    /**
     * Notified by setRepeat before any service work, even when no service is attached.
     */
    PlaybackStateListener playbackListener;

    /**
     * When this is null, button requests are dropped and pendingRequest stays as it was.
     */
    private MusicPermissionHandler permissionHandler;

    public MusicPlayerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MusicPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation has to come first so that setUpButtons can find the button views. Padding is 16dp
     * on the top and sides and 0 on the bottom.
     */
    private void init(Context context) {
        // Inflate layout
        MusicPlayerWidget.inflate(context, R.layout.layout_player_bar, this);

        setOrientation(LinearLayout.VERTICAL);

        int padding = DensityUtils.dpToPx(16);
        this.setPadding(padding, padding, padding, 0);

        // Skip music controller for Android 13 or above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            this.musicController = new MusicPresenter(context);
            this.musicController.attachView(this);
            this.resourceCache = new ResourceCache(context);
            // Buttons only get click listeners here, so on Android 13 and above tapping them does
            // nothing.
            setUpButtons();
        }
    }

    private void onPreviousClicked(View v) {
        requestPrevious();
    }

    private void onPlayPauseClicked(View v) {
        requestPlayPause();
    }

    private void onNextClicked(View v) {
        requestNext();
    }

    private void onPlaylistClicked(View v) {
        requestPlaylist();
    }

    /**
     * Builds a "package:" URI for this app's own package to open its system details page. The
     * dialog arguments are not used.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        getContext().startActivity(intent);
    }

    /**
     * For example, a granted code 11 first reloads presenter settings and then sends player
     * command 4. Granted actions only run when a service stub is attached, and that includes code
     * 13, which opens the playlist manager. A denial shows the dialog only for codes 10 to 13; any
     * other code is ignored.
     */
    private void handlePermissionResult(boolean granted, int requestCode) {
        if (granted) {
            if (musicController != null) {
                musicController.loadSettings(getContext());
            }
            if (serviceStub != null && serviceStub.get() != null) {
                if (10 == requestCode) {
                    ((WorkoutServiceClient)serviceStub.get()).sendPlayerState();
                } else if (11 == requestCode) {
                    ((WorkoutServiceClient)serviceStub.get()).sendPlayerCommand(4);
                } else if (12 == requestCode) {
                    ((WorkoutServiceClient)serviceStub.get()).sendPlayerCommand(3);
                } else if (13 == requestCode) {
                    openPlaylistManager();
                }
            }
        } else if (10 == requestCode
                || 11 == requestCode
                || 12 == requestCode
                || 13 == requestCode
        ) {
            showPermissionDialog();
        }
    }

    /**
     * The widget is captured in a local variable so the button lambda calls this instance. The
     * negative button has no listener and simply closes the dialog.
     */
    private void showPermissionDialog() {
        final MusicPlayerWidget instance = this;
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.music_storage_app_permission_title)
                .setMessage(R.string.music_storage_app_permission_content)
                .setPositiveButton(R.string.gps_app_permission_ok, (dialog, which) -> instance.openAppSettings(dialog, which))
                .setNegativeButton(R.string.gps_app_permission_no, null)
                .create()
                .show();
    }

    /**
     * Like the other request methods, this records its code and hands off to the handler; the
     * action itself waits until resolvePendingRequest is called.
     */
    private void requestPlaylist() {
        if (permissionHandler != null) {
            pendingRequest = 13;
            permissionHandler.onRequest();
        }
    }

    /**
     * Converts 74dp to pixels for the current screen density.
     */
    public static int getPlayerStandardHeight() {
        return DensityUtils.dpToPx(74);
    }

    /**
     * Stores code 11, which runs next-track command 4 once permission is granted.
     */
    private void requestNext() {
        if (permissionHandler != null) {
            pendingRequest = 11;
            permissionHandler.onRequest();
        }
    }

    /**
     * Stores code 10, which asks the service for its player state once permission is granted.
     */
    private void requestPlayPause() {
        if (permissionHandler != null) {
            pendingRequest = 10;
            permissionHandler.onRequest();
        }
    }
    /**
     * Stores code 12, which runs previous-track command 3 once permission is granted.
     */
    private void requestPrevious() {
        if (permissionHandler != null) {
            pendingRequest = 12;
            permissionHandler.onRequest();
        }
    }
    /**
     * "settings_music" defaults to true. The playlist id extra is added only when music is on, and
     * defaults to -2 if no playlist is stored. The activity is started with request code 0 only
     * when the context is an AppCompatActivity; otherwise nothing is launched.
     */
    private void openPlaylistManager() {
        // Launches the playlist manager activity
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Intent manageIntent = new Intent().setClass(getContext(), PlaylistManagerActivity.class);
        if (sharedPreferences.getBoolean("settings_music", true)) {
            manageIntent.putExtra("EXTRA_PLAYLIST_ID", sharedPreferences.getLong("settings_playlist", -2));
        }
        if (getContext() instanceof AppCompatActivity)
            ((AppCompatActivity) getContext()).startActivityForResult(manageIntent, 0);
    }

    private void setUpButtons() {
        findViewById(R.id.imageButtonPlayerPrevious).setOnClickListener(v -> this.onPreviousClicked(v));
        findViewById(R.id.imageButtonPlayerPlayPause).setOnClickListener(v -> this.onPlayPauseClicked(v));
        findViewById(R.id.imageButtonPlayerNext).setOnClickListener(v -> this.onNextClicked(v));
        findViewById(R.id.imageButtonPlaylist).setOnClickListener(v -> this.onPlaylistClicked(v));
    }

    /**
     * Loads the artwork into the sleeve image view and keeps only a weak handle to the returned
     * task.
     */
    private void loadSleeve(String artworkUrl) {
        sleeveTask = new WeakReference(
                        ArtworkLoader.load(getContext(),
                                                    artworkUrl,
                                                    (ImageView) this.findViewById(R.id.imagePlayerSleeve),
                                                    0));
    }

    /**
     * cancel(true) allows a running load to be interrupted. Nothing happens if no task was started
     * or if it has already been collected.
     */
    void cancelSleeveLoad() {
        if (sleeveTask != null && sleeveTask.get() != null) {
            ((ArtworkLoader.ArtworkLoadTask) sleeveTask.get()).cancel(true);
        }
    }

    /**
     * Manages playing enabled state
     * @param playingEnabled
     */
    @Override
    public void setPlaying(boolean playingEnabled) {
        // Without a live service stub, neither the service nor the button icon is updated. true
        // selects ic_play and false selects ic_pause.
        if (serviceStub != null && serviceStub.get() != null) {
            ((WorkoutServiceClient)serviceStub.get()).setPlayerEnabled(playingEnabled);
            ((ImageView) findViewById(R.id.imageButtonPlayerPlayPause)).setImageResource(playingEnabled ? R.drawable.ic_play : R.drawable.ic_pause);
        }
    }

    /**
     * Loads the sleeve artwork for the given track.
     * @param track
     */
    @Override
    public void showTrack(String track) {
        // The sleeve view's tag is reset to 0L before each load starts.
        findViewById(R.id.imagePlayerSleeve).setTag(0L);
        loadSleeve(track);
    }

    /**
     * Show or hide the music player widget.
     * @param musicEnabled whether music playback is enabled
     */
    @Override
    public void setShuffle(boolean musicEnabled) {
        // INVISIBLE hides the bar but keeps its layout space, unlike GONE.
        setVisibility(musicEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Update the service command states for the corresponding settings
     * @param repeatEnabled
     */
    @Override
    public void setRepeat(boolean repeatEnabled) {
        if (this.playbackListener != null) {
            playbackListener.onPlaybackStateChanged(repeatEnabled);
        }

        if (serviceStub == null || serviceStub.get() == null) {
            return;
        }
        // Android 13 and above check READ_MEDIA_AUDIO, while older versions check
        // WRITE_EXTERNAL_STORAGE.
        boolean hasStoragePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? PermissionChecker.isGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                : PermissionChecker.isGranted(getContext(), Manifest.permission.READ_MEDIA_AUDIO);
        // With permission granted and true passed in, the sequence is: command 102; command 6 or 7
        // for shuffle (defaults to 6); a seek of 104 with the stored playlist id (default -1);
        // then command 8 or 9 for repeat (defaults to 9). Any other case sends only 103.
        if (repeatEnabled && hasStoragePermission) {
            ((WorkoutServiceClient)serviceStub.get()).sendPlayerCommand(102);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            ((WorkoutServiceClient)serviceStub.get()).sendPlayerCommand(
                sharedPreferences.getBoolean(
                                               "settings_shuffle",
                                               true
                )
                ? 6
                : 7);

            ((WorkoutServiceClient)serviceStub.get()).sendPlayerSeek(
                    104,
                    sharedPreferences
                            .getLong(
                                    "settings_playlist",
                                    -1)
            );

            ((WorkoutServiceClient)this.serviceStub.get()).sendPlayerCommand(
                sharedPreferences.getBoolean(
                    "settings_repeat", 
                    false)
                    ? 8
                    : 9
            );
        } else {
            ((WorkoutServiceClient)serviceStub.get()).sendPlayerCommand(103);
        }
    }

    /**
     * When disconnected, the disabled text is shown whatever status is passed. A null or empty
     * status shows the stopped text.
     */
    @Override
    public void showStatus(String status, boolean isConnected) {
        TextView titleText = this.findViewById(R.id.textViewSongTitle);
        if (!isConnected) {
            titleText.setText(getResources().getString(R.string.player_playback_disabled));
        } else {
            titleText.setText(status == null || "".equals(status)
                    ? getResources().getString(R.string.player_playback_stopped)
                    : status);
        }
    }

    /**
     * -1 means nothing is pending. The reset after each call makes sure a second result cannot run
     * the same action again.
     */
    public void resolvePendingRequest(boolean granted) {
        if (pendingRequest > -1) {
            handlePermissionResult(granted, pendingRequest);
        }
        pendingRequest = -1;
    }

    /**
     * Everything is skipped without a live service stub, including the "settings_music" reload.
     * Unknown keys are ignored. The cue and vibration commands use 1 for on and 2 for off, and the
     * defaults match the ones setRepeat uses.
     */
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (serviceStub == null || serviceStub.get() == null) {
            return;
        }
        if ("settings_halfway_cue".equals(key)) {
            ((WorkoutServiceClient)this.serviceStub.get()).sendHalfwayCueCommand(
                    sharedPreferences.getBoolean(
                            "settings_halfway_cue",
                            true
                    )
                            ? 1
                            : 2
            );
        } else if ("settings_vibration".equals(key)) {
            ((WorkoutServiceClient)this.serviceStub.get()).sendVibrationCommand(
                    sharedPreferences.getBoolean(
                            "settings_vibration",
                            false
                    )
                            ? 1
                            : 2
            );
        } else if ("settings_repeat".equals(key)) {
            ((WorkoutServiceClient)this.serviceStub.get()).sendPlayerCommand(
                    sharedPreferences.getBoolean(
                            "settings_repeat",
                            false
                    )
                            ? 8
                            : 9
            );
        } else if ("settings_shuffle".equals(key)) {
            ((WorkoutServiceClient)this.serviceStub.get()).sendPlayerCommand(
                    sharedPreferences.getBoolean(
                            "settings_shuffle",
                            true
                    )
                            ? 6
                            : 7);
        } else if ("settings_music".equals(key)) {
            if (musicController != null) {
                musicController.loadSettings(getContext());
            }
        } else if ("settings_playlist".equals(key)) {
            ((WorkoutServiceClient)this.serviceStub.get()).sendPlayerSeek(
                    5,
                    sharedPreferences
                            .getLong(
                                    "settings_playlist",
                                    -1)
            );
        }
    }

    /**
     * Messages are dropped when no presenter exists, which is the case on Android 13 and above.
     */
    public void forwardMessage(Message msg) {
        if (this.musicController != null) {
            this.musicController.handleMessage(msg);
        }
    }

    /**
     * Passes true to setPlaying, which forwards true to the service and shows ic_play, then
     * reloads the presenter settings.
     */
    void pausePlayback() {
        setPlaying(true);
        if (this.musicController != null) {
            this.musicController.loadSettings(getContext());
        }
    }

    /**
     * Held weakly, so the caller must keep its own strong reference; otherwise every service call
     * silently stops.
     */
    void setBackgroundServiceStub(WorkoutServiceClient serviceStub) {
        this.serviceStub = new WeakReference(serviceStub);
    }

    /**
     * Overrides the padding set in init: a top placement gets 6dp of top padding instead of 16dp,
     * and the bottom stays 0.
     */
    public void setLayoutStyle(boolean isTopLocation) {
        int padding = DensityUtils.dpToPx(16);
        this.setPadding(padding, isTopLocation ? DensityUtils.dpToPx(6) : padding, padding, 0);
    }

    /**
     * Passing null turns all four button actions off.
     */
    public void setMusicPermissionHandler(MusicPermissionHandler permissionHandler) {
        this.permissionHandler = permissionHandler;
    }

    interface PlaybackStateListener {
        /**
         * Notified with the state passed to {@link MusicPlayerWidget#setRepeat(boolean)}.
         * @param isPlaybackEnabled the reported state
         */
        void onPlaybackStateChanged(boolean isPlaybackEnabled);

    }
}
