/*
 * Lets the user edit the notes and share option of one logged run, then save them to the run's
 * data or cancel. onCreate reads the launch extras and loadWorkoutRun picks the run. The notes
 * field and share-option row are then filled, and loadShareOption maps the stored option to a list
 * position. Tapping the share row opens ShareOptionActivity, and the chosen index comes back
 * through onActivityResult into applyShareOption. Saving writes the notes (or generated defaults)
 * and the option into RunData, persists it, and returns the final notes to the caller under
 * "workout.run.notes".
 */
package com.pelvivio.aps.runner.ui.view.log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvivio.runner.pojo.CommunityShareOption;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.share.ShareOptionActivity;
import com.pelvivio.aps.runner.ui.view.share.ShareOptionRes;
import com.pelvivio.aps.runner.ui.widget.MainBackgroundView;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;

import app.utils.DistanceUnit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateLogCommentActivity extends RunnerCompatBaseActivity {

    /**
     * The run being edited, loaded in onCreate before any view reads it; save and loadShareOption
     * both work on its RunData.
     */
    private WorkoutRun workoutRun;
    /**
     * Kept in step with shareOptionIndex: the index is handed to the picker, while the option
     * object is what gets saved.
     */
    private ShareOptionRes shareOption;
    private int shareOptionIndex;
    private View shareOptionRow;
    private TextView shareOptionText;
    private ImageView shareIcon;
    private EditText notesEdit;

    /**
     * A null date gives null text. The pattern is day, abbreviated month and four-digit year, and
     * the fixed US locale keeps month names in English whatever the device language.
     */
    private String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    /**
     * saveWorkoutRun must run first, because the result extra reads the comments back from
     * RunData, and these may be generated defaults rather than the typed text.
     */
    private void save() {
        saveWorkoutRun();

        RunData data = workoutRun.getUserData();

        // return result intent
        Intent intent = new Intent();
        intent.putExtra("workout.run.notes", data.getComments());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onCancelClick(View v) {
        cancel();
    }

    private void onSaveClick(View v) {
        save();
    }

    private void onShareOptionClick(View v) {
        openShareOptions();
    }

    /**
     * Updates both the index and the resolved option before refreshing the row, so a later save
     * stores the newly picked option.
     */
    private void applyShareOption(int selection) {
        shareOptionIndex = selection;
        shareOption = ShareOptionRes.getOption(getResources(), selection);
        showShareOption(shareOption.getTitle(), shareOption.getIconLightRes());
    }

    private void openShareOptions() {
        // The request code here must match the case handled in onActivityResult, or the picker's
        // choice is never applied.
        ShareOptionActivity.start(this, shareOptionIndex, 4011);
    }

    /**
     * For a free run the index argument is ignored and workout 0 of the free-run plan is used. The
     * run argument is a data index, not a list position.
     */
    private void loadWorkoutRun(boolean isFreeRun, int index, int run) {
        Workout workout = isFreeRun
                ? RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0)
                : RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(index)
                ;

        workoutRun = workout.getWorkoutRunByDataIndex(run);

        // display workout details
        ((TextView)findViewById(R.id.tv_workout_run_name)).setText(workout.getName());
        ((TextView)findViewById(R.id.tv_workout_run_date)).setText(
                formatDate(workoutRun.getUserData().getDateOfCompletion()));
    }

    private void loadShareOption() {
        CommunityShareOption option = workoutRun.getUserData().getShareOption();
        // The stored option is turned into a list position and then looked up again, so
        // shareOption is always an entry of the option list.
        shareOptionIndex = ShareOptionRes.indexOf(getResources(), option);
        shareOption = ShareOptionRes.getOption(getResources(), shareOptionIndex);
        showShareOption(shareOption.getTitle(), shareOption.getIconLightRes());
    }

    /**
     * Notes are trimmed first, so whitespace-only text counts as empty. In that case default
     * comments are generated, with an imperial flag taken from the distance-unit preference. The
     * chosen share option is then stored, and the whole RunData is written to internal storage.
     */
    private void saveWorkoutRun() {
        RunData data = workoutRun.getUserData();
        String notes = notesEdit.getText().toString();
        notes = notes == null ? null : notes.trim();
        if (notes.length() > 0) {
            data.setComments(notes);
        } else {
            data.generateDefaultComments(this,
                    DistanceUnit.fromPreferences(this) == DistanceUnit.IMPERIAL, 35f, 0f);
        }

        data.setShareOption(shareOption.getShareOption());

        data.saveToInternalStorage(this);
    }

    private void showShareOption(String text, int icon) {
        shareOptionText.setText(text);
        shareIcon.setImageResource(icon);
    }

    /**
     * When logged out the row is removed from layout with GONE and its click listener is cleared.
     */
    private void setShareOptionListener(boolean isShow, View.OnClickListener listener) {
        shareOptionRow.setVisibility(isShow ? View.VISIBLE : View.GONE);
        shareOptionRow.setOnClickListener(listener);
    }

    /**
     * The extra keys must match the ones onCreate reads. The result comes back to the calling
     * fragment under the given request code.
     */
    public static void launchForResult(Fragment caller, int index, int run, boolean isFreeRun, int request) {
        Intent intent = new Intent(caller.getActivity(), UpdateLogCommentActivity.class);
        intent.putExtra("workout.index", index);
        intent.putExtra("workout.run.index", run);
        intent.putExtra("workout.run.is.free", isFreeRun);
        caller.startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4011:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // If the picker returns no index, the current index is reused, so the
                    // selection stays as it was.
                    int selection = data.getIntExtra("EXTRA_OPTION_INDEX", shareOptionIndex);
                    applyShareOption(selection);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_log_comment);

        ((MainBackgroundView)findViewById(R.id.view_main_background)).refreshTrainerBackground();

        // load the workout run from launch extras
        boolean isFreeRun = getIntent().getBooleanExtra("workout.run.is.free", false);
        int workoutIndex = getIntent().getIntExtra("workout.index", 0);
        // A missing run extra gives -1. This local variable shadows the field, which is why the
        // field is reached through this.workoutRun below.
        int workoutRun = getIntent().getIntExtra("workout.run.index", -1);
        loadWorkoutRun(isFreeRun, workoutIndex, workoutRun);

        findViewById(R.id.action_cancel).setOnClickListener(this::onCancelClick);
        TextView act = findViewById(R.id.action_log);
        act.setText("UPDATE LOG");
        act.setOnClickListener(this::onSaveClick);
        shareOptionRow = findViewById(R.id.view_share_option);
        shareOptionText = findViewById(R.id.tv_share_option);
        shareIcon = findViewById(R.id.iv_share_option);
        notesEdit = findViewById(R.id.et_notes);
        // The field starts with the run's stored comments, so saving without an edit keeps them.
        notesEdit.setText(this.workoutRun.getUserData().getComments());
        // The share-option row is shown and clickable only while a passport token exists.
        if (PassportManager.getCurrentToken() != null) {
            setShareOptionListener(true, this::onShareOptionClick);
        } else {
            setShareOptionListener(false, null);
        }

        // load share run option
        loadShareOption();
    }
}
