package app.network;

import com.pelvivio.consumer.passport.PassportManager;
import com.android.volley.VolleyError;

import aps.runner.user.UserSession;

/**
 * Delegates to a fixed inner policy, but stops retrying on a 401 while no user is logged in.
 */
public class AuthRetryPolicy implements com.android.volley.RetryPolicy {
    private final com.android.volley.RetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(10000, 2, 1.5f);

    @Override
    public void a(VolleyError volleyError) throws VolleyError {
        boolean unauthorized = false;
        if (volleyError.networkResponse != null && volleyError.networkResponse.a == 401
                && !PassportManager.isLoggedIn()) {
            unauthorized = true;
        }
        if (unauthorized) {
            // The session is cleared before rethrowing, and the throw ends further retries.
            UserSession.logout();
            throw volleyError;
        }
        this.retryPolicy.a(volleyError);
    }

    @Override
    public int b() {
        return this.retryPolicy.b();
    }

    @Override
    public int c() {
        return this.retryPolicy.c();
    }
}
