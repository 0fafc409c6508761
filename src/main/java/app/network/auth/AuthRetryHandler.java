package app.network.auth;

import aps.runner.user.UserSession;

import com.pelvivio.consumer.passport.PassportManager;

import kotlin.text.i_2;

import ng.t_2;

import ni.f_2;
import ni.k_2;

import rg.o_2;

/**
 * Retry handler for error streams: retries on HTTP 401 as long as the token can be refreshed.
 */
public final class AuthRetryHandler implements o_2 {
    public static final Companion COMPANION = new Companion(null);
    private int retryCount;

    public static final class Companion {
        /**
         * The argument is ignored; this just calls the private constructor.
         */
        public Companion(f_2 marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Static so the anonymous retry function below can use the handler's own counter.
     */
    public static final boolean canRetry(AuthRetryHandler authRetryHandler) {
        return authRetryHandler.tryRefresh();
    }

    // Tries at most two refreshes over the handler's lifetime.
    private final boolean tryRefresh() {
        // Each loop pass uses one of two attempts and stops at the first valid token. Example:
        // fails, then succeeds, so retryCount is 2 and the result is true. Every later call
        // returns false at once.
        boolean refreshed;
        while (true) {
            int count = this.retryCount;
            if (count >= 2) {
                refreshed = false;
                break;
            }
            this.retryCount = count + 1;
            if (PassportManager.COMPANION.hasValidToken()) {
                UserSession.Companion.hasProfile();
                refreshed = true;
                break;
            }
        }
        if (!refreshed) {
            UserSession.Companion.getToken();
        }
        return refreshed;
    }

    @Override
    public Object apply(Object obj) {
        return handle((ng.o_2) obj);
    }

    /**
     * Emitting the throwable allows one more attempt; emitting an error ends retrying.
     */
    public t_2 handle(ng.o_2 observable) {
        k_2.f(observable, "throwableObservable");
        ng.o_2 retry = observable
                .flatMap(new o_2() {
                    public t_2 retry(Throwable throwable) {
                        k_2.f(throwable, "throwable");
                        ng.o_2 just;
                        String message = throwable.getMessage();
                        // A null message, or one that fails this 401 check, stops retrying at once
                        // and does not use up a refresh attempt.
                        if (message == null || !i_2.L(message, "code 401", false, 2, null)) {
                            // stop retrying
                            just = ng.o_2.error(new Throwable("StopTokenRetry"));
                            k_2.e(just, "{\n                // sto…N_EXPIRED))\n            }");
                            return just;
                        }
                        // Uses up at most one of the handler's two refresh attempts per 401.
                        boolean canRetry = AuthRetryHandler.canRetry(AuthRetryHandler.this);
                        if (canRetry) {
                            // allow retry
                            just = ng.o_2.just(throwable);
                            k_2.e(just, "{\n                    Ob…owable)\n                }");
                            return just;
                        }
                        // stop retrying
                        just = ng.o_2.error(new Throwable("StopTokenRetry"));
                        k_2.e(just, "{\n                    //…PIRED))\n                }");
                        return just;
                    }

                    @Override
                    public Object apply(Object obj) {
                        return retry((Throwable) obj);
                    }

                });
        k_2.e(retry, "override fun apply(throw…        }\n        }\n    }");
        return retry;
    }

}
