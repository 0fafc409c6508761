/*
 * STAND-IN for com.alphamovie.lib.AlphaMovieView (the alpha-movie library, a GL renderer of videos
 * with an alpha channel, served only from JitPack). It renders nothing: with a video set, start()
 * reports the video started and, on the next loop turn, ended; the listener interfaces and method
 * names are the library's.
 */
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

    private Uri source;
    private boolean playing;
    private OnVideoStartedListener startedListener;
    private OnVideoEndedListener endedListener;

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoFromUri(Context context, Uri uri) {
        source = uri;
    }

    public void setOnVideoStartedListener(OnVideoStartedListener listener) {
        startedListener = listener;
    }

    public void setOnVideoEndedListener(OnVideoEndedListener listener) {
        endedListener = listener;
    }

    public void start() {
        if (source == null || playing) {
            return;
        }
        playing = true;
        if (startedListener != null) {
            startedListener.onVideoStarted();
        }
        post(() -> {
            if (playing) {
                playing = false;
                if (endedListener != null) {
                    endedListener.onVideoEnded();
                }
            }
        });
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        source = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
