/*
 * Runs a workout as a foreground service, driven by start intents whose extras are applied in a
 * fixed order in onStartCommand. Several commands can share one intent. RunMetrics keeps the
 * exercising clock. A main-looper handler ticks about once per second, aligned to whole seconds;
 * each tick finds exercise changes, records segments, plays voice cues and pushes tick and
 * distance messages. GPS fixes are smoothed and appended to the run's route data, which returns
 * the distance. A separate MediaPlayer plays playlist tracks by id. Static flags let other
 * components see whether the service or a workout is live.
 */
package com.pelvivio.aps.runner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Exercise;
import com.pelvivio.aps.runner.model.data.plan.RouteData;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.location.GpsManager;
import com.pelvivio.aps.runner.ui.view.runworkout.RunWorkoutActivity;
import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.haptics.Haptics;
import app.location.LocationSmoother;
import app.playlist.ArtworkLoader;
import app.playlist.AudioTrack;
import app.playlist.PlaylistMembers;
import app.playlist.PlaylistStore;
import app.playlist.SoundPlayer;
import app.utils.DistanceUnit;
import v4.WorkoutSession;
import v4.WorkoutSessionImpl;

/**
 * Runs a workout in the foreground: the exercising clock, the exercises, GPS distance and pace,
 * the trainer's cues and the music. Commands arrive as intent extras (see WorkoutServiceClient);
 * replies go to the Messenger of EXTRA_MESSENGER with the code in arg1.
 */
public class RunnerBackgroundService extends Service implements GpsManager.GpsStateListener {

    // EXTRA_WORKOUT_COMMAND codes
    public static final int WORKOUT_START = 1;
    /**
     * Toggles the pause state, but only between start and finish; a toggle before WORKOUT_START or
     * after the end is ignored.
     */
    public static final int WORKOUT_PAUSE_RESUME = 2;
    public static final int WORKOUT_NEXT = 4;
    public static final int WORKOUT_PREVIOUS = 5;
    public static final int WORKOUT_DISCARD = 6;
    public static final int WORKOUT_QUIT = 7;
    public static final int WORKOUT_SAVE = 8;

    // Message.arg1 codes of the workout
    public static final int MSG_GPS_STATUS = 65537;
    /**
     * This is sent on every WORKOUT_START, even when the workout is already running, and again on
     * each resync.
     */
    public static final int MSG_WORKOUT_STARTED = 65538;
    /**
     * The tick message carries KEY_ELAPSED, KEY_ROUND, KEY_ROUNDS and KEY_TIME_LEFT; the distance
     * message carries the formatted distance, the pace and their unit labels.
     */
    public static final int MSG_TICK = 65539;
    public static final int MSG_DISTANCE = 65540;
    /**
     * For MSG_FINISHED, arg2 is 1 when GPS distance is below the treadmill limit. For
     * MSG_EXERCISE, arg2 is 1 past the first exercise. For MSG_ASK_SAVE, arg2 is 1 once at least a
     * second has been run.
     */
    public static final int MSG_FINISHED = 65541;
    public static final int MSG_EXERCISE = 65542;
    public static final int MSG_ASK_SAVE = 65543;
    public static final int MSG_STOPPED = 65544;
    /**
     * arg2 is 1 while paused. Each pause change is followed by the matching video pause or resume
     * message.
     */
    public static final int MSG_PAUSE_STATE = 65545;
    public static final int MSG_VIDEO_PAUSE = 65549;
    public static final int MSG_VIDEO_RESUME = 65550;
    // Message.arg1 codes of the music player (see MusicPresenter)
    public static final int MSG_PLAYER_STARTED = 131074;
    public static final int MSG_PLAYER_PAUSED = 131076;
    public static final int MSG_PLAYER_STOPPED = 131077;
    public static final int MSG_PLAYER_STATUS = 131079;
    public static final int MSG_PLAYER_TRACK = 131080;

    public static final String KEY_STRING = "BUNDLE_KEY_STRING_PARAMETER";
    public static final String KEY_ELAPSED = "elapsed";
    public static final String KEY_ROUND = "round";
    public static final String KEY_ROUNDS = "rounds";
    public static final String KEY_TIME_LEFT = "timeLeft";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_DISTANCE_UNIT = "distanceUnit";
    public static final String KEY_PACE = "pace";
    public static final String KEY_PACE_UNIT = "paceUnit";
    public static final String KEY_NAME = "name";
    public static final String KEY_NEXT_NAME = "nextName";
    public static final String KEY_NEXT_TYPE = "nextType";
    public static final String KEY_NEXT_DURATION = "nextDuration";

    /**
     * Every startForeground call uses this one id, so each new command replaces the single ongoing
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 4100;
    private static final String CHANNEL_ID = "workout";

    /**
     * These are volatile because other components poll them. serviceRunning is set on every start
     * and cleared in onDestroy or by markServiceStopped.
     */
    private static volatile boolean serviceRunning;
    private static volatile boolean workoutActive;
    /**
     * Set in onCreate and cleared in onDestroy; hasLiveInstance only tells whether a created
     * service has not been destroyed yet.
     */
    private static RunnerBackgroundService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The runnable is kept in a field because removeCallbacks only cancels the same instance that
     * was posted.
     */
    private final Runnable ticker = this::tick;

    private Messenger messenger;
    private boolean freeRun;
    private Workout workout;
    private WorkoutRun run;
    private boolean started;
    private boolean paused;
    private boolean finished;
    /**
     * This is wall-clock time at start. Elapsed time is measured from it and includes pauses,
     * unlike the exercising time in metrics.
     */
    private long startedAt;
    private final RunMetrics metrics = new RunMetrics();
    /**
     * This is the exercise index the last tick saw, or -1 for none. exerciseSince is the
     * exercising time in ms at which that exercise began, and it gives the segment length.
     */
    private int exerciseIndex = -1;
    private long exerciseSince;

    private GpsManager gpsManager;
    private final LocationSmoother smoother = new LocationSmoother();
    /**
     * Meters covered, as returned by the route data after each accepted fix; it starts at 0.
     */
    private double distance;
    /**
     * This value goes out as arg2 of MSG_GPS_STATUS. 0 means disabled and 2 means failed or poor
     * accuracy. 3 means within the default accuracy threshold and 4 means within 10 m. 1 is the
     * starting level, and a non-failing status restores it after 0.
     */
    private int gpsLevel = 1;

    /**
     * halfwayCue turns the halfway voice cue on; halfwayDone makes it play at most once per
     * workout.
     */
    private boolean halfwayCue = true;
    private boolean halfwayDone;
    private boolean vibration;
    private Trainer trainer;
    private SoundPlayer voicePlayer;

    private MediaPlayer musicPlayer;
    private boolean musicEnabled = true;
    private boolean shuffle = true;
    private boolean repeat;
    private long playlistId = -1;
    /**
     * Track ids in play order, shuffled when shuffle is on. trackPosition indexes into this list
     * and stays in range whenever the list is non-empty.
     */
    private final List<Long> tracks = new ArrayList<>();
    private int trackPosition;
    private boolean musicPlaying;

    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    public static boolean isWorkoutActive() {
        return workoutActive;
    }

    public static boolean hasLiveInstance() {
        return instance != null;
    }

    public static void markServiceStopped() {
        serviceRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; all input comes through start intents, and all output goes
        // through the messenger.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        voicePlayer = new SoundPlayer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Voice volume comes from the "settings_volume" preference and defaults to 100.
        voicePlayer.setVolume(prefs.getInt("settings_volume", 100));
        // The trainer is read once here and reloaded only when a start intent carries
        // EXTRA_TRAINER_CHANGED.
        trainer = RunnerAndroidApplication.getInstance().getTrainer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start may come from startForegroundService, so the service always goes foreground.
        goForeground();
        serviceRunning = true;
        // A null intent carries no command, so the service only refreshes its foreground
        // notification.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // The messenger is replaced only when the extra is present, so later commands without it
        // keep replying to the same receiver.
        if (intent.hasExtra("EXTRA_MESSENGER")) {
            messenger = intent.getParcelableExtra("EXTRA_MESSENGER");
        }
        // This must run before loadWorkout below, which loads the workout as a free run or a plan
        // run according to this flag.
        if (intent.hasExtra("EXTRA_FREE_RUN_COMMAND")) {
            freeRun = intent.getBooleanExtra("EXTRA_FREE_RUN_COMMAND", false);
        }
        // A workout is loaded only once; an index in a later intent is ignored while a workout is
        // held.
        if (intent.hasExtra("EXTRA_WORKOUT_INDEX") && workout == null) {
            loadWorkout(intent.getIntExtra("EXTRA_WORKOUT_INDEX", 0));
        }
        // Only the value 5 starts GPS; any other value leaves it alone.
        if (intent.getIntExtra("EXTRA_GPS_COMMAND", 0) == 5) {
            startGps();
        }
        if (intent.hasExtra("EXTRA_HALFWAY_CUE_COMMAND")) {
            // The cue is on only for 1. Vibration is also on only for 1, so its default of 2 means
            // off.
            halfwayCue = intent.getIntExtra("EXTRA_HALFWAY_CUE_COMMAND", 1) == 1;
        }
        if (intent.hasExtra("EXTRA_VIBRATION_COMMAND")) {
            vibration = intent.getIntExtra("EXTRA_VIBRATION_COMMAND", 2) == 1;
        }
        if (intent.getBooleanExtra("EXTRA_TRAINER_CHANGED", false)) {
            trainer = RunnerAndroidApplication.getInstance().getTrainer();
        }
        if (intent.hasExtra("EXTRA_ACTIVITY_RESYNC")) {
            // Resync runs before the player and workout commands, so a newly attached screen first
            // receives the current state.
            resync();
        }
        if (intent.hasExtra("EXTRA_PLAYER_COMMAND")) {
            onPlayerCommand(intent.getIntExtra("EXTRA_PLAYER_COMMAND", 0), intent.getLongExtra("EXTRA_PLAYER_LONG_PARAM", -1));
        }
        if (intent.hasExtra("EXTRA_WORKOUT_COMMAND")) {
            // The workout command is applied last, so one intent can set the messenger, load a
            // workout and start it in a single step.
            onWorkoutCommand(intent.getIntExtra("EXTRA_WORKOUT_COMMAND", 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // This drops a pending tick so that it cannot run after the service is gone.
        handler.removeCallbacks(ticker);
        if (gpsManager != null) {
            gpsManager.stop();
        }
        releaseMusic();
        voicePlayer.releaseIfActive();
        instance = null;
        serviceRunning = false;
        workoutActive = false;
        super.onDestroy();
    }

    /**
     * The notification is rebuilt from the current state on each start command only. Its text
     * shows the exercising time at that moment and is not refreshed by ticks.
     */
    private void goForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, RunWorkoutActivity.class);
        open.putExtra("START_FROM_NOTIFICATIN", true);
        open.putExtra("EXTRA_WORKOUT_FREERUN", freeRun);
        if (workout != null) {
            open.putExtra("EXTRA_WORKOUT_INDEX", workout.getIndex());
        }
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent, so tapping the
        // notification opens the workout that is loaded now.
        PendingIntent content = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Falls back to a system play icon when the application declares no icon.
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_media_play;
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(workout != null && workout.getName() != null ? workout.getName() : getString(R.string.app_name))
                .setContentText(started ? formatTime((int) (metrics.getExercisingMs() / 1000)) : "")
                .setContentIntent(content)
                .setOngoing(true)
                .build();
        // From Android Q on, the foreground type declares both location and media playback use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * When no workout loads, run stays null and startWorkout then returns without doing anything.
     */
    private void loadWorkout(int index) {
        WorkoutSession session = new WorkoutSessionImpl();
        session.load(null, freeRun, index);
        workout = session.getWorkout();
        if (workout != null) {
            run = workout.getWorkoutRun(workout.getCurrentRunningIndex(true));
        }
    }

    // ---- workout ----

    private void onWorkoutCommand(int command) {
        // Codes not listed in the switch are ignored.
        switch (command) {
            case WORKOUT_START:
                startWorkout();
                break;
            case WORKOUT_PAUSE_RESUME:
                if (started && !finished) {
                    setPaused(!paused);
                }
                break;
            case WORKOUT_NEXT:
                if (started && !finished) {
                    // A free run has no next exercise, so "next" asks whether to save and end the
                    // run.
                    if (freeRun) {
                        askSave();
                    } else {
                        // Skipping jumps the clock to the end of the current exercise, which is
                        // where the next one starts. For example, at 120 s in an exercise ending
                        // at 300 s, the clock becomes 300000 ms. The following tick then notices
                        // the new index, records the segment and plays the cue. At the last
                        // exercise, or with none at the current time, the workout finishes as
                        // completed.
                        Exercise current = workout.getExerciseAtTime(metrics.getExercisingMs() / 1000);
                        if (current == null || workout.getExercise(current.getIndex() + 1) == null) {
                            finishWorkout(true);
                        } else {
                            metrics.setExercisingMs(current.getEndTime() * 1000L);
                            tick();
                        }
                    }
                }
                break;
            case WORKOUT_PREVIOUS:
                if (started && !finished && !freeRun) {
                    // Going back within the first 3 s of an exercise moves to the previous
                    // exercise's start; later, it restarts the current exercise. For an exercise
                    // starting at 300 s, a clock of 302 s goes to the previous start, and 310 s
                    // goes back to 300 s. The first exercise always restarts.
                    long seconds = metrics.getExercisingMs() / 1000;
                    Exercise current = workout.getExerciseAtTime(seconds);
                    if (current != null) {
                        Exercise previous = workout.getExercise(current.getIndex() - 1);
                        boolean restart = seconds - current.getStartTime() > 3 || previous == null;
                        metrics.setExercisingMs((restart ? current.getStartTime() : previous.getStartTime()) * 1000L);
                        tick();
                    }
                }
                break;
            case WORKOUT_QUIT:
                askSave();
                break;
            case WORKOUT_SAVE:
                if (started && !finished) {
                    finishWorkout(false);
                }
                break;
            case WORKOUT_DISCARD:
                discardWorkout();
                break;
        }
    }

    private void startWorkout() {
        // A repeated start skips the block below and only re-sends the started message and a
        // resync.
        if (workout == null || run == null) {
            return;
        }
        if (!started) {
            started = true;
            workoutActive = true;
            startedAt = System.currentTimeMillis();
            // Clears any route recorded earlier for this run before the new recording begins.
            run.getRouteData().reset(this);
            run.getUserData().setStatus(RunData.STATUS_IN_PROGRESS);
            metrics.start();
            Exercise first = currentExercise();
            // The intro, if any, plays first, and the first exercise's cue is queued after it.
            // Without an intro, the cue plays alone.
            LinkedList<Integer> queue = new LinkedList<>();
            int firstCue = first == null ? 0 : voiceTrack(first.getType());
            if (firstCue > 0) {
                queue.add(firstCue);
            }
            int intro = freeRun ? 0 : voiceTrack(19 + workout.getIndex());
            if (intro > 0) {
                voicePlayer.playQueued(this, intro, queue);
            } else if (firstCue > 0) {
                voicePlayer.play(this, firstCue);
            }
            // The first exercise is recorded here so the first tick does not treat it as a change
            // and play its cue a second time.
            exerciseIndex = first == null ? -1 : first.getIndex();
            exerciseSince = 0;
            handler.postDelayed(ticker, 1000);
        }
        send(MSG_WORKOUT_STARTED, 0, null);
        resync();
    }

    /**
     * Pausing freezes the clock, marks the route and stops ticking. Resuming restarts the clock
     * and posts the next tick one second later.
     */
    private void setPaused(boolean pause) {
        paused = pause;
        if (pause) {
            metrics.pause();
            run.getRouteData().appendLocationMark(this, RouteData.EXERCISE_TYPE_PAUSED);
            handler.removeCallbacks(ticker);
        } else {
            metrics.start();
            handler.postDelayed(ticker, 1000);
        }
        send(MSG_PAUSE_STATE, pause ? 1 : 0, null);
        send(pause ? MSG_VIDEO_PAUSE : MSG_VIDEO_RESUME, 0, null);
    }

    /**
     * Quitting holds the clock and asks the scene whether to save (arg2 1) or, with nothing run
     * yet, to discard straight away (arg2 0).
     */
    private void askSave() {
        if (started && !finished && !paused) {
            setPaused(true);
        }
        // arg2 0 tells the scene there is nothing worth saving: either the workout never started
        // or less than a second was exercised.
        send(MSG_ASK_SAVE, started && metrics.getExercisingMs() >= 1000 ? 1 : 0, null);
    }

    private Exercise currentExercise() {
        if (workout == null) {
            return null;
        }
        // A free run always reports exercise 0; a plan picks the exercise by whole exercising
        // seconds.
        return freeRun ? workout.getExercise(0) : workout.getExerciseAtTime(metrics.getExercisingMs() / 1000);
    }

    private int currentExerciseType() {
        Exercise e = currentExercise();
        return e == null ? RouteData.EXERCISE_TYPE_NONE : e.getType();
    }

    private void tick() {
        // Removes any pending tick first, so a direct call after next or previous never leaves two
        // ticks posted.
        handler.removeCallbacks(ticker);
        if (!started || finished) {
            return;
        }
        long ms = metrics.getExercisingMs();
        int seconds = (int) (ms / 1000);
        // A plan run finishes as completed once the clock reaches the workout duration.
        if (!freeRun && seconds >= workout.getDuration()) {
            finishWorkout(true);
            return;
        }
        Exercise current = currentExercise();
        int index = current == null ? -1 : current.getIndex();
        // When the exercise changes, the finished exercise's segment is stored. Then the new cue
        // plays, the device vibrates for 500 ms if enabled, and the new exercise is sent.
        if (index != exerciseIndex) {
            addSegment(ms);
            exerciseIndex = index;
            if (current != null) {
                playVoice(voiceTrack(current.getType()));
            }
            if (vibration) {
                Haptics.vibrate(this, 500);
            }
            sendExercise();
        }
        // The cue fires once the clock reaches half the duration; for an 1800 s workout, it fires
        // at 900 s.
        if (!freeRun && halfwayCue && !halfwayDone && seconds * 2 >= workout.getDuration()) {
            halfwayDone = true;
            playVoice(voiceTrack(10));
        }
        sendTick();
        sendDistance();
        if (!paused) {
            // The next tick lands on the next whole second; at 4350 ms, the delay is 650 ms. While
            // paused, nothing is posted, and setPaused posts again on resume.
            handler.postDelayed(ticker, 1000 - ms % 1000);
        }
    }

    private void addSegment(long nowMs) {
        // Stores the previous exercise's type and length; for example, an exercise that began at
        // 60000 ms and ends at 180000 ms gives 120000 ms. With no previous exercise, only the
        // start mark moves.
        Exercise previous = exerciseIndex < 0 ? null : workout.getExercise(exerciseIndex);
        if (previous != null) {
            run.getUserData().addSegmentExerciseUserData(previous.getType(), nowMs - exerciseSince, -1);
        }
        exerciseSince = nowMs;
    }

    /**
     * Fills the run (status complete, times, GPS distance, calories, completion date and, for a plan run
     * ended early, where it stopped), saves it and tells the app and the scene.
     */
    private void finishWorkout(boolean completed) {
        finished = true;
        workoutActive = false;
        handler.removeCallbacks(ticker);
        // The clock is read once before pausing, so the segment, the exercising time and the abort
        // info all use the same value.
        long ms = metrics.getExercisingMs();
        metrics.pause();
        Exercise last = currentExercise();
        addSegment(ms);
        RunData data = run.getUserData();
        data.setStatus(RunData.STATUS_COMPLETE);
        data.setExercisingTime((int) ms);
        data.setElapsedTime((int) (System.currentTimeMillis() - startedAt));
        run.getRouteData().flushRouteCache(this);
        data.setGpsDistance(distance);
        data.setDateOfCompletion();
        data.calculateCalories();
        // Abort info is recorded only when a plan run ends early; a free run or a completed run
        // has none.
        if (!completed && !freeRun && last != null) {
            data.setAbortInfo(new RunData.AbortInfo(last.getIndex(), last.getType(), ms, ms));
        }
        data.saveToInternalStorage(this);
        workout.getCurrentRunningIndex(true);
        if (gpsManager != null) {
            gpsManager.stop();
        }
        if (completed) {
            playVoice(voiceTrack(14));
        }
        RunnerAndroidApplication.getInstance().notifyWorkoutChanged();
        // arg2 1 asks for the treadmill distance entry: GPS gave (almost) no distance.
        send(MSG_FINISHED, distance < WorkoutRun.TREADMILL_MAX_DISTANCE_METERS ? 1 : 0, null);
    }

    /**
     * Nothing of the run is kept: the run is only written on save, so its route file is deleted
     * and its data reset in memory.
     */
    private void discardWorkout() {
        finished = true;
        workoutActive = false;
        handler.removeCallbacks(ticker);
        // Discarding also works before start. A run already marked complete keeps its data, so
        // only an unsaved run is reset.
        if (run != null && run.getUserData().getStatus() != RunData.STATUS_COMPLETE) {
            run.getRouteData().reset(this);
            RunData data = run.getUserData();
            data.setStatus(RunData.STATUS_NOT_STARTED);
            data.setExercisingTime(0);
            data.setElapsedTime(0);
            data.setGpsDistance(-1);
            data.clearSegmentExerciseUserData(true, true);
        }
        // The run screen (if any) ends itself on MSG_STOPPED; a stale service (Splash) just stops.
        send(MSG_STOPPED, 0, null);
        // Stopping leads to onDestroy, which clears the static flags and releases GPS and the
        // players.
        stopSelf();
    }

    // ---- GPS ----

    private void startGps() {
        // The GPS manager is created once; each GPS command calls startListening again on the same
        // instance.
        if (gpsManager == null) {
            gpsManager = new GpsManager(this, this);
        }
        // Also after a permission grant: registers the updates if that had not been possible.
        gpsManager.startListening();
    }

    @Override
    public void onStatusChange(GpsManager.Status status) {
        // Disabled maps to 0 and failed maps to 2. Any other status lifts 0 back to 1 but leaves a
        // level set by fixes unchanged.
        if (GpsManager.Status.DISABLE.equals(status)) {
            gpsLevel = 0;
        } else if (GpsManager.Status.FAILED.equals(status)) {
            gpsLevel = 2;
        } else if (gpsLevel == 0) {
            gpsLevel = 1;
        }
        send(MSG_GPS_STATUS, gpsLevel, null);
    }

    @Override
    public void onLocationUpdate(Location fix) {
        float accuracy = fix.getAccuracy();
        // The level follows the fix accuracy; for example, 8 m gives 4. It is reported even before
        // the start, so the screen can show the signal while waiting.
        gpsLevel = accuracy <= 10 ? 4 : accuracy <= RouteData.DEFAULT_ACCURACY_THRESHOLD ? 3 : 2;
        send(MSG_GPS_STATUS, gpsLevel, null);
        if (!started || finished) {
            return;
        }
        // The smoother gets a copy of the fix, not the fix itself.
        Location location = smoother.smooth(new Location(fix));
        // Points taken while paused are still stored, but they are marked as pausing rather than
        // with the exercise type.
        int type = paused ? RouteData.EXERCISE_TYPE_PAUSING : currentExerciseType();
        // The return value becomes the run distance in meters, which is then sent at once.
        distance = run.getRouteData().appendLocation(this, location, type,
                RouteData.DEFAULT_ACCURACY_THRESHOLD, RouteData.DEFAULT_SPEED_THRESHOLD);
        sendDistance();
    }

    // ---- voice ----

    private int voiceTrack(int type) {
        // 0 means no track; playVoice skips any value that is not positive.
        return trainer == null ? 0 : trainer.getRandomVoiceTrackForType(type);
    }

    private void playVoice(int track) {
        if (track > 0) {
            voicePlayer.play(this, track);
        }
    }

    // ---- messages ----

    private void resync() {
        // The full workout state is replayed only after start. GPS level and player state are
        // always sent.
        if (started) {
            send(MSG_WORKOUT_STARTED, 0, null);
            send(MSG_PAUSE_STATE, paused ? 1 : 0, null);
            sendExercise();
            sendTick();
            sendDistance();
        }
        send(MSG_GPS_STATUS, gpsLevel, null);
        sendPlayerState();
    }

    /**
     * The round is 1-based. Time left is the exercise end minus the clock; for example, an
     * exercise ending at 300 s gives 55 at 245 s. A free run sends 0 for the round, the rounds and
     * the time left.
     */
    private void sendTick() {
        int seconds = (int) (metrics.getExercisingMs() / 1000);
        Bundle b = new Bundle();
        b.putInt(KEY_ELAPSED, seconds);
        Exercise current = freeRun ? null : currentExercise();
        b.putInt(KEY_ROUND, current == null ? 0 : current.getIndex() + 1);
        b.putInt(KEY_ROUNDS, freeRun || workout == null ? 0 : workout.getCount());
        b.putInt(KEY_TIME_LEFT, current == null ? 0 : current.getEndTime() - seconds);
        send(MSG_TICK, 0, b);
    }

    private void sendDistance() {
        // The unit is read from preferences on every send, so a change shows on the next update.
        boolean imperial = DistanceUnit.IMPERIAL == DistanceUnit.fromPreferences(this);
        Bundle b = new Bundle();
        b.putString(KEY_DISTANCE, RunMetrics.formatDistance(distance, imperial));
        b.putString(KEY_DISTANCE_UNIT, getString(imperial ? R.string.util_mi : R.string.util_km));
        b.putString(KEY_PACE, RunMetrics.formatPace(metrics.getExercisingMs(), distance, imperial));
        b.putString(KEY_PACE_UNIT, getString(imperial ? R.string.unit_pace_imperial : R.string.unit_pace_metric));
        send(MSG_DISTANCE, 0, b);
    }

    private void sendExercise() {
        Exercise current = currentExercise();
        Bundle b = new Bundle();
        b.putString(KEY_NAME, current == null ? "" : current.getName());
        // The next-exercise fields are only filled in for a plan run that has a following
        // exercise; otherwise the next duration is empty.
        Exercise next = current == null || freeRun ? null : workout.getExercise(current.getIndex() + 1);
        if (next != null) {
            b.putString(KEY_NEXT_NAME, next.getName());
            b.putInt(KEY_NEXT_TYPE, next.getType());
            b.putString(KEY_NEXT_DURATION, formatTime(next.getDuration()));
        } else {
            b.putString(KEY_NEXT_DURATION, "");
        }
        send(MSG_EXERCISE, current != null && current.getIndex() > 0 ? 1 : 0, b);
    }

    /**
     * Minutes are not wrapped into hours: 125 gives "02:05", and 3725 gives "62:05".
     */
    private static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Messages are silently dropped while there is no messenger. A RemoteException means the
     * receiver is gone, so the messenger is cleared until a later start intent supplies a new one.
     */
    private void send(int code, int arg2, Bundle data) {
        if (messenger == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = code;
        msg.arg2 = arg2;
        if (data != null) {
            msg.setData(data);
        }
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            messenger = null;
        }
    }

    private void sendString(int code, String value) {
        Bundle b = new Bundle();
        b.putString(KEY_STRING, value);
        send(code, 0, b);
    }

    // ---- music ----

    /**
     * 1 play, 2 pause, 3 previous, 4 next, 5/104 playlist (long param), 6/7 shuffle on/off,
     * 8/9 repeat on/off, 10 play-pause, 101 playlist edited, 102 music on, 103 music off.
     */
    private void onPlayerCommand(int command, long param) {
        switch (command) {
            case 1:
                playMusic();
                break;
            case 2:
                pauseMusic();
                break;
            case 3:
                skipTrack(-1);
                break;
            case 4:
                skipTrack(1);
                break;
            case 5:
            case 104:
                // The list is reloaded only for a different playlist or an empty list; sending the
                // same playlist again keeps the position.
                if (param != playlistId || tracks.isEmpty()) {
                    playlistId = param;
                    loadTracks();
                }
                break;
            case 6:
            case 7:
                // Reloading reshuffles or restores the order while keeping the current track
                // selected.
                shuffle = command == 6;
                // Tracks not loaded yet are loaded, in this order, when they are first needed.
                if (!tracks.isEmpty()) {
                    loadTracks();
                }
                break;
            case 8:
            case 9:
                repeat = command == 8;
                break;
            case 10:
                if (musicPlaying) {
                    pauseMusic();
                } else {
                    playMusic();
                }
                break;
            case 101:
                loadTracks();
                break;
            case 102:
                musicEnabled = true;
                break;
            case 103:
                musicEnabled = false;
                // Turning music off releases the player; later play commands do nothing until
                // music is turned on again.
                releaseMusic();
                send(MSG_PLAYER_STOPPED, 0, null);
                break;
        }
    }

    private void loadTracks() {
        // The current track id is kept across the reload. Its new position is looked up afterwards
        // and falls back to 0 when the track is gone or nothing was loaded; for example, if id 42
        // sat at index 3 and lands at index 0 after a shuffle, trackPosition becomes 0.
        long current = tracks.isEmpty() ? -1 : tracks.get(trackPosition);
        tracks.clear();
        PlaylistMembers members = new PlaylistStore(this).open(playlistId, true);
        if (members != null) {
            long[] ids = members.getTrackIds(); // null when there are no tracks
            if (ids != null) {
                for (long id : ids) {
                    tracks.add(id);
                }
            }
            // The playlist handle is closed as soon as the ids have been copied.
            members.close();
        }
        if (shuffle) {
            Collections.shuffle(tracks);
        }
        trackPosition = Math.max(0, tracks.indexOf(current));
    }

    private void playMusic() {
        if (!musicEnabled) {
            return;
        }
        if (tracks.isEmpty()) {
            loadTracks();
        }
        if (tracks.isEmpty()) {
            // A null status tells the scene that the playlist has nothing to play.
            sendString(MSG_PLAYER_STATUS, null);
            return;
        }
        // A paused player is resumed in place. If it throws, it is released, and a fresh player
        // starts the current track below.
        if (musicPlayer != null && !musicPlaying) {
            try {
                musicPlayer.start();
                musicPlaying = true;
                send(MSG_PLAYER_STARTED, 0, null);
                return;
            } catch (IllegalStateException e) {
                releaseMusic();
            }
        }
        if (musicPlayer == null) {
            playTrack();
        }
    }

    private void pauseMusic() {
        if (musicPlayer != null && musicPlaying) {
            try {
                musicPlayer.pause();
            } catch (IllegalStateException e) {
                // already stopped
            }
        }
        // The state is set to not playing and the scene is told, even when no player exists.
        musicPlaying = false;
        send(MSG_PLAYER_PAUSED, 0, null);
    }

    private void skipTrack(int step) {
        if (tracks.isEmpty()) {
            loadTracks();
        }
        if (tracks.isEmpty()) {
            return;
        }
        int next = trackPosition + step;
        // Past the end without repeat, playback stops. Going back from the first track wraps even
        // without repeat. With 5 tracks, position 4 plus 1 stops, or with repeat gives (5+5)%5 =
        // 0, and position 0 minus 1 gives (-1+5)%5 = 4.
        if (next >= tracks.size() || next < 0) {
            if (!repeat && step > 0) {
                releaseMusic();
                send(MSG_PLAYER_STOPPED, 0, null);
                return;
            }
            next = (next + tracks.size()) % tracks.size();
        }
        trackPosition = next;
        // A skip keeps playing if music was playing, or if no player exists while music is
        // enabled. Otherwise, it only shows the new track.
        boolean wasPlaying = musicPlaying || (musicPlayer == null && musicEnabled);
        releaseMusic();
        if (wasPlaying) {
            playTrack();
        } else {
            sendTrack(AudioTrack.fromId(this, tracks.get(trackPosition)));
        }
    }

    private void playTrack() {
        AudioTrack track = AudioTrack.fromId(this, tracks.get(trackPosition));
        // A track id that cannot be resolved leaves musicPlayer null, so nothing plays and nothing
        // is sent.
        if (track == null) {
            return;
        }
        sendTrack(track);
        musicPlayer = new MediaPlayer();
        // When a track ends, the player moves on by itself with the same rules as "next",
        // including stopping at the end without repeat.
        musicPlayer.setOnCompletionListener(mp -> skipTrack(1));
        try {
            musicPlayer.setDataSource(this, track.getUri());
            // Preparing is synchronous on the calling thread, so a slow source delays the handling
            // of further commands.
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (Exception e) {
            // an unreadable file: the track stays shown, next/previous move on
        }
        musicPlaying = true;
        send(MSG_PLAYER_STARTED, 0, null);
    }

    private void sendTrack(AudioTrack track) {
        if (track == null) {
            return;
        }
        sendString(MSG_PLAYER_STATUS, track.getTitle());
        sendString(MSG_PLAYER_TRACK, ArtworkLoader.albumArtUri(track.getAlbumId()));
    }

    private void sendPlayerState() {
        send(musicPlaying ? MSG_PLAYER_STARTED : MSG_PLAYER_PAUSED, 0, null);
    }

    /**
     * Releasing always clears musicPlaying, so play and skip start from a new player afterwards.
     */
    private void releaseMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        musicPlaying = false;
    }
}
