package app.network.auth;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class AuthRetryCalls {

    /**
     * Enqueues the call, refreshing the session and retrying once on HTTP 401.
     */
    public static void enqueueWithAuthRetry(Call call, Callback callback) {
        // The wrapper gets each result first and passes non-401 outcomes to callback unchanged.
        call.enqueue(new AuthRetryCallback(call, callback));
    }
}
