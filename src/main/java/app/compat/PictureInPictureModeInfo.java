package app.compat;

import android.content.res.Configuration;

import kotlin.jvm.internal.Intrinsics;

/**
 * Data holder class for changes to the picture-in-picture mode.
 */
public final class PictureInPictureModeInfo {
    /**
     * Stays null when the one-argument constructor is used; nothing in this class reads it.
     */
    private Configuration newConfig;
    private final boolean inPictureInPictureMode;

    public PictureInPictureModeInfo(boolean isInPictureInPictureMode) {
        this.inPictureInPictureMode = isInPictureInPictureMode;
    }

    /**
     * Checks newConfig with Intrinsics.f before storing it, then delegates the mode flag to the
     * one-argument constructor.
     */
    public PictureInPictureModeInfo(boolean isInPictureInPictureMode, Configuration newConfig) {
        this(isInPictureInPictureMode);
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        this.newConfig = newConfig;
    }

    public boolean isInPictureInPictureMode() {
        return this.inPictureInPictureMode;
    }
}
