/*
 * Shows the workout history list with a sticky-header decoration, an embedded statistics pager and
 * a title bar whose colour fades in as the list scrolls. The list data comes from a
 * WorkoutHistoryPresenter created in onCreate. refreshLogs reloads that data and pushes the items
 * into the adapter; it runs on resume, after a successful deletion and on application
 * notifications. Swipe and tap callbacks from the adapter lead through confirmation dialogs to
 * deletion, to the details screen or to the workout tab. Deletion asks a second, cloud-related
 * question only when a login token exists and the network is available.
 */
package app.workout.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.events.RefreshRequestedEvent;
import app.presenter.WorkoutHistoryPresenter;
import app.workoutlog.StickyHeaderDecoration;
import app.workoutlog.WorkoutLogAdapter;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.log.details.LogDetailsActivity;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.widget.MainBackgroundView;
import com.pelvivio.aps.runner.ui.widget.RecyclerViewHeader;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;
import com.activenetwork.android.provider.swipelayout.util.Attributes;

import java.util.Observable;
import java.util.Observer;

public class WorkoutLogsFragment extends RunFragmentBase implements Observer {
    private WorkoutHistoryPresenter dataSource;
    private WorkoutLogAdapter logAdapter;
    private RecyclerView logRecycler;
    private View titleBar;
    private RecyclerViewHeader headerView;
    /**
     * True only between onViewCreated and onDestroyView; update() ignores notifications that
     * arrive outside that window.
     */
    private boolean viewCreated = false;

    @Override
    public String getTitle() {
        return "Logs";
    }

    @Override
    public WorkoutHistoryPresenter getDataSource() {
        return dataSource;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run by this point in the fragment lifecycle, so logAdapter
        // exists.
        dataSource.loadItems(getActivity());
        logAdapter.setItems(dataSource.getItems());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 256 with extras switches tabs; the index defaults to 0 when its extra
        // is missing.
        if (256 == resultCode && data != null) {
            final boolean isFree = data.getBooleanExtra("workout.is.free", false);
            final int index = data.getIntExtra("workout.index", 0);
            openWorkoutTab(isFree, index, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so getDataSource and the null checks in refreshLogs and
        // the removal methods see it for the whole fragment lifetime.
        dataSource = new WorkoutHistoryPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_logs, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Pairs with the addObserver call at the end of onViewCreated, stopping notifications once
        // the view is gone.
        RunnerAndroidApplication.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects the presenter's current data whenever the
        // fragment becomes visible again.
        refreshLogs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainBackgroundView) getView().findViewById(R.id.view_main_background)).refreshTrainerBackground();

        logRecycler = view.findViewById(R.id.recycler_view_workout_logs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView.ItemAnimator itemAnimator = logRecycler.getItemAnimator();
        // With change animations off, rows that setItems rebinds update in place without a
        // cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        logRecycler.setLayoutManager(layoutManager);
        logRecycler.setHasFixedSize(true);

        logAdapter = new WorkoutLogAdapter(getContext(), swipeEventListener, swipeActionListener);
        // Single mode lets only one row's swipe layout be open at a time.
        logAdapter.setMode(Attributes.Mode.Single);

        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
        StickyHeaderDecoration itemDecoration = new StickyHeaderDecoration(logAdapter, trainer);
        logRecycler.addItemDecoration(itemDecoration);
        logRecycler.setAdapter(logAdapter);

        headerView = view.findViewById(R.id.header);
        // Once attached to the recycler, the header's Y position is what updateHeaderColor reads
        // to fade the title bar.
        headerView.attachTo(logRecycler);

        showStatistics();

        titleBar = view.findViewById(R.id.title_bar);
        // Any scroll in the header's view tree recomputes the title bar colour from the header's
        // current Y.
        headerView.getViewTreeObserver().addOnScrollChangedListener(() -> updateHeaderColor(trainer));
        // Posted so the scroll offset is read after layout; alwaysPaint forces an initial paint
        // even when the header is already fully scrolled past.
        logRecycler.post(new Runnable() {
            @Override
            public void run() {
                int y = logRecycler.computeVerticalScrollOffset();
                updateHeaderBackground(trainer, y, true);
            }
        });

        // Registered last, once the adapter exists, so the refreshLogs call in update() has an
        // adapter to fill.
        RunnerAndroidApplication.getInstance().addObserver(this);
        viewCreated = true;
    }

    private void showStatistics() {
        FragmentManager fmChild = getChildFragmentManager();
        fmChild.beginTransaction()
                .replace(R.id.fragment_statistic, new StatisticsFragment())
                .commit();
    }

    @Override
    public void update(Observable o, Object arg) {
        // All three recognised keys reload the list in the same way; any other value is ignored.
        if (viewCreated) {
            if (arg.equals("settings_trainer")) {
                refreshLogs();
            } else if (arg.equals("workout")) {
                refreshLogs();
            } else if (arg.equals("workout_deleted")) {
                refreshLogs();
            }
        }
    }

    /**
     * Swipe actions reach handleSwipeAction, day taps ask about an uncompleted day, and run taps
     * open the details screen.
     */
    private WorkoutLogAdapter.RemoveListener swipeActionListener = this::onSwipeItem;
    private WorkoutLogAdapter.LogClickListener swipeEventListener = new WorkoutLogAdapter.LogClickListener() {
        @Override
        public void onDayClick(int dayPos, boolean actionSwipe) {
            showNotCompletedDialog(actionSwipe, dayPos);
        }

        @Override
        public void onRunClick(int dayPos, int logPos, boolean actionSwipe) {
            showLogDetails(actionSwipe, dayPos, logPos);
        }
    };

    private void updateHeaderColor(Trainer trainer) {
        updateHeaderBackground(trainer, headerView.getY(), false);
    }

    /**
     * Example: with a header height of 200 and y = -100, p = 0.5 and alpha = 127; with y = -250, p
     * = 1.25, so the method returns unless alwaysPaint is set, in which case alpha is clamped to
     * 255.
     */
    private void updateHeaderBackground(Trainer trainer, float y, boolean alwaysPaint) {
        int safeY = logRecycler.computeVerticalScrollOffset();

        // When y is above -0.1, meaning the header has not moved up, the recycler's own scroll
        // offset is used instead.
        if (-y < 0.1f) {
            y = safeY;
        }
        // title bar opacity follows how far the header has scrolled
        float cutPos = headerView.getHeight();
        float p = Math.abs(y) / cutPos;

        if (p > 1f && !alwaysPaint) { // just handle change over
            return;
        }

        int alpha = (int) (p * 255);
        if (alpha > 255) {
            alpha = 255;
        }

        titleBar.setBackgroundColor(trainer.getActionBarColor(getContext(), alpha));
    }

    private void onSwipeItem(int dayPos, int logPos, boolean actionSwipe) {
        handleSwipeAction(actionSwipe, dayPos, logPos);
    }

    private void openLogDetails(int position) {
        LogDetailsActivity.launchFree(this, position, 101);
    }

    private void handleSwipeAction(final boolean isFree, final int dayPos, final int logPos) {
        // determine based on position whether we need to confirm deleting day or not
        if (-1 == logPos) {
            // A logPos of -1 denotes a whole day, so every record of that day is cleared.
            showDeleteAllDialog(isFree, dayPos);
        } else {
            showDeleteDialog(isFree, dayPos, logPos);
        }
    }

    private void showDeleteAllDialog(final boolean actionSwipe, final int dayPos) {
        showSimpleDialog(getString(R.string.log_list_dialog_delete_all_title),
                getResources().getString(R.string.log_list_dialog_delete_all_msg),
                R.string.log_list_dialog_delete_all_ok,
                R.string.log_list_dialog_delete_all_cancel,
                view -> confirmRemoveLog(actionSwipe, dayPos, view)
        );
    }

    private void showDeleteDialog(final boolean actionSwipe, final int dayPos, final int logPos) {
        showSimpleDialog(getString(R.string.log_details_dialog_delete_title),
                getResources().getString(R.string.log_details_dialog_delete_msg),
                R.string.log_details_dialog_delete_yes,
                R.string.log_details_dialog_delete_no,
                view -> confirmDeleteWorkout(actionSwipe, dayPos, logPos, view)
        );
    }

    private void showCloudDeleteDialog(final boolean actionSwipe, final int dayPos, final int logPos) {
        showTwoButtonDialog(getString(R.string.log_delete_cloud_title),
                getResources().getString(R.string.log_delete_cloud_msg),
                R.string.log_details_dialog_delete_yes,
                R.string.log_details_dialog_delete_no,
                view -> onDeleteConfirmed(actionSwipe, logPos, dayPos, view),
                view -> onDeleteCancelled(actionSwipe, dayPos, logPos, view)
        );
    }

    private void confirmRemoveLog(boolean isFree, int index, View view) {
        // Without a login token or without a network, the day is removed locally at once;
        // otherwise a second dialog decides, with -1 as the log position.
        if (PassportManager.getCurrentToken() == null || !RunnerAndroidApplication.isNetworkAvailable()) {
            removeLog(isFree, index);
        } else {
            showCloudDeleteDialog(isFree, index, -1);
        }
    }

    private void confirmDeleteWorkout(boolean isFree, int dayPos, int logPos, View view) {
        if (PassportManager.getCurrentToken() == null || !RunnerAndroidApplication.isNetworkAvailable()) {
            removeWorkout(isFree, dayPos, logPos);
        } else {
            showCloudDeleteDialog(isFree, dayPos, logPos);
        }
    }

    private void removeLog(boolean isFree, int index) {
        // Evaluates to false when there is no presenter; the refresh event and the reload happen
        // only when the presenter reports success.
        final boolean rt = dataSource != null && dataSource.clearWorkoutRecords(getContext(), index, isFree);
        if (rt) {
            RefreshRequestedEvent.post();
            refreshLogs();
        }
    }

    private void removeWorkout(boolean isFree, int dayPos, int logPos) {
        boolean rt = dataSource != null && dataSource.deleteRunRecord(getContext(), dayPos, logPos, isFree);
        if (rt) {
            RefreshRequestedEvent.post();
            refreshLogs();
        }
    }

    private void refreshLogs() {
        if (dataSource != null) {
            // Replaces the adapter's entire item list with a fresh load, so logAdapter must
            // already exist, which holds after onViewCreated.
            dataSource.loadItems(getContext());
            logAdapter.setItems(dataSource.getItems());
        }
    }

    private void showLogDetails(boolean actionSwipe, int dayPos, int logPos) {
        // A swipe-type entry is opened by its flat log position alone; otherwise both the day
        // position and the log position are passed.
        if (actionSwipe) {
            openLogDetails(logPos);
        } else {
            openLogDetailsAt(dayPos, logPos);
        }
    }

    private void openLogDetailsAt(int dayPos, int logPos) {
        LogDetailsActivity.launch(this, dayPos, logPos, 101);
    }

    private void showNotCompletedDialog(final boolean actionSwipe, final int dayIndex) {
        showSimpleDialog(
                getString(R.string.log_list_dialog_not_complelted_title),
                getString(R.string.log_list_dialog_not_complelted_msg),
                R.string.log_list_dialog_not_complelted_yes,
                R.string.log_list_dialog_not_complelted_no,
                view -> onNotCompletedConfirmed(actionSwipe, dayIndex, view)
        );
    }

    /**
     * Single-action form: the negative button only dismisses the dialog.
     */
    protected void showSimpleDialog(String title, String message, int positiveTextId, int negativeTextId, View.OnClickListener onClickListener) {
        showTwoButtonDialog(title, message, positiveTextId, negativeTextId, onClickListener, null);
    }

    protected void showTwoButtonDialog(String title, String message, int positiveTextId,
                                       int negativeTextId,
                                       View.OnClickListener onClickListener,
                                       View.OnClickListener negativeInverse) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // Listeners receive null instead of a View, so callbacks passed here must not use their
        // argument; each button dismisses the dialog after running its callback.
        dialogBuilder.setPositiveButton(positiveTextId, (dialog, which) -> {
            if (null != onClickListener) {
                onClickListener.onClick(null);
            }
            dialog.dismiss();
        });
        dialogBuilder.setNegativeButton(negativeTextId, (dialog, which) -> {
            if (null != negativeInverse) {
                negativeInverse.onClick(null);
            }
            dialog.dismiss();
        });

        dialogBuilder.create().show();
    }

    private void onNotCompletedConfirmed(boolean actionSwipe, int dayIndex, View view) {
        openWorkoutTab(actionSwipe, dayIndex, false);
    }

    private void onDeleteCancelled(boolean actionSwipe, int logIndex, int dayIndex, View view) {
        removeWorkout(actionSwipe, logIndex, dayIndex);
    }

    /**
     * actionSwipe chooses which presenter delete runs before removeWorkout does the local removal
     * and the reload.
     */
    private void onDeleteConfirmed(boolean actionSwipe, int dayIndex, int logIndex, View view) {
        if (actionSwipe) {
            dataSource.deleteFirstPlanWorkout(dayIndex);
        } else {
            dataSource.deleteWorkout(logIndex, dayIndex);
        }
        removeWorkout(actionSwipe, logIndex, dayIndex);
    }

    private void openWorkoutTab(boolean actionSwipe, int dayPos, boolean refresh) {
        // Does nothing when the host is any activity other than MainActivity.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();

            Intent intent = new Intent();
            intent.putExtra("action", "tabworkout");
            if (actionSwipe) {
                // Swiped entries target the index equal to the presenter's workout count rather
                // than the given day position.
                intent.putExtra("workoutindex", dataSource.getWorkoutCount());
            } else {
                intent.putExtra("workoutindex", dayPos);
            }
            // The intent is stored before selectTab, so it is already in place when the workout
            // tab is selected.
            activity.setPending(intent);

            activity.selectTab(R.id.tab_workout);

            // Only the onActivityResult path asks for a refresh; the not-completed dialog passes
            // false.
            if (refresh) {
                activity.postRefreshWorkout(actionSwipe, dayPos);
            }
        }
    }
}
