/*
 * Picks sizes for the in-progress workout screen from dimension resources, once, in the
 * constructor. It adds up the heights of everything stacked vertically: status bar, title, music
 * player, circular progress, action button, its top space and the status row. If the screen is
 * shorter than that total, it switches to compact values: a small circular size, no action top
 * space, a small free-run space and small time text. isCompact reports which branch was taken.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.content.Context;
import android.content.res.Resources;

import com.pelvivio.aps.tenk.R;

import app.utils.DensityUtils;

class WorkoutLayoutMetrics {
    int   circularSize;
    int   actionsTopSpace;
    int   freeRunSpace;
    /**
     * A float in pixels from getDimension, unlike the int pixel sizes above.
     */
    float timeTextSize;

    boolean compactLayout = false;

    WorkoutLayoutMetrics(Context context) {
        // Accommodate lack of vertical screen space by
        // reducing top space and circular progress size.
        Resources res = context.getResources();

        int circularSpace = res.getDimensionPixelSize(R.dimen.workout_in_progress_circular_size);
        int actionButtonSpace = res.getDimensionPixelSize(R.dimen.workout_in_progress_action_btn_size);
        int actionSpace = res.getDimensionPixelSize(R.dimen.workout_in_progress_actions_top_space);
        int playerSpace = MusicPlayerWidget.getPlayerStandardHeight();
        int titleSpace = res.getDimensionPixelSize(R.dimen.workout_in_progress_title_height);
        int statusSpace = res.getDimensionPixelSize(R.dimen.workout_in_progress_status_height);
        int statusBarSpace = res.getDimensionPixelSize(R.dimen.status_bar_height);

        int compactSize = statusBarSpace + titleSpace + playerSpace + circularSpace + actionButtonSpace + actionSpace + statusSpace;

        // For example, if the items need 1400 px and the screen is 1280 px tall, compact values
        // are used. At exactly 1400 px, the full-size values stay.
        if (DensityUtils.getScreenHeight() < compactSize) {
            compactLayout = true;
            circularSize = res.getDimensionPixelSize(R.dimen.workout_in_progress_circular_size_small);
            // In compact mode the top space is dropped entirely rather than shrunk.
            actionsTopSpace = 0;
            freeRunSpace = res.getDimensionPixelSize(R.dimen.workout_in_progress_free_run_space_small);
            timeTextSize = res.getDimension(R.dimen.workout_in_progress_time_text_small);
        } else {
            circularSize = res.getDimensionPixelSize(R.dimen.workout_in_progress_circular_size);
            actionsTopSpace = res.getDimensionPixelSize(R.dimen.workout_in_progress_actions_top_space);
            freeRunSpace = res.getDimensionPixelSize(R.dimen.workout_in_progress_free_run_space);
            timeTextSize = res.getDimension(R.dimen.workout_in_progress_time_text);
        }
    }

    public boolean isCompact() {
        return compactLayout;
    }
}
