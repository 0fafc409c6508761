/*
 * Signals a missed session. Like the other RunnerAppException subclasses, it inherits the app
 * title and replaces only the user-facing message.
 */
package com.pelvivio.aps.runner.exception.app;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

public class RunnerSessionMissedException extends RunnerAppException {
    public RunnerSessionMissedException() {
        super();
    }

    public RunnerSessionMissedException(String s) {
        super(s);
    }

    public RunnerSessionMissedException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerSessionMissedException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyMessage(String message) {
        // Uses its own session-missed resource, with the caller's message handed through to
        // getString2.
        return RunnerAndroidApplication.getString2(R.string.exception_message_session_missed, message);
    }
}
