package app.data;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;

import ng.o_2;

public abstract class NetworkAwareService {

    /**
     * Emits no item, only a RunnerNetworkUnavailableException error.
     */
    protected o_2 networkUnavailable() {
        return o_2.create(emitter -> {
            emitter.onError(new RunnerNetworkUnavailableException());
        });
    }

    protected boolean isNetworkAvailable() {
        return RunnerAndroidApplication.isNetworkAvailable();
    }

}
