/*
 * Keeps a queue of video types and plays them one at a time on the attached AlphaMovieView,
 * through an android.resource URI built from the current trainer's resource id. The view's started
 * and ended callbacks drive the queue: the ended callback reports the type and calls playNext,
 * which takes the next type. playNext reports a type as finished without playing it whenever the
 * trainer has no video for it or no view is attached. Listeners are notified through a copy of the
 * list, so a callback may add or remove listeners. stop() leaves the queue intact, so a later
 * start() continues from where it stopped.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.alphamovie.lib.AlphaMovieView;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.data.trainer.TrainerVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the current trainer's alpha videos, one type after another, on an AlphaMovieView. The
 * callers name most operations two ways (attach/init, setVideoTypes/playVideos, pause/pauseVideo,
 * resume/resumeVideo); each pair is one operation here. A type the trainer has no video for counts
 * as played at once, so listeners waiting for its end still hear of it.
 */
public class VideoPlayerWidget {

    /**
     * Each constant maps to one TrainerVideo id in videoResource; COMPLETE is reached through the
     * default branch.
     */
    public enum VideoType {
        INTRO, GET_READY, HALFWAY, ENCOURAGE, COMPLETE
    }

    /**
     * Started: onVideoStarted and onVideoEvent. Played to its end: onVideoFinished and
     * onVideoEnded. Stopped before its end: onVideoStopped.
     */
    public interface VideoPlaybackListener {
        default void onVideoStarted(VideoType video) {
        }

        default void onVideoEvent(VideoType video) {
        }

        default void onVideoFinished(VideoType video) {
        }

        default void onVideoEnded(VideoType video) {
        }

        default void onVideoStopped(VideoType video) {
        }
    }

    /**
     * Null until attach, and while it is null nothing plays.
     */
    private AlphaMovieView movieView;
    private final List<VideoPlaybackListener> listeners = new ArrayList<>();
    /**
     * Consumed from the front by playNext; a type is removed before it plays.
     */
    private List<VideoType> queue = new ArrayList<>();
    /**
     * The type on screen, or null when nothing plays; it guards pause, resume and the view
     * callbacks.
     */
    private VideoType current;
    /**
     * Makes repeated start calls harmless until stop clears it.
     */
    private boolean started;

    public VideoPlayerWidget() {
    }

    public void attach(AlphaMovieView view) {
        movieView = view;
        if (movieView != null) {
            movieView.setOnVideoStartedListener(this::onStarted);
            movieView.setOnVideoEndedListener(this::onEnded);
        }
    }

    public void init(AlphaMovieView view) {
        attach(view);
    }

    public View getMovieView() {
        return movieView;
    }

    public void setListener(VideoPlaybackListener listener) {
        // Replaces all listeners; passing null leaves none.
        listeners.clear();
        addVideoListener(listener);
    }

    public void addVideoListener(VideoPlaybackListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Sets the videos that onStart() (or play()) plays. */
    public void setVideoTypes(VideoType[] types) {
        // Copied into an ArrayList because the list from Arrays.asList cannot have elements
        // removed, and playNext removes them.
        queue = new ArrayList<>(Arrays.asList(types));
    }

    public void playVideos(VideoType[] types) {
        setVideoTypes(types);
        play();
    }

    /** Plays the videos set, or else the trainer's complete video. */
    public void play() {
        // Interrupts any current video first, so its onVideoStopped comes before the new queue
        // begins.
        stopCurrent();
        if (queue.isEmpty()) {
            // An empty queue still plays the trainer's complete video.
            queue.add(VideoType.COMPLETE);
        }
        playNext();
    }

    public void start() {
        if (!started) {
            started = true;
            // If play() already started a video, start() only marks the widget started and does
            // not restart it.
            if (current == null) {
                playNext();
            }
        }
    }

    public void stop() {
        // The queue survives, so the next start() plays whatever types remain.
        started = false;
        stopCurrent();
    }

    public void pause() {
        // Does nothing while no video is current, for example between two types.
        if (movieView != null && current != null) {
            movieView.pause();
        }
    }

    public void pauseVideo() {
        pause();
    }

    public void resume() {
        if (movieView != null && current != null) {
            movieView.start();
        }
    }

    public void resumeVideo() {
        resume();
    }

    /** Swiping the trainer cards holds the video. */
    public void handlePagerScroll() {
        pause();
    }

    public void onStart() {
        start();
    }

    public void onStop() {
        stop();
    }

    public void onResume() {
        // Forwards the host's lifecycle to the view; this is different from resume(), which
        // restarts playback.
        if (movieView != null) {
            movieView.onResume();
        }
    }

    public void onPause() {
        if (movieView != null) {
            movieView.onPause();
        }
    }

    public void onDestroy() {
        release();
    }

    public void release() {
        // Listeners are cleared first, so releasing sends no further callbacks. The view reference
        // itself is kept.
        listeners.clear();
        queue.clear();
        current = null;
        if (movieView != null) {
            movieView.release();
        }
    }

    private void stopCurrent() {
        VideoType stopped = current;
        // Cleared before notifying, so a listener that calls pause or resume during onVideoStopped
        // finds nothing current.
        current = null;
        if (stopped != null) {
            if (movieView != null) {
                movieView.stop();
            }
            for (VideoPlaybackListener l : new ArrayList<>(listeners)) {
                l.onVideoStopped(stopped);
            }
        }
    }

    private void playNext() {
        while (!queue.isEmpty()) {
            // For example, with a queue of INTRO and GET_READY and no intro video (id 0), INTRO is
            // reported finished and ended at once, and the loop goes on to play GET_READY.
            VideoType type = queue.remove(0);
            int resId = videoResource(type);
            if (resId != 0 && movieView != null) {
                current = type;
                Context context = movieView.getContext();
                // The resource id is placed in the URI path under the app's own package name.
                movieView.setVideoFromUri(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
                movieView.start();
                // The rest of the queue waits for onEnded.
                return;
            }
            for (VideoPlaybackListener l : new ArrayList<>(listeners)) {
                l.onVideoFinished(type);
                l.onVideoEnded(type);
            }
        }
    }

    private void onStarted() {
        if (current != null) {
            for (VideoPlaybackListener l : new ArrayList<>(listeners)) {
                l.onVideoStarted(current);
                l.onVideoEvent(current);
            }
        }
    }

    private void onEnded() {
        // Clears current before notifying, then moves on; the queue advances even when no type was
        // current.
        VideoType ended = current;
        current = null;
        if (ended != null) {
            for (VideoPlaybackListener l : new ArrayList<>(listeners)) {
                l.onVideoFinished(ended);
                l.onVideoEnded(ended);
            }
        }
        playNext();
    }

    private static int videoResource(VideoType type) {
        // The trainer is looked up for each type, so changing trainers affects the next video to
        // start.
        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
        TrainerVideo video = trainer == null ? null : trainer.getTrainerVideo();
        if (video == null) {
            // Zero signals that there is no video, and playNext treats it as already played.
            return 0;
        }
        switch (type) {
            case INTRO:
                return video.getVideoIntroId();
            case GET_READY:
                return video.getVideoStartId();
            case HALFWAY:
                return video.getVideoHalfwayId();
            case ENCOURAGE:
                return video.getVideoEncourageId();
            default:
                return video.getVideoCompleteId();
        }
    }
}
