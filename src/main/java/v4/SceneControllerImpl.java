/*
 * Connects the run screen to the background service in both directions: buttons become workout
 * commands sent through WorkoutServiceClient, and the service's messages, keyed by arg1, update
 * ready, paused and finished before reaching the attached SceneStateListener. Play state changes
 * only when the service reports it. setup should run before ticks arrive, since the session's
 * free-run flag picks the round callback.
 */
package v4;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.pelvivio.aps.runner.service.RunnerBackgroundService;
import com.pelvivio.aps.runner.ui.view.runworkout.WorkoutServiceClient;

/**
 * Passes the service's workout messages to the scene and the scene's buttons to the service as
 * EXTRA_WORKOUT_COMMAND codes.
 */
public class SceneControllerImpl implements SceneController {

    private final WorkoutServiceClient client;
    private SceneStateListener listener;
    private final WorkoutSession session = new WorkoutSessionImpl();
    /**
     * Set by MSG_WORKOUT_STARTED and never cleared, so it stays true once the workout has started.
     */
    private boolean ready;
    private boolean paused;
    /**
     * Guards MSG_FINISHED so the summary is opened at most once per controller.
     */
    private boolean finished;

    public SceneControllerImpl(WorkoutServiceClient client) {
        this.client = client;
    }

    @Override
    public void bindContext(Context context) {
        // the scene's messages reach it through the listener; the context is not needed
    }

    @Override
    public void attach(SceneStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setup(boolean freeRun, int workoutIndex) {
        session.load(null, freeRun, workoutIndex);
    }

    @Override
    public void start() {
        // Before MSG_WORKOUT_STARTED has arrived nothing is pushed, and the scene first hears of
        // the play state from MSG_PAUSE_STATE.
        if (ready && listener != null) {
            listener.updatePlayState(paused, ready);
        }
    }

    @Override
    public void release() {
        // Only the listener is dropped; ready, paused and finished are kept for a later attach and
        // start.
        listener = null;
    }

    @Override
    public void advance() {
        // paused is not flipped here; it changes when the service answers with MSG_PAUSE_STATE.
        client.sendWorkoutCommand(RunnerBackgroundService.WORKOUT_PAUSE_RESUME);
    }

    @Override
    public void skipForward() {
        client.sendWorkoutCommand(RunnerBackgroundService.WORKOUT_NEXT);
    }

    @Override
    public void skipBack() {
        client.sendWorkoutCommand(RunnerBackgroundService.WORKOUT_PREVIOUS);
    }

    @Override
    public boolean isVideoReady() {
        return ready;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // Unlisted arg1 values are ignored; with no listener attached, messages only update local
        // state.
        switch (msg.arg1) {
            case RunnerBackgroundService.MSG_WORKOUT_STARTED:
                // Only recorded; the scene is told through start(), not here.
                ready = true;
                break;
            case RunnerBackgroundService.MSG_PAUSE_STATE:
                // An arg2 of 1 means paused; 0 or any other value means playing.
                paused = msg.arg2 == 1;
                if (listener != null) {
                    listener.updatePlayState(paused, ready);
                }
                break;
            case RunnerBackgroundService.MSG_TICK:
                if (listener != null) {
                    int round = data.getInt(RunnerBackgroundService.KEY_ROUND);
                    int rounds = data.getInt(RunnerBackgroundService.KEY_ROUNDS);
                    int elapsed = data.getInt(RunnerBackgroundService.KEY_ELAPSED);
                    // Free runs get round, total and elapsed seconds; plan workouts also get the
                    // time left from KEY_TIME_LEFT.
                    if (session.isFreeRun()) {
                        listener.onRoundChanged(round, rounds, elapsed);
                    } else {
                        listener.onRoundDetailChanged(round, rounds, elapsed, data.getInt(RunnerBackgroundService.KEY_TIME_LEFT));
                    }
                }
                break;
            case RunnerBackgroundService.MSG_DISTANCE:
                if (listener != null) {
                    listener.setDistance(data.getString(RunnerBackgroundService.KEY_DISTANCE), data.getString(RunnerBackgroundService.KEY_DISTANCE_UNIT));
                    listener.setPace(data.getString(RunnerBackgroundService.KEY_PACE), data.getString(RunnerBackgroundService.KEY_PACE_UNIT));
                }
                break;
            case RunnerBackgroundService.MSG_EXERCISE:
                if (listener != null) {
                    listener.onExerciseNameChanged(data.getString(RunnerBackgroundService.KEY_NAME), msg.arg2 == 1);
                    // A missing KEY_NEXT_TYPE reads as -1, which ExerciseType.of turns into
                    // FINISH.
                    listener.onExerciseChanged(data.getString(RunnerBackgroundService.KEY_NEXT_NAME),
                            SceneStateListener.ExerciseType.of(data.getInt(RunnerBackgroundService.KEY_NEXT_TYPE, -1)),
                            data.getString(RunnerBackgroundService.KEY_NEXT_DURATION));
                }
                break;
            case RunnerBackgroundService.MSG_ASK_SAVE:
                if (listener != null) {
                    listener.onUnlockRequested(msg.arg2 == 1);
                }
                break;
            case RunnerBackgroundService.MSG_FINISHED:
                // The scene opens the summary (or the distance entry) once.
                if (listener != null && !finished) {
                    // Set only when a listener received the call, so a finish that arrives with no
                    // listener attached is still delivered to the next one.
                    finished = true;
                    // An arg2 of 1 asks for the treadmill distance entry; the run-animation flag
                    // is always true from here.
                    listener.onWorkoutFinished(session.getWorkout(), session.isFreeRun(), msg.arg2 == 1, true);
                }
                break;
            case RunnerBackgroundService.MSG_STOPPED:
                if (listener != null) {
                    listener.onServiceStop();
                }
                break;
        }
    }
}
