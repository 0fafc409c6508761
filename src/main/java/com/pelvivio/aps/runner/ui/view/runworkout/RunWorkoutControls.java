/*
 * Holds the controls shared by workout scenes. bindViews looks up the action bar buttons, music
 * player, GPS status view and background mask in the activity, and routes the back, headset,
 * settings and quit clicks to the activity's WorkoutSceneCallbacks. Every field stays null until
 * bindViews runs, so subclasses must call it before layoutHeadsetButton or any other view access.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.widget.GpsStatusView;
import com.pelvivio.aps.tenk.R;

import java.lang.ref.WeakReference;

import app.settings.SettingsKeys;

abstract class RunWorkoutControls {

    /**
     * A weak reference, so these controls do not keep a destroyed activity alive.
     */
    WeakReference<AppCompatActivity> activityRef;
    /**
     * Null when the activity does not implement WorkoutSceneCallbacks.
     */
    WorkoutSceneManager.WorkoutSceneCallbacks listener;

    View backButton;
    View titleView;

    View headsetButton;
    View lockButton;
    View settingsButton;
    View quitButton;

    GpsStatusView gpsStatusView;

    View backgroundMask;

    MusicPlayerWidget musicPlayer;
    ViewGroup rootView;

    androidx.transition.Scene transitionManager;

    private void onBackClicked(View view) {
        listener.onBackAction();
    }

    /**
     * In RunWorkoutActivity this opens an external music player app.
     */
    private void onHeadsetClicked(View view) {
        listener.onPlayerFinished();
    }

    private void onSettingsClicked(View view) {
        listener.onSceneCompleted();
    }

    private void onQuitClicked(View view) {
        listener.onRunFinished();
    }

    /**
     * The headset button shows only while the music preference is off. With extra space it sits
     * right of the lock button and drops parent-right alignment; otherwise the reverse holds.
     * Passing 0 to addRule removes that rule.
     */
    void layoutHeadsetButton(boolean hasExtraSpace) {
        boolean isHeadsetEnabled = isHeadsetEnabled();
        setViewVisible(headsetButton, !isHeadsetEnabled);

        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) headsetButton.getLayoutParams();
        if (hasExtraSpace) {
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParam.addRule(RelativeLayout.RIGHT_OF, R.id.action_lock);
        } else {
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            layoutParam.addRule(RelativeLayout.RIGHT_OF, 0);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons give up their space to their neighbours.
     */
    void setViewVisible(View root, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        root.setVisibility(visibility);
    }

    void bindViews(AppCompatActivity appCompatActivity, ViewGroup layoutRoot) {
        activityRef = new WeakReference(appCompatActivity);
        rootView = layoutRoot;
        var viewCallback = appCompatActivity instanceof WorkoutSceneManager.WorkoutSceneCallbacks
                ? (WorkoutSceneManager.WorkoutSceneCallbacks) appCompatActivity
                : null;

        listener = viewCallback;
        backgroundMask = appCompatActivity.findViewById(R.id.view_background_mask);
        musicPlayer = appCompatActivity.findViewById(R.id.widget_music_player);
        titleView = appCompatActivity.findViewById(R.id.action_title);

        backButton = appCompatActivity.findViewById(R.id.action_back);
        backButton.setOnClickListener(view -> onBackClicked(view));

        headsetButton = appCompatActivity.findViewById(R.id.action_headeset);
        headsetButton.setOnClickListener(view -> onHeadsetClicked(view));
        // Stays hidden until layoutHeadsetButton decides from the music preference.
        setViewVisible(headsetButton, false); // set gone by default

        lockButton = appCompatActivity.findViewById(R.id.action_lock);
        // The lock button gets no click listener here.
        settingsButton = appCompatActivity.findViewById(R.id.action_settings);
        settingsButton.setOnClickListener(view -> onSettingsClicked(view));
        quitButton = appCompatActivity.findViewById(R.id.action_quit);
        quitButton.setOnClickListener(v -> onQuitClicked(v));

        gpsStatusView = appCompatActivity.findViewById(R.id.view_gps_status);
    }

    /**
     * Reads the app-wide default preferences; a missing music key counts as enabled.
     */
    boolean isHeadsetEnabled() {
        RunnerAndroidApplication runnerApp = RunnerAndroidApplication.getInstance();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(runnerApp);
        return sharedPrefs.getBoolean(SettingsKeys.musicKey, true);
    }
}
