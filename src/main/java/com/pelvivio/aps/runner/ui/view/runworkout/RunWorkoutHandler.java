/*
 * Android Handler that forwards each message to the workout service client's handleServiceMessage.
 * It holds the client only through a weak reference, so messages that arrive after the client has
 * been collected are dropped.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class RunWorkoutHandler extends Handler {
    private final WeakReference activityRef;

    RunWorkoutHandler(WorkoutServiceClient activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WorkoutServiceClient activity = (WorkoutServiceClient) activityRef.get();
        if (activity != null) {
            activity.handleServiceMessage(msg);
        }
    }
}
