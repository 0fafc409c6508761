/*
 * Root of network failures, parallel to RunnerAppException but with the network title and message
 * resources. A subclass that overrides only the message, such as
 * RunnerNetworkUnavailableException, keeps this title.
 */
package com.pelvivio.aps.runner.exception.network;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.tenk.R;

public class RunnerNetworkException extends RunnerException {

    /**
     * The constructors mirror RunnerException's four forms and store message and cause for
     * getSystemDetailedMessage.
     */
    public RunnerNetworkException() {
        super();
    }

    public RunnerNetworkException(String s) {
        super(s);
    }

    public RunnerNetworkException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerNetworkException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyTitle() {
        return RunnerAndroidApplication.getString2(R.string.exception_title_network);
    }

    @Override
    public String getCustomerFriendlyMessage(String message) {
        return RunnerAndroidApplication.getString2(R.string.exception_message_network, message);
    }
}
