/*
 * Signals an expired session as an app exception, reusing RunnerAppException's title and
 * constructors and overriding only the user message.
 */
package com.pelvivio.aps.runner.exception.app;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

public class RunnerSessionExpiredException extends RunnerAppException {
    public RunnerSessionExpiredException() {
        super();
    }

    public RunnerSessionExpiredException(String s) {
        super(s);
    }

    public RunnerSessionExpiredException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerSessionExpiredException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyMessage(String message) {
        // Same shape as the parent: the resource id and the caller-supplied message go to
        // getString2.
        return RunnerAndroidApplication.getString2(R.string.exception_message_session_expired, message);
    }
}
