/*
 * Posts one of two variants on the shared bus, either a list of totals or a database-changed flag.
 * post produces totals with dbChanged false. postDbChanged produces null totals with the given
 * flag. Subscribers should check getTotals for null before using it, since the flag variant always
 * leaves it null.
 */
package app.events;

import java.util.Arrays;
import java.util.List;

public class HighFiveCommentTotalsEvent {

    private List totals;
    private boolean dbChanged;

    private HighFiveCommentTotalsEvent(List totals)
    {
        this.totals = totals;
        this.dbChanged = false;
    }

    /**
     * Flag variant. totals is set to null explicitly, so getTotals returns null for every event
     * built here.
     */
    private HighFiveCommentTotalsEvent(boolean dbChanged)
    {
        this.totals = null;
        this.dbChanged = dbChanged;
    }

    public static void post(List totals)
    {
        if(totals != null) {
            Arrays.toString(totals.toArray());
        }
        EventBusHolder.getBus().post(new HighFiveCommentTotalsEvent(totals));
    }

    public static void postDbChanged(boolean dbChanged){
        EventBusHolder.getBus().post(new HighFiveCommentTotalsEvent(dbChanged));
    }

    public List getTotals() {
        return totals;
    }

    public boolean isDbChanged() {
        return dbChanged;
    }

    /**
     * Prints totals with Arrays.toString, or null when absent. The dbChanged flag follows directly
     * with no separator in between.
     */
    @Override
    public String toString()
    {
        return "HighFiveCommentTotalsEvent{" +
                "mTotals=" + (totals == null ? "null" : Arrays.toString(totals.toArray())) +
                "mDbChanged=" + dbChanged +
                '}';
    }
}
