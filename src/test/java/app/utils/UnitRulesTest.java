/*
 * Checks the unit conversions and the minutes-and-seconds duration format against fixed numbers.
 */
package app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The unit rules every distance, pace and weight the app shows rests on. */
public class UnitRulesTest {

    @Test
    public void metresGoToKilometresOrMiles() {
        assertEquals(5.0, UnitConverter.convertToMetric(false, 5000), 1e-9);
        // 5000 m ÷ 1609.344 m per mile ≈ 3.107 mi.
        assertEquals(3.107, UnitConverter.convertToMetric(true, 5000), 1e-3);
        assertEquals(5000, UnitConverter.convertFromMetric(false, 5.0), 1e-9);
    }

    @Test
    public void kilogramsRoundHalfUpToWholePounds() {
        // 70 kg × 2.2046 ≈ 154.32, which becomes 154.
        assertEquals(154, UnitConverter.kilogramsToPounds(70));
    }

    @Test
    public void durationsShowMinutesAndSeconds() {
        assertEquals("02:05", DurationFormatter.formatMinutesSeconds(125));
        // Minutes are not wrapped into hours: 7200 s shows as 120 minutes.
        assertEquals("120:00", DurationFormatter.formatMinutesSeconds(7200));
    }
}
