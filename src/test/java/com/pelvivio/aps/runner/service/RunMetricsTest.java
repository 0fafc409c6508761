/*
 * Checks RunMetrics timing and formatting against Robolectric's simulated clock. Under
 * Robolectric, SystemClock.sleep advances that clock without blocking, so elapsed times come out
 * exact.
 */
package com.pelvivio.aps.runner.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The clock and the formats need no app: a plain Application keeps the test apart from it.
@Config(application = Application.class)
public class RunMetricsTest {

    @Test
    public void pausedTimeIsNotCounted() {
        RunMetrics metrics = new RunMetrics();
        metrics.start();
        SystemClock.sleep(5000);
        metrics.pause();
        SystemClock.sleep(60000);
        // 5000 ms ran before the pause; the 60000 ms spent paused is left out.
        assertEquals(5000, metrics.getExercisingMs());
        metrics.start();
        SystemClock.sleep(2000);
        // Running again adds the new 2000 ms to the 5000 ms already counted: 7000.
        assertEquals(7000, metrics.getExercisingMs());
    }

    @Test
    public void paceIsTimePerKilometerOrMile() {
        // 600 s over 2 km is 300 s per km, shown as 05:00. With true, 480 s over 1609.344 m (one
        // mile) gives 08:00 per mile.
        assertEquals("05:00", RunMetrics.formatPace(600_000, 2000, false));
        assertEquals("08:00", RunMetrics.formatPace(480_000, 1609.344, true));
        // With zero distance there is no pace to divide out, so the placeholder comes back.
        assertEquals("--:--", RunMetrics.formatPace(600_000, 0, false));
        assertEquals("2.00", RunMetrics.formatDistance(2000, false));
        assertEquals("1.00", RunMetrics.formatDistance(1609.344, true));
    }
}
