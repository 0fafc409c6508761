package app.nornero;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import results.ApiResult;

public class StatusPendingResult extends BasePendingResult {

    public StatusPendingResult(com.google.android.gms.common.api.GoogleApiClient client) {
        super(client);
    }

    @Override
    protected final ApiResult createFailedResult(Status status) {
        return status;
    }
}
