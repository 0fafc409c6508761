/*
 * Response exception for the unexpected-format case. Its constructors forward to
 * RunnerResponseException and the service title is inherited, so only the message resource
 * changes.
 */
package com.pelvivio.aps.runner.exception.response;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

public class RunnerResponseUnexpectedFormatException extends RunnerResponseException {
    public RunnerResponseUnexpectedFormatException() {
        super();
    }

    public RunnerResponseUnexpectedFormatException(String s) {
        super(s);
    }

    public RunnerResponseUnexpectedFormatException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerResponseUnexpectedFormatException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyMessage(String message) {
        // With no title override in this class, getCustomerFriendlyTitle resolves to the parent's
        // service title.
        return RunnerAndroidApplication.getString2(R.string.exception_message_response_unexpected_format, message);
    }
}
