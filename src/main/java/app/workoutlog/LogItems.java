/*
 * Flattens the groups into two parallel lists with one entry per row, so position n in items and
 * in rows describes the same row. A null group list leaves both lists empty and size() at 0.
 */
package app.workoutlog;

import app.presenter.WorkoutHistoryPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The workout log's rows: each workout group (a day row, type 1) followed by its runs (type 2),
 * in the order of the groups and of their runs.
 */
public class LogItems {
    private final List<WorkoutHistoryPresenter.WorkoutItem> items = new ArrayList<>();
    private final List<LogRow> rows = new ArrayList<>();

    public LogItems(List groups) {
        if (groups == null) {
            return;
        }
        for (Object group : groups) {
            WorkoutHistoryPresenter.WorkoutGroupItem groupItem = (WorkoutHistoryPresenter.WorkoutGroupItem) group;
            items.add(groupItem);
            // A group row stands for no run, so its run index and run id are both -1.
            rows.add(LogRow.create(1, groupItem.getIndex(), -1, -1));
            List runs = groupItem.getRuns();
            for (int runIndex = 0; runIndex < runs.size(); runIndex++) {
                WorkoutHistoryPresenter.WorkoutItem run = (WorkoutHistoryPresenter.WorkoutItem) runs.get(runIndex);
                items.add(run);
                // runIndex is the run's place within its group's list, which is distinct from the
                // run's own getIndex value.
                rows.add(LogRow.create(2, groupItem.getIndex(), runIndex, run.getIndex()));
            }
        }
    }

    public WorkoutHistoryPresenter.WorkoutItem getItem(int position) {
        return items.get(position);
    }

    public LogRow getRow(int position) {
        return rows.get(position);
    }

    public int size() {
        return rows.size();
    }
}
