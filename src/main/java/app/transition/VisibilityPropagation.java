package app.transition;

import android.view.View;

import androidx.transition.TransitionValues;

/**
 * Base propagation that captures the view's visibility and its center on the screen.
 */
public abstract class VisibilityPropagation extends TransitionPropagation {

    /**
     * Keys under which captured values are stored. getPropagationProperties reports them.
     */
    private static final String PROPNAME_VISIBILITY =
            "android:visibilityPropagation:visibility";
    private static final String PROPNAME_CENTER =
            "android:visibilityPropagation:center";

    private static final String[] VISIBILITY_PROPAGATION_VALUES = {
            PROPNAME_VISIBILITY,
            PROPNAME_CENTER
    };

    /**
     * Returns -1 when there are no values or no captured center. Index 0 is x and 1 is y.
     */
    private static int getCenterCoordinate(TransitionValues transitionValues, int index) {
        if (transitionValues == null) {
            return -1;
        }
        int[] center = (int[]) transitionValues.values.get(PROPNAME_CENTER);
        if (center == null) {
            return -1;
        }
        return center[index];
    }

    @Override
    public void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        // Uses a visibility already captured under the visibility transition's key, falling back
        // to the view's current visibility.
        Integer visibility = (Integer) transitionValues.values.get("android:visibility:visibility");
        if (visibility == null) {
            visibility = view.getVisibility();
        }
        transitionValues.values.put(PROPNAME_VISIBILITY, visibility);
        final int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // The center is stored in screen coordinates including translation. Location (100, 200),
        // translation (10, 0) and size 50x80 give (135, 240).
        loc[0] += Math.round(view.getTranslationX());
        loc[0] += view.getWidth() / 2;
        loc[1] += Math.round(view.getTranslationY());
        loc[1] += view.getHeight() / 2;
        transitionValues.values.put(PROPNAME_CENTER, loc);
    }

    @Override
    public String[] getPropagationProperties() {
        // The shared array is returned, so callers must not modify it.
        return VISIBILITY_PROPAGATION_VALUES;
    }

    /**
     * Returns the captured visibility of the view.
     *
     * @param transitionValues The values to read the visibility from.
     * @return The View's visibility, or {@link View#GONE} if none was captured.
     */
    public int getPropagationVisibility(TransitionValues transitionValues) {
        if (transitionValues == null) {
            return View.GONE;
        }
        Integer visibility = (Integer) transitionValues.values.get(PROPNAME_VISIBILITY);
        // A missing value counts as GONE. getStartDelay then uses the end values whenever they
        // exist.
        return visibility == null ? View.GONE : visibility;
    }

    /**
     * Returns the center of the View on the screen.
     *
     * @param transitionValues The values to get the center from.
     * @return The horizontal location of the center of the View, in screen coordinates,
     * or -1 if no center was captured.
     * @see #captureValues(TransitionValues)
     */
    public int getCenterX(TransitionValues transitionValues) {
        return getCenterCoordinate(transitionValues, 0);
    }

    /**
     * Returns the center of the View on the screen.
     *
     * @param transitionValues The values to get the center from.
     * @return The vertical location of the center of the View, in screen coordinates,
     * or -1 if no center was captured.
     * @see #captureValues(TransitionValues)
     */
    public int getCenterY(TransitionValues transitionValues) {
        return getCenterCoordinate(transitionValues, 1);
    }
}
