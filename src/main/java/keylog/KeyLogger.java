package keylog;

import android.util.Log;

/**
 * Logs what is done with the stored passport keys (made, used), and for whom.
 */
public final class KeyLogger {
    private KeyLogger() {
    }

    public static void log(String message, String user) {
        Log.d("KeyLogger", message + " (" + user + ")");
    }
}
