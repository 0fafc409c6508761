/*
 * Turns a past date into an English relative-time phrase by comparing it with the current clock
 * and testing thresholds in ascending order. In each band below twice a unit the phrase is
 * singular, and counts are floored by integer division.
 */
package app.utils;

import java.util.Date;

public abstract class TimeAgoFormatter
{
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR   = 60 * 60;
    private static final int SECONDS_PER_DAY    = 60 * 60 * 24;
    private static final int SECONDS_PER_WEEK   = 60 * 60 * 24 * 7;
    /**
     * A month counts as 31 days, so weeks top out at 4 and months run from 2 to 11.
     */
    private static final int SECONDS_PER_MONTH  = 60 * 60 * 24 * 31;
    private static final int SECONDS_PER_YEAR   = 60 * 60 * 24 * 365;

    public static String formatTimeAgo(Date past)
    {
        if (past == null)
            return "";

        Date   now = new Date();
        // Dividing by 1000.0 and then casting truncates: 59,999 ms gives 59 seconds, which is
        // still "Just now".
        double timeInSeconds = (now.getTime() - past.getTime()) / 1000.0;

        // The cast saturates at Integer.MAX_VALUE, so any date more than about 68 years back reads
        // as 68 years.
        int seconds = (int) timeInSeconds;
        // A date in the future also gives "Just now".
        if (seconds < 0)
        {
            return "Just now";
        }
        if (seconds < SECONDS_PER_MINUTE)
        {
            return "Just now";
        }
        if (seconds < 2 * SECONDS_PER_MINUTE)
        {
            return "1 minute ago";
        }
        if (seconds < SECONDS_PER_HOUR)
        {
            // For example, 150 seconds gives "2 minutes ago".
            return String.format("%d minutes ago", seconds / SECONDS_PER_MINUTE);
        }
        if (seconds < 2 * SECONDS_PER_HOUR)
        {
            return "1 hour ago";
        }
        if (seconds < SECONDS_PER_DAY)
        {
            return String.format("%d hours ago", seconds / SECONDS_PER_HOUR);
        }
        if (seconds < 2 * SECONDS_PER_DAY)
        {
            return "1 day ago";
        }
        if (seconds < SECONDS_PER_WEEK)
        {
            return String.format("%d days ago", seconds / SECONDS_PER_DAY);
        }
        if (seconds < 2 * SECONDS_PER_WEEK)
        {
            return "1 week ago";
        }
        if (seconds < SECONDS_PER_MONTH)
        {
            return String.format("%d weeks ago", seconds / SECONDS_PER_WEEK);
        }
        if (seconds < 2 * SECONDS_PER_MONTH)
        {
            return "1 month ago";
        }
        if (seconds < SECONDS_PER_YEAR)
        {
            return String.format("%d months ago", seconds / SECONDS_PER_MONTH);
        }
        if (seconds < 2 * SECONDS_PER_YEAR)
        {
            return "1 year ago";
        }

        // Years are 365-day units that ignore leap days: 800 days gives 2 years.
        return String.format("%d years ago", seconds / SECONDS_PER_YEAR);
    }
}
