package com.pelvivio.runner.dataset.retrofit.jsonutils;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/** The back end's dates: UTC ('Z') on a 24-hour clock, whatever the device's zone. */
public class IsoDateUtilsTest {

    @Test
    public void anAfternoonTimeReadsAndWritesAsUtc() {
        Date date = IsoDateUtils.parseDate("2024-05-01T15:30:00.000Z");
        assertEquals(1714577400000L, date.getTime());
        assertEquals("2024-05-01T15:30:00.000Z", IsoDateUtils.formatDate(date));
    }
}
