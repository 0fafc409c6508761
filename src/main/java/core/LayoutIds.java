package core;

import com.pelvivio.aps.tenk.R;

/**
 * The full-screen login activity's default layout: an app R entry.
 */
public abstract class LayoutIds {
    public static final int defaultLogin = R.layout.string_three;
}
