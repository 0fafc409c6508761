/*
 * Shows one logged run's details in a details widget, adding social like and comment counts and
 * edit actions for distance, weight and notes to the base workout-run fragment. onViewCreated
 * binds the widget from the base class's run data, and later updates arrive through the onEvent
 * handlers and the save callbacks. Event updates can arrive while the fragment is not resumed, so
 * two pending flags record deferred work that onResume then applies. Social totals are matched to
 * this run by GUID from a list of totals.
 */
package app.workout.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.events.HighFiveCommentTotalsEvent;
import app.events.RefreshRequestedEvent;
import app.events.WorkoutRefreshEvent;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.HighFiveCommentTotal;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.presenter.WorkoutRunPresenter;
import com.pelvivio.aps.runner.ui.view.log.details.LogDetailsActivity;
import com.pelvivio.aps.runner.ui.widget.log.AbsWidgetDetails;
import com.pelvivio.aps.runner.ui.widget.log.WidgetDetails;
import com.pelvivio.aps.runner.ui.widget.workout.MapFragment;
import com.pelvivio.aps.tenk.R;

import java.util.List;

public class WorkoutRunFragment2 extends WorkoutRunFragment {
    private AbsWidgetDetails detailsWidget;
    private HighFiveCommentTotal highFiveTotals;
    /**
     * Set when an update is deferred until onResume, and cleared once it has been applied.
     */
    private boolean bestRunPending;
    private boolean socialPending;

    /**
     * Calls discardRun, then redraws the best run immediately if the fragment is resumed, or flags
     * it for onResume otherwise.
     */
    public void onEvent(WorkoutRefreshEvent event) {
        if (event != null) {
            discardRun();
            bestRunPending = true;
            if (isResumed()) {
                detailsWidget.setBestWorkoutRun(getBestWorkoutRun());
                bestRunPending = false;
            }
        }
    }

    public void onEvent(HighFiveCommentTotalsEvent event) {
        if (event != null) {
            applySocialList(event.getTotals());
        }
    }

    /**
     * Two factories: newInstance includes a log id, while newInstanceAt builds free-run arguments
     * from the index alone.
     */
    public static WorkoutRunFragment2 newInstance(int index, int logId, boolean isFree) {
        WorkoutRunFragment2 fragment = new WorkoutRunFragment2();
        fragment.setArguments(WorkoutRunFragment.workoutRunArgs(index, logId, isFree));
        return fragment;
    }

    public static WorkoutRunFragment2 newInstanceAt(int index, boolean isFree) {
        WorkoutRunFragment2 fragment = new WorkoutRunFragment2();
        fragment.setArguments(WorkoutRunFragment.freeRunArgs(index, isFree));
        return fragment;
    }

    /**
     * Null totals are still stored, but socialPending stays unset, so nothing is redrawn.
     */
    private void applySocialTotals(HighFiveCommentTotal totals) {
        highFiveTotals = totals;
        if (highFiveTotals != null) {
            socialPending = true;
            if (isResumed()) {
                bindSocialCounts();
                socialPending = false;
            }
        }
    }

    private void bindWorkoutDetails() {

        WorkoutRunPresenter.RunSummary runStats = getRunStats();
        detailsWidget.setTotalDistance(runStats.getDistanceValue(), runStats.getDistanceUnit());
        detailsWidget.setTotalTime(runStats.getDuration());
        bindCalories();

        detailsWidget.setTotalRunDistance(runStats.getDistanceText(), runStats.getDistanceUnit());
        detailsWidget.setTotalWalkDistance(runStats.getRemainingDistanceText(), runStats.getDistanceUnit());
        detailsWidget.setAvgRunPace(runStats.getTime(), runStats.getPaceUnit());
        detailsWidget.setAvgWalkPace(runStats.getRemainingPace(), runStats.getPaceUnit());
        detailsWidget.setAvgPace(runStats.getPace(), runStats.getPaceUnit());
        detailsWidget.setNotes(runStats.getComments());

        bindSocialCounts();
    }

    private void bindCalories() {

        final RunData runData = getRunData();
        String calories;
        // A negative calorie count shows the placeholder string instead of a number.
        if (runData.getCalories() >= 0) {
            calories = String.valueOf(runData.getCalories());
        } else {
            if (RunnerAndroidApplication.getAppConfig().getWeightStore().getWeight() >= 0) {
                calories = getString(R.string.workout_default_value);
            } else {
                calories = getString(R.string.workout_default_value);
            }
        }
        detailsWidget.setCalories(calories, "cal");
    }

    // bind the numbers and register clicked listeners
    private void bindSocialCounts() {

        View.OnClickListener likesCallback;
        View.OnClickListener commentCallback;

        // With totals, a count of zero opens an empty-state dialog and a positive count opens the
        // list for that workout GUID; without totals, placeholders and no-data dialogs are used.
        if (highFiveTotals != null) {
            final int likes = highFiveTotals.getHighFiveTotal();
            final int comments = highFiveTotals.getCommentTotal();

            final String workoutGuid = highFiveTotals.getWorkoutGuid();

            detailsWidget.setLikeNumber(String.valueOf(likes));
            detailsWidget.setCommentNumber(String.valueOf(comments));

            if (likes > 0) {
                likesCallback = view -> onLikeCountClick(workoutGuid, view);
            } else {
                likesCallback = this::showLikeEmptyDialog;
            }

            if (comments > 0) {
                commentCallback = view -> onCommentCountClick(workoutGuid, view);
            } else {
                commentCallback = view -> showCommentEmptyDialog(view);
            }
        } else {
            String placeholderNumber = getString(R.string.workout_default_value);
            detailsWidget.setLikeNumber(placeholderNumber);
            detailsWidget.setCommentNumber(placeholderNumber);
            likesCallback = this::showLikeNoDataDialog;
            commentCallback = this::showCommentNoDataDialog;
        }

        detailsWidget.setActionCommentListener(commentCallback);
        detailsWidget.setActionLikeListener(likesCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is deferred yet; bestRunPending starts false as a field default.
        socialPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The treadmill flag from the base class selects the layout without GPS.
        int layout = treadmill ? R.layout.fragment_workout_run_no_gps : R.layout.fragment_workout_run;
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bestRunPending) {
            detailsWidget.setBestWorkoutRun(getBestWorkoutRun());
            bestRunPending = false;
        }
        if (socialPending) {
            bindSocialCounts();
            socialPending = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the inflated layout's widget to be an AbsWidgetDetails.
        detailsWidget = (AbsWidgetDetails) view.findViewById(R.id.widget_workout_run_details);
        detailsWidget.setFragmentManager(getChildFragmentManager());
        detailsWidget.setActionEditTotalDistanceListener((view1) -> onEditDistance(view1));
        detailsWidget.setActionEditWeightListener((view1) -> onEditWeight(view1));
        detailsWidget.setActionEditNotesListener((view1) -> onEditNotes(view1));

        detailsWidget.setWorkoutRun(getWorkoutRun());
        bindWorkoutDetails();
        detailsWidget.setBestWorkoutRun(getBestWorkoutRun());
        // The best run was just bound directly, so any earlier deferred request is already
        // satisfied.
        bestRunPending = false;
    }

    private void onEditDistance(View obj) {
        openDistanceEntry();
    }

    private void onEditWeight(View obj) {
        openEditWeight();
    }

    private void onEditNotes(View obj) {
        openUpdateLogComment();
    }

    /**
     * Returns the widget's map snapshot; isDetailsReady says when the details can be treated as
     * ready.
     */
    public Bitmap getDetailsBitmap() {
        return detailsWidget.getMapSnapshot();
    }

    public void applySocialList(List list) {

        // A null or empty list, or a missing run, leaves the current totals unchanged; the first
        // total whose GUID matches the run's GUID, ignoring case, wins.
        if (list != null && !list.isEmpty()) {
            if (getWorkoutRun() == null) {
                return;
            }
            HighFiveCommentTotal totals = null;
            // search our total based on guid
            for (int i = 0; i < list.size(); i++) {
                final HighFiveCommentTotal total = (HighFiveCommentTotal) list.get(i);

                if (total.getWorkoutGuid() != null && total.getWorkoutGuid().equalsIgnoreCase(getWorkoutRun().getUserData().getGuid())) {
                    totals = total;
                    break;
                }
            }
            if (totals != null) {
                applySocialTotals(totals);
            }
        }
    }

    /**
     * Details with a map are drawn only once the map's snapshot is in (setMapCallback); the
     * details without one are ready at once.
     */
    public boolean isDetailsReady() {
        return !(detailsWidget instanceof WidgetDetails);
    }

    public void setMapCallback(MapFragment.SnapshotCallback callback) {
        detailsWidget.setMapCallback(callback);
    }

    private void onLikeCountClick(String workoutGuid, View view) {
        openCommentList(false, workoutGuid);
    }

    private void showLikeEmptyDialog(View view) {
        buildNoDataDialog(false).show();
    }

    private void onCommentCountClick(String workoutGuid, View view) {
        openCommentList(true, workoutGuid);
    }

    private void showCommentEmptyDialog(View view) {
        buildNoDataDialog(true).show();
    }

    private void showCommentNoDataDialog(View view) {
        buildNoDataDialog(true).show();
    }

    private void showLikeNoDataDialog(View view) {
        buildNoDataDialog(false).show();
    }

    @Override
    public void onRunDistanceSaved() {
        // Calls discardRun and then rebinds every field; when the fragment is attached, the host
        // is cast to LogDetailsActivity, so this callback requires that activity as host.
        discardRun();
        bindWorkoutDetails();
        if (getActivity() != null) {
            ((LogDetailsActivity) getActivity()).requestLogin();
            RefreshRequestedEvent.post();
        }
    }

    @Override
    public void onCommentUpdated() {
        // After a comment edit, only the notes field is refreshed.
        detailsWidget.setNotes(getRunData().getComments());
    }

    @Override
    public void onWeightUpdated() {
        // A weight change redraws only the calorie value.
        bindCalories();
    }
}
