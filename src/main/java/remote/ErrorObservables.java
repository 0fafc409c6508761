package remote;

import io.reactivex.rxjava3.core.Single;

/**
 * A source that fails at once with the given error, for service calls that are refused before any
 * request is made (no session, a missing parameter).
 */
public final class ErrorObservables {

    private ErrorObservables() {
    }

    public static <T> Single<T> error(Throwable error) {
        return Single.error(error);
    }
}
