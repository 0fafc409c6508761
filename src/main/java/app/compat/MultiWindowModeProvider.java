package app.compat;

import app.util.ModeChangedListener;

/**
 * Provides notifications about multi-window mode changes.
 */
public interface MultiWindowModeProvider {

    /**
     * Adds a listener that get called when the multi-window mode changes.
     * @param listener the new listener.
     */
    void addOnMultiWindowModeChangedListener(ModeChangedListener listener);

    /**
     * Removes a listener that was previously added using
     * {@link #addOnMultiWindowModeChangedListener(ModeChangedListener)}
     *
     * @param listener the listener to remove.
     */
    void removeOnMultiWindowModeChangedListener(ModeChangedListener listener);
}
