package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service with the given intent; from Android O on as a foreground service, which then
 * calls startForeground itself.
 */
public final class PlayerServiceLauncher {

    private PlayerServiceLauncher() {
    }

    public static void start(Intent intent, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void launch(Intent intent, Context context) {
        start(intent, context);
    }
}
