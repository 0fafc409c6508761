package com.pelvivio.aps.runner.exception.server;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

/**
 * An exception class for indicating that there was a server error with the service. This doesn't
 * have detailed information on what happened exactly.
 */
public class RunnerServerErrorException extends RunnerServerException {
    public RunnerServerErrorException() {
    }

    public RunnerServerErrorException(String detailMessage) {
        super(detailMessage);
    }

    public RunnerServerErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RunnerServerErrorException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Built by the factory methods in RunnerServerException for HTTP status codes 500 through 599.
     * The operation name is passed into the service-error string resource.
     */
    @Override
    public String getCustomerFriendlyMessage(String operationName) {
        return RunnerAndroidApplication.getString2(R.string.exception_message_service_error, operationName);
    }
}
