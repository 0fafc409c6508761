package app.exercise;

import app.utils.DensityUtils;

/**
 * Height of the exercise list in the workout details popup: one fixed-height row per exercise
 * (the rows ExerciseAdapter makes).
 */
public final class ExerciseRows {

    public static final int ROW_HEIGHT_DP = 40;

    private ExerciseRows() {
    }

    public static int getHeight(int rows) {
        return rows * DensityUtils.dpToPx(ROW_HEIGHT_DP);
    }
}
