package app.work.runner;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkDatabase;

import app.work.executor.TaskExecutor;

import app.work.core.Logger;

import app.work.core.ProgressUpdater;

/**
 * Keeps the database and executor passed in. Both are required non-null and are never replaced.
 */
public class WorkProgressUpdater implements ProgressUpdater {

    static final String TAG = Logger.createTag("WorkProgressUpdater");

    final WorkDatabase workDatabase;
    final TaskExecutor taskExecutor;

    public WorkProgressUpdater(
            @NonNull WorkDatabase workDatabase,
            @NonNull TaskExecutor taskExecutor) {
        this.workDatabase = workDatabase;
        this.taskExecutor = taskExecutor;
    }

}
