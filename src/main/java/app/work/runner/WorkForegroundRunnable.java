/*
 * Gives a caller a future to wait on and completes it with null when run executes, on whatever
 * thread runs it. Callers waiting on getFuture go on only after run has been called.
 */
package app.work.runner;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.work.ForegroundUpdater;

import androidx.work.Logger;

public class WorkForegroundRunnable  implements Runnable {

    static final String TAG = Logger.tagWithPrefix("WorkForegroundRunnable");

    /**
     * One future per instance; until run is called, getFuture hands out a future that is not done.
     */
    final SettableFuture future = SettableFuture.create();

    final Context context;
    final androidx.work.ListenableWorker worker;
    final ForegroundUpdater foregroundUpdater;
    final TaskExecutor taskExecutor;
    final WorkSpec workSpec;

    public WorkForegroundRunnable(@NonNull Context context,
                                  @NonNull WorkSpec workSpec,
                                  @NonNull androidx.work.ListenableWorker worker,
                                  @NonNull ForegroundUpdater foregroundUpdater,
                                  @NonNull TaskExecutor taskExecutor) {
        this.context = context;
        this.workSpec = workSpec;
        this.worker = worker;
        this.foregroundUpdater = foregroundUpdater;
        this.taskExecutor = taskExecutor;
    }

    /**
     * Returns the same future on every call, so all callers see the one completion.
     */
    @NonNull
    public ListenableFuture getFuture() {
        return future;
    }

    @Override
    public void run() {
        // the flag is read but the future is always completed right away
        boolean inForeground = workSpec.foreground;
        future.set(null);
    }

}
