package app.exercise;

import app.utils.DensityUtils;

/**
 * The height of the exercise list's rows (ExerciseAdapter), 40dp each.
 */
public final class ExerciseRows {
    static final int ROW_HEIGHT_DP = 40;

    private ExerciseRows() {
    }

    public static int getHeight(int rows) {
        return DensityUtils.dpToPx(ROW_HEIGHT_DP * rows);
    }
}
