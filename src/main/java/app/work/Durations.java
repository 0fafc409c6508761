/*
 * Supplies one day in milliseconds, 86,400,000, computed once through TimeUnit.
 */
package app.work;

import java.util.concurrent.TimeUnit;

public abstract class Durations {

    private static final long oneDayMillis = TimeUnit.DAYS.toMillis(1);

    public static final long getOneDayMillis() {
        return oneDayMillis;
    }
}
