/*
 * Wraps a Retrofit callback so that an HTTP 401, seen either as a response code or as a failure
 * whose message contains "code 401", triggers one token request through PassportManager. On
 * success the session token is refreshed and a clone of the call is enqueued with this same
 * wrapper, so retryCount carries over and a second 401 ends in AuthExpiredException; on failure
 * the user is logged out. Other results go straight to the wrapped callback.
 */
package app.network.auth;

import aps.runner.user.UserSession;

import aps.runner.user.refresh.AuthExpiredException;

import com.pelvivio.consumer.passport.PassportManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.Unit;

/**
 * Wraps a callback and, on an HTTP 401, refreshes the session once and re-sends the call.
 */
public class AuthRetryCallback implements Callback {
    private final Call call;
    private final Callback callback;
    /**
     * Shared by the original call and its clone, which caps the refresh at one.
     */
    private int retryCount = 0;

    public AuthRetryCallback(Call call, Callback callback) {
        this.call = call;
        this.callback = callback;
    }

    private void retryWithRefresh() {
        if (this.retryCount < 1) {
            PassportManager.requestToken(
                    result -> handleRefreshResult((Boolean) result));
            this.retryCount++;
        } else {
            this.callback.onFailure(this.call, new AuthExpiredException());
        }
    }

    private Unit handleRefreshResult(Boolean refreshed) {
        if (refreshed) {
            UserSession.refreshToken();
            retryCall();
            return null;
        }
        UserSession.logout();
        this.callback.onFailure(this.call, new AuthExpiredException());
        return null;
    }

    private void retryCall() {
        // A Retrofit call can be executed only once, so the retry sends a clone.
        this.call.clone().enqueue(this);
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        String message = th.getMessage();
        if (message == null || !message.contains("code 401")) {
            this.callback.onFailure(call, th);
        } else {
            retryWithRefresh();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.code() == 401) {
            retryWithRefresh();
        } else {
            this.callback.onResponse(call, response);
        }
    }
}
