package com.pelvivio.aps.runner.model.data.feed;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Feed related constants defined here.
 */
public final class FeedConstants {
    // See comments on UTC_DATE_PATTERN
    public static final SimpleDateFormat UTC_DATE_FORMAT;

    /* A non-standard SimpleDateFormat pattern for dates of the mobile feed API.
     */
    public static final String UTC_DATE_PATTERN = "EEE MMM dd HH:mm:ss 'UTC' yyyy";

    /**
     * postType value that marks an endurance workout post.
     */
    public static final String POST_TYPE_ENDURANCE_WORKOUT = "ENDURANCEWORKOUT";

    static {
        // Locale.US keeps day and month names in English. The UTC zone matches the literal 'UTC'
        // in the pattern, which is parsed as plain text.
        UTC_DATE_FORMAT = new SimpleDateFormat(UTC_DATE_PATTERN, Locale.US);
        UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
