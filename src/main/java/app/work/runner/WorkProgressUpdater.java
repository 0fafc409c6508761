/*
 * Records progress data for a running piece of work in the work database. Each call returns its
 * own future at once and does the work on the task thread. Progress is accepted only while the
 * stored state is RUNNING, and it is saved as a WorkProgress row keyed by the work spec id.
 */
package app.work.runner;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkProgress;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.Logger;

import androidx.work.ProgressUpdater;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public class WorkProgressUpdater implements ProgressUpdater {

    static final String TAG = Logger.tagWithPrefix("WorkProgressUpdater");

    final WorkDatabase workDatabase;
    final TaskExecutor taskExecutor;

    public WorkProgressUpdater(
            @NonNull WorkDatabase workDatabase,
            @NonNull TaskExecutor taskExecutor) {
        this.workDatabase = workDatabase;
        this.taskExecutor = taskExecutor;
    }

    /**
     * On the task thread, in one transaction: stores the progress while the work runs, ignores it
     * with a warning in any other state, and fails when the work is unknown.
     */
    @NonNull
    @Override
    public ListenableFuture<Void> updateProgress(@NonNull Context context, @NonNull UUID id,
                                                 @NonNull Data data) {
        final SettableFuture<Void> future = SettableFuture.create();
        taskExecutor.executeOnTaskThread(() -> {
            String workSpecId = id.toString();
            // Opening the transaction before the read keeps the state check and the insert in one
            // unit that commits or rolls back together.
            workDatabase.beginTransaction();
            try {
                WorkSpec workSpec = workDatabase.workSpecDao().getWorkSpec(workSpecId);
                if (workSpec == null) {
                    // Thrown inside the try, so the catch fails the future and the finally ends
                    // the transaction without marking it successful.
                    throw new IllegalStateException("Work " + workSpecId + " is unknown; setProgressAsync() must complete before the work does.");
                }
                if (workSpec.state == WorkInfo.State.RUNNING) {
                    workDatabase.workProgressDao().insert(new WorkProgress(workSpecId, data));
                } else {
                    Logger.get().warning(TAG, "Ignoring progress of " + workSpecId + ", which is not RUNNING.");
                }
                // Marked successful in both branches, so an ignored update still completes the
                // future normally.
                workDatabase.setTransactionSuccessful();
                future.set(null);
            } catch (Throwable throwable) {
                future.setException(throwable);
            } finally {
                // Runs on every path; a transaction not marked successful is rolled back here.
                workDatabase.endTransaction();
            }
        });
        return future;
    }
}
