/*
 * Runs a workout screen. On creation it finishes at once unless hasAllPermissions passes;
 * otherwise it wires a WorkoutServiceClient, a WorkoutSceneManager, the video player and, below
 * API 33, the music player widget. Service messages arrive through handleVideoMessage, which
 * reacts to a few codes itself and then forwards each message to the scene manager and music
 * player. Scene, trainer and music callbacks come back through the implemented listener interfaces
 * and mostly end in commands sent to runController. Every exit goes through closeActivity, which
 * ignores the request, asks for confirmation, opens the workout summary or returns to the main
 * screen.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import app.analytics.PermissionHelper;
import app.permission.RuntimePermissionBuilder;
import app.utils.DensityUtils;

import com.pelvivio.android.permissions.PermissionChecker;
import com.pelvivio.android.permissions.PermissionRequest;
import com.pelvivio.android.permissions.PermissionsResults;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.settings.SettingsContainerActivity;
import com.pelvivio.aps.runner.ui.view.trainer.ViewChooseTrainerV2;
import com.pelvivio.aps.runner.ui.view.workout.WorkoutSummaryActivity;
import com.pelvivio.aps.runner.ui.widget.VideoPlayerWidget;
import com.pelvivio.aps.tenk.R;
import com.alphamovie.lib.AlphaMovieView;

import java.util.Objects;

import v4.WorkoutSession;
import v4.WorkoutSessionImpl;

/**
 * Implements five callback interfaces so the trainer chooser, scene manager, scene controls and
 * music widget can call straight back into this activity.
 */
public class RunWorkoutActivity extends RunnerCompatBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ViewChooseTrainerV2.OnTrainerStartListener, WorkoutSceneManager.WorkoutSceneCallbacks, MusicPlayerWidget.PlaybackStateListener, MusicPlayerWidget.MusicPermissionHandler {

    private View actionBar;
    private View lockView;
    private View headsetView;
    private View containerLayout;

    private VideoPlayerWidget videoPlayer;

    private WorkoutSceneManager sceneMgr;
    private WorkoutServiceClient runController;
    private MusicPlayerWidget musicPlayer;

    private WorkoutSession workoutSession;
    private ImageSwitcher trainerImageSwitcher;

    /**
     * Set to true when the service reports code 65538 and cleared by resetSceneRoot; onCreate uses
     * it to choose between the full-screen and reduced video layout.
     */
    private boolean workoutStarted = false;
    private boolean stateFlagH = false;
    /**
     * Created in onCreate; used only to delay applying a trainer in onTrainerSelected.
     */
    private Handler handler;

    /**
     * Results go to onLocationPermissionResult. Launched on the first onResume and again from
     * onTrainerStart whenever a permission is still missing.
     */
    private final ActivityResultLauncher<PermissionRequest[]> testDevicePermLauncher = registerForActivityResult(
            new PermissionChecker(), (PermissionsResults result) -> onLocationPermissionResult(result));
    /**
     * Reset in onCreate and set on the first onResume, so the location request launches once per
     * activity instance rather than on every resume.
     */
    private boolean permissionRequested = false;

    /**
     * Launched by onRequest when the music widget asks for access; the result is handed back to
     * the widget through onMusicPermissionResult.
     */
    private final ActivityResultLauncher<PermissionRequest[]> storagePermissionLauncher = registerForActivityResult(
            new PermissionChecker(), (PermissionsResults result) -> onMusicPermissionResult(result));

    // The result of this launcher is not used.
    private final ActivityResultLauncher singlePermissionLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), (result) -> {
            });

    private androidx.appcompat.app.AlertDialog dialog = null;

    /**
     * The ImageSwitcher cross-fades to the trainer picture using the fade animations set in
     * onCreate, then runController is told that the trainer changed.
     */
    private void applyTrainer(Trainer trainer) {
        trainerImageSwitcher.setImageResource(trainer.getDrawableBackground());
        trainerImageSwitcher.setBackgroundResource(trainer.getGradientBackground());
        runController.sendTrainerChanged();
    }

    /**
     * The requested permission must match the one onMusicPermissionResult checks for the same API
     * level; otherwise the widget would always be answered with a denial.
     */
    private PermissionRequest[] buildStoragePermissions() {
        RuntimePermissionBuilder builder = new RuntimePermissionBuilder(this);
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            builder.addPermission(Manifest.permission.READ_MEDIA_AUDIO,
                    R.string.permission_explain_storage_run_workout);
        } else {
            builder.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.permission_explain_storage_run_workout);
        }
        return builder.build();
    }

    /**
     * Requests the same set that hasAllPermissions checks: fine location, background location
     * (passed with fine location as its title argument), and notifications on API 33 and above.
     */
    public static PermissionRequest[] buildLocationPermissions(Context context) {
        RuntimePermissionBuilder builder = new RuntimePermissionBuilder(context)
                .addPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                        R.string.permission_explain_location_run_workout);
        builder.addPermissionWithTitle(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.permission_explain_location_background);

        if (android.os.Build.VERSION.SDK_INT >= 33) {
            builder.addPermissionWithTitle(Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    R.string.permission_explain_notification);
        }

        return builder.build();
    }

    /**
     * The field is copied to a local before the null and showing checks, and it is cleared whether
     * or not a dialog was showing.
     */
    private void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }

    /**
     * Does nothing once onDestroy has nulled sceneMgr; otherwise it switches to the workout scene
     * and clears workoutStarted.
     */
    private void resetSceneRoot() {
        if (sceneMgr != null) {
            sceneMgr.showWorkoutScene(this, R.id.scene_root);
            workoutStarted = false;
        }
    }

    /**
     * Below API 33 notifications count as granted because POST_NOTIFICATIONS does not exist there.
     * onCreate, onPause, onDestroy, onTrainerStart and onLocationPermissionResult all depend on
     * this check.
     */
    public static boolean hasAllPermissions(Context context) {
        boolean hasLocation = PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasNotifications = Build.VERSION.SDK_INT >= 33
                ? PermissionHelper.hasPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                : true;
        boolean hasBackground = PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return hasLocation && hasNotifications && hasBackground;
    }

    /**
     * Called with true only while the screen is locked (see setUnlocked), and with false on
     * creation and when closing.
     */
    private void setKeepScreenOn(boolean keep) {
        // KEEP_SCREEN_ON | SHOW_WHEN_LOCKED | DISMISS_KEYGUARD
        int flags = 4718720;
        if (keep) {
            getWindow().addFlags(flags);
        } else {
            getWindow().clearFlags(flags);
        }
    }

    /**
     * The music widget calls this to ask for storage or audio access; its pending request is
     * answered later in onMusicPermissionResult.
     */
    @Override
    public void onRequest() {
        PermissionRequest[] array = buildStoragePermissions();
        this.storagePermissionLauncher.launch(array);
    }

    /**
     * A null result counts as a denial, so the widget's pending request is always resolved one way
     * or the other.
     */
    private void onMusicPermissionResult(PermissionsResults permissionsResult) {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            boolean authorized = permissionsResult != null && permissionsResult.isPermissionGranted(Manifest.permission.READ_MEDIA_AUDIO);
            musicPlayer.resolvePendingRequest(authorized);
        } else {
            boolean authorized = permissionsResult != null && permissionsResult.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            musicPlayer.resolvePendingRequest(authorized);
        }
    }

    /**
     * Routes back presses through closeActivity so the same lock guard and quit confirmation
     * apply.
     */
    @Override
    public void onBackAction() {
        closeActivity();
    }

    /**
     * Factory for the ImageSwitcher's child views: full width with wrapped height, and
     * adjustViewBounds keeps the picture's aspect ratio.
     */
    private View createTrainerImage() {
        ImageView imageView = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp);
        imageView.setAdjustViewBounds(true);
        return imageView;
    }

    /**
     * Quit button of dialog 411 built in onCreateDialog; the activity only forwards the command,
     * and the service decides what follows.
     */
    private void onQuitConfirmed(DialogInterface dialog, int which) {
        runController.sendWorkoutCommand(7);
    }

    /**
     * Save button of dialog 412.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        runController.sendWorkoutCommand(8);
    }

    /**
     * Discard button of dialog 412.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        runController.sendWorkoutCommand(6);
    }

    /**
     * Any voice track still playing is released first. If a permission is missing, the location
     * request is launched again and the scene is not switched; otherwise the workout scene is
     * shown at once.
     */
    @Override
    public void onTrainerStart(Trainer trainer) {
        Objects.toString(trainer);
        stopPlayback();

        if (!hasAllPermissions(this)) {
            PermissionRequest[] requests = buildLocationPermissions(this);
            testDevicePermLauncher.launch(requests);
        } else {
            resetSceneRoot();
        }
    }

    WorkoutSession getWorkoutSession() {
        return workoutSession;
    }

    /**
     * When showToast is true, the picture changes after 300 ms through the handler; otherwise it
     * changes immediately. When fadePhoto is true, the current track is released before a random
     * voice track of type 18 for the new trainer is played.
     */
    @Override
    public void onTrainerSelected(Trainer trainer, boolean fadePhoto, boolean showToast) {
        if (showToast) {
            handler.postDelayed(() -> applyTrainerDelayed(trainer), 300);
        } else {
            applyTrainer(trainer);
        }

        if (fadePhoto) {
            stopPlayback();
            RunnerAndroidApplication.getInstance().getVolumeController().play(this, trainer.getRandomVoiceTrackForType(18));
        }
    }

    @Override
    public void setUnlocked(boolean isLocked) {
        // 4 and 0 are View.INVISIBLE and View.VISIBLE, so the action bar keeps its space while it
        // is hidden.
        int visibility = isLocked ? 4 : 0;
        actionBar.setVisibility(visibility);

        if (android.os.Build.VERSION.SDK_INT < 33) {
            // Only toggled below API 33, because onCreate hides the music player for good on newer
            // versions.
            musicPlayer.setVisibility(visibility);
        }

        setKeepScreenOn(isLocked);

        if (isLocked) {
            // Alpha is restored to 1 because the previous unlock faded the overlay to 0.
            lockView.setAlpha(1);
            lockView.setVisibility(View.VISIBLE);
        } else {
            Animator.AnimatorListener l = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The overlay becomes GONE only after the fade ends, so it stays visible while
                    // it fades out.
                    lockView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };

            ViewPropertyAnimator animate = lockView.animate().alpha(0);
            animate.setListener(l);
            animate.start();
        }
    }

    @Override
    public void onPlaybackStateChanged(boolean showHeadphone) {
        // The flag works inversely: true hides the headset view and false shows it.
        headsetView.setVisibility(showHeadphone ? View.GONE : View.VISIBLE);
    }

    /**
     * Reached from the headset button. It opens whichever app handles the music-player intent
     * action; if none is installed, the ActivityNotFoundException is caught and a toast is shown.
     */
    @Override
    public void onPlayerFinished() {
        String action = "android.intent.action.MUSIC_PLAYER";
        Intent intent = new Intent(action);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, R.string.workout_no_music_player, Toast.LENGTH_SHORT).show();
        }
    }

    private void onLocationPermissionResult(PermissionsResults results) {
        // The granted state is read again through hasAllPermissions instead of from the result, so
        // the GPS command is sent only when the whole set is held.
        if (results != null && hasAllPermissions(this)) {
            runController.sendGpsCommand(5);
        }
    }

    private void stopPlayback() {
        RunnerAndroidApplication.getInstance().getVolumeController().release();
    }

    private void applyTrainerDelayed(Trainer trainer) {
        applyTrainer(trainer);
    }

    /**
     * Takes the application's current trainer and follows the same path as a start request from
     * the trainer chooser.
     */
    @Override
    public void onVideoReady() {
        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
        onTrainerStart(trainer);
    }

    public void handleVideoMessage(android.os.Message message) {
        // The event code is carried in arg1. Codes 65538, 65549 and 65550 get local handling, and
        // after that every message, whatever its code, is forwarded to the scene manager and music
        // player if they exist.
        int what = message.arg1;

        if (65538 == what) {
            workoutStarted = true;
            onVideoReady();
        } else if (65549 == what) {
            if (videoPlayer != null) {
                videoPlayer.pauseVideo();
            }
        } else if (65550 == what && videoPlayer != null) {
            videoPlayer.resumeVideo();
        }

        if (sceneMgr != null) {
            sceneMgr.dispatchMessage(message);
        }

        if (musicPlayer != null) {
            musicPlayer.forwardMessage(message);
        }
    }

    /**
     * Triggered by the GET_READY video event. The scene root is reset when the 300 ms fade to full
     * alpha begins, and the container becomes VISIBLE when it ends.
     */
    private void fadeInContainer() {
        Animator.AnimatorListener l = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                resetSceneRoot();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                containerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        ViewPropertyAnimator animate = containerLayout.animate().alpha(1);
        animate.setDuration(300);
        animate.setListener(l);
        animate.start();
    }

    /**
     * Sizes the movie view to a 9:16 box (0.5625). Full screen uses the whole screen. Otherwise
     * the height loses the status bar, title, player height and 5dp, and the width is fixed at
     * 280dp.
     */
    private void layoutVideo(boolean fullscreen) {
        if (videoPlayer != null && videoPlayer.getMovieView() != null) {
            View view = videoPlayer.getMovieView();

            int height = DensityUtils.getScreenHeight();
            int width = DensityUtils.getScreenWidth();
            if (!fullscreen) {
                int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
                int titleHeight = getResources().getDimensionPixelSize(R.dimen.workout_in_progress_title_height);
                int playerHeight = MusicPlayerWidget.getPlayerStandardHeight();
                height -= statusBarHeight + titleHeight + playerHeight + DensityUtils.dpToPx(5);
                width = DensityUtils.dpToPx(280);
            }

            float aspectRatio = 0.5625f;
            float ratio = (float) width / height;
            // Example: 1200x1920 gives a ratio of 0.625, which is greater than 0.5625, so the
            // width becomes 1920*0.5625 = 1080. For 1080x2340 the ratio is about 0.46, so the
            // height becomes 1080/0.5625 = 1920.
            if (ratio > aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }

            // The casts require the movie view's parent to be a RelativeLayout; any other parent
            // throws ClassCastException.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            ((RelativeLayout.LayoutParams) layoutParams).height = height;
            ((RelativeLayout.LayoutParams) layoutParams).width = width;

            if (fullscreen) {
                ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = 0;
            } else {
                // The margin lifts the video above the music player, with the same 5dp gap that
                // was taken off the height.
                int bottomMargin = MusicPlayerWidget.getPlayerStandardHeight();
                ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin + DensityUtils.dpToPx(5);
            }
        }
    }

    /**
     * Reached from the settings button. It stops voice playback and opens the settings container
     * with the workoutOptions action.
     */
    @Override
    public void onSceneCompleted() {
        stopPlayback();

        String action = "workoutOptions";
        Intent intent = new Intent(action).setClass(this, SettingsContainerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRunFinished() {
        closeActivity();
    }

    /**
     * Checks run in a fixed order: lock guard, quit confirmation, finished run, plain exit. Each
     * return prevents the later branches from detaching from the service twice or finishing twice.
     */
    @Override
    protected void closeActivity() {
        // While the unlock scene is showing, close requests from back or quit are ignored.
        if (sceneMgr.isUnlockedScene()) {
            return;
        }

        // Once GPS has a fix and no finish has been requested, the quit dialog is shown instead of
        // closing; its quit button only sends a command and leaves the activity open.
        if (runController.isGpsFixed() && !runController.isFinishRequested()) {
            showDialogSafely(411);
            return;
        }

        // For a finished run, the activity detaches from the service, opens the summary for the
        // loaded workout (skipped when none is loaded), drops the screen flags and finishes.
        if (runController.isFinishRequested()) {
            runController.onActivityDestroy(this);
            Workout workout = workoutSession.getWorkout();

            if (workout != null) {
                int workoutIndex = workout.getIndex();
                WorkoutSummaryActivity.launch(this, workoutIndex, workoutSession.isFreeRun());
            }

            setKeepScreenOn(false);
            finish();
            return;
        }

        runController.onActivityDestroy(this);
        // -1 is Activity.RESULT_OK. If the service is still running, MainActivity is started
        // explicitly before this activity finishes.
        setResult(-1, new Intent());
        setKeepScreenOn(false);

        if (runController.isServiceStarted()) {
            Class<?> cls = MainActivity.class;
            startActivity(new Intent(this, cls));
        }

        RunnerAndroidApplication.getInstance().getVolumeController().release();
        finish();
    }

    /**
     * The order here matters: the permission check comes before any field is set, runController
     * exists before the scene manager that takes it, and the session is loaded from the intent
     * extras (free run defaults to false, index to 0).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionRequested = false;
        setContentView(R.layout.activity_workout);

        // An early finish leaves runController, sceneMgr and musicPlayer null, so onPause and
        // onDestroy repeat this same check before touching them.
        if (!hasAllPermissions(this)) {
            finish();
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        handler = new Handler();
        runController = new WorkoutServiceClient(getIntent());
        runController.attachActivity(this);

        trainerImageSwitcher = findViewById(R.id.view_choose_trainer);
        // The factory must be set before applyTrainer calls setImageResource on the switcher.
        ImageSwitcher.ViewFactory factory = this::createTrainerImage;
        trainerImageSwitcher.setFactory(factory);
        Animation inAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        trainerImageSwitcher.setInAnimation(inAnim);
        Animation outAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        trainerImageSwitcher.setOutAnimation(outAnim);

        workoutSession = new WorkoutSessionImpl();
        boolean freeRun = getIntent().getBooleanExtra("EXTRA_WORKOUT_FREERUN", false);
        int workoutIndex = getIntent().getIntExtra("EXTRA_WORKOUT_INDEX", 0);
        workoutSession.load(this, freeRun, workoutIndex);

        videoPlayer = new VideoPlayerWidget();
        AlphaMovieView alphaMovieView = findViewById(R.id.movie_view);
        videoPlayer.init(alphaMovieView);
        // Only the GET_READY event has an effect; end events are ignored.
        VideoPlayerWidget.VideoPlaybackListener listener = new VideoPlayerWidget.VideoPlaybackListener() {
            @Override
            public void onVideoEvent(VideoPlayerWidget.VideoType event) {
                if (VideoPlayerWidget.VideoType.GET_READY.equals(event)) {
                    fadeInContainer();
                }
            }

            @Override
            public void onVideoEnded(VideoPlayerWidget.VideoType event) {
            }
        };

        videoPlayer.setListener(listener);
        // The saved state lets the scene manager restore its scene after recreation;
        // onSaveInstanceState writes it through saveState.
        sceneMgr = new WorkoutSceneManager(savedInstanceState, freeRun, runController, videoPlayer);
        sceneMgr.attachScene(this, R.id.scene_root);

        if (workoutStarted) {
            onVideoReady();
            layoutVideo(true);
        } else {
            sceneMgr.showTrainerScene();
            layoutVideo(false);
        }

        actionBar = findViewById(R.id.action_bar);
        headsetView = findViewById(R.id.action_headeset);
        lockView = findViewById(R.id.view_lock);
        runController.sendStartCommands();

        MusicPlayerWidget musicPlayerWidget = findViewById(R.id.widget_music_player);
        musicPlayer = musicPlayerWidget;

        // On API 33 and above the music player stays hidden and is never given a permission
        // handler, playback listener or service stub.
        if (Build.VERSION.SDK_INT >= 33) {
            musicPlayer.setVisibility(View.GONE);
        } else {
            musicPlayer.setVisibility(View.VISIBLE);
            musicPlayer.setMusicPermissionHandler(this);

            WorkoutLayoutMetrics metrics = new WorkoutLayoutMetrics(this);
            musicPlayer.setLayoutStyle(metrics.isCompact());
            // Playback state changes reach onPlaybackStateChanged, and runController serves as the
            // widget's background service stub.
            musicPlayer.playbackListener = this;
            musicPlayer.setBackgroundServiceStub(runController);
            musicPlayer.pausePlayback();
        }

        setKeepScreenOn(false);
        containerLayout = findViewById(R.id.layout_container);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 411 places Quit on the negative button and cancel on the positive one. Dialog 412
        // sends a command for both save and discard, and it reuses the quit title.
        if (id == 411) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            DialogInterface.OnClickListener quitListener = this::onQuitConfirmed;
            builder.setMessage(R.string.dialog_quit_confirm)
                    .setCancelable(true)
                    .setNegativeButton(R.string.dialog_quit_quit, quitListener)
                    .setPositiveButton(R.string.dialog_quit_cancel, (dialog, which) -> dialog.cancel());

            androidx.appcompat.app.AlertDialog dlg = builder.create();
            dlg.setTitle(R.string.dialog_quit_title);
            return dlg;
        }

        if (id == 412) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            DialogInterface.OnClickListener saveListener = this::onSaveConfirmed;
            builder.setMessage(R.string.dialog_save_confirm)
                    .setCancelable(true)
                    .setPositiveButton(R.string.dialog_save_save, saveListener)
                    .setNegativeButton(R.string.dialog_save_discard, this::onDiscardConfirmed);

            androidx.appcompat.app.AlertDialog dlg = builder.create();
            dlg.setTitle(R.string.dialog_quit_title);
            return dlg;
        }

        return super.onCreateDialog(id);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy. The remaining cleanup runs only under
        // the onCreate permission check, because the fields are otherwise null. Nulling sceneMgr
        // makes resetSceneRoot, handleVideoMessage and onSaveInstanceState skip it afterwards.
        dismissDialog();
        super.onDestroy();

        if (hasAllPermissions(this)) {
            sceneMgr.clearScenes();
            sceneMgr = null;
            PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
            musicPlayer.cancelSleeveLoad();

            if (videoPlayer != null) {
                videoPlayer.release();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // While in the background, the active scene is paused, the service shows its
        // notifications, and the video is paused.
        if (hasAllPermissions(this)) {
            sceneMgr.pauseActiveScene();
            runController.showNotifications(this);

            if (videoPlayer != null) {
                videoPlayer.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        // The activity re-attaches to runController on every resume. Only the first resume after
        // creation launches the location request.
        super.onResume();
        runController.attachActivity(this);
        runController.onActivityStart(this);

        if (!permissionRequested) {
            permissionRequested = true;
            PermissionRequest[] requests = buildLocationPermissions(this);
            testDevicePermLauncher.launch(requests);
        }

        if (sceneMgr != null) {
            sceneMgr.startActiveScene(this);
        }

        if (videoPlayer != null) {
            videoPlayer.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The scene state is written before super so it lands in the bundle that onCreate later
        // passes to the scene manager.
        if (sceneMgr != null) {
            sceneMgr.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Fans out preference changes to the music player and scene manager. The listener is
     * registered in onCreate and unregistered in onDestroy.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (musicPlayer != null) {
            musicPlayer.onPreferenceChanged(sharedPreferences, key);
        }

        if (sceneMgr != null) {
            sceneMgr.onPreferenceChanged(sharedPreferences, key);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (videoPlayer != null) {
            videoPlayer.onStart();
        }
    }

    @Override
    protected void onStop() {
        // The video player is stopped before super.onStop, mirroring onStart, which starts it
        // after super.onStart.
        if (videoPlayer != null) {
            videoPlayer.onStop();
        }
        super.onStop();
    }
}
