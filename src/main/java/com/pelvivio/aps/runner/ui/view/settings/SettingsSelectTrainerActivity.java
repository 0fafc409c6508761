/*
 * Lets the user page through trainers in ViewChooseTrainerV2. On every trainer change the
 * background image crossfades, the gradient is replaced and a voice line from that trainer plays.
 * An intro video plays in an AlphaMovieView through VideoPlayerWidget, and the widget shows the
 * trainer cards when playback starts or ends. The activity's lifecycle callbacks are forwarded to
 * the widget, so it must be created in onCreate before any of them run.
 */
package com.pelvivio.aps.runner.ui.view.settings;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.trainer.ViewChooseTrainerV2;
import com.pelvivio.aps.runner.ui.widget.VideoPlayerWidget;
import com.pelvivio.aps.tenk.R;
import com.alphamovie.lib.AlphaMovieView;

public class SettingsSelectTrainerActivity extends RunnerCompatBaseActivity {


    /**
     * Crossfades between two ImageViews made by createBackgroundImageView whenever the trainer
     * changes.
     */
    private ImageSwitcher backgroundSwitcher;
    private ViewChooseTrainerV2 trainerChooser;
    private VideoPlayerWidget videoPlayer;

    @Override
    public void onDestroy() {
        // The widget is shut down before super.onDestroy tears down the activity.
        videoPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_trainer);

        backgroundSwitcher = ((ImageSwitcher) findViewById(R.id.image_switcher_background));
        // The factory must be set before the first setImageResource call; ImageSwitcher builds its
        // two alternating child views from it.
        backgroundSwitcher.setFactory(() -> createBackgroundImageView());
        backgroundSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        backgroundSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        trainerChooser = ((ViewChooseTrainerV2) findViewById(R.id.view_choose_trainer));
        // Lambdas route chooser events to private methods in this class, so all trainer handling
        // stays in one place.
        trainerChooser.setUp(getSupportFragmentManager(), true);
        trainerChooser.setOnTrainerChangedListener((trainer, selected, animated) -> onTrainerChanged(trainer, selected, animated));
        trainerChooser.setOnPagerScrollListener(() -> onPagerScrolled());

        videoPlayer = new VideoPlayerWidget();
        videoPlayer.attach((AlphaMovieView) findViewById(R.id.move_view_trainer));
        // Only the INTRO clip is configured for this screen.
        videoPlayer.setVideoTypes(new VideoPlayerWidget.VideoType[]{VideoPlayerWidget.VideoType.INTRO});

        videoPlayer.setListener(new VideoPlayerWidget.VideoPlaybackListener() {
            @Override
            public void onVideoFinished(VideoPlayerWidget.VideoType videoType) {
                // Cards are shown both when the video starts and when it finishes, so they appear
                // even if the start event is missed.
                trainerChooser.showCards();
            }

            @Override
            public void onVideoStarted(VideoPlayerWidget.VideoType videoType) {
                trainerChooser.showCards();
            }

        });

        findViewById(R.id.action_back).setOnClickListener(view -> onBackClicked(view));
    }

    private View createBackgroundImageView() {
        // Each image fills the width and wraps its height, and adjustViewBounds keeps the
        // picture's aspect ratio.
        ImageView imageView = new ImageView(getApplicationContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        return imageView;
    }

    private void onTrainerChanged(Trainer trainer, boolean selected, boolean animated) {
        // The selected and animated flags are ignored, so every change reported by the chooser
        // applies the trainer.
        applyTrainer(trainer);
    }

    private void applyTrainer(Trainer trainer) {
        // Setting the image on the switcher swaps to its other child and runs the fade out and
        // fade in animations. The gradient is set on the switcher itself, behind the image.
        backgroundSwitcher.setImageResource(trainer.getDrawableBackground());
        backgroundSwitcher.setBackgroundResource(trainer.getGradientBackground());
        playTrainerVoice(trainer);
    }

    private void onPagerScrolled() {
        videoPlayer.handlePagerScroll();
    }

    private void onBackClicked(View view) {
        closeActivity();
    }

    private void playTrainerVoice(Trainer trainer) {
        // Any track still playing is released first, so quick swipes do not stack voices. A random
        // track of type 11 is then played for the new trainer.
        RunnerAndroidApplication.getInstance().getVolumeController().release();
        RunnerAndroidApplication.getInstance().getVolumeController().play(this, trainer.getRandomVoiceTrackForType(11));
    }

    protected void onResume() {
        super.onResume();
        // Each lifecycle callback forwards to the video widget. Start and resume forward after
        // super, stop and destroy forward before super.
        videoPlayer.onResume();
    }

    protected void onPause() {
        super.onPause();
        videoPlayer.onPause();
    }

    protected void onStart() {
        super.onStart();
        videoPlayer.onStart();
    }

    protected void onStop() {
        videoPlayer.onStop();
        super.onStop();
    }
}
