/*
 * Tracks which welcome version the user has seen, under one key in default shared preferences.
 * shouldShowWelcome reads and updates the key directly, while loadShownVersion and
 * saveShownVersion copy it to and from the singleton's field.
 */
package app.runner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WelcomeState {
    private static WelcomeState instance = new WelcomeState();
    private int shownVersion = 0;

    public static WelcomeState getInstance() {
        return instance;
    }

    public static boolean shouldShowWelcome(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns true only while the stored version is below 1; it stores 1 at once, so every
        // later call returns false.
        if (preferences.getInt("PREF_WELCOME_SHOWN_VERSION", 0) < 1) {
            preferences.edit().putInt("PREF_WELCOME_SHOWN_VERSION", 1).apply();
            return true;
        }
        return false;
    }

    public void loadShownVersion(Context context) {
        this.shownVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_WELCOME_SHOWN_VERSION", 0);
    }

    public void saveShownVersion(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("PREF_WELCOME_SHOWN_VERSION", this.shownVersion).apply();
    }
}
