/*
 * Maps the service's GPS-status messages to a GpsStatusView.Status and hands it to the attached
 * SceneCallbacks. attach must come first and release stops delivery, since handleMessage drops
 * everything while no callbacks are set.
 */
package v4;

import android.os.Message;

import com.pelvivio.aps.runner.service.RunnerBackgroundService;
import com.pelvivio.aps.runner.ui.widget.GpsStatusView;

public class PresenterImpl implements Presenter {

    private SceneCallbacks callbacks;

    @Override
    public void attach(SceneCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void release() {
        callbacks = null;
    }

    /**
     * MSG_GPS_STATUS carries the level in arg2: 0 disabled, 1 searching, 2 weak, 3 middle,
     * 4 strong.
     */
    @Override
    public void handleMessage(Message msg) {
        // Messages whose arg1 is not MSG_GPS_STATUS are ignored, as is any message that arrives
        // before attach or after release.
        if (callbacks == null || msg.arg1 != RunnerBackgroundService.MSG_GPS_STATUS) {
            return;
        }
        GpsStatusView.Status status;
        switch (msg.arg2) {
            case 0:
                status = GpsStatusView.Status.DISABLE;
                break;
            case 2:
                status = GpsStatusView.Status.WEAK;
                break;
            case 3:
                status = GpsStatusView.Status.MIDDLE;
                break;
            case 4:
                status = GpsStatusView.Status.STRONG;
                break;
            // Level 1 and any unlisted value, such as 5 or -1, show as searching.
            default:
                status = GpsStatusView.Status.SEARCHING;
        }
        callbacks.onGpsStatus(status);
    }
}
