/*
 * Switches the run-workout screen between two scenes, the trainer chooser (index 1) and a workout
 * scene (index 2), and routes lifecycle calls and service messages to whichever is current. The
 * index survives recreation through saveState and the constructor's savedState under
 * "scene.index", defaulting to 1. The workout scene is a FreeRunScene or a WorkoutScene2,
 * depending on isFreeRun. attachScene must run before any routing call: it binds both scenes to
 * the container and enters the current one.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.TransitionManager;

import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.widget.VideoPlayerWidget;

class WorkoutSceneManager {
    /**
     * Any value other than 1 or 2 makes every routing method do nothing and isUnlockedScene return
     * false.
     */
    private int                sceneIndex;
    private ChooseTrainerScene trainerScene;
    private WorkoutScene       workoutScene;
    private VideoPlayerWidget  videoPlayer;

    private void runTransition() {
        if (1 == sceneIndex)
            trainerScene.transitionManager.enter();
        else if (2 == sceneIndex)
            workoutScene.transitionManager.enter();
    }

    WorkoutSceneManager(Bundle savedState, boolean isFreeRun, WorkoutServiceClient workout, VideoPlayerWidget player) {
        sceneIndex = 1;

        if (savedState != null)
            sceneIndex = savedState.getInt("scene.index", 1);

        videoPlayer = player;

        trainerScene = new ChooseTrainerScene();

        if (isFreeRun) {
            workoutScene = new FreeRunScene(workout);
        } else {
            workoutScene = new WorkoutScene2(workout);
        }
    }

    void attachScene(AppCompatActivity activity, int workoutId) {
        ViewGroup root = (ViewGroup) activity.findViewById(workoutId);

        trainerScene.attachView(activity, root, videoPlayer);
        workoutScene.bindViews(activity, root);

        runTransition();
    }

    boolean isUnlockedScene() {
        if (2 == sceneIndex)
            return workoutScene.isUnlocked();
        else
            return false;
    }

    void dispatchMessage(Message msg) {
        if (1 == sceneIndex)
            trainerScene.onServiceMessage(msg);
        else if (2 == sceneIndex)
            workoutScene.onServiceMessage(msg);
    }

    /**
     * Drops both scenes. Nothing here recreates them, so this belongs to teardown only.
     */
    void clearScenes() {
        trainerScene = null;
        workoutScene = null;
    }

    void pauseActiveScene() {
        if (1 == sceneIndex)
            trainerScene.releasePresenter();
        else if (2 == sceneIndex)
            workoutScene.pauseScene();
    }

    void startActiveScene(Context context) {
        if (1 == sceneIndex)
            trainerScene.startPresenter();
        else if (2 == sceneIndex && RunWorkoutActivity.hasAllPermissions(context))
            workoutScene.initScene();
    }

    void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (1 == sceneIndex)
            trainerScene.onPreferenceChanged(sharedPreferences, key);
        else if (2 == sceneIndex)
            workoutScene.onPreferenceChanged(sharedPreferences, key);
    }

    void saveState(Bundle outState) {
        outState.putInt("scene.index", sceneIndex);
    }

    /**
     * Changes scene only when the trainer scene is not already current. It enters the Scene
     * directly, with no animated transition.
     */
    void showTrainerScene() {
        if (sceneIndex != 1) {
            sceneIndex = 1;
            runTransition();
        }
    }

    /**
     * Rebinds the workout scene, creating a new controller, presenter and Scene. It then animates
     * with TransitionManager.go, whose enter action binds the views.
     */
    void showWorkoutScene(AppCompatActivity activity, int containerId) {
        if (2 != sceneIndex) {
            ViewGroup root = (ViewGroup) activity.findViewById(containerId);
            sceneIndex = 2;
            workoutScene.bindViews(activity, root);
            TransitionManager.go(workoutScene.transitionManager);
        }
    }

    /**
     * Implemented by the host activity. Scenes reach it through their activity reference.
     */
    public interface WorkoutSceneCallbacks {
        void onSceneCompleted();

        void onPlayerFinished();

        void setUnlocked(boolean locked);

        void onBackAction();

        void onTrainerSelected(Trainer trainer, boolean playVoiceTrack, boolean SpeakTrainerName);

        void onVideoReady();

        default void onStopRequested() {
        }

        void onRunFinished();
    }
}
