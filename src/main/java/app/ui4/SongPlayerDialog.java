/*
 * Plays a list of track ids with one MediaPlayer in a dialog, showing the current track's title,
 * artist, artwork and number, with previous, next and stop buttons and optional buttons that add
 * tracks to a playlist. setup must be called after construction to supply the ids, start position
 * and playlist. Playback begins in onStart; onStop releases the player and the next onStart
 * rebuilds it. Each track change runs showCurrentTrack and then startPlayback, which prepares the
 * player; onPrepared starts it, and onCompletion advances, wrapping back to the first track. The
 * loading flag spans preparation and makes overlapping track changes return early.
 */
package app.ui4;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.IntentSender;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.aps.tenk.R;

import app.playlist.ArtworkLoader;
import app.playlist.AudioTrack;
import app.playlist.PlaybackNotifier;
import app.playlist.PlaylistMembers;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Dialog to play songs
 */
public class SongPlayerDialog extends Dialog implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * The constructor's context, used for track lookups and artwork; the add buttons cast it to
     * Activity to launch permission requests.
     */
    private Context context;
    /**
     * Null until setup; position indexes into it, and each playback path checks it for null first.
     */
    private long[] trackIds;
    private int position;

    private MediaPlayer mediaPlayer;
    /**
     * Set just before reset and prepare, and cleared by onPrepared, by a prepare failure or by
     * onStop. While set, startPlayback, stopPlayback, playNext and playPrevious return at once.
     */
    private boolean loading;
    /**
     * True after onStop has released mediaPlayer; onStart then creates a new one.
     */
    private boolean playerReleased;
    private PlaylistMembers playlist;
    /**
     * Stays null when PlaybackNotifier's class can't be loaded at runtime; every use checks for
     * null.
     */
    private PlaybackNotifier notifier;

    public SongPlayerDialog(Context context) {
        super(context, 0);
        setContentView(R.layout.song_player_layout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.context = context;
        trackIds = null;
        loading = false;
        playlist = null;

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        );

        ImageButton playerStopButton = findViewById(R.id.imageButtonPlayerStop);
        playerStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop only dismisses; dismissing runs onStop, which stops playback and releases
                // the player.
                dismiss();
            }
        });

        ImageButton playerPreviousButton = findViewById(R.id.imageButtonPlayerPrevious);
        playerPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPrevious();
            }
        });

        ImageButton playerNextButton = findViewById(R.id.imageButtonPlayerNext);
        playerNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext();
            }
        });

        // Set up media player
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The dialog handles its own completion, info, error and prepared events; onStart repeats
        // this same wiring whenever it recreates the player.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);

        // Sets up the playback notifier if the class is found
        notifier = null;
        try {
            // A NoClassDefFoundError here leaves notifier null, and playback then runs without
            // notifications.
            notifier = new PlaybackNotifier(this.context);
        } catch (NoClassDefFoundError ex) {
        }
    }

    /**
     * Does nothing when trackIds is null, position is out of range, or the id lookup returns no
     * track, so the previous track's text stays on screen.
     */
    private void showCurrentTrack() {
        if (trackIds != null && position < trackIds.length && position >= 0) {
            AudioTrack track = AudioTrack.fromId(context, trackIds[position]);
            if (track != null) {
                TextView textViewTitle = findViewById(R.id.textViewTitle);
                TextView textViewArtist = findViewById(R.id.textViewArtist);
                ImageView imageViewSleeve = findViewById(R.id.imageViewSleeve);
                TextView textViewTrackInfo = findViewById(R.id.textViewTrackInfo);

                textViewTitle.setText(track.getTitle());
                String artist = track.getArtist();
                // The literal "<unknown>" artist value is replaced by the localized unknown-artist
                // string.
                if ("<unknown>".equals(artist))
                    textViewArtist.setText(R.string.unknown_artist);
                else
                    textViewArtist.setText(track.getArtist());

                // The sleeve view is tagged with the same track id that ArtworkLoader receives.
                imageViewSleeve.setTag(track.getId());

                // Show number of tracks
                Context context = getContext();
                // Numbers are shown one-based: position 0 in a list of 5 ids displays as 1 and 5.
                Integer currentTrackNumber = position + 1;
                Integer numberOfTracks = trackIds == null ? 0 : trackIds.length;
                textViewTrackInfo.setText(context.getString(R.string.dialog_track_info, currentTrackNumber, numberOfTracks));

                new WeakReference<>(
                        ArtworkLoader.load(
                                this.context,
                                ArtworkLoader.albumArtUri(track.getAlbumId()),
                                imageViewSleeve,
                                track.getId()));
            }

        }
    }

    /**
     * Loads and prepares the track at position. It returns at once while a load is in progress,
     * and does nothing for null ids, an out-of-range position or an unknown id.
     */
    private void startPlayback() {
        if (loading)
            return;

        if (trackIds != null && position < trackIds.length && position >= 0) {
            AudioTrack audioTrack = AudioTrack.fromId(context, trackIds[position]);
            if (audioTrack != null) {
                Uri uri = audioTrack.getUri();

                if (uri != null) {
                    if (loading) {
                        return;
                    }

                    try {
                        // Current sound is stopped before reset so that the new track replaces it.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }

                        if (notifier != null) {
                            // The notifier hears about a start before preparation and about a stop
                            // if preparation throws, so these calls stay paired.
                            notifier.notifyStarted(2);
                        }

                        // Set before reset and prepare so that track changes are refused until
                        // onPrepared or the catch below clears it.
                        loading = true;

                        // reset returns the player to its idle state, which setDataSource requires
                        // whether the player was playing, stopped or completed.
                        mediaPlayer.reset();

                        mediaPlayer.setDataSource(uri.toString());
                        // prepare is synchronous and blocks until the source is ready or an
                        // exception is thrown.
                        mediaPlayer.prepare();
                    } catch (IllegalArgumentException | IllegalStateException | IOException ex) {
                        // Clearing loading here lets the user move to another track after a failed
                        // load; the exception text appears in a toast.
                        loading = false;
                        if (notifier != null) {
                            notifier.notifyStopped(2);
                        }
                        Toast.makeText(getContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A track with no URI stops whatever is playing instead of loading.
                    stopPlayback();
                }
            }
        }
    }

    /**
     * Skipped while loading, so a stop during preparation does nothing; onStop still releases the
     * player afterwards.
     */
    private void stopPlayback() {
        if (loading)
            return;

        if (notifier != null) {
            notifier.notifyStopped(2);
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Advances one track. At the last track it wraps to 0 only when position is above 0, so with a
     * single id nothing happens; with 3 ids at position 2 it goes to 0.
     */
    public void playNext() {
        if (loading)
            return;

        if (trackIds != null && position < trackIds.length - 1) {
            position++;
            showCurrentTrack();
            startPlayback();
        } else if (trackIds != null && position > 0) {
            // Loop
            position = 0;
            showCurrentTrack();
            startPlayback();
        }
    }

    /**
     * Stores the arguments without checking position against trackIds, sets up both add buttons,
     * then shows the current track; playback itself waits for onStart.
     */
    public void setup(String title, PlaylistMembers playlist, long[] trackIds, int position) {
        setTitle(title);
        this.position = position;
        this.trackIds = trackIds;
        this.playlist = playlist;

        Button addAll = findViewById(R.id.buttonAddAll);
        // Add-all appears only with a playlist and more than one id; for example 3 ids show it and
        // 1 id hides it. The splitter copies its visibility.
        addAll.setVisibility(this.playlist != null && this.trackIds != null && trackIds.length > 1 ? View.VISIBLE : View.GONE);
        View splitter1 = findViewById(R.id.splitter1);
        splitter1.setVisibility(addAll.getVisibility());
        addAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (SongPlayerDialog.this.playlist != null) {
                        // addTracks reports how many were added. 0 leaves the dialog open with an
                        // error toast, 1 uses the singular message, and more uses the plural
                        // message with the count; both of those then dismiss.
                        int added = SongPlayerDialog.this.playlist.addTracks(SongPlayerDialog.this.trackIds);
                        if (added == 0) {
                            Toast.makeText(getContext(), R.string.toast_playlist_songs_add_error, Toast.LENGTH_SHORT).show();
                        } else if (added == 1) {
                            Toast.makeText(getContext(), R.string.toast_playlist_song_added, Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.toast_playlist_songs_added, added), Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    } else
                        Toast.makeText(getContext(), R.string.toast_playlist_songs_add_error, Toast.LENGTH_SHORT).show();

                } catch (SecurityException ex) {
                    // A RecoverableSecurityException carries a user action whose intent is
                    // launched from the Activity with request code 100 so the user can grant
                    // access. Any other SecurityException is rethrown unchecked.
                    if (ex instanceof RecoverableSecurityException) {
                        RecoverableSecurityException rsex = (RecoverableSecurityException) ex;
                        PendingIntent pi = rsex.getUserAction().getActionIntent();
                        IntentSender sender = pi.getIntentSender();
                        try {
                            ((Activity)context).startIntentSenderForResult( sender, 100, null, 0, 0, 0, null );
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore
                        }
                    } else
                        throw new RuntimeException(ex.getMessage(), ex);
                }
            }
        });
        Button addOne = findViewById(R.id.buttonAddOne);
        // Add-one needs only a playlist, not a minimum number of tracks.
        addOne.setVisibility(this.playlist != null ? View.VISIBLE : View.GONE);
        View splitter2 = findViewById(R.id.splitter2);
        splitter2.setVisibility(addOne.getVisibility());
        addOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long[] single = null;
                // single stays null when position is out of range, which leads to the error toast
                // below.
                if (SongPlayerDialog.this.position >= 0
 && SongPlayerDialog.this.position < SongPlayerDialog.this.trackIds.length)
                    single = new long[] { SongPlayerDialog.this.trackIds[SongPlayerDialog.this.position] };

                try {
                    if (SongPlayerDialog.this.playlist != null && single != null && SongPlayerDialog.this.playlist.addTracks(single) != 0) {
                        Toast.makeText(getContext(), R.string.toast_playlist_song_added, Toast.LENGTH_SHORT).show();
                        // When add-all is visible, meaning more than one track, a successful add
                        // moves to the next track instead of closing, so tracks can be added one
                        // at a time.
                        if (addAll.getVisibility() == View.VISIBLE)
                            playNext();
                        else
                            dismiss();

                    } else
                        Toast.makeText(getContext(), R.string.toast_playlist_songs_add_error, Toast.LENGTH_SHORT).show();
                } catch (SecurityException ex) {
                    if (ex instanceof RecoverableSecurityException) {
                        RecoverableSecurityException rsex = (RecoverableSecurityException) ex;
                        PendingIntent pi = rsex.getUserAction().getActionIntent();
                        IntentSender sender = pi.getIntentSender();
                        try {
                            ((Activity)context).startIntentSenderForResult( sender, 100, null, 0, 0, 0, null );
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore
                        }
                    } else
                        throw new RuntimeException(ex.getMessage(), ex);
                }
            }
        });

        showCurrentTrack();
    }

    /**
     * Steps back one track. Any position of 0 or less wraps to the last index when the list is
     * non-empty; with 4 ids, position 0 goes to 3.
     */
    public void playPrevious() {
        if (loading)
            return;

        if (trackIds != null && position > 0) {
            position--;
            showCurrentTrack();
            startPlayback();
        } else if (trackIds != null && trackIds.length > 0) {
            // Loop
            position = trackIds.length - 1;
            showCurrentTrack();
            startPlayback();
        }
    }

    /**
     * Auto-advance after a track ends. Unlike playNext it wraps to 0 whenever the list is
     * non-empty, so a single track repeats; with no ids the dialog closes.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (trackIds != null && position < trackIds.length - 1) {
            position++;
            showCurrentTrack();
            startPlayback();
        } else if (trackIds != null && trackIds.length > 0) {
            // Loop
            position = 0;
            showCurrentTrack();
            startPlayback();
        } else
            dismiss();
    }

    /**
     * Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion, which
     * moves on to the next track.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Clears loading before starting, so that track changes are accepted again once the prepared
     * track plays.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        loading = false;
        mp.start();
    }

    /**
     * Each start rebuilds a player that onStop released, with the same listeners, then begins
     * playback at the current position.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (playerReleased) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            playerReleased = false;
        }

        startPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopPlayback();
        // The player is released on every stop, so onStart must rebuild it before any use.
        // Resetting loading ensures the next start isn't blocked by a load that never finished.
        mediaPlayer.release();
        playerReleased = true;
        loading = false;
    }
}
