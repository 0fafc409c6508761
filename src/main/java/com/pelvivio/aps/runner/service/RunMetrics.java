package com.pelvivio.aps.runner.service;

import android.os.SystemClock;

import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;

import app.utils.UnitConverter;

import java.util.Locale;

/**
 * The run's exercising clock (it holds while paused) and how distance and pace are shown.
 */
public class RunMetrics {

    private long exercisingMs;
    private long runningSince = -1;

    public void start() {
        if (runningSince < 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        exercisingMs = getExercisingMs();
        runningSince = -1;
    }

    public long getExercisingMs() {
        return exercisingMs + (runningSince < 0 ? 0 : SystemClock.elapsedRealtime() - runningSince);
    }

    /** Moves the clock, as a skip to another exercise does. */
    public void setExercisingMs(long ms) {
        exercisingMs = Math.max(0, ms);
        if (runningSince >= 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
    }

    /** Distance in km or miles with two decimals, e.g. 1609.344 m imperial gives "1.00". */
    public static String formatDistance(double meters, boolean imperial) {
        return String.format(Locale.US, "%.2f", UnitConverter.convertToMetric(imperial, Math.max(0, meters)));
    }

    /**
     * Minutes and seconds per km or mile; "--:--" until some distance is covered. For example
     * 600 s over 2000 m metric gives "05:00".
     */
    public static String formatPace(long exercisingMs, double meters, boolean imperial) {
        if (meters <= 0 || exercisingMs <= 0) {
            return "--:--";
        }
        long secondsPerUnit = Math.round(exercisingMs / 1000.0 * (imperial ? WorkoutRun.METERS_PER_MILE : WorkoutRun.METERS_PER_KILOMETER) / meters);
        if (secondsPerUnit >= 100 * 60) {
            return "--:--";
        }
        return String.format(Locale.US, "%02d:%02d", secondsPerUnit / 60, secondsPerUnit % 60);
    }
}
