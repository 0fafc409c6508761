/*
 * Free-run workout screen that shows total elapsed time, distance and pace from the workout
 * callbacks, plus an end button that fades and slides when the lock state changes. bindViews looks
 * up the views in the scene root and measures the actions row once after layout to work out the
 * button's shown and hidden x positions. It then applies the layout metrics and calls initScene.
 * onLockChanged animates the button between those two offsets, so until the first layout pass both
 * offsets are still zero. Tapping the end button disables both action buttons and moves the scene
 * controller forward.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.ui.widget.AutoFitTextView;
import com.pelvivio.aps.tenk.R;

import app.utils.DensityUtils;

/**
 * Widget for 'FreeRun' layout
 *
 */
public class FreeRunScene extends WorkoutScene {
    private AutoFitTextView timesText;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView paceText;
    /**
     * X positions for the end button, in pixels, set once by the global layout listener in
     * bindViews and read by onLockChanged.
     */
    private int shownOffset;
    private int hiddenOffset;
    /**
     * Length in milliseconds of both the fade-in and fade-out animations of the end button.
     */
    private final int animDuration = 300;
    private View endButton;

    FreeRunScene(WorkoutServiceClient activity) {
        super(activity);
    }

    @Override
    public void onWorkoutFinished(Workout workout, boolean needToShowSummary, boolean needToShowPostWorkoutUpsell, boolean needToShowSweetySpotTwoDialog) {
        super.onWorkoutFinished(workout, needToShowSummary, needToShowPostWorkoutUpsell, needToShowSweetySpotTwoDialog);
    }

    /**
     * Both buttons are disabled before skipping forward, so further taps on the end button during
     * the transition cannot call skipForward again.
     */
    private void endWorkout() {
        runActionsButton.setEnabled(false);
        endButton.setEnabled(false);
        sceneController.skipForward();
    }

    private void onEndClicked(View v) {
        endWorkout();
    }

    @Override
    public void setDistance(String distance, String distanceUnits) {
        distanceText.setText(distance);
        distanceUnitText.setText(distanceUnits);
    }

    @Override
    public void setPace(String pace, String paceUnits) {
        // Only the pace value is displayed; paceUnits is not used by this scene.
        paceText.setText(pace);

    }

    private void showTimes(int elapsedTime) {
        timesText.setText(formatElapsed(elapsedTime));
    }

    /**
     * Free run shows only the total elapsed time; round ids, round counts and round time are
     * ignored by both round callbacks.
     */
    @Override
    public void onRoundChanged(final int currentRoundId, final int totalRounds, final int elapsedTime) {
        showTimes(elapsedTime);
    }

    @Override
    public void onRoundDetailChanged(final int currentRoundId, final int totalRounds, final int elapsedTime, final int roundElapsedTime) {
        showTimes(elapsedTime);
    }

    @Override
    int getSceneLayout() {
        return R.layout.scene_run_freerun;
    }

    @Override
    void bindViews() {
        super.bindViews();

        final View root = transitionManager.getSceneRoot();

        timesText = (AutoFitTextView) root.findViewById(R.id.tv_times);
        distanceText = (TextView) root.findViewById(R.id.tv_distance);
        distanceUnitText = (TextView) root.findViewById(R.id.tv_distance_unit);
        paceText = (TextView) root.findViewById(R.id.tv_pace);

        endButton = root.findViewById(R.id.btn_run_end);
        // The button starts fully transparent and becomes visible only when onLockChanged(true)
        // fades it in.
        endButton.setAlpha(0f);
        endButton.setOnClickListener(this::onEndClicked);

        final View actions = root.findViewById(R.id.view_actions);
        actions.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the offsets are computed once, from the
                // first layout that gives the actions row its width.
                actions.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int actionsWidth = actions.getWidth();
                // Example: a 400 px actions row and a 72 dp button that converts to 144 px give
                // shownOffset 256, which puts the button at the right edge, and hiddenOffset 128.
                int buttonWidth = DensityUtils.dpToPx(72);
                shownOffset = actionsWidth - buttonWidth;
                hiddenOffset = shownOffset / 2;
            }
        });

        final WorkoutLayoutMetrics metrics = new WorkoutLayoutMetrics((Context) activityRef.get());

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) root.findViewById(R.id.layout_actions).getLayoutParams();
        // The vertical gap above the actions row comes from the screen-dependent metrics, not from
        // the layout file.
        layoutParams.topMargin = metrics.freeRunSpace;

        timesText.setTextSizeFit(0, metrics.timeTextSize);

        // finish UI initialization
        initScene();
    }

    @Override
    void onLockChanged(boolean show) {
        // Guards against calls made before bindViews has assigned endButton.
        if (endButton == null) {
            return;
        }

        if(show){
            endButton.animate().alpha(1).x(shownOffset).setDuration(animDuration).start();
        }else {
            endButton.animate().alpha(0).x(hiddenOffset).setDuration(animDuration).start();
        }
    }
}
