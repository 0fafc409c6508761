/*
 * Server exception that the base class factories choose for any status from 400 to 499. It keeps
 * the base connection title and only replaces the customer message with the unavailable-service
 * text, filled in with the operation name.
 */
package com.pelvivio.aps.runner.exception.server;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

/**
 * An exception class for indicating that the server is unavailable.
 */
public class RunnerServerUnavailableException extends RunnerServerException {
    public RunnerServerUnavailableException() {
    }

    public RunnerServerUnavailableException(String detailMessage) {
        super(detailMessage);
    }

    public RunnerServerUnavailableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RunnerServerUnavailableException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyMessage(String operationName) {
        return RunnerAndroidApplication.getString2(R.string.exception_message_service_unavailable, operationName);
    }
}
