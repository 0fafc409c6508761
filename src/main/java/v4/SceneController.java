package v4;

import android.content.Context;
import android.os.Message;

/**
 * Drives the in-run scene from the service's messages and sends the scene's workout commands.
 */
public interface SceneController {

    void bindContext(Context context);

    void attach(SceneStateListener listener);

    void setup(boolean freeRun, int workoutIndex);

    void start();

    void release();

    /** The pause/resume button. */
    void advance();

    void skipForward();

    void skipBack();

    boolean isVideoReady();

    void handleMessage(Message msg);
}
