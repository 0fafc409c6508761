/*
 * Talks to RunnerBackgroundService for the run-workout activity. Every command is an Intent to
 * that service carrying its own extra, sent through PlayerServiceLauncher. The activity is held
 * weakly from attachActivity, and the send methods drop a command while that reference is unset or
 * cleared, or once stopped is true. Replies come back through the Messenger handed to the service
 * in startService. handleServiceMessage sees them first, latching the GPS-fixed and
 * finish-requested flags, then passes them to the activity. endWorkout, stopWorkout and the
 * destroy path all set stopped, and finishRequested decides which path onActivityDestroy takes.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.service.RunnerBackgroundService;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutSummaryActivity;

import java.lang.ref.WeakReference;

import app.launcher.PlayerServiceLauncher;

public class WorkoutServiceClient {

    private boolean playing;

    private boolean gpsFixed;

    private boolean stopped;

    private boolean finishRequested;

    private boolean firstRun;

    private boolean trackingEnabled;

    private boolean freeRun;

    /**
     * True only if the service was already running when this client was built, and never updated
     * afterwards. It decides whether a workout index and the free-run command are sent, and
     * whether an exit goes through MainActivity.
     */
    private boolean serviceRunning;

    private boolean startedFromNotification;
    /**
     * Static and reassigned by every constructor, so it points at the most recently built client.
     */
    private static RunWorkoutHandler messageHandler;
    /**
     * Weak, so the client does not keep the activity alive. It is null until attachActivity runs.
     */
    private WeakReference<RunWorkoutActivity> activityRef;

    WorkoutServiceClient(Intent intent) {
        this.startedFromNotification = intent.getBooleanExtra("START_FROM_NOTIFICATIN", false);

        if (RunnerBackgroundService.isServiceRunning()) {
            this.serviceRunning = true;
        } else if (this.startedFromNotification && RunnerBackgroundService.isServiceRunning()) {
            this.serviceRunning = true;
        }

        this.freeRun = intent.getBooleanExtra("EXTRA_WORKOUT_FREERUN", false);
        // Created here, before startService wraps it in a Messenger.
        messageHandler = new RunWorkoutHandler(this);

        stopped = false;
        gpsFixed = false;
        finishRequested = false;
        firstRun = true;
        playing = false;
        trackingEnabled = false;
    }

    private void requestResync() {

        if (this.activityRef != null && activityRef.get() != null) {
            Intent resyncIntent = new Intent(activityRef.get(), RunnerBackgroundService.class);
            resyncIntent.putExtra("EXTRA_ACTIVITY_RESYNC", false);
            PlayerServiceLauncher.start(resyncIntent, activityRef.get());
        }
    }

    /**
     * Starts the background service with the appropriate intent paramaters
     */
    private void startService() {
        if (this.activityRef != null && activityRef.get() != null) {
            Intent service = new Intent(activityRef.get(), RunnerBackgroundService.class);

            // A service that was already running keeps its workout. Only a fresh start receives
            // the session's workout index.
            if (!serviceRunning) {
                service.putExtra("EXTRA_WORKOUT_INDEX", activityRef.get().getWorkoutSession().getWorkout().getIndex());
            }

            service.putExtra("EXTRA_SHOW_NOTIFICATIONS", shouldShowNotifications());
            service.putExtra("EXTRA_MESSENGER", new Messenger(messageHandler));
            PlayerServiceLauncher.start(service, activityRef.get());

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
            // Each preference maps to command 1 when on and 2 when off. Vibration defaults to off
            // and the halfway cue to on. Both are sent after the start intent.
            sendVibrationCommand(preferences.getBoolean("settings_vibration", false) ? 1 : 2);
            sendHalfwayCueCommand(preferences.getBoolean("settings_halfway_cue", true) ? 1 : 2);
        }
    }

    /**
     * Only onActivityDestroy calls this, and always with false, so this path opens no summary. It
     * sets stopped first, so no later command goes out.
     */
    private void stopWorkout(boolean isFinished) {
        stopped = true;

        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().stopService(new Intent(activityRef.get(), RunnerBackgroundService.class));
            RunnerBackgroundService.markServiceStopped();
            RunnerAndroidApplication.getInstance().notifyWorkoutChanged();
            activityRef.get().finish();

            Workout workout = activityRef.get().getWorkoutSession().getWorkout();

            if (isFinished && workout != null) {
                WorkoutSummaryActivity.launch((Activity) activityRef.get(), workout.getIndex(), freeRun);
            }
        }
    }

    /**
     * A fixed false, so the start intents from startService and onActivityStart ask for no
     * notifications. showNotifications sends true on its own.
     */
    private boolean shouldShowNotifications() {
        return false;
    }

    /**
     * Unlike stopWorkout, this releases the volume controller and sets RESULT_OK. It opens
     * MainActivity when the service had been running before this client existed.
     */
    public void endWorkout() {
        stopped = true;

        if (this.activityRef != null && activityRef.get() != null) {
            activityRef.get().stopService(new Intent(activityRef.get(), RunnerBackgroundService.class));
            RunnerBackgroundService.markServiceStopped();
            RunnerAndroidApplication.getInstance().getVolumeController().release();

            Intent i = new Intent();
            activityRef.get().setResult(Activity.RESULT_OK, i);

            if (!serviceRunning) {
                activityRef.get().finish();
            } else {
                Intent mainIntent = new Intent(activityRef.get(), MainActivity.class);
                activityRef.get().startActivity(mainIntent);
                activityRef.get().finish();
            }
        }
    }

    /**
     * finishRequested is set by onFinishRequested or by a service message, and then
     * stopWorkout(false) also finishes the activity. Otherwise only the service is stopped and
     * marked, and the activity is left alone.
     */
    void onActivityDestroy(AppCompatActivity activity) {
        // Service is being stopped because the user has finished the run.
        if (finishRequested) {
            // The caller (closeActivity or the scene's onWorkoutFinished) opens the summary.
            stopWorkout(false);
            return;
        }

        stopped = true;
        activity.stopService(new Intent(activity, RunnerBackgroundService.class));
        RunnerBackgroundService.markServiceStopped();
    }

    /**
     * Skipped once the activity is finishing or the workout has stopped, so no start intent goes
     * out from a closing screen.
     */
    void showNotifications(RunWorkoutActivity activity) {
        if (activity != null &&
                !activity.isFinishing() &&
                !stopped) {
            Intent intent = new Intent(activity, RunnerBackgroundService.class);
            intent.putExtra("EXTRA_SHOW_NOTIFICATIONS", true);
            PlayerServiceLauncher.start(intent, activity);
        }
    }

    void sendPlayerState() {
        sendPlayerCommand(playing ? 1 : 2);
    }

    /**
     * GPS command 5 goes out first, subject to the usual attached and not-stopped checks. The
     * notification intent uses the activity passed in, not the weak reference.
     */
    public void onActivityStart(RunWorkoutActivity activity) {
        sendGpsCommand(5);

        if (!stopped) {
            Intent intent = new Intent(activity, RunnerBackgroundService.class);
            intent.putExtra("EXTRA_SHOW_NOTIFICATIONS", shouldShowNotifications());
            PlayerServiceLauncher.start(intent, activity);
        }
    }

    /**
     * The free-run flag goes out before the start intent, and only when the service was not
     * already running. A resync request follows.
     */
    void sendStartCommands() {
        // Let the Service know this is a Freerun.
        if (!serviceRunning) {
            sendFreeRunCommand(freeRun);
        }

        // Create workout service
        startService();
        requestResync();
    }

    void onFinishRequested(AppCompatActivity activity) {
        finishRequested = true;
        onActivityDestroy(activity);
    }

    boolean isFinishRequested() {
        return finishRequested;
    }

    boolean isServiceStarted() {
        return serviceRunning;
    }

    boolean isGpsFixed() {
        return gpsFixed;
    }

    /**
     * Only records the flag. sendPlayerState sends it, as command 1 for playing and 2 for paused.
     */
    void setPlayerEnabled(boolean isPlaying) {
        if (playing != isPlaying) {
            playing = isPlaying;
        }
    }

    /**
     * Both flags latch true here and are reset only in the constructor. Every message, matched or
     * not, is then passed to the activity if it is still reachable.
     */
    void handleServiceMessage(Message msg) {
        switch (msg.arg1) {
            case 65538:
                this.gpsFixed = true;
                break;
            case 65541:
                finishRequested = true;
                break;
        }

        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().handleVideoMessage(msg);
        }
    }

    void sendFreeRunCommand(boolean freeRun) {
        if (this.activityRef != null && activityRef.get() != null && !stopped) {
            Intent intent = new Intent(activityRef.get(), RunnerBackgroundService.class);
            intent.putExtra("EXTRA_FREE_RUN_COMMAND", freeRun);
            PlayerServiceLauncher.start(intent, activityRef.get());
        }
    }

    void sendGpsCommand(int command) {
        if (this.activityRef != null && activityRef.get() != null && !stopped) {
            Intent intent = new Intent(activityRef.get(), RunnerBackgroundService.class);
            intent.putExtra("EXTRA_GPS_COMMAND", command);
            PlayerServiceLauncher.start(intent, activityRef.get());
        }
    }

    void sendHalfwayCueCommand(int command) {
        if (this.activityRef != null && activityRef.get() != null && !stopped) {
            Intent intent = new Intent(activityRef.get(), RunnerBackgroundService.class);
            intent.putExtra("EXTRA_HALFWAY_CUE_COMMAND", command);
            PlayerServiceLauncher.start(intent, activityRef.get());
        }
    }

    void sendPlayerCommand(int command) {
        if (this.activityRef != null && activityRef.get() != null && !stopped) {
            Intent intent = new Intent(activityRef.get(), RunnerBackgroundService.class);
            intent.putExtra("EXTRA_PLAYER_COMMAND", command);
            PlayerServiceLauncher.start(intent, activityRef.get());
        }
    }

    /**
     * Reuses the player-command extra and adds the offset as a long parameter.
     */
    public void sendPlayerSeek(int command, long offset) {
        if (this.activityRef != null && activityRef.get() != null && !stopped) {
            Intent intent = new Intent(activityRef.get(), RunnerBackgroundService.class);
            intent.putExtra("EXTRA_PLAYER_COMMAND", command);
            intent.putExtra("EXTRA_PLAYER_LONG_PARAM", offset);
            PlayerServiceLauncher.start(intent, activityRef.get());
        }
    }

    public void sendTrainerChanged() {
        if (this.activityRef != null && activityRef.get() != null && !stopped) {
            Intent intent = new Intent(activityRef.get(), RunnerBackgroundService.class);
            intent.putExtra("EXTRA_TRAINER_CHANGED", Boolean.TRUE);
            PlayerServiceLauncher.start(intent, activityRef.get());
        }
    }

    void sendVibrationCommand(int command) {
        if (this.activityRef != null && activityRef.get() != null && !stopped) {
            Intent intent = new Intent(activityRef.get(), RunnerBackgroundService.class);
            intent.putExtra("EXTRA_VIBRATION_COMMAND", command);
            PlayerServiceLauncher.start(intent, activityRef.get());
        }
    }

    public void sendWorkoutCommand(int command) {
        if (this.activityRef != null && activityRef.get() != null && !stopped) {
            Intent intent = new Intent(activityRef.get(), RunnerBackgroundService.class);
            intent.putExtra("EXTRA_WORKOUT_COMMAND", command);
            PlayerServiceLauncher.start(intent, activityRef.get());
        }
    }

    /**
     * Must come before any command. Until then, the send methods, startService, requestResync and
     * endWorkout do nothing.
     */
    void attachActivity(RunWorkoutActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
