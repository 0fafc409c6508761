package app.work.runner;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkDatabase;

import app.callback.TextHandler;

import androidx.work.impl.model.WorkSpecDao;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.ForegroundUpdater;

import androidx.work.Logger;

/**
 * Holds the collaborators for foreground updates. All three are required non-null at construction.
 */
public class WorkForegroundUpdater implements ForegroundUpdater {

    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");

    final WorkSpecDao workSpecDao;
    final TextHandler foregroundProcessor;
    private final TaskExecutor taskExecutor;

    public WorkForegroundUpdater(
            @NonNull WorkDatabase workDatabase,
            @NonNull TextHandler foregroundProcessor,
            @NonNull TaskExecutor taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        // Fetched once at construction, so the same WorkSpecDao instance is used for the updater's
        // lifetime.
        this.workSpecDao = workDatabase.workSpecDao();
    }

}
