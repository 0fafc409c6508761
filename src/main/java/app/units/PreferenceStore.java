/*
 * Stores and reads strings by key in the app's default SharedPreferences, which are obtained from
 * the application instance at construction.
 */
package app.units;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.connect.model.TextFormatter;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

public class PreferenceStore implements TextFormatter {

    private final SharedPreferences preferences;

    public PreferenceStore() {
        preferences = PreferenceManager.getDefaultSharedPreferences(
                RunnerAndroidApplication.getInstance());
    }

    @Override
    public String formatPair(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following formatValue already sees the new value.
        preferences.edit()
                .putString(key, value)
                .apply();
        return value;
    }

    @Override
    public String formatValue(String key) {
        return preferences.getString(key, null);
    }
}
