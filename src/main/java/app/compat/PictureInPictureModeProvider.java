package app.compat;

import app.util.ModeChangedListener;

/**
 * Indicates that an implementation provides picture-in-picture mode data.
 */
public interface PictureInPictureModeProvider {

    /**
     * Adds a listener that get called when the picture-in-picture mode changes.
     * @param listener the new listener.
     */
    void addOnPictureInPictureModeChangedListener(ModeChangedListener listener);

    /**
     * Removes a listener that was previously added using
     * {@link #addOnPictureInPictureModeChangedListener(ModeChangedListener)}
     *
     * @param listener listener to remove.
     */
    void removeOnPictureInPictureModeChangedListener(ModeChangedListener listener);
}
