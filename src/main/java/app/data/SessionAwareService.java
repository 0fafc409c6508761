/*
 * Adds session checks to the network-aware base: a session counts as valid only when the network
 * is up and the passport manager holds a current token, and requireSession builds the matching
 * error Observable.
 */
package app.data;

import com.pelvivio.aps.runner.exception.app.RunnerSessionMissedException;
import com.pelvivio.consumer.passport.Token;
import com.pelvivio.consumer.passport.PassportManager;

import io.reactivex.rxjava3.core.Observable;

public abstract class SessionAwareService extends NetworkAwareService {

    // Always fails: with a network error when offline, otherwise with a missing session error.
    protected Observable requireSession() {
        if (!isNetworkAvailable()) {
            return networkUnavailable();
        }
        return Observable.create(emitter -> {
            emitter.onError(new RunnerSessionMissedException());
        });
    }

    /**
     * Offline gives false even when a token exists, which matches requireSession reporting the
     * network error first.
     */
    protected boolean isSessionValid() {
        Token token = PassportManager.getCurrentToken();
        return isNetworkAvailable() && (token != null);
    }
}
