/*
 * Start-delay propagation like the circular one, except that distance is measured from a slide
 * edge. That distance is the view's offset across the root relative to that edge plus its sideways
 * offset from the epicenter. getStartDelay picks start or end values by visibility and builds the
 * root's screen bounds. It then divides the distance by the root's width or height, depending on
 * the edge.
 */
package app.transition;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * Delays each view by its distance from the configured slide edge.
 */
public class SlidePropagation extends VisibilityPropagation {

    private float propagationSpeed = 3f;
    /**
     * Defaults to the bottom edge; setSlideEdge changes it for later delays.
     */
    private int slideEdge = Gravity.BOTTOM;

    /**
     * Works on a copy of slideEdge, so START and END are resolved on each call from the current
     * layout direction. An edge other than the four sides leaves the distance at 0.
     */
    private int calculateSlideDistance(
            View sceneRoot, int viewCenterX, int viewCenterY, int epicenterX, int epicenterY,
            int left, int top, int right, int bottom) {
        int distance = 0;
        int edge = slideEdge;
        if (edge == Gravity.START) {
            edge = sceneRoot.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? Gravity.RIGHT : Gravity.LEFT;
        } else if (edge == Gravity.END) {
            edge = sceneRoot.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? Gravity.LEFT : Gravity.RIGHT;
        }
        switch (edge) {
            case Gravity.LEFT:
                // E.g. with the root spanning x 0 to 1000, a view centered at (900, 400) and an
                // epicenter y of 500, the distance is 1000 − 900 + 100 = 200.
                distance = right - viewCenterX
                        + Math.abs(epicenterY - viewCenterY);
                break;
            case Gravity.RIGHT:
                distance = viewCenterX - left
                        + Math.abs(epicenterY - viewCenterY);
                break;
            case Gravity.TOP:
                distance = bottom - viewCenterY
                        + Math.abs(epicenterX - viewCenterX);
                break;
            case Gravity.BOTTOM:
                distance = viewCenterY - top
                        + Math.abs(epicenterX - viewCenterX);
                break;
        }
        return distance;
    }

    /**
     * Uses the unresolved slideEdge, which works because START and END both map to the width here.
     * Any other edge, TOP and BOTTOM included, uses the height.
     */
    private int getMaxDistance(ViewGroup sceneRoot) {
        switch (slideEdge) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.START:
            case Gravity.END:
                return sceneRoot.getWidth();
            default:
                return sceneRoot.getHeight();
        }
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
        Rect epicenter = transition.getEpicenter();
        if (endValues == null || getPropagationVisibility(startValues) == View.VISIBLE) {
            values = startValues;
            directionMultiplier = -1;
        } else {
            values = endValues;
            directionMultiplier = 1;
        }
        final int viewCenterX = getCenterX(values);
        final int viewCenterY = getCenterY(values);
        int[] loc = new int[2];
        sceneRoot.getLocationOnScreen(loc);
        // Root bounds in screen coordinates, shifted by the root's translation to match the
        // captured view centers, which include translation too.
        final int left = loc[0] + Math.round(sceneRoot.getTranslationX());
        final int top = loc[1] + Math.round(sceneRoot.getTranslationY());
        final int right = left + sceneRoot.getWidth();
        final int bottom = top + sceneRoot.getHeight();
        final int epicenterX;
        final int epicenterY;
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            // With no epicenter, the center of those bounds is used.
            epicenterX = (left + right) / 2;
            epicenterY = (top + bottom) / 2;
        }
        int distance = calculateSlideDistance(sceneRoot, viewCenterX, viewCenterY, epicenterX,
                epicenterY, left, top, right, bottom);

        float maxDistance = getMaxDistance(sceneRoot);
        // maxDistance is a float, so this division keeps the fraction instead of truncating it.
        float distanceFraction = distance / maxDistance;
        long duration = transition.getDuration();
        if (duration < 0) {
            duration = 300;
        }

        // E.g. a distance of 200 over a width of 1000, with 300 ms and speed 3, gives 100 × 0.2 =
        // 20 ms, negated for views measured at their start.
        return Math.round(duration * directionMultiplier / propagationSpeed * distanceFraction);
    }

    /**
     * Sets the edge the propagation distance is measured from. {@link Gravity#START} and
     * {@link Gravity#END} are resolved against the scene root's layout direction.
     *
     * @param slideEdge the edge to measure the distance from.
     */
    public void setSlideEdge(int slideEdge) {
        this.slideEdge = slideEdge;
    }
}
