/*
 * Start-delay propagation that scales each view's delay by its straight-line distance from the
 * epicenter, relative to the scene root's diagonal. View centers and visibility come from the
 * capture in VisibilityPropagation; this class only turns them into a delay.
 */
package app.transition;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * Delays each view by its distance from the transition's epicenter.
 */
public class CircularPropagation extends VisibilityPropagation {

    private float propagationSpeed = 3f;

    private static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt((x * x) + (y * y));
    }

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition,
                              TransitionValues startValues,
                              TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0;
        }
        final int directionMultiplier;
        TransitionValues values;
        // A view that is visible at the start, or that has no end values, is measured at its start
        // position and gets a negative delay. Otherwise it is measured at its end position and
        // gets a positive delay.
        if (endValues == null || getPropagationVisibility(startValues) == View.VISIBLE) {
            values = startValues;
            directionMultiplier = -1;
        } else {
            values = endValues;
            directionMultiplier = 1;
        }
        int viewCenterX = getCenterX(values);
        int viewCenterY = getCenterY(values);
        final int epicenterX;
        final int epicenterY;
        Rect epicenter = transition.getEpicenter();
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            // Without an epicenter, falls back to the scene root's center on screen, including its
            // translation.
            int[] loc = new int[2];
            sceneRoot.getLocationOnScreen(loc);
            epicenterX = Math.round(loc[0] + sceneRoot.getWidth() / 2
                    + sceneRoot.getTranslationX());
            epicenterY = Math.round(loc[1] + sceneRoot.getHeight() / 2
                    + sceneRoot.getTranslationY());
        }
        float distance = distance(viewCenterX, viewCenterY, epicenterX, epicenterY);
        // The root's diagonal is the longest distance within it, so for points inside the root the
        // fraction stays between 0 and 1.
        float maxDistance = distance(0, 0, sceneRoot.getWidth(), sceneRoot.getHeight());
        float distanceFraction = distance / maxDistance;

        long duration = transition.getDuration();
        // A negative duration is replaced by 300 ms.
        if (duration < 0) {
            duration = 300;
        }

        // E.g. a 300 ms duration, speed 3 and a view half the diagonal away give 300 / 3 × 0.5 =
        // 50 ms, or −50 ms for a view measured at its start.
        return Math.round(duration * directionMultiplier / propagationSpeed * distanceFraction);
    }
}
