package v4;

import android.os.Message;

/**
 * Turns the service's GPS messages into SceneCallbacks.onGpsStatus.
 */
public interface Presenter {

    void attach(SceneCallbacks callbacks);

    void release();

    void handleMessage(Message msg);
}
