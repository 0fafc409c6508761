/*
 * Callback interface that SceneControllerImpl drives on the in-run scene, with an ExerciseType
 * enum that classifies the next exercise's type code and picks its icon.
 */
package v4;

import android.content.Context;

import com.pelvivio.aps.runner.model.data.plan.Exercise;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.tenk.R;

/**
 * What the in-run scene is told by its SceneController.
 */
public interface SceneStateListener {

    void finishHost();

    void onWorkoutFinished(Workout workout, boolean freeRun, boolean treadmillEntry, boolean runAnimation);

    void onServiceStop();

    void onSceneStart();

    void onScenePaused();

    void updatePlayState(boolean paused, boolean videoReady);

    void onExerciseChanged(String next, ExerciseType type, String duration);

    /**
     * Empty by default, so a scene without an exercise-name label need not implement it.
     */
    default void onExerciseNameChanged(String name, boolean prevVisible) {
    }

    void onProgressChanged(int resId, boolean prevVisible);

    void onTrackSelected(String track, boolean countdown);

    void onRoundChanged(int current, int total, int elapsedSeconds);

    void onRoundDetailChanged(int current, int total, int elapsedSeconds, int timeLeftSeconds);

    void setDistance(String distance, String unit);

    void setPace(String pace, String unit);

    void onUnlockRequested(boolean countdown);

    /**
     * The kind of the upcoming exercise, for its icon.
     */
    enum ExerciseType {
        WALK, RUN, FINISH;

        public static ExerciseType of(int exerciseType) {
            // A negative code, such as the -1 read when no next exercise is given, means FINISH;
            // otherwise Exercise.isRunType picks RUN or WALK.
            return exerciseType < 0 ? FINISH : Exercise.isRunType(exerciseType) ? RUN : WALK;
        }

        public int getIconRes(Context context) {
            switch (this) {
                case RUN:
                    return R.drawable.ic_exercise_run;
                case WALK:
                    return R.drawable.ic_exercise_walk;
                // FINISH falls to the default case and gets the finish icon.
                default:
                    return R.drawable.ic_finish;
            }
        }
    }
}
