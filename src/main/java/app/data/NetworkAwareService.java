/*
 * Base for services that gate requests on connectivity: subclasses check isNetworkAvailable and
 * return networkUnavailable instead of making a request.
 */
package app.data;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;

import io.reactivex.rxjava3.core.Observable;

public abstract class NetworkAwareService {

    protected Observable networkUnavailable() {
        // The error is raised on each subscription, not when this method is called.
        return Observable.create(emitter -> {
            emitter.onError(new RunnerNetworkUnavailableException());
        });
    }

    protected boolean isNetworkAvailable() {
        return RunnerAndroidApplication.isNetworkAvailable();
    }

}
