/*
 * Keeps the push registration id tied to the app version code in the default shared preferences.
 * It also registers a token with the server through NotificationDispatcher and sends the default
 * plan's latest completion time to WorkoutNotificationDispatcher.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.dispatchers.NotificationDispatcher;
import com.pelvivio.aps.runner.model.dispatchers.WorkoutNotificationDispatcher;

public abstract class PushRegistration
{

    public static String getRegistrationId(Context context)
    {
        String s;
        SharedPreferences sharedpreferences;
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        s = sharedpreferences.getString("registration_id", "");
        // An empty or blank stored id, or one saved under a different app version code, is
        // reported as "", so callers re-register after an upgrade.
        if (s == null || s.trim().length() == 0)
            s = "";
        else
        if (sharedpreferences.getInt("appVersion", 0x80000000) != RunnerAndroidApplication.getVersionCode())
            s = "";
        return s;
    }

    /**
     * s must be non-null, since equals is called on it.
     */
    public static void registerToken(String s)
    {
        final String token;
        final SharedPreferences prefs;
        token = s;
        prefs = RunnerAndroidApplication.getInstance().getSharedPreferences("NOTI", 0);
        // The server call is skipped when this token matches the one recorded in the "NOTI"
        // preferences.
        if (!token.equals(prefs.getString("registered-token-on-server", null)))
        {
            NotificationDispatcher.getInstance().registerAndroid(token, flag -> {
                // The token is recorded only when the callback reports success, so a failed
                // registration is attempted again on the next call.
                if (flag)
                    prefs.edit().putString("registered-token-on-server", token).apply();
            });
        }
    }

    /**
     * Saving the current version code with the id is what lets getRegistrationId reject ids from
     * older app versions.
     */
    public static void storeRegistrationId(Context context, String s)
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int i = RunnerAndroidApplication.getVersionCode();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("registration_id", s);
        editor.putInt("appVersion", i);
        editor.apply();
    }

    public static void syncLatestWorkout()
    {
        long l = RunnerAndroidApplication.getInstance().getDefaultPlan().getLatestCompleteTime();
        WorkoutNotificationDispatcher.getInstance().syncWorkoutUpdate(l);
    }
}
