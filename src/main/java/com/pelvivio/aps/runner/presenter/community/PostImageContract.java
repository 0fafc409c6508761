package com.pelvivio.aps.runner.presenter.community;

/**
 * Posting an image to the community.
 */
public interface PostImageContract {

    /** What the posted image shows; the ordinal travels in intents. */
    enum ImagePostType {
        BADGE, WORKOUT_COMPLETE, PROGRAM_COMPLETE
    }
}
