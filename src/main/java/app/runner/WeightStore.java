/*
 * Keeps the runner's weight in the "runner.info" preferences file and caches it in a field that is
 * read once at construction. The double is stored as its raw long bits because SharedPreferences
 * has no double type, and -1.0 means no weight is set. A separate boolean records whether the
 * weight prompt was shown.
 */
package app.runner;

import android.content.SharedPreferences;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

import app.utils.UnitConverter;

public class WeightStore {

    private double weight = Double.longBitsToDouble(getPreferences().getLong("runner.weight", Double.doubleToRawLongBits(-1.0d)));

    WeightStore() {
    }

    private SharedPreferences getPreferences() {
        return RunnerAndroidApplication.getInstance().getApplicationContext().getSharedPreferences("runner.info", 0);
    }

    static WeightStore create() {
        return new WeightStore();
    }

    public double getWeight() {
        return this.weight;
    }

    public int getWeightText() {
        // The stored value is treated as kilograms, and the pounds figure comes back as an int.
        return UnitConverter.kilogramsToPounds(this.weight);
    }

    public void resetWeight() {
        this.weight = -1.0d;
        getPreferences().edit().putLong("runner.weight", Double.doubleToRawLongBits(this.weight)).apply();
    }

    public boolean shouldShowWeightPrompt() {
        return !getPreferences().getBoolean("runner.weight.shown", false);
    }

    public void markWeightPromptShown() {
        getPreferences().edit().putBoolean("runner.weight.shown", true).apply();
    }

    public void setWeight(double weight) {
        this.weight = weight;
        getPreferences().edit().putLong("runner.weight", Double.doubleToRawLongBits(this.weight)).apply();
    }
}
