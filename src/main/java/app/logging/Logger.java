package app.logging;

import android.util.Log;

/**
 * Logs what the app does on the user's behalf (a permission asked for, a key made), with the key or
 * permission concerned and the signed-in user's display name.
 */
public final class Logger {

    private static final String TAG = "RunnerLog";

    private Logger() {
    }

    public static void d(String key, String message, String user) {
        Log.d(TAG, format(key, message, user));
    }

    public static void debug(String key, String message, String user) {
        d(key, message, user);
    }

    public static void debug(String message, String user) {
        Log.d(TAG, message + " (" + user + ")");
    }

    public static void log(String key, String message, String user) {
        Log.i(TAG, format(key, message, user));
    }

    public static void warn(String key, String message, String user) {
        Log.w(TAG, format(key, message, user));
    }

    private static String format(String key, String message, String user) {
        return key + ": " + message + " (" + user + ")";
    }
}
