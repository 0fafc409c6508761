/*
 * Holds one string resource id for reuse as a dialog title.
 */
package app.resources2;

import com.pelvivio.aps.tenk.R;

public abstract class StringResIds {
    public static final int dialogTitleRes = R.string.track_information_dialog_title;
}
