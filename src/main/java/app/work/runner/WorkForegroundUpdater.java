package app.work.runner;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkDatabase;

import app.callback.TextHandler;

import app.work.model.WorkSpecDao;

import app.work.executor.TaskExecutor;

import app.work.core.ForegroundUpdater;

import app.work.core.Logger;

/**
 * Holds the collaborators for foreground updates. All three are required non-null at construction.
 */
public class WorkForegroundUpdater implements ForegroundUpdater {

    private static final String TAG = Logger.createTag("WMFgUpdater");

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
        this.workSpecDao = workDatabase.I();
    }

}
