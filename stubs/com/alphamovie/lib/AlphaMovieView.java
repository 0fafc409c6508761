// Stand-in for com.alphamovie.lib.AlphaMovieView (the alpha-movie library, a GL renderer of videos with an
// alpha channel), which no registry here serves. A plain View: it keeps the video source and the playback
// state and reports start and end to its listeners, so the code that drives it runs; it draws nothing.
package com.alphamovie.lib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

public class AlphaMovieView extends View {

    public interface OnVideoStartedListener {
        void onVideoStarted();
    }

    public interface OnVideoEndedListener {
        void onVideoEnded();
    }

    private enum State { NOT_PREPARED, STARTED, PAUSED, STOPPED, RELEASED }

    private State state = State.NOT_PREPARED;
    private Object source;
    private boolean looping;
    private OnVideoStartedListener startedListener;
    private OnVideoEndedListener endedListener;

    public AlphaMovieView(Context context) {
        super(context);
    }

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoFromAssets(String assetsFileName) {
        setSource(assetsFileName);
    }

    public void setVideoByUrl(String url) {
        setSource(url);
    }

    public void setVideoFromUri(Context context, Uri uri) {
        setSource(uri);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnVideoStartedListener(OnVideoStartedListener listener) {
        this.startedListener = listener;
    }

    public void setOnVideoEndedListener(OnVideoEndedListener listener) {
        this.endedListener = listener;
    }

    /** With no frames to show, a video that does not loop ends at once (after the current message). */
    public void start() {
        if (source == null || state == State.RELEASED || state == State.STARTED) {
            return;
        }
        state = State.STARTED;
        if (startedListener != null) {
            startedListener.onVideoStarted();
        }
        if (!looping) {
            post(() -> {
                if (state == State.STARTED) {
                    state = State.STOPPED;
                    if (endedListener != null) {
                        endedListener.onVideoEnded();
                    }
                }
            });
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            state = State.PAUSED;
        }
    }

    public void stop() {
        if (state == State.STARTED || state == State.PAUSED) {
            state = State.STOPPED;
        }
    }

    public void release() {
        state = State.RELEASED;
        source = null;
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public boolean isPaused() {
        return state == State.PAUSED;
    }

    public boolean isStopped() {
        return state == State.STOPPED;
    }

    public boolean isReleased() {
        return state == State.RELEASED;
    }

    private void setSource(Object source) {
        this.source = source;
        if (state != State.RELEASED) {
            state = State.NOT_PREPARED;
        }
    }
}
