package app.network.auth;

import aps.runner.user.UserSession;

import com.pelvivio.consumer.passport.PassportManager;

import retrofit2.Response;

public class RetryingCaller {

    public static RetryingCaller create() {
        return new RetryingCaller();
    }

    /**
     * Runs the supplier; on HTTP 401 it retries once if the passport check succeeds, otherwise logs out.
     */
    public Response executeWithRetry(ResponseSupplier callable) {
        return executeWithRetry(callable, true);
    }

    private Response executeWithRetry(ResponseSupplier callable, boolean mayRetry) {
        // An exception whose message lacks "code 401" leaves response null, and null is returned.
        boolean unauthorized;
        Response response = null;
        try {
            response = callable.execute();
            unauthorized = response.code() == 401;
        } catch (Exception e) {
           String message = e.getMessage();
           unauthorized = message != null && message.contains("code 401");
        }
        if (unauthorized) {
            if (PassportManager.isLoggedIn()) {
                // The retry runs the whole supplier again once; a repeated 401 is returned as is.
                if (mayRetry) {
                    return executeWithRetry(callable, false);
                }
                return response;
            }
            UserSession.logout();
        }
        return response;
    }

    public interface ResponseSupplier {
        public abstract Response execute();
    }
}
