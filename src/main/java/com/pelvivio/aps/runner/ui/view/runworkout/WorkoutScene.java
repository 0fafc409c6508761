/*
 * Base for the active-workout scenes, adding lock/unlock, play/pause and finish handling on top of
 * the shared run controls. bindViews(activity, root) must come first: it creates the scene
 * controller and presenter, builds the Scene from the subclass layout, and sets the controller up
 * from the intent's free-run flag and workout index. Entering the Scene binds the layout views and
 * sends workout command 1 to the service. initScene then attaches the presenter and controller and
 * starts the controller. Service messages reach both presenter and controller. Finishing hands off
 * to WorkoutServiceClient and then opens either distance entry or the summary.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.Scene;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.workout.DistanceEntryActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutSummaryActivity;
import com.pelvivio.aps.runner.ui.widget.GpsStatusView;
import com.pelvivio.aps.tenk.R;

import java.util.Locale;

import v4.Presenter;
import v4.PresenterImpl;
import v4.SceneCallbacks;
import v4.SceneController;
import v4.SceneControllerImpl;
import v4.SceneStateListener;

abstract class WorkoutScene extends RunWorkoutControls implements SceneCallbacks, UnlockWidget.UnlockListener, SceneStateListener {

    ImageView            runActionsButton;
    private View         actionsView;
    private Presenter    presenter;
    private UnlockWidget unlockWidget;
    /**
     * True while the unlock widget is shown and the actions view is hidden. Only toggleState flips
     * it.
     */
    private boolean      unlocked;
    /**
     * The scene layout's own GPS indicator. bindButtons hides the shared gpsStatusView.
     */
    private GpsStatusView gpsStatusView2;
    private WorkoutServiceClient serviceController;

    SceneController     sceneController;

    WorkoutScene(WorkoutServiceClient workout) {
        serviceController = workout;
        unlocked = false;
    }

    abstract int getSceneLayout();

    boolean isUnlocked() {
        return unlocked;
    }

    @Override
    public void finishHost() {
        if(this.activityRef != null && this.activityRef.get() != null) {
            this.activityRef.get().finish();
        }

    }

    /**
     * Needs bindViews(activity, root) and the enter action to have run first, because
     * updateVisibility and bindTrainer use views found there. The controller starts last, after
     * visibility and trainer are in place.
     */
    void initScene() {
        presenter.attach(this);
        sceneController.attach(this);

        if(this.activityRef != null && this.activityRef.get() != null) {
            sceneController.bindContext(this.activityRef.get());
        }


        updateVisibility();
        bindTrainer();
        sceneController.start();
    }

    /**
     * The actions button is disabled before anything else, so it stays disabled even when the
     * activity is gone.
     */
    @Override
    public void onWorkoutFinished(Workout workout, boolean freeRun, boolean enable, boolean agent) {

        runActionsButton.setEnabled(false);
        if(this.activityRef != null && this.activityRef.get() != null) {

            // onFinishRequested goes through stopWorkout(false), which stops the service and
            // finishes the activity but opens no summary. That leaves the distance entry or
            // summary launched below as the next screen.
            this.serviceController.onFinishRequested(this.activityRef.get());
            Intent i = new Intent();
            this.activityRef.get().setResult(Activity.RESULT_OK, i);

            // isServiceStarted is true only if the service was already running when the client was
            // built. In that case MainActivity is started before finishing.
            if (!this.serviceController.isServiceStarted()) {
                this.activityRef.get().finish();
            } else {
                Intent mainIntent = new Intent(this.activityRef.get(), MainActivity.class);
                this.activityRef.get().startActivity(mainIntent);
                this.activityRef.get().finish();
            }

            // When enable is true, treadmill distance entry opens. Otherwise the summary opens
            // with an animation. Both receive the workout index and the free-run and agent flags.
            if (enable) {
                DistanceEntryActivity.startTreadmillEntry((Activity) this.activityRef.get(), workout.getIndex(), workout.getLastCompleteWorkDateIndex(), freeRun, true, agent);
            } else {
                WorkoutSummaryActivity.launchWithAnimation((Activity) this.activityRef.get(), workout.getIndex(), freeRun, agent);
            }
        }
    }

    /**
     * Keeps both objects, so initScene can attach them again on the next start.
     */
    void pauseScene() {
        presenter.release();
        sceneController.release();
    }

    void releaseScene() {
        releaseScene0();
    }

    /**
     * After this, presenter and sceneController are null, so bindViews(activity, root) must run
     * again before initScene or onServiceMessage.
     */
    void releaseScene0() {
        presenter.release();
        sceneController.release();
        presenter = null;
        sceneController = null;
    }

    private void advancePlayer() {
        sceneController.advance();
    }

    /**
     * Exactly one of the two views is visible: when unlocked, the unlock widget shows and the
     * actions view is gone, and the reverse when locked.
     */
    private void updateVisibility() {
        unlockWidget.setVisibility(unlocked ? View.VISIBLE : View.GONE);
        actionsView.setVisibility(unlocked ? View.GONE : View.VISIBLE);
    }

    /**
     * Body of the enter action. sceneController must already exist, because the play state is
     * drawn with its video readiness.
     */
    void bindViews() {
        View root = transitionManager.getSceneRoot();

        gpsStatusView2 = (GpsStatusView) root.findViewById(R.id.view_gps_status);
        actionsView = root.findViewById(R.id.view_actions);
        unlockWidget = (UnlockWidget) root.findViewById(R.id.view_unlock);
        unlockWidget.setUnlockListener(this);

        runActionsButton = (ImageView) root.findViewById(R.id.btn_run_actions);
        runActionsButton.setOnClickListener(this::onActionsClick);

        if (this.musicPlayer != null) {
            this.musicPlayer.setBackgroundResource(R.color.player_bar_background);
        }

        bindButtons();
        // Starts with the pause icon, as if playing.
        updatePlayState(false, sceneController.isVideoReady());
        serviceController.sendWorkoutCommand(1);
    }

    /**
     * The workout layout is the inverse of the trainer scene: back, title, shared GPS indicator
     * and mask are hidden, while settings, lock and quit are shown and wired to toggle and stop.
     */
    void bindButtons() {
        setViewVisible(this.backButton, false);
        setViewVisible(this.settingsButton, true);
        setViewVisible(this.lockButton, true);
        this.lockButton.setOnClickListener(this::onToggleClick);
        setViewVisible(this.titleView, false);
        setViewVisible(this.quitButton, true);
        this.quitButton.setOnClickListener(this::onStopClick);
        setViewVisible(this.gpsStatusView, false);
        layoutHeadsetButton(true);
        setViewVisible(this.backgroundMask, false);
    }

    /**
     * Keeps the host activity in step with the local flag. The caller refreshes visibility
     * afterwards.
     */
    private void disableUnlock() {
        unlocked = false;
        listener.setUnlocked(false);
    }

    private void enableUnlock() {
        unlocked = true;
        listener.setUnlocked(true);
    }

    private void onActionsClick(View v) {
        advancePlayer();
    }

    void onLockChanged(boolean isLocked) {
    }

    void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // no-op
    }

    /**
     * Casts the activity to WorkoutSceneCallbacks without checking, so the host activity must
     * implement it.
     */
    protected void bindTrainer() {

        if(this.activityRef != null && this.activityRef.get() != null) {
            Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
            ((WorkoutSceneManager.WorkoutSceneCallbacks) this.activityRef.get()).onTrainerSelected(trainer, false, false);
            this.unlockWidget.setTrainer(trainer);
        }
    }

    @Override
    public void onServiceStop() {
        serviceController.endWorkout();
    }

    @Override
    public void onSceneStart() {

        if (listener != null)
            listener.onVideoReady();
    }

    @Override
    public void onExerciseChanged(String exerciseName, ExerciseType exerciseType, String nextExerciseName) {
        // no-op
    }

    /**
     * Not paused shows the pause image, paused shows the resume image. onLockChanged then receives
     * the paused state; it is empty here, and subclasses may override it.
     */
    @Override
    public void updatePlayState(boolean isPaused, boolean hasAudio) {
        if (!isPaused) {
            runActionsButton.setImageResource(R.drawable.btn_pause);
        } else {
            runActionsButton.setImageResource(R.drawable.btn_resume);
        }

        onLockChanged(isPaused);
    }

    @Override
    void bindViews(AppCompatActivity activity, ViewGroup root) {
        super.bindViews(activity, root);

        sceneController = new SceneControllerImpl(serviceController);

        transitionManager = Scene.getSceneForLayout(root, getSceneLayout(), activity);
        transitionManager.setEnterAction(this::onTransitionEnd);
        transitionManager.setExitAction(this::releaseScene);

        presenter = new PresenterImpl();
        sceneController.bindContext(activity);
        sceneController.attach(this);
        boolean isFreeRun = activity.getIntent().getBooleanExtra("EXTRA_WORKOUT_FREERUN", false);
        int workoutIndex = activity.getIntent().getIntExtra("EXTRA_WORKOUT_INDEX", 0);
        sceneController.setup(isFreeRun, workoutIndex);
    }


    /**
     * The presenter sees each message before the scene controller does.
     */
    void onServiceMessage(Message msg) {
        presenter.handleMessage(msg);
        sceneController.handleMessage(msg);
    }

    @Override
    public void onTrackSelected(String trackName, boolean isCountdown) {
        // no-op
    }

    @Override
    public void onProgressChanged(int progress, boolean isScrubbing) {
        // no-op
    }

    @Override
    public void onGpsStatus(GpsStatusView.Status status) {
        gpsStatusView2.setStatus(status);
    }

    private void onTransitionEnd() {
        bindViews();
    }

    @Override
    public void onScenePaused() {
    }

    private void onToggleClick(View v) {
        toggleState();
    }

    private void onStopClick(View v) {
        stopRun();
    }

    /**
     * Both the lock button and the unlock widget end up here. Each call flips unlocked, tells the
     * host, then swaps which view is visible.
     */
    private void toggleState() {
        if (!unlocked)
            enableUnlock();
        else
            disableUnlock();

        updateVisibility();
    }

    private void stopRun() {
        listener.onRunFinished();
    }

    @Override
    public void onUnlocked() {
        toggleState();
    }

    /**
     * With countdown true, dialog 412 is shown only when the host is a RunnerCompatBaseActivity.
     * Otherwise workout command 6 goes to the service.
     */
    @Override
    public void onUnlockRequested(boolean countdown) {
        if (countdown) {
            if(activityRef.get() != null && activityRef.get() instanceof RunnerCompatBaseActivity) {
                ((RunnerCompatBaseActivity) activityRef.get()).showDialogSafely(412);
            }
        } else {
            serviceController.sendWorkoutCommand(6);
        }
    }

    /**
     * Hours appear only at 3600 seconds or more. For example, 3725 gives hours 1, minutes (3725 -
     * 3600) / 60 = 2 and seconds 125 % 60 = 5, so "01:02:05", while 125 gives "02:05". Locale.US
     * keeps the digits ASCII.
     */
    String formatElapsed(int elapsedSeconds) {
        String elapsedText;

        if (elapsedSeconds / 3600 > 0) {
            int hours = elapsedSeconds / 3600;
            int minutes = (elapsedSeconds - (hours * 3600)) / 60;
            int seconds = (elapsedSeconds - (hours * 3600)) % 60;

            elapsedText = String.format(Locale.US, "%02d:%02d:%02d",
                    hours,
                    minutes,
                    seconds);
        } else {
            int minutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds % 60;

            elapsedText = String.format(Locale.US, "%02d:%02d",
                    minutes,
                    seconds);
        }

        return elapsedText;
    }
}
