/*
 * Interval workout screen with a circular round-progress ring, total elapsed time, time left in
 * the round, distance, pace, the current exercise name and a preview of the next exercise. The
 * workout callbacks write into views that bindViews looks up in the scene root, so bindViews must
 * run before any of them. The next button steps the scene controller forward and the previous
 * button steps it back. Whether the previous button is shown arrives with each exercise-name or
 * progress update. When the workout finishes, the ring is filled and both buttons are disabled
 * before the base class handles the finish.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.widget.AutoFitTextView;
import com.pelvivio.aps.runner.ui.widget.CircleProgress;
import com.pelvivio.aps.tenk.R;

import java.util.Locale;

class WorkoutScene2 extends WorkoutScene {
    private TextView timeLeftText;
    private AutoFitTextView timesText;
    private CircleProgress progressCircle;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView paceText;
    private TextView exerciseNameText;
    private ImageView nextExerciseIcon;
    private TextView nextExerciseDurationText;
    private TextView nextExerciseLabelText;
    View previousButton;
    View nextButton;

    WorkoutScene2(WorkoutServiceClient activity) {
        super(activity);
    }

    @Override
    public void onWorkoutFinished(Workout workout, boolean needToShowSummary, boolean needToShowPostWorkoutUpsell, boolean needToShowSweetySpotTwoDialog) {
        // 10 of 10 fills the ring completely, whatever the real round count was.
        progressCircle.setProgress(10, 10);
        nextButton.setEnabled(false);
        previousButton.setEnabled(false);
        super.onWorkoutFinished(workout, needToShowSummary, needToShowPostWorkoutUpsell, needToShowSweetySpotTwoDialog);
    }

    private void onActionsClick(View v) {
        pauseWorkout();
    }

    /**
     * Pause and resume are expressed as forward and back steps of the scene controller; this scene
     * keeps no pause state of its own.
     */
    private void pauseWorkout(){
        sceneController.skipForward();
    }

    private void resumeWorkout(){
        sceneController.skipBack();
    }

    @Override
    public void setDistance(String distance, String distanceUnits) {
        distanceText.setText(distance);
        distanceUnitText.setText(distanceUnits);
    }

    private void showTimes(int elapsedTime) {
        timesText.setText(formatElapsed(elapsedTime));
    }

    private void onPreviousClicked(View v) {
        resumeWorkout();
    }

    private void setPreviousVisible(boolean previousVisible) {
        // INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does not
        // shift when it toggles.
        previousButton.setVisibility(previousVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setProgress(int currIdx, int total) {
        progressCircle.setProgress(currIdx, total);
    }

    private void showTimeLeft(int timeLeftSeconds) {
        // Locale.US pins the format of the label; the seconds value is rendered by the inherited
        // formatElapsed.
        String timeLeft = String.format(Locale.US, "Time Left - %s", formatElapsed(timeLeftSeconds));
        timeLeftText.setText(timeLeft);
    }

    @Override
    public void onExerciseNameChanged(final String exerciseName, final boolean isPrevButtonVisible) {
        exerciseNameText.setText(exerciseName);
        setPreviousVisible(isPrevButtonVisible);
    }

    @Override
    public void onProgressChanged(final int resId, final boolean isPrevButtonVisible) {
        // Same as onExerciseNameChanged, but the label comes from a string resource id.
        exerciseNameText.setText(resId);
        setPreviousVisible(isPrevButtonVisible);
    }

    @Override
    public void setPace(String pace, String paceUnits) {
        paceText.setText(pace);

    }

    @Override
    public void onRoundChanged(final int currentRoundId, final int totalRounds, final int elapsedTime) {
        setProgress(currentRoundId, totalRounds);
        showTimes(elapsedTime);
    }

    @Override
    public void onRoundDetailChanged(final int currentRoundId, final int totalRounds, final int elapsedTime, final int roundElapsedTime) {
        setProgress(currentRoundId, totalRounds);
        showTimes(elapsedTime);
        // The round time is shown under the time-left label exactly as passed in; no subtraction
        // from a round length happens here.
        showTimeLeft(roundElapsedTime);
    }

    @Override
    public void onExerciseChanged(final String nextExerciseName, final ExerciseType type, final String duration) {
        // Only the duration and icon of the next exercise are updated; nextExerciseName is not
        // displayed.
        nextExerciseDurationText.setText(duration);

        // The icon lookup needs a Context, so it is skipped once the activity has been collected,
        // while the duration text is still updated.
        if (activityRef != null && activityRef.get() != null) {
            nextExerciseIcon.setImageResource(type.getIconRes((Context) activityRef.get()));
        }
    }

    @Override
    public void onScenePaused() {
        // When the scene pauses, the next-exercise preview switches to the ending text and the
        // finish icon.
        nextExerciseDurationText.setText(R.string.workout_run_ending_text);
        nextExerciseIcon.setImageResource(R.drawable.ic_finish);
    }

    @Override
    int getSceneLayout() {
        return R.layout.scene_run_workout;
    }

    @Override
    void bindViews() {
        super.bindViews();

        final View root = transitionManager.getSceneRoot();

        progressCircle = (CircleProgress) root.findViewById(R.id.circle_progress);
        // The ring starts empty with ticks hidden, at 0 of 100, until the first round callback
        // supplies the real total.
        progressCircle.setTickShown(false);
        progressCircle.setProgress(0, 100);

        exerciseNameText = (TextView) root.findViewById(R.id.tv_ex_name);
        timesText = (AutoFitTextView) root.findViewById(R.id.tv_times);
        timeLeftText = (TextView) root.findViewById(R.id.tv_time_left);

        distanceText = (TextView) root.findViewById(R.id.tv_distance);
        distanceUnitText = (TextView) root.findViewById(R.id.tv_distance_unit);
        paceText = (TextView) root.findViewById(R.id.tv_pace);

        nextExerciseDurationText = (TextView) root.findViewById(R.id.tv_next_ex_duration);
        nextExerciseLabelText = (TextView) root.findViewById(R.id.tv_next_ex_label);
        nextExerciseIcon = (ImageView) root.findViewById(R.id.iv_next_ex);

        previousButton = root.findViewById(R.id.btn_previous);
        previousButton.setOnClickListener(this::onPreviousClicked);

        nextButton = root.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this::onActionsClick);

        final WorkoutLayoutMetrics metrics = new WorkoutLayoutMetrics((Context) activityRef.get());

        View progress = root.findViewById(R.id.layout_progress);
        // The container and the ring are both sized to the same square side taken from the
        // metrics.
        progress.getLayoutParams().height = metrics.circularSize;
        progress.getLayoutParams().width = metrics.circularSize;

        progressCircle.getLayoutParams().height = metrics.circularSize;
        progressCircle.getLayoutParams().width = metrics.circularSize;

        LinearLayout.LayoutParams actionsLayoutParams = (LinearLayout.LayoutParams) root.findViewById(R.id.layout_actions).getLayoutParams();
        actionsLayoutParams.topMargin = metrics.actionsTopSpace;

        timesText.setTextSizeFit(0, metrics.timeTextSize);

        // finish UI initialization
        initScene();
    }

    @Override
    protected void bindTrainer() {
        // The ring's paints are initialised from the application's current trainer after the base
        // class has bound its own trainer visuals.
        super.bindTrainer();

        Trainer trainer2 = RunnerAndroidApplication.getInstance().getTrainer();
        progressCircle.initPaints(trainer2, false);
    }
}
