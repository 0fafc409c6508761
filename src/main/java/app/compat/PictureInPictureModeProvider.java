package app.compat;

import androidx.core.util.Consumer;

/**
 * Indicates that an implementation provides picture-in-picture mode data.
 */
public interface PictureInPictureModeProvider {

    /**
     * Adds a listener that get called when the picture-in-picture mode changes.
     * @param listener the new listener.
     */
    void addOnPictureInPictureModeChangedListener(Consumer listener);

    /**
     * Removes a listener that was previously added using
     * {@link #addOnPictureInPictureModeChangedListener(Consumer)}
     *
     * @param listener listener to remove.
     */
    void removeOnPictureInPictureModeChangedListener(Consumer listener);
}
