package app.utils;

import android.content.res.Resources;

/**
 * Pixel sizes from the display's density and size.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    /** Rounds to the nearest pixel. */
    public static int dpToPx(int dp) {
        return DeviceInfo.dpToPx(Resources.getSystem(), dp);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
