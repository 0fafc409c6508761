/*
 * Plays short raw sound resources through one reusable MediaPlayer, optionally chaining a queue of
 * further resource ids. playQueued creates the player if needed, loads the resource, applies
 * volume and prepares; onPrepared starts playback, and completion either plays the next queued id
 * or releases the player. The callback hears onStopped when playback ends, fails or is released,
 * and onReleased just before a new player is built.
 */
package app.playlist;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.LinkedList;

public class SoundPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    private MediaPlayer player;
    /**
     * volatile so a write on one thread is visible to isPlaying on another.
     */
    private volatile boolean playing;
    private PlayerCallback callback;
    /**
     * Starts at 100; at or below 0, playQueued returns without playing.
     */
    private int volume;

    public SoundPlayer() {
        createPlayer();
        volume = 100;
    }

    /**
     * Acts only when no player exists; onReleased fires before the new player is built, and the
     * completion listener set here is replaced per call in playQueued.
     */
    private void createPlayer() {
        if (player == null) {
            playing = false;
            if (callback != null) callback.onReleased();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
    }

    /**
     * onStopped fires first, even if nothing is playing. Calling release again is harmless
     * because player is null.
     */
    public void release() {
        if (callback != null) callback.onStopped();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        playing = false;
    }

    public boolean isPlaying() {
        return playing && (player != null);
    }

    public void play(final Context context, final int resID) {
            playQueued(context, resID, null);
    }

    /**
     * list holds further resource ids played one after another; poll consumes it, so the caller's
     * list ends up empty.
     */
    public void playQueued(final Context context, final int resID, final LinkedList list) {
        if (volume <= 0) return;
        if (context == null) return;
        if (player == null) createPlayer();
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = context.getResources().openRawResourceFd(resID);
        } catch (Resources.NotFoundException exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
        // A missing resource is reported to Crashlytics and the call returns without touching the
        // player.
        if (descriptor == null) return;

        try {
            playing = true;
            player.reset();
            player.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            // Squares the percentage: 100 gives 1.0, 50 gives 0.25, 10 gives 0.01.
            float sound_gain_actual = volume * volume / 10000.0f;
            player.setVolume(sound_gain_actual, sound_gain_actual);
            player.prepare();
            // Trace with list [A, B]: after this sound ends, A plays with list [B], then B with an
            // empty list, which installs the plain listener so the player is released after B.
            if (list == null || list.size() == 0) {
                player.setOnCompletionListener(this);
            } else {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (list.peek() != null) {
                            playQueued(context, ((int) list.poll()), list);
                        } else {
                            SoundPlayer.this.onCompletion(mp);
                        }
                    }
                });
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException | NullPointerException exception) {
            // A failure resets playing and reports onStopped; the player stays allocated and is
            // reset on the next call.
            playing = false;
            if (callback != null) callback.onStopped();
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void releaseIfActive() {
        if (player != null) {
            release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (callback != null) callback.onStopped();
        // Releases the field rather than the argument and sets it null, so the next playQueued
        // builds a new player.
        this.player.release();
        this.player = null;
        playing = false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // If start throws, the player stays allocated, playing is cleared and onStopped is
        // reported.
        try {
            player.start();
        } catch (IllegalStateException exception) {
            playing = false;
            if (callback != null) callback.onStopped();
        }
    }

    public interface PlayerCallback {
        void onStopped();

        void onReleased();
    }
}
