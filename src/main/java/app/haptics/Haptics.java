/*
 * Fires one vibration lasting the given number of milliseconds at the device's default strength,
 * and does nothing when the context or the vibrator service is null.
 */
package app.haptics;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public abstract class Haptics {
    public static void vibrate(Context context, int milliseconds) {
        if (context == null) return;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds,
                    VibrationEffect.DEFAULT_AMPLITUDE));
    }

}
