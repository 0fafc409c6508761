/*
 * Base class for the three statistics tabs, which refresh their content from two sources:
 * RefreshRequestedEvent posts on the event bus, and notifications from the application instance's
 * observer list. It is registered on the bus from onCreate to onDestroy and on the observer list
 * from onViewCreated to onDestroyView. A refresh that arrives while the fragment is not resumed is
 * deferred if it came from the bus and dropped if it came from the observer list. Subclasses
 * supply refreshData.
 */
package app.log.statistics;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

import app.events.EventBusHolder;
import app.events.RefreshRequestedEvent;

import java.util.Observable;
import java.util.Observer;

import app.presenter.WorkoutHistoryPresenter;

/**
 * 统计Fragment: Statistics Fragment
 */
public abstract class StatisticsFragment extends Fragment implements Observer {

    /**
     * Set when a bus event arrives while the fragment is paused, and cleared after the refresh in
     * onResume.
     */
    private boolean pendingRefresh;

    /**
     * Maps a tab position to its fragment: 0 is overview, 1 is distance and 2 is pace; any other
     * index returns null.
     */
    public static StatisticsFragment createForIndex(int i) {
        switch (i) {
            case 0:
                return OverviewStatisticsFragment.create();
            case 1:
                return DistanceStatisticsFragment.create();
            case 2:
                return PaceStatisticsFragment.create();
        }
        return null;
    }

    /**
     * An override that returns false skips both the registration in onCreate and the
     * unregistration in onDestroy.
     */
    protected boolean usesEventRegistration() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (usesEventRegistration()) {
            EventBusHolder.register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (usesEventRegistration()) {
            EventBusHolder.unregister(this);
        }
        super.onDestroy();
    }

    /**
     *
     * @return get statistic data provider
     */
    WorkoutHistoryPresenter getDataProvider() {
        // Only a parent of the app.workout.ui type can supply a presenter; in every other case
        // callers get null and must check for it.
        if (getParentFragment() != null && getParentFragment() instanceof app.workout.ui.StatisticsFragment) {
            return ((app.workout.ui.StatisticsFragment) getParentFragment()).getParentDataSource();
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the addObserver call in onViewCreated, so notifications no longer reach a
        // fragment whose view is gone.
        RunnerAndroidApplication.getInstance().removeObserver(this);
    }

    /**
     *  update data
     */
    abstract void refreshData();

    public void onEvent(RefreshRequestedEvent event) {
        if (event == null) {
            return;
        }
        // While paused, only the flag is set, so the next onResume performs a single refresh
        // however many events arrived.
        if (isResumed()) {
            refreshData();
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * refresh data that was postponed while the Fragment was not resumed
     */
    @Override
    public void onResume() {
        // The shown subclasses call super.onResume and then refresh on their own, so when the flag
        // is set the data loads twice during that resume.
        super.onResume();
        if(pendingRefresh) {
            refreshData();
            pendingRefresh = false;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RunnerAndroidApplication.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Updates that arrive while paused are ignored and, unlike bus events, are not remembered.
        if (!isResumed()) {
            return;
        }
        // All three recognised keys lead to the same refresh, and any other argument is ignored. A
        // null argument throws NullPointerException on equals.
        if (o.equals("settings_trainer")) {
            refreshData();
        }else if (o.equals("workout") || o.equals("workout_deleted")) {
            refreshData();
        }
    }
}
