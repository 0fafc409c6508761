/*
 * Server exception that the base class factories choose when a call failed while carrying status
 * 200. It keeps the base connection title and only swaps in a protocol-specific customer message
 * that names the operation.
 */
package com.pelvivio.aps.runner.exception.server;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

/**
 * An exception class for indicating there was something wrong receiving the result from the caller.
 */
public class RunnerServerProtocolException extends RunnerServerException {
    public RunnerServerProtocolException() {
    }

    public RunnerServerProtocolException(String detailMessage) {
        super(detailMessage);
    }

    public RunnerServerProtocolException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RunnerServerProtocolException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyMessage(String operationName) {
        return RunnerAndroidApplication.getString2(R.string.exception_message_service_protocol, operationName);
    }
}
