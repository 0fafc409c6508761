package log;

import android.util.Log;

/**
 * The app's debug log.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void debug(String message, String user) {
        Log.d("AppLog", message + " (" + user + ")");
    }
}
