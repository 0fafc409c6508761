/*
 * Formats seconds as zero-padded minutes and seconds, so 125 gives "02:05".
 */
package app.utils;

public abstract class DurationFormatter
{
    public static String formatMinutesSeconds(int seconds)
    {
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

}
