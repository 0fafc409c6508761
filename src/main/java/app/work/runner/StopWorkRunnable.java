/*
 * Stops one piece of work, identified by a start-stop token, through the processor of the given
 * WorkManagerImpl, and logs whether the stop succeeded.
 */
package app.work.runner;

import androidx.work.Logger;

import androidx.work.impl.WorkManagerImpl;

import androidx.work.impl.StartStopToken;

/**
 * A {@link Runnable} to stop work on a {@link WorkManagerImpl}.
 */
public class StopWorkRunnable implements Runnable {

    private static final String TAG = Logger.tagWithPrefix("StopWorkRunnable");

    /**
     * Holds the WorkManagerImpl, whose getProcessor gives the object that actually stops work.
     */
    private final WorkManagerImpl processor;
    private final StartStopToken token;
    private final boolean stopInBackground;

    public StopWorkRunnable(
            WorkManagerImpl processor,
            StartStopToken token,
            boolean stopInBackground) {
        this.processor = processor;
        this.token = token;
        this.stopInBackground = stopInBackground;
    }

    @Override
    public void run() {
        // stopInBackground chooses stopBackgroundWork over stopWork. The result is only logged;
        // nothing is returned to the caller.
        boolean isStopped = stopInBackground
                ? processor.getProcessor().stopBackgroundWork(token)
                : processor.getProcessor().stopWork(token);
        Logger.get().debug(TAG, "StopWorkRunnable for "
                + token.getId().getWorkSpecId()
                + "; WorkManagerImpl.stopWork = "
                + isStopped);
    }
}
