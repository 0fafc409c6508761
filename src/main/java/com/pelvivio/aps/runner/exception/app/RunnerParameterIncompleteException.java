/*
 * Marks a request made with incomplete parameters. It keeps the app title inherited from
 * RunnerAppException and swaps only the message resource.
 */
package com.pelvivio.aps.runner.exception.app;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

public class RunnerParameterIncompleteException extends RunnerAppException {
    public RunnerParameterIncompleteException() {
        super();
    }

    public RunnerParameterIncompleteException(String s) {
        super(s);
    }

    public RunnerParameterIncompleteException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerParameterIncompleteException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyMessage(String message) {
        // The caller's message is passed to getString2 together with the resource id, as in the
        // parent.
        return RunnerAndroidApplication.getString2(R.string.exception_message_parameter_incomplete, message);
    }
}
