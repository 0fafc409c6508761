/*
 * Base fragment that shows one run of a workout and routes the screens it opens. Arguments built
 * by the two static helpers are read in onCreate to build the presenter. Every accessor tolerates
 * a missing presenter, which happens when no arguments were given. Editor screens are started with
 * request codes 1101 to 1104. onActivityResult matches each result, updates the run, syncs it and
 * calls the matching abstract hook the subclass implements.
 */
package app.workout.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.model.sync.WorkoutCloudData;
import com.pelvivio.aps.runner.presenter.BaseWorkoutPresenter;
import com.pelvivio.aps.runner.presenter.WorkoutRunPresenter;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.runner.ui.view.community.CommentHighFiveListActivity;
import com.pelvivio.aps.runner.ui.view.log.UpdateLogCommentActivity;
import com.pelvivio.aps.runner.ui.view.log.details.LogDetailsActivity;
import com.pelvivio.aps.runner.ui.view.settings.EditWeightActivity;
import com.pelvivio.aps.runner.ui.view.workout.DistanceEntryActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.service.MobileUser;

import aps.runner.user.UserSession;
import app.analytics.WorkoutRequestBuilder;
import app.database.WorkoutDataStore;
import app.events.EventBusHolder;

public abstract class WorkoutRunFragment extends Fragment {
    /**
     * Null when the fragment was created without arguments; the accessors then return null or
     * defaults.
     */
    private WorkoutRunPresenter presenter;
    boolean treadmill;

    static Bundle freeRunArgs(int dataIndex, boolean treadmill) {
        // Marks the run as free; no workout index is stored.
        Bundle bundle = new Bundle();
        bundle.putInt("workout.run.index", dataIndex);
        bundle.putBoolean("workout.run.is.free", true);
        bundle.putBoolean("workout.run.is.treadmill", treadmill);
        return bundle;
    }

    private void syncWorkoutRun() {
        // Syncs only when a user is signed in and the presenter has a workout. It saves a record
        // for this run with idle status, keyed by user, plan, workout and run index, then sends
        // command 1 to the sync service.
        Workout workout = this.presenter.getWorkout();
        MobileUser currentUser = UserSession.getCurrentUser();
        if (currentUser != null && workout != null) {
            String userId = String.valueOf(currentUser.getUserId());
            int dataIndex = this.presenter.getDataIndex();
            WorkoutDataStore.saveWorkoutCloudData(userId, workout.getTrainingPlanUniqueId(), workout.getIndex(), dataIndex, WorkoutCloudData.Status.IDLE);
            WorkoutSyncService.sendCommand(getContext(), 1);
        }
    }

    static Bundle workoutRunArgs(int workoutIndex, int dataIndex, boolean treadmill) {
        Bundle bundle = new Bundle();
        bundle.putInt("workout.index", workoutIndex);
        bundle.putInt("workout.run.index", dataIndex);
        bundle.putBoolean("workout.run.is.free", false);
        bundle.putBoolean("workout.run.is.treadmill", treadmill);
        return bundle;
    }

    protected WorkoutRunPresenter.BestWorkoutRun getBestWorkoutRun() {
        WorkoutRunPresenter workoutRunPresenter = this.presenter;
        // Falls back to NOT when there is no presenter.
        return workoutRunPresenter == null ? WorkoutRunPresenter.BestWorkoutRun.NOT : workoutRunPresenter.computeBestRun();
    }

    protected AlertDialog buildNoDataDialog(boolean comment) {
        // The flag picks the comment texts when true and the high-five texts otherwise.
        return new AlertDialog.Builder(getContext()).setTitle(comment ? R.string.log_details_no_comment_title : R.string.log_details_no_high_five_title).setMessage(comment ? R.string.log_details_no_comment_message : R.string.log_details_no_high_five_message).setPositiveButton(R.string.dialog_ok, null).create();
    }

    protected RunData getRunData() {
        WorkoutRunPresenter workoutRunPresenter = this.presenter;
        if (workoutRunPresenter == null) {
            return null;
        }
        WorkoutRun workoutRun = workoutRunPresenter.getWorkoutRun();
        // Null when either the presenter or its run is missing.
        if (workoutRun != null) {
            return workoutRun.getUserData();
        }
        return null;
    }

    protected WorkoutRunPresenter.RunSummary getRunStats() {
        WorkoutRunPresenter workoutRunPresenter = this.presenter;
        return workoutRunPresenter == null ? null : workoutRunPresenter.getSummary();
    }

    protected WorkoutRun getWorkoutRun() {
        WorkoutRunPresenter workoutRunPresenter = this.presenter;
        if (workoutRunPresenter == null) {
            return null;
        }
        return workoutRunPresenter.getWorkoutRun();
    }

    protected void openCommentList(boolean comment, String str) {
        // Checks run in order: no network, then no login token, each showing an explanatory
        // dialog; the list opens only when both pass.
        if (!RunnerAndroidApplication.isNetworkAvailable()) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.log_details_no_network_title).setMessage(R.string.log_details_no_network_message).setPositiveButton(R.string.dialog_ok, null).create().show();
        } else if (PassportManager.getCurrentToken() == null) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.log_details_must_log_in_title).setMessage(comment ? R.string.log_details_must_log_in_comment_message : R.string.log_details_must_log_in_high_five_message).setPositiveButton(R.string.dialog_ok, null).create().show();
        } else {
            Intent intent = new Intent(getContext(), CommentHighFiveListActivity.class);
            // Category is 1 when comment is true and 2 otherwise; the result returns under request
            // code 1104.
            intent.putExtra("EXTRA_CATEGORY", comment ? 1 : 2);
            intent.putExtra("EXTRA_GUID", str);
            intent.putExtra("EXTRA_FROM", "journal");
            intent.putExtra("EXTRA_EMPTY_LIST", false);
            startActivityForResult(intent, 1104);
        }
    }

    public boolean isReadyToLeave() {
        WorkoutRunPresenter workoutRunPresenter = this.presenter;
        // Leaving is allowed with no presenter; otherwise it is allowed only when the presenter
        // judges the distance short.
        return workoutRunPresenter == null || workoutRunPresenter.isShortDistance(getContext());
    }

    protected void openUpdateLogComment() {
        BaseWorkoutPresenter baseWorkoutPresenter = this.presenter;
        if (baseWorkoutPresenter != null) {
            // The result returns under 1103 and is handled in onActivityResult.
            UpdateLogCommentActivity.launchForResult(this, baseWorkoutPresenter.getIndex(), this.presenter.getDataIndex(), this.presenter.isFromUserPlan(), 1103);
        }
    }

    protected void openDistanceEntry() {
        BaseWorkoutPresenter baseWorkoutPresenter = this.presenter;
        if (baseWorkoutPresenter != null) {
            // The result returns under 1101; only a result code of 1101 counts as saved.
            DistanceEntryActivity.startEntryFromFragment(this, baseWorkoutPresenter.getIndex(), this.presenter.getDataIndex(), this.presenter.isFromUserPlan(), false, 1101);
        }
    }

    protected void openEditWeight() {
        // Handled under 1102 whatever the result code.
        startActivityForResult(new Intent(getActivity(), EditWeightActivity.class), 1102);
    }

    public abstract void onCommentUpdated();

    public abstract void onRunDistanceSaved();

    public abstract void onWeightUpdated();

    protected void discardRun() {
        WorkoutRunPresenter workoutRunPresenter = this.presenter;
        if (workoutRunPresenter != null) {
            // Discards by reloading the run through the presenter.
            workoutRunPresenter.reload(getContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Distance saved: bests are recomputed, the run is synced, then the subclass hook runs.
        if (requestCode == 1101 && resultCode == 1101) {
            WorkoutRequestBuilder.getBestRunTracker().computeBests();

            syncWorkoutRun();
            onRunDistanceSaved();
            return;
        }else if (requestCode == 1102) {
            // Weight screen: calories are recalculated for any result, which assumes the presenter
            // has a run.
            WorkoutRunPresenter workoutRunPresenter2 = this.presenter;
            if (workoutRunPresenter2 != null) {
                workoutRunPresenter2.getWorkoutRun().getUserData().calculateCalories();
            }
            onWeightUpdated();
        } else if (requestCode != 1103 || resultCode != -1) {
            if (1104 == requestCode && resultCode == 3003) {
                ((LogDetailsActivity) getActivity()).syncComments();
                getActivity().setResult(resultCode);
            }
        } else {

            // Comment saved: the run is synced, the returned notes are copied into the run's data,
            // then the subclass hook runs; data must be non-null here.
            syncWorkoutRun();
            if (this.presenter != null) {
                String stringExtra = data.getStringExtra("workout.run.notes");
                this.presenter.getWorkoutRun().getUserData().setComments(stringExtra);
            }
            onCommentUpdated();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            int workoutIndex = arguments.getInt("workout.index");
            int dataIndex = arguments.getInt("workout.run.index");
            // Missing flags default to false; a missing index reads as 0.
            boolean free = arguments.getBoolean("workout.run.is.free", false);
            this.treadmill = arguments.getBoolean("workout.run.is.treadmill", false);
            this.presenter = new WorkoutRunPresenter(workoutIndex, free, getContext(), dataIndex);
        }
        // Registered on every creation, even without arguments, and unregistered in onDestroy
        // before the parent teardown.
        EventBusHolder.register(this);
    }

    @Override
    public void onDestroy() {
        EventBusHolder.unregister(this);
        super.onDestroy();
    }
}
