package app.compat;

import androidx.core.util.Consumer;

/**
 * Provides notifications about multi-window mode changes.
 */
public interface MultiWindowModeProvider {

    /**
     * Adds a listener that get called when the multi-window mode changes.
     * @param listener the new listener.
     */
    void addOnMultiWindowModeChangedListener(Consumer listener);

    /**
     * Removes a listener that was previously added using
     * {@link #addOnMultiWindowModeChangedListener(Consumer)}
     *
     * @param listener the listener to remove.
     */
    void removeOnMultiWindowModeChangedListener(Consumer listener);
}
