/*
 * Hosts a step-by-step post-workout flow run by PostWorkoutPresenter. onCreate builds the
 * presenter from the intent extras, attaches this screen and calls advance. The presenter then
 * calls back one of the show methods or finishFlow. Each child screen is started with
 * REQUEST_FLOW, and its result calls advance again, so each step ends before the next begins. The
 * view is detached in onDestroy.
 */
package com.pelvivio.aps.runner.ui.view.workout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvivio.aps.runner.ui.view.badge.BadgeCongratulationActivity;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.dataset.badge.Badge;

import app.ui.presenter.PostWorkoutPresenter;
import app.ui.presenter.PostWorkoutScreen;
import app.ui.presenter.PostWorkoutView;
import app.tasks.ActivityHost;

public class WorkoutPopupBaseActivity extends RunnerCompatBaseActivity implements
        PostWorkoutScreen, ActivityHost {
    /**
     * One request code is shared by every step of the flow, so any step's result moves the flow
     * forward.
     */
    private static final int REQUEST_FLOW = 1011;

    int workoutIndex;
    boolean freeRun;

    PostWorkoutView presenter;

    public WorkoutPopupBaseActivity() {
    }

    public static void launch(Activity activity, int workoutIndex, boolean isFreeRun) {
        Intent intent = new Intent(activity, WorkoutPopupBaseActivity.class);

        intent.putExtra("EXTRA_WORKOUT_INDEX", workoutIndex);
        // Key differs from the "EXTRA_FREE_RUN" key used by the summary screen; onCreate reads
        // this one.
        intent.putExtra("EXTRA_IS_FREE_RUN", isFreeRun);

        activity.startActivity(intent);
    }

    @Override
    public String getKey() {
        return WorkoutPopupBaseActivity.class.getName();
    }

    private void launchForResult(Intent intent) {
        startActivityForResult(intent, REQUEST_FLOW);
    }

    @Override
    public Activity getActivity2() {
        return this;
    }

    @Override
    public void showWorkoutSummary() {
        GoalCompleteActivity.startForResult(REQUEST_FLOW, this, workoutIndex);
    }

    @Override
    public void showFreeRunSummary() {
        Intent intent = new Intent(this, WorkoutCompleteActivity.class);
        intent.putExtra("EXTRA_WORKOUT_INDEX", workoutIndex);

        launchForResult(intent);
    }

    @Override
    public void showBadge(Badge badge) {
        BadgeCongratulationActivity.launch(REQUEST_FLOW, this, badge);
    }

    @Override
    public void finishFlow() {
        // Ends the flow by handing off to the base class's community redirect.
        redirectToCommunity(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is ignored, so a cancelled step still advances the flow.
        if (requestCode == REQUEST_FLOW) {
            presenter.advance();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workout_popup_base);

        workoutIndex = getIntent().getIntExtra("EXTRA_WORKOUT_INDEX", 0);
        freeRun = getIntent().getBooleanExtra("EXTRA_IS_FREE_RUN", false);

        // The presenter is built from the extras read above, with 0 and false as their defaults.
        presenter = new PostWorkoutPresenter(this, workoutIndex, freeRun);

        presenter.attachView(this);
        presenter.advance();
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
