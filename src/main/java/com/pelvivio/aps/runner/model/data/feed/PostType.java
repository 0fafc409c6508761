/*
 * Names the kinds of post, turns a name string into a kind, and turns a kind into a title string
 * resource.
 */
package com.pelvivio.aps.runner.model.data.feed;

import android.text.TextUtils;

import com.pelvivio.aps.tenk.R;

public enum PostType {
    ENDURANCEWORKOUT,
    IMAGEANDLINK,
    UNKNOWN,
    BADGE,
    WORKOUT_COMPLETE,
    PROGRAM_COMPLETE;

    /**
     * valueOf needs an exact, case-sensitive match, so null, empty or unmatched names such as
     * "workout" all give UNKNOWN.
     */
    public static PostType valueForName(String name) {
        if (!TextUtils.isEmpty(name)) {
            try {
                return valueOf(name);
            } catch (IllegalArgumentException e) {
            }
        }
        return UNKNOWN;
    }

    public int getTitleResId() {
        switch (this) {
            case ENDURANCEWORKOUT:
                return R.string.post_title_workout;
            case IMAGEANDLINK:
                return R.string.post_title_article;
            case BADGE:
                return R.string.post_title_badge;
            case WORKOUT_COMPLETE:
                return R.string.post_title_workout_complete;
            case PROGRAM_COMPLETE:
                return R.string.post_title_program_complete;
            // UNKNOWN returns 0, which is not a valid Android resource id, so callers must check
            // it before any lookup.
            default:
                return 0;
        }
    }
}
