package com.pelvivio.aps.runner.exception;

import android.text.TextUtils;

/**
 * This is the abstract parent for all specific types of apps exceptions.
 *
 * Each exception provides:
 * - user friendly title
 * - user friendly message
 *
 * The system detailed message is only useful for developers,
 * so a shared generic method is provided in this abstract class.
 */
public abstract class RunnerException extends Exception {
    public RunnerException() {
        super();
    }

    public RunnerException(String s) {
        super(s);
    }

    public RunnerException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public RunnerException(Throwable throwable) {
        super(throwable);
    }


    /**
     * Subclasses should provide a meaningful title
     */
    public abstract String getCustomerFriendlyTitle();

    /**
     * Subclass should not just use original message or some technical details
     * @param message original message
     */
    public abstract String getCustomerFriendlyMessage(String message);

    /**
     * Get system details messages and causes
     */
    public String getSystemDetailedMessage() {
        // Example: RunnerNetworkException("timeout") caused by an IOException with no message
        // gives "RunnerNetworkException: timeout Cause by IOException".
        StringBuilder sb  = new StringBuilder();
        sb.append(getClass().getSimpleName());
        // TextUtils.isEmpty treats null and "" alike, so a missing message adds no ": " separator.
        if (!TextUtils.isEmpty(getMessage())) {
            sb.append(": ");
            sb.append(getMessage());
        }

        // Only the direct cause is reported; deeper causes in the chain are left out.
        if (getCause() != null) {
            sb.append(" Cause by ");
            sb.append(getCause().getClass().getSimpleName());
            if (!TextUtils.isEmpty(getCause().getMessage())) {
                sb.append(": ");
                sb.append(getCause().getMessage());
            }
        }

        return sb.toString();
    }
}
