/*
 * Static helpers that each call one AccessibilityRecord setter directly, for the maximum
 * horizontal scroll, the maximum vertical scroll and the source view with its virtual child id.
 */
package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class RecordCompat
{

    public static void setMaxScrollX(AccessibilityRecord accessibilityrecord, int i)
    {
        accessibilityrecord.setMaxScrollX(i);
    }

    public static void setMaxScrollY(AccessibilityRecord accessibilityrecord, int i)
    {
        accessibilityrecord.setMaxScrollY(i);
    }

    public static void setSource(AccessibilityRecord accessibilityrecord, View view, int i)
    {
        accessibilityrecord.setSource(view, i);
    }
}
