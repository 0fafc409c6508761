/*
 * Supplies an RxJava function that turns a stream of errors into a stream of retry signals: each
 * error whose message contains "code 401" is re-emitted when a token refresh is possible, while
 * any other error, or a 401 after the refreshes are used up, becomes an error with message
 * StopTokenRetry. The refresh budget lives in retryCount on the handler instance, so every error
 * the stream sees draws on the same two attempts.
 */
package app.network.auth;

import aps.runner.user.UserSession;

import com.pelvivio.consumer.passport.PassportManager;

import kotlin.text.StringsKt;

import io.reactivex.rxjava3.core.ObservableSource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.rxjava3.functions.Function;

/**
 * Retry handler for error streams: retries on HTTP 401 as long as the token can be refreshed.
 */
public final class AuthRetryHandler implements Function {
    public static final Companion COMPANION = new Companion(null);
    private int retryCount;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Static bridge that lets the anonymous inner function reach the private tryRefresh.
     */
    public static final boolean canRetry(AuthRetryHandler authRetryHandler) {
        return authRetryHandler.tryRefresh();
    }

    // Tries at most two refreshes over the handler's lifetime.
    private final boolean tryRefresh() {
        boolean refreshed;
        // Each pass spends one attempt, and a pass where the user is not logged in goes straight
        // to the next, so a logged-out user uses up both attempts in a single call. Example: while
        // logged in, the first two 401s move retryCount from 0 to 1 and from 1 to 2 and both
        // refresh; the third finds 2 and returns false.
        while (true) {
            int count = this.retryCount;
            if (count >= 2) {
                refreshed = false;
                break;
            }
            this.retryCount = count + 1;
            if (PassportManager.COMPANION.isLoggedIn()) {
                UserSession.refreshToken();
                refreshed = true;
                break;
            }
        }
        if (!refreshed) {
            UserSession.Companion.getSession().getToken();
        }
        return refreshed;
    }

    @Override
    public Object apply(Object obj) {
        return handle((io.reactivex.rxjava3.core.Observable) obj);
    }

    public ObservableSource handle(io.reactivex.rxjava3.core.Observable observable) {
        Intrinsics.checkNotNullParameter(observable, "throwableObservable");
        io.reactivex.rxjava3.core.Observable retry = observable
                .flatMap(new Function() {
                    public ObservableSource retry(Throwable throwable) {
                        Intrinsics.checkNotNullParameter(throwable, "throwable");
                        io.reactivex.rxjava3.core.Observable just;
                        String message = throwable.getMessage();
                        // Matching is case-sensitive, since ignoreCase is false.
                        if (message == null || !StringsKt.contains(message, "code 401", false)) {
                            // stop retrying
                            just = io.reactivex.rxjava3.core.Observable.error(new Throwable("StopTokenRetry"));
                            Intrinsics.checkNotNullExpressionValue(just, "{\n                // sto…N_EXPIRED))\n            }");
                            return just;
                        }
                        boolean canRetry = AuthRetryHandler.canRetry(AuthRetryHandler.this);
                        if (canRetry) {
                            // allow retry
                            just = io.reactivex.rxjava3.core.Observable.just(throwable);
                            Intrinsics.checkNotNullExpressionValue(just, "{\n                    Ob…owable)\n                }");
                            return just;
                        }
                        // stop retrying
                        just = io.reactivex.rxjava3.core.Observable.error(new Throwable("StopTokenRetry"));
                        Intrinsics.checkNotNullExpressionValue(just, "{\n                    //…PIRED))\n                }");
                        return just;
                    }

                    @Override
                    public Object apply(Object obj) {
                        return retry((Throwable) obj);
                    }

                });
        Intrinsics.checkNotNullExpressionValue(retry, "override fun apply(throw…        }\n        }\n    }");
        return retry;
    }

}
