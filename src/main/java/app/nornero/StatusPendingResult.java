/*
 * PendingResult whose failure result is the Status itself. When the base class asks for a failed
 * result, the given Status is returned unchanged, because Status is a Result.
 */
package app.nornero;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import com.google.android.gms.common.api.Result;

public class StatusPendingResult extends BasePendingResult {

    public StatusPendingResult(com.google.android.gms.common.api.GoogleApiClient client) {
        super(client);
    }

    @Override
    protected final Result createFailedResult(Status status) {
        return status;
    }
}
