/*
 * Narrows RunnerNetworkException to the network-unavailable case while keeping the parent's
 * network title.
 */
package com.pelvivio.aps.runner.exception.network;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

public class RunnerNetworkUnavailableException extends RunnerNetworkException {
    public RunnerNetworkUnavailableException() {
        super();
    }

    public RunnerNetworkUnavailableException(String s) {
        super(s);
    }

    public RunnerNetworkUnavailableException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerNetworkUnavailableException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getCustomerFriendlyMessage(String message) {
        // Only the message resource differs from the parent; the caller's message is still passed
        // to getString2.
        return RunnerAndroidApplication.getString2(R.string.exception_message_network_unavailable, message);
    }
}
