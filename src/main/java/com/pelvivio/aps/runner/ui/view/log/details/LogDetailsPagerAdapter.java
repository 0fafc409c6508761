/*
 * Builds detail-screen pages for workout runs from a WorkoutListState. bindData keeps the state,
 * fills the per-page index list and refreshes the pager. getCount and getItem then read that state
 * to make one WorkoutRunFragment2 per page, or a single page in free-run mode.
 */
package com.pelvivio.aps.runner.ui.view.log.details;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.ui.presenter.WorkoutListPresenterImpl;
import app.workout.ui.WorkoutRunFragment2;

public class LogDetailsPagerAdapter extends FragmentStatePagerAdapter {
    private WorkoutListPresenterImpl.WorkoutListState pageModel;
    /**
     * Holds the per-page keys that getItem passes to pageModel.findRun; each bindData call
     * rebuilds the list.
     */
    List<Integer> dataIndexes;
    private ViewGroup container;

    LogDetailsPagerAdapter(FragmentManager fm, ViewGroup container) {
        super(fm);
        this.container = container;
    }

    @Override
    public int getCount() {
        // Until bindData has run, the pager shows no pages.
        if (pageModel == null) {
            return 0;
        }
        if (pageModel.isFreeRun()) {
            return 1;
        }
        return pageModel.getRuns().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // newly bound state replaces all existing fragments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Maps the page position to a key, resolves the run, and creates the fragment with that
        // run's own data index.
        int index = (Integer)dataIndexes.get(position);
        WorkoutListPresenterImpl.RunItem runItem = pageModel.findRun(index);
        int runIndex = runItem.getRun().getDataIndex();
        boolean isShort = runItem.isShort();

        if(pageModel.isFreeRun()) {
            return WorkoutRunFragment2.newInstanceAt(runIndex, isShort);
        } else {
            int workoutIndex = pageModel.getWorkout().getIndex();
            return WorkoutRunFragment2.newInstance(workoutIndex, runIndex, isShort);
        }
    }

    public WorkoutRunFragment2 getFragment(int position) {
        // instantiateItem hands back the fragment already held for this position or builds one
        // through getItem; the cast holds because getItem only creates WorkoutRunFragment2.
        return (WorkoutRunFragment2)instantiateItem(container, position);
    }

    public boolean isSingleMode() {
        return pageModel != null && pageModel.isFreeRun();
    }

    void bindData(WorkoutListPresenterImpl.WorkoutListState pageModel, int position) {
        this.pageModel = pageModel;
        dataIndexes = new ArrayList();
        if (!pageModel.isFreeRun()) {
            for (WorkoutListPresenterImpl.RunItem runItem : (List<WorkoutListPresenterImpl.RunItem>) pageModel.getRuns()) {
                dataIndexes.add(runItem.getRun().getDataIndex());
            }
        } else {
            // In free-run mode the only key is the caller's position; for example, bindData(state,
            // 3) yields [3].
            dataIndexes.add(position);
        }
        notifyDataSetChanged();
    }
}
