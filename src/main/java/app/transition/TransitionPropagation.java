package app.transition;

import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * Computes a start delay for each view taking part in a transition.
 */
public abstract class TransitionPropagation {

    /**
     * Captures the values this propagation needs into the given transition values.
     *
     * @param transitionValues Captured values of the view.
     */
    public abstract void captureValues(TransitionValues transitionValues);

    /**
     * The names of the {@link TransitionValues} values that this TransitionPropagation
     * captures in {@link #captureValues(TransitionValues)}.
     *
     * @return The names of the captured values. The returned array must not be modified.
     */
    public abstract String[] getPropagationProperties();

    /**
     * Returns the start delay for the view described by the given values.
     *
     * @param sceneRoot   The container holding the Views being transitioned.
     * @param transition  The transition being run.
     * @param startValues The captured values at the start. May be null.
     * @param endValues   The captured values at the end. May be null.
     * @return The delay, in milliseconds.
     */
    public abstract long getStartDelay(ViewGroup sceneRoot, Transition transition,
                                       TransitionValues startValues,
                                       TransitionValues endValues);

}
