/*
 * Implements ForegroundUpdater by checking the work's stored state and then asking the foreground
 * service to show the given notification. The work spec DAO is taken once from the database at
 * construction. Each call returns its own future right away and does the lookup and service start
 * later on the task executor's task thread.
 */
package app.work.runner;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ForegroundInfo;
import androidx.work.impl.WorkDatabase;

import app.callback.TextHandler;

import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkSpecKt;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.ForegroundUpdater;

import androidx.work.Logger;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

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
        this.workSpecDao = workDatabase.workSpecDao();
    }

    /**
     * On the task thread: fails when the work is unknown or already finished, else hands the
     * foreground info to the foreground service, which shows its notification.
     */
    @NonNull
    @Override
    public ListenableFuture<Void> setForegroundAsync(@NonNull Context context, @NonNull UUID id,
                                                     @NonNull ForegroundInfo foregroundInfo) {
        final SettableFuture<Void> future = SettableFuture.create();
        taskExecutor.executeOnTaskThread(() -> {
            try {
                // The UUID is looked up by its string form, the key that work specs are stored
                // under.
                WorkSpec workSpec = workSpecDao.getWorkSpec(id.toString());
                // A work spec in SUCCEEDED, FAILED or CANCELLED is finished. The call then fails
                // rather than showing a notification for work that is over.
                if (workSpec == null || workSpec.state.isFinished()) {
                    throw new IllegalStateException("Work " + id + " is not running; setForegroundAsync() must complete before the work does.");
                }
                // generationalId pairs the spec id with its generation, so the intent names this
                // generation of the work.
                context.startService(SystemForegroundDispatcher.createNotifyIntent(
                        context, WorkSpecKt.generationalId(workSpec), foregroundInfo));
                future.set(null);
            } catch (Throwable throwable) {
                // Any failure, including one from startService, lands on the future rather than
                // escaping on the task thread.
                future.setException(throwable);
            }
        });
        return future;
    }
}
