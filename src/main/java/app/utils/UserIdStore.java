/*
 * Keeps one persistent random user id in a private preferences file. getOrCreateUserId returns the
 * stored id, or generates, stores and returns a new one when none is stored.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

import java.util.Locale;
import java.util.UUID;

public abstract class UserIdStore
{
    private static String generateUserId()
    {
        // A random UUID with dashes removed and letters upper-cased, which gives 32 hex
        // characters.
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase(Locale.US);
    }

    private static SharedPreferences getPrefs()
    {
        return RunnerAndroidApplication.getInstance()
            .getSharedPreferences("SecureContext", Context.MODE_PRIVATE);
    }

    private static String getStoredUserId()
    {
        return getPrefs().getString("Trackable_APP_User_Id", "");
    }
    
    public static String getOrCreateUserId()
    {
        String userId = getStoredUserId();

        // An empty stored value counts as missing and is replaced.
        if(TextUtils.isEmpty(userId))
        {
            userId = generateUserId();
            storeUserId(userId);
        }
        
        return userId;
    }
    
    public static void ensureUserId()
    {
        // Only reads the stored value and never creates one.
        getStoredUserId();
    }

    private static void storeUserId(String userId)
    {
        // apply writes to disk asynchronously, but later reads through these preferences see the
        // new id at once.
        getPrefs().edit().putString("Trackable_APP_User_Id", userId).apply();
    }
}
