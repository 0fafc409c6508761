package app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A posted workout carries metres and seconds per metre; the feed shows km or mi and s per km or mi. */
public class FeedWorkoutUnitsTest {

    @Test
    public void paceInSecondsPerMetreShowsPerKilometreOrMile() {
        assertEquals(330.0, UnitConverter.convertFromMetric(false, 0.33), 1e-9);
        assertEquals(531.08, UnitConverter.convertFromMetric(true, 0.33), 1e-2);
    }
}
