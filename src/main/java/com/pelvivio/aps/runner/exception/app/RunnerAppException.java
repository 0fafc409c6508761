/*
 * Concrete base for app-side failures that supplies both the user-facing title and the message
 * from string resources through RunnerAndroidApplication.getString2. The four constructors pass
 * straight to RunnerException, so whichever message and cause are supplied are what
 * getSystemDetailedMessage later prints.
 */
package com.pelvivio.aps.runner.exception.app;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.tenk.R;

/**
 * Parent of the app exceptions; specific app issues are subclasses of {@link RunnerAppException}.
 */
public class RunnerAppException extends RunnerException {
    public RunnerAppException() {
        super();
    }

    public RunnerAppException(String s) {
        super(s);
    }

    public RunnerAppException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerAppException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyTitle() {
        return RunnerAndroidApplication.getString2(R.string.exception_title_app);
    }

    @Override
    public String getCustomerFriendlyMessage(String message) {
        return RunnerAndroidApplication.getString2(R.string.exception_message_app, message);
    }
}
