/*
 * Implements StatusExceptionFactory by passing each Status to StatusExceptions.toException and
 * returning its result.
 */
package app.nornero;

import com.google.android.gms.common.api.Status;

import common.StatusExceptions;

public class StatusExceptionFactoryImpl implements StatusExceptionFactory {
    @Override
    public final Exception createException(Status result) {
        return StatusExceptions.toException(result);
    }
}
