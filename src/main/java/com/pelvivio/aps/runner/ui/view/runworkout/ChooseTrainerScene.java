/*
 * Runs the trainer-selection screen of the run-workout flow as an androidx Scene built from a
 * layout. attachView must run first: it binds the shared controls, creates the Scene and a
 * presenter, and marks the scene active. The Scene's enter action wires the trainer chooser,
 * starts the intro video and sets up the buttons, and its exit action deactivates the scene. While
 * the scene is active, the intro video finishing or stopping reveals the trainer cards. Picking a
 * trainer plays one of its voice tracks and passes the choice to the host activity if it
 * implements WorkoutSceneManager.WorkoutSceneCallbacks, and service messages go straight to the
 * presenter.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.content.SharedPreferences;
import android.os.Message;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.Scene;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.trainer.ViewChooseTrainerV2;
import com.pelvivio.aps.runner.ui.widget.GpsStatusView;
import com.pelvivio.aps.runner.ui.widget.VideoPlayerWidget;
import com.pelvivio.aps.tenk.R;

import app.ui.UiUtils;
import v4.Presenter;
import v4.PresenterImpl;
import v4.SceneCallbacks;

class ChooseTrainerScene extends RunWorkoutControls implements SceneCallbacks {

    private ViewChooseTrainerV2 trainerChooser;
    private VideoPlayerWidget   videoPlayer;
    private Presenter           presenter;
    /**
     * Gates the video listener. attachView sets it true and deactivate sets it false, so an intro
     * that ends after the scene has left does not touch the chooser.
     */
    private boolean             active;
    private boolean             wideLayout;

    ChooseTrainerScene() {
        active = false;
    }

    void attachView(AppCompatActivity activity, ViewGroup root, VideoPlayerWidget player) {
        super.bindViews(activity, root);

        // The chooser view is looked up only in the enter action, so trainerChooser stays null
        // until the Scene has been entered.
        transitionManager = Scene.getSceneForLayout(root, R.layout.scene_choose_trainer, activity);
        transitionManager.setEnterAction(this::setupTrainerChooser);
        transitionManager.setExitAction(this::onTransitionOut);

        videoPlayer = player;
        presenter = new PresenterImpl();
        wideLayout = UiUtils.isCompactLayout(activity);
        active = true;
    }

    /**
     * The voice track plays on every change. Both flags are only forwarded to the host.
     */
    private void onTrainerChanged(Trainer trainer, boolean playVoiceTrack, boolean playTrainerSelection) {
        playVoiceTrack(trainer);

        if (activityRef.get() instanceof WorkoutSceneManager.WorkoutSceneCallbacks) {
            ((WorkoutSceneManager.WorkoutSceneCallbacks) activityRef.get()).onTrainerSelected(trainer, playVoiceTrack, playTrainerSelection);
        }
    }

    /**
     * The trainer layout shows back, settings, title, GPS status and the background mask, and
     * hides headset, lock and quit. layoutHeadsetButton gets false here, the opposite of the
     * workout scene's bindButtons.
     */
    void configureButtons() {
        setViewVisible(this.backButton, true);
        setViewVisible(this.settingsButton, true);
        setViewVisible(this.headsetButton, false);
        setViewVisible(this.lockButton, false);
        setViewVisible(this.titleView, true);
        setViewVisible(this.quitButton, false);
        setViewVisible(this.gpsStatusView, true);
        layoutHeadsetButton(false);
        setViewVisible(this.backgroundMask, true);
    }

    void onServiceMessage(Message msg) {
        presenter.handleMessage(msg);
    }

    void deactivate() {
        active = false;
        presenter.release();
    }

    /**
     * Unlike deactivate, this leaves active set, so the intro-video listener can still show the
     * cards.
     */
    void releasePresenter() {
        presenter.release();
    }

    void startPresenter() {
        presenter.attach(this);
    }

    void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // no-op
    }

    /**
     * Runs as the Scene's enter action, once the layout is in the root. Each call adds a new
     * listener to the shared video player, and that listener acts only while active is true.
     */
    void setupTrainerChooser() {
        trainerChooser = (ViewChooseTrainerV2) transitionManager.getSceneRoot().findViewById(R.id.view_choose_trainer);
        if (activityRef != null && activityRef.get() != null) {
            trainerChooser.setUp(activityRef.get().getSupportFragmentManager(), false);
            trainerChooser.setOnTrainerChangedListener(this::onTrainerChanged);

            // Scrolling between trainer pages pauses the intro video.
            trainerChooser.setOnPagerScrollListener(this::pauseVideo);
        }

        if (videoPlayer != null) {
            videoPlayer.addVideoListener(new VideoPlayerWidget.VideoPlaybackListener() {
                @Override
                public void onVideoFinished(VideoPlayerWidget.VideoType video) {
                    // Finished and stopped are handled the same way, so the cards appear even when
                    // the intro is cut short. Other video types are ignored.
                    if (active && VideoPlayerWidget.VideoType.INTRO.equals(video)) {
                        trainerChooser.showCards();
                    }
                }

                @Override
                public void onVideoStopped(VideoPlayerWidget.VideoType video) {
                    if (active && VideoPlayerWidget.VideoType.INTRO.equals(video)) {
                        trainerChooser.showCards();
                    }
                }
            });

            videoPlayer.playVideos(new VideoPlayerWidget.VideoType[]{VideoPlayerWidget.VideoType.INTRO});
        }

        if (musicPlayer != null) {
            // The background is transparent here. The workout scene sets the player bar colour
            // instead.
            musicPlayer.setBackgroundResource(R.color.transparent);
        }

        configureButtons();
    }

    void onTransitionOut() {
        deactivate();
    }

    private void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    private void playVoiceTrack(Trainer trainer) {
        // Returns quietly when the activity has already been collected.
        if (activityRef.get() == null) {
            return;
        }

        RunnerAndroidApplication.getInstance().getVolumeController().release();
        RunnerAndroidApplication.getInstance().getVolumeController().play(activityRef.get(), trainer.getRandomVoiceTrackForType(11));
    }

    @Override
    public void onGpsStatus(GpsStatusView.Status status) {
        // Uses the shared control bar's GPS indicator, which configureButtons makes visible.
        gpsStatusView.setStatus(status);
    }
}
