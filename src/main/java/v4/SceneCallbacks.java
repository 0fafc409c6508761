package v4;

import com.pelvivio.aps.runner.ui.widget.GpsStatusView;

/**
 * What a run-screen scene shows from the service's GPS messages.
 */
public interface SceneCallbacks {

    void onGpsStatus(GpsStatusView.Status status);
}
