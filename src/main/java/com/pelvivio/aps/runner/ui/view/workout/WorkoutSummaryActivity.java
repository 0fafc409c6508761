/*
 * Shows the summary of one workout run and lets the user edit its distance and weight, add notes
 * and choose a share option before logging it. EditableWorkoutRunPresenter holds the run data, and
 * summaryWidget displays it. Edits go through child activities started with request code 1101
 * (distance), 1102 (weight) or 4011 (share options), and onActivityResult refreshes the matching
 * part of the widget. Logging saves the notes, starts WorkoutPopupBaseActivity and finishes. A
 * VideoPlayerWidget follows the activity lifecycle, and an optional animation plays once on the
 * first resume.
 */
package com.pelvivio.aps.runner.ui.view.workout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.presenter.EditableWorkoutRunPresenter;
import com.pelvivio.aps.runner.presenter.WorkoutRunPresenter;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import com.pelvivio.aps.runner.ui.view.share.ShareOptionActivity;
import com.pelvivio.aps.runner.ui.view.share.ShareOptionRes;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.runner.ui.widget.VideoPlayerWidget;
import com.pelvivio.aps.runner.ui.widget.workout.AbsWidgetSummary;
import com.pelvivio.consumer.passport.PassportManager;
import com.alphamovie.lib.AlphaMovieView;
import com.pelvivio.aps.tenk.R;

import app.analytics.WorkoutRequestBuilder;
import app.tasks.ActivityHost;
import app.tasks.TaskManager;
import app.ui.UiUtils;

public class WorkoutSummaryActivity extends RunnerCompatBaseActivity implements ActivityHost {
    private EditableWorkoutRunPresenter presenter;

    private AbsWidgetSummary summaryWidget;

    private int shareOption;
    private boolean runAnimation;
    private VideoPlayerWidget videoPlayer;

    public WorkoutSummaryActivity() {
    }

    public static void launch(Activity source, int workoutIndex, boolean isFreeRun) {
        // Same launch as the animated variant, with the animation turned off.
        launchWithAnimation(source, workoutIndex, isFreeRun, false);
    }

    public static void launchWithAnimation(Activity source, int workoutIndex, boolean isFreeRun,
            boolean runAnimation) {
        Intent intent = new Intent(source, WorkoutSummaryActivity.class);

        intent.putExtra("EXTRA_WORKOUT_INDEX", workoutIndex);
        // Neither launcher sets EXTRA_WORKOUTDATA_INDEX, so onCreate falls back to -1 for it.
        intent.putExtra("EXTRA_FREE_RUN", isFreeRun);
        intent.putExtra("EXTRA_RUN_ANIMATION", runAnimation);

        source.startActivity(intent);
    }

    @Override
    public String getKey() {
        return WorkoutSummaryActivity.class.getName();
    }

    @Override
    public Activity getActivity2() {
        return this;
    }

    /**
     * Remembers the index so the options screen opens with it selected. It then resolves the index
     * through ShareOptionRes, which supplies the widget's title and icon and the presenter's share
     * value.
     */
    private void applyShareOption(int option) {
        shareOption = option;

        ShareOptionRes res = ShareOptionRes.getOption(getResources(), option);
        summaryWidget.setShareOptionContent(res.getTitle(), res.getIconLightRes());
        presenter.setShareOption(res.getShareOption());
    }

    private void openShareOptions() {
        // 4011 is the request code that onActivityResult checks to read the chosen option.
        ShareOptionActivity.start(this, shareOption, 4011);
    }

    private void openDistanceEntry() {
        DistanceEntryActivity.startEntryForResult(this, presenter.getIndex(),
                presenter.getDataIndex(), presenter.isFromUserPlan(), true,
                1101);
    }

    private void openWeightEditor() {
        Intent activity = new Intent(this, EditWeightActivity.class);

        startActivityForResult(activity, 1102);
    }

    private void onEditTotalDistance(@SuppressWarnings("UnusedParameters") View v) {
        openDistanceEntry();
    }

    private void onEditWeight(@SuppressWarnings("UnusedParameters") View v) {
        openWeightEditor();
    }

    private void onLogWorkout(@SuppressWarnings("UnusedParameters") View v) {
        saveNotesAndFinish();
    }

    private void onShare(@SuppressWarnings("UnusedParameters") View v) {
        openShareOptions();
    }

    private void saveNotesAndFinish() {
        presenter.setEditedComments(summaryWidget.getNotes());
        // Notes are copied from the widget into the presenter before the save, so the save
        // includes them.
        presenter.save(this);

        openWorkoutPopup();
    }

    private void openWorkoutPopup() {
        if (presenter.isFromUserPlan()) {
            RunnerAndroidApplication.getInstance().logEvent("log_to_bottom");
        }

        WorkoutPopupBaseActivity.launch(this, presenter.getIndex(), presenter.isFromUserPlan());
        // Finishes so that Back from the popup flow does not return to this summary.
        finish();
    }

    private void updateCalories() {
        RunData rd = presenter.getWorkoutRun().getUserData();

        // A stored calorie count of 0 or more is shown as is. Otherwise, if a weight of 0 or more
        // is stored, a default placeholder string is shown. If neither holds, null is passed. For
        // example, calories of -1 with a stored weight of 70 shows the placeholder.
        String cal = null;
        if (rd.getCalories() >= 0) {
            // use user's calories if they are set
            cal = String.valueOf(rd.getCalories());
        } else if (RunnerAndroidApplication.getAppConfig().getWeightStore().getWeight() >= 0) {
            cal = getString(com.pelvivio.aps.tenk.R.string.workout_default_value);
        }

        summaryWidget.setCalories(cal, "cal");
    }

    private void updateSummary() {
        summaryWidget.setWorkoutRun(presenter.getWorkoutRun());

        WorkoutRunPresenter.RunSummary summary = presenter.getSummary();

        summaryWidget.setTotalDistance(summary.getDistanceValue(),
                summary.getDistanceUnit());
        summaryWidget.setTotalTime(summary.getDuration());
        updateCalories();
        String notes = summary.getComments();
        summaryWidget.setNotes(notes);
    }

    private void showEducationDialog() {
        // Only for the user's first workout: marks the KeyFeaturesDialog task complete and moves
        // on to the education dialog.
        if (presenter.isFirstWorkout()) {
            TaskManager.completeTask(getKey(),
                    "KeyFeaturesDialog");
            TaskManager.advance(this,
                    com.pelvivio.aps.tenk.R.id.dialog_education);
        }
    }

    @Override
    protected void closeActivity() {
        // While this screen's task sequence is running, closing starts the education dialog
        // instead of leaving.
        if (TaskManager.isRunning(getKey())) {
            TaskManager.start(com.pelvivio.aps.tenk.R.id.dialog_education,
                    this);
        } else {
            super.closeActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Distance edits count only when the result code is also 1101. Bests are recomputed before
        // the reload so that the refreshed summary reflects the new distance.
        if (requestCode == 1101
                && resultCode == 1101) {
            WorkoutRequestBuilder.getBestRunTracker().computeBests();
            presenter.reload(this);
            updateSummary();
        } else if (requestCode == 1102) {
            presenter.getWorkoutRun().getUserData().calculateCalories();
            updateCalories();
        } else if (requestCode == 4011
                && resultCode == Activity.RESULT_OK
                && data != null) {
            // Keeps the current option if the result has no index.
            shareOption = data.getIntExtra("EXTRA_OPTION_INDEX",
                    shareOption);
            applyShareOption(shareOption);
        }
    }

    private void setupActionBar() {
        TransparentActionBar actionBar = findViewById(R.id.action_bar);

        // Fallback title used when the presenter has no workout.
        String name = "Workout Summary";
        if (presenter.getWorkout() != null) {
            name = UiUtils.capitalizeWords(presenter.getWorkout().getName());
        }

        actionBar.setCenterText(name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean isFreeRun = intent.getBooleanExtra("EXTRA_FREE_RUN", false);
        int workoutIndex = intent.getIntExtra("EXTRA_WORKOUT_INDEX", 0);
        int workoutRunIndex = intent.getIntExtra("EXTRA_WORKOUTDATA_INDEX", -1);

        runAnimation = intent.getBooleanExtra("EXTRA_RUN_ANIMATION", false);

        // The presenter is created before the layout, because setupActionBar and the widget setup
        // below read from it.
        presenter = new EditableWorkoutRunPresenter(workoutIndex, isFreeRun, this, workoutRunIndex);

        setContentView(com.pelvivio.aps.tenk.R.layout.activity_workout_summary);

        // GPS data is assumed unless the run was entered by hand.
        boolean hasGps = !presenter.isManualEntry(this);

        setupActionBar();
        summaryWidget = findViewById(com.pelvivio.aps.tenk.R.id.view_summary);

        summaryWidget.setHasGps(hasGps);
        summaryWidget.bindFragments(getSupportFragmentManager());

        summaryWidget.setActionEditTotalDistanceListener(this::onEditTotalDistance);
        summaryWidget.setActionLogWorkoutListener(this::onLogWorkout);
        summaryWidget.setActionEditWeightListener(this::onEditWeight);

        // Sharing is offered only when a passport token exists.
        if (PassportManager.getCurrentToken() != null) {
            summaryWidget.showShareOption(this::onShare);
        } else {
            summaryWidget.hideShareOption();
        }

        // Must run after summaryWidget is assigned, since these calls fill in and update the
        // widget.
        updateSummary();
        applyShareOption(ShareOptionRes.getDefaultIndex());
        showEducationDialog();

        videoPlayer = new VideoPlayerWidget();
        videoPlayer.attach((AlphaMovieView) findViewById(com.pelvivio.aps.tenk.R.id.movie_view));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        videoPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();

        videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        videoPlayer.resume();

        // Plays the animation only once; clearing the flag stops later resumes from replaying it.
        if (runAnimation) {
            runAnimation = false;
            videoPlayer.play();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        videoPlayer.start();
    }

    @Override
    protected void onStop() {
        // The player stops before the base class handles onStop, mirroring onStart, where it
        // starts after the base call.
        videoPlayer.stop();

        super.onStop();
    }
}
