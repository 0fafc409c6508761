/*
 * Root of failures about service responses, giving the service title and a generic response
 * message from string resources. The failed-result and unexpected-format subclasses override only
 * the message, so they show this title.
 */
package com.pelvivio.aps.runner.exception.response;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.tenk.R;

public class RunnerResponseException extends RunnerException {
    public RunnerResponseException() {
        super();
    }

    public RunnerResponseException(String s) {
        super(s);
    }

    public RunnerResponseException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerResponseException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyTitle() {
        return RunnerAndroidApplication.getString2(R.string.exception_title_service);
    }

    @Override
    public String getCustomerFriendlyMessage(String message) {
        return RunnerAndroidApplication.getString2(R.string.exception_message_response, message);
    }
}
