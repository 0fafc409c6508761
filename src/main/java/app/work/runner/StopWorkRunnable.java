package app.work.runner;

import app.work.core.Logger;

import app.work.Processor;

import app.work.StartStopToken;

/**
 * A {@link Runnable} to stop work on a {@link Processor}.
 */
public class StopWorkRunnable implements Runnable {

    private static final String TAG = Logger.createTag("StopWorkRunnable");

    private final Processor processor;
    private final StartStopToken token;
    private final boolean stopInBackground;

    public StopWorkRunnable(
            Processor processor,
            StartStopToken token,
            boolean stopInBackground) {
        this.processor = processor;
        this.token = token;
        this.stopInBackground = stopInBackground;
    }

    /**
     * The flag given at construction picks stopBackgroundWork or stopWork. The result is only
     * logged, so callers cannot learn whether anything was stopped.
     */
    @Override
    public void run() {
        boolean isStopped = stopInBackground
                ? processor.getProcessor().stopBackgroundWork(token)
                : processor.getProcessor().stopWork(token);
        Logger.get().debug(TAG, "StopWorkRunnable for "
                + token.getId().getWorkSpecId()
                + "; Processor.stopWork = "
                + isStopped);
    }
}
