/*
 * Runs submitted tasks one at a time on the wrapped executor, in submission order. execute wraps
 * each task in a SerialRunnable and queues it, and starts it at once only when current is null.
 * When a wrapper finishes, even by throwing, its finally block polls the next task under the same
 * lock.
 */
package app.work.runner;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;


/**
 * An {@link Executor} that schedules each submitted {@link Runnable} serially. Essentially
 * a simple task queue. {@link #scheduleNext()} hands the next task to the underlying executor.
 */
public class SerialExecutor implements androidx.work.impl.utils.taskexecutor.SerialExecutor {
    private final Executor executor;
    private final ArrayDeque tasks;
    final Object lock;
    /**
     * Non-null from the moment a task is handed off until it finishes. It goes back to null when
     * scheduleNext finds the queue empty.
     */
    private Runnable current;

    public SerialExecutor(final Executor executor) {
        this.executor = executor;
        this.tasks = new ArrayDeque();
        this.lock = new Object();
    }

    /**
     * Callers must hold lock; both call sites do.
     */
    void scheduleNext() {
        this.current = (Runnable)this.tasks.poll();
        if (this.current != null) {
            this.executor.execute(this.current);
        }
    }

    static class SerialRunnable implements Runnable {
        final SerialExecutor serialExecutor;
        final Runnable runnable;

        SerialRunnable(final SerialExecutor serialExecutor, final Runnable runnable) {
            this.serialExecutor = serialExecutor;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                this.runnable.run();
            } finally {
                synchronized(this.serialExecutor.lock) {
                    this.serialExecutor.scheduleNext();
                }
            }

        }
    }

    @Override
    public void execute(Runnable runnable) {
        synchronized(this.lock) {
            this.tasks.add(new SerialExecutor.SerialRunnable(this, runnable));
            if (this.current == null) {
                this.scheduleNext();
            }

        }
    }

    @Override
    public boolean hasPendingTasks() {
        synchronized (lock) {
            // The running task was already polled off the queue, so a single running task with
            // nothing queued reports false.
            return !tasks.isEmpty();
        }
    }
}
