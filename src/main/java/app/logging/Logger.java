package app.logging;

import android.util.Log;

/**
 * Writes a line to the log under a tag, with the signed-in user's name (may be null) appended.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String message, String user) {
        Log.d(tag, line(message, user));
    }

    public static void debug(String tag, String message, String user) {
        d(tag, message, user);
    }

    public static void log(String tag, String message, String user) {
        Log.i(tag, line(message, user));
    }

    public static void warn(String tag, String message, String user) {
        Log.w(tag, line(message, user));
    }

    private static String line(String message, String user) {
        return user == null ? message : message + " (user: " + user + ")";
    }
}
