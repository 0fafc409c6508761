/*
 * Response exception whose user message comes from the fail-result resource, while the service
 * title is inherited from RunnerResponseException.
 */
package com.pelvivio.aps.runner.exception.response;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

public class RunnerResponseFailedResultException extends RunnerResponseException {
    public RunnerResponseFailedResultException() {
        super();
    }

    public RunnerResponseFailedResultException(String s) {
        super(s);
    }

    public RunnerResponseFailedResultException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerResponseFailedResultException(Throwable throwable) {
        super(throwable);
    }


    @Override
    public String getCustomerFriendlyMessage(String message) {
        // The caller's message is forwarded to getString2 alongside the resource id, the same
        // pattern every exception here follows.
        return RunnerAndroidApplication.getString2(R.string.exception_message_response_fail_result, message);
    }
}
