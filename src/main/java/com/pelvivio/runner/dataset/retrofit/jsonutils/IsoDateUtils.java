/*
 * Parses and formats timestamps for the package with one UTC pattern at millisecond precision.
 * SimpleDateFormat keeps mutable state, so both methods are static synchronized and take turns on
 * the shared formatters.
 */
package com.pelvivio.runner.dataset.retrofit.jsonutils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/*package*/ abstract class IsoDateUtils {
    private static final TimeZone utcZone = new SimpleTimeZone(0, "UTC");

    /**
     * Both formats read and write UTC on a 24-hour clock, as the trailing 'Z' says.
     */
    private static final DateFormat parseFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.US);
    private static final DateFormat utcFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.US);

    static {
        // Without this, both formats would use the device's default zone and shift each time by
        // its offset.
        parseFormat.setTimeZone(utcZone);
        utcFormat.setTimeZone(utcZone);
    }

    /*package*/ static synchronized Date parseDate(String isoDateTimeString) {
        try {
            return parseFormat.parse(isoDateTimeString);
        } catch (ParseException e) {
            // Unparseable text yields null, which callers must be ready to receive.
            return null;
        }
    }

    /*package*/ static synchronized String formatDate(Date date) {
        return utcFormat.format(date);
    }
}
