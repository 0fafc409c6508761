/*
 * Wraps Volley's DefaultRetryPolicy and adds one rule: a 401 response while PassportManager
 * reports no login logs the user out and fails at once. Every other error, and all timeout and
 * retry-count queries, go to the wrapped policy.
 */
package app.network;

import com.pelvivio.consumer.passport.PassportManager;
import com.android.volley.VolleyError;

import aps.runner.user.UserSession;

public class AuthRetryPolicy implements com.android.volley.RetryPolicy {
    /**
     * Uses a 10 s initial timeout, up to 2 retries and a 1.5 backoff multiplier, so the timeout
     * grows from 10000 to 25000 to 62500 ms.
     */
    private final com.android.volley.RetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(10000, 2, 1.5f);

    @Override
    public void retry(VolleyError volleyError) throws VolleyError {
        boolean unauthorized = false;
        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401
                && !PassportManager.isLoggedIn()) {
            unauthorized = true;
        }
        if (unauthorized) {
            UserSession.logout();
            // Throwing the error tells Volley to stop retrying and deliver it.
            throw volleyError;
        }
        this.retryPolicy.retry(volleyError);
    }

    @Override
    public int getCurrentTimeout() {
        return this.retryPolicy.getCurrentTimeout();
    }

    @Override
    public int getCurrentRetryCount() {
        return this.retryPolicy.getCurrentRetryCount();
    }
}
