/*
 * Shows the default training plan as a pager of workout cards with one extra page past the last
 * workout for free runs, alongside the trainer portrait, a progress view and a comment line.
 * refreshPlan() rebuilds the header and calls setupAdapter(). setupAdapter() installs a fresh
 * adapter and page listener, then jumps past the last workout with status 3. Selecting a page
 * refreshes the comment and buttons and may schedule a trainer voice clip while resumed. Starting
 * a run first checks permissions: if any are missing it requests them and stores a callback that
 * retries once all are granted, and otherwise offers the app settings. While its view exists, the
 * fragment observes the application and rebuilds on trainer or workout changes.
 */
package app.ui.workout;

import app.dialog.ActionParams;
import app.dialog.ActionPopup;
import app.dialog.PopupParams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.viewpager.widget.ViewPager;

import app.analytics.PermissionHelper;
import app.ui.UiUtils;
import app.ui2.TitledFragment;
import app.utils.BitmapTinter;
import app.utils.CycleDetector;
import app.utils.DensityUtils;
import app.haptics.Haptics;

import com.pelvivio.android.permissions.PermissionChecker;
import com.pelvivio.android.permissions.PermissionsResults;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.runner.ui.view.runworkout.RunWorkoutActivity;
import com.pelvivio.aps.runner.ui.widget.MainBackgroundView;
import com.pelvivio.aps.runner.ui.widget.SlideLayout;
import com.pelvivio.aps.runner.ui.widget.TrainingPlanProgressView;
import com.pelvivio.aps.tenk.R;

import app.exercise.ExerciseRows;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class WorkoutFragment extends TitledFragment implements Observer
{
    private ViewPager pager;
    private WorkoutPagerAdapter adapter;
    private TextView commentView;
    private ImageView addButton;
    private ImageView markButton;
    private TrainingPlanProgressView progressView;
    /**
     * Workout index kept for retryWorkout() while startWorkout() waits for permissions.
     */
    private int selectedIndex;
    /**
     * Last page handled by onWorkoutSelected(). refreshPlan() resets it to -1 so a clip can play
     * again, and the timer task reads it to choose the clip.
     */
    private int lastSelected = -1;
    private ImageView trainerImage;

    /**
     * Set when a clip came due while not resumed; onResume() resets it to false.
     */
    boolean voicePending = false;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Volatile because the Timer thread reads it in the voice task. It is true only between
     * onResume() and onPause().
     */
    private volatile boolean resumed = false;
    private boolean observing = false;
    /**
     * Exercise-details popup, kept so isOptional() and onResume() can dismiss it.
     */
    private ActionPopup details;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Registered as a field initialiser because the result API requires registration before the
     * fragment is created. Results go to handlePermissionResult().
     */
    private final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new PermissionChecker(),
            permissionsResults -> handlePermissionResult(permissionsResults)
    );

    private void selectPage(int index)
    {
        pager.setCurrentItem(index);
    }

    /**
     * Only the index matters; the repeat dialog just starts the workout again.
     */
    private void onRepeatConfirmed(int index, DialogInterface dialog, int which)
    {
        startWorkout(index);
    }

    /**
     * index is the free-run page. onWorkoutSelected() is called directly before the pager moves.
     */
    private void onFreeRunClicked(int index, View v)
    {
        onWorkoutSelected(index);
        pager.setCurrentItem(index);
    }

    private void retryWorkout()
    {
        startWorkout(selectedIndex);
    }

    /**
     * Ignores the contents of the result and checks each permission again itself. Before TIRAMISU
     * the notification permission counts as granted.
     */
    private void handlePermissionResult(PermissionsResults permissionsResults)
    {
        if(permissionsResults == null)
        {
            return;
        }

        boolean hasForegroundLocation = PermissionHelper.hasPermission(
                this.requireContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasPushPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            hasPushPermission = PermissionHelper.hasPermission(
                    this.requireContext(),
                    android.Manifest.permission.POST_NOTIFICATIONS
            );
        }

        boolean hasBackgroundLocationPermission = PermissionHelper.hasPermission(
                this.requireContext(),
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        // Counts missing permissions so the title becomes plural when two or more are missing.
        boolean hasAllPermissions = true;
        boolean missingBackground = false;
        boolean missingForegroundLocation = false;
        boolean missingNotification = false;
        int missingPermissionCount = 0;
        if(!hasPushPermission)
        {
            missingNotification = true;
            hasAllPermissions = false;
            missingPermissionCount++;
        }
        if(!hasForegroundLocation)
        {
            missingForegroundLocation = true;
            hasAllPermissions = false;
            missingPermissionCount++;
        }
        if(!hasBackgroundLocationPermission)
        {
            missingBackground = true;
            hasAllPermissions = false;
            missingPermissionCount++;
        }

        // Returns early only when a callback is stored; otherwise it falls through to the dialog.
        if(hasAllPermissions && exitCallback != null)
        {
            exitCallback.onGranted();
            return;
        }

        // Each message after the first gets an extra leading newline, leaving a blank line between
        // messages. For example, missing notification and background gives: notification text,
        // newline, newline, background text, newline.
        StringBuilder sb = new StringBuilder();
        if(missingNotification)
        {
            sb.append(getString(R.string.permission_missing_notification));
            sb.append("\n");
        }
        if(missingForegroundLocation)
        {
            if(missingNotification)
            {
                sb.append("\n");
            }
            sb.append(getString(R.string.permission_missing_location));
            sb.append("\n");
        }
        if(missingBackground)
        {
            if(  missingNotification
                 || missingForegroundLocation)
            {
                sb.append("\n");
            }
            sb.append(getString(R.string.permission_missing_background));
            sb.append("\n");
        }

        String title = "Permission Required";
        if(missingPermissionCount > 1)
        {
            title = "Permissions Required";
        }
        // The positive button opens this app's system details screen, where the user can grant
        // permissions by hand; the dialog has no other button.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(sb.toString())
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent appIntent = new Intent();
                        appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
                        appIntent.setData(uri);
                        requireContext().startActivity(appIntent);
                    }
                });
        builder.show();
    }

    private interface PermissionCallback
    {
        void onGranted();
    }

    /**
     * Set just before each permission request and replaced by the next one; called once every
     * permission is granted.
     */
    private PermissionCallback exitCallback;

    /**
     * Sizes the popup from the pager's window position and the card of the given workout. The card
     * is found by the tag "SlideLayout" plus the index, so that page must currently be laid out in
     * the pager.
     */
    private void showWorkoutDetails(int workoutIndex)
    {
        CycleDetector.CycleResult exercises = RunnerAndroidApplication.getInstance().getDefaultPlan()
                .getWorkout(workoutIndex).getExerciseInGroup();

        View slideView = pager.findViewWithTag(SlideLayout.class.getSimpleName() + workoutIndex);
        View cardView = slideView.findViewById(R.id.layout_workout_card);
        View insideView = slideView.findViewById(R.id.inside_card_view);

        int[] location = new int[2];
        pager.getLocationInWindow(location);

        // maxHeight1 lets the popup start up to 96dp above the pager top and reach the card's
        // bottom. For example, a pager top of 400 px with 96dp = 288 px gives 112 plus the card
        // height.
        int halfScreenPadding = DensityUtils.dpToPx(96);
        int maxHeight1 = location[1] - halfScreenPadding;

        if(maxHeight1 < 0)
            maxHeight1 = 0;

        maxHeight1 += cardView.getHeight();

        // The margin is 96dp, or the pager's top when that is smaller, so the popup never starts
        // below the pager.
        int topMargin = halfScreenPadding;
        if(halfScreenPadding > location[1])
        {
            topMargin = location[1];
        }

        // The screen height less 96dp and the margin, raised to maxHeight1 when smaller, so
        // maxHeight2 is never below maxHeight1.
        int maxHeight2 = DensityUtils.getScreenHeight() - DensityUtils.dpToPx(96) - topMargin;

        if(maxHeight2 < maxHeight1)
        {
            maxHeight2 = maxHeight1;
        }

        int entryHeight = 85;
        // Estimated content height: rows for every exercise in the cycle list plus fixed 60dp and
        // 85dp blocks.
        int contentHeight = ExerciseRows.getHeight(exercises.getCycleList().size()) + DensityUtils.dpToPx(60) + DensityUtils.dpToPx(entryHeight);

        // choose maxHeight2 if we have more content
        ActionParams p = contentHeight > maxHeight2 ? new PopupParams.Builder().setTopMargin(topMargin)
                .setWidth(insideView.getWidth()).setHeight(maxHeight2).build()
                : contentHeight < maxHeight1 ? new PopupParams.Builder().setTopMargin(topMargin)
                .setWidth(insideView.getWidth()).setHeight(maxHeight1).build() :
                new PopupParams.Builder().setTopMargin(topMargin).setWidth(insideView.getWidth())
                        .setHeight(contentHeight).build();

        // The height above clamps contentHeight into the range maxHeight1 to maxHeight2. For
        // example, with bounds of 500 and 1400 px, content of 300 becomes 500 and content of 2000
        // becomes 1400.
        details = ExerciseGroupTask.create(getActivity(),
                R.id.dialog_container, R.layout.dialog_show_workout_details,
                R.id.view_action_dismiss, p, exercises);
    }

    /**
     * When permissions are missing, the callback calls startFreeRun() again, which checks them
     * once more before starting.
     */
    private void startFreeRun()
    {
        if(RunWorkoutActivity.hasAllPermissions(requireContext()))
        {
            Intent serverIntent = new Intent().setClass(requireContext(), RunWorkoutActivity.class);
            serverIntent.putExtra("EXTRA_WORKOUT_FREERUN", true);
            // Request code 0 is shared with startWorkout(); onActivityResult() looks only at the
            // result code.
            startActivityForResult(serverIntent, 0);
        }
        else
        {
            exitCallback = new PermissionCallback()
            {
                @Override
                public void onGranted()
                {
                    startFreeRun();
                }
            };
            permissionLauncher.launch(RunWorkoutActivity.buildLocationPermissions(requireContext()));
        }
    }

    /**
     * A workout with status 3 asks before repeating; any other status starts at once. The dialog
     * ignores back and outside taps, so only its buttons close it.
     */
    private void confirmStartWorkout(final int workout)
    {
        Workout plannedWorkout = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(workout);
        int status = plannedWorkout.getWorkoutStatus();
        if(status == 3)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_repeat_workout_label)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_repeat_workout_repeat, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            onRepeatConfirmed(workout, dialog, which);
                        }
                    })
                    .setNegativeButton(R.string.dialog_repeat_workout_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(R.string.dialog_repeat_workout_title);
            alert.show();
        }
        else
        {
            startWorkout(workout);
        }
    }

    private void onWorkoutSelected(int workout)
    {
        // The page one past the last workout is the free-run page.
        boolean generic = workout == RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkoutCount();
        // Vibrates only while resumed and when the vibration setting is on; the setting defaults
        // to off.
        if(isResumed() && PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("settings_vibration", false))
        {
            Haptics.vibrate(getContext(), 20);
        }

        updateComments();

        if(!generic)
        {
            progressView.setSelectedIndex(workout);
            final Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
            // Looks up a per-trainer string resource by name. The clip plays only if that resource
            // exists, equals "1", and the page differs from lastSelected.
            int audioId = getResources().getIdentifier("string/trainer_has_workout_audio_"+ trainer.getId(), null, getActivity().getPackageName());
            if (audioId > 0 && "1".equals(getResources().getString(audioId))
                && lastSelected != workout)
            {
                lastSelected = workout;
                if(resumed)
                {
                    // Any earlier timer and task are cancelled first, so quick swipes leave only
                    // the newest clip, due after 1 second.
                    if(timer != null)
                    {
                        timer.cancel();
                    }

                    timer = new Timer();
                    if(timerTask != null)
                    {
                        timerTask.cancel();
                    }

                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if(!resumed)
                            {
                                return;
                            }

                            // lastSelected is read when the task runs rather than when it was
                            // scheduled, so it is the page selected most recently by then.
                            RunnerAndroidApplication.getInstance().getVolumeController().play(getActivity(), trainer.getRandomVoiceTrackForType(lastSelected + 19));
                        }
                    };
                    timer.schedule(timerTask, 1000);
                }
                else
                {
                    // if we're paused, defer this until we resume
                    voicePending = true;
                }
            }
            // Updated even when no clip is scheduled, so selecting the same page again straight
            // away doesn't replay it.
            lastSelected = workout;
            markButton.setVisibility(View.GONE);
            addButton.setImageResource(R.drawable.ic_btn_freerun_base);
        }
        else{
            // On the free-run page the progress view gets -1 as its selection, and both buttons
            // are tinted with the trainer's highlight colour.
            progressView.setSelectedIndex(-1);
            markButton.setVisibility(View.VISIBLE);
            int trainerColor = RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHighlight();
            int swatchColor = androidx.core.content.ContextCompat.getColor(getContext(), trainerColor);
            BitmapTinter.tint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_btn_freerun_base), addButton, swatchColor);
            BitmapTinter.tint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_progress_arrow_base), markButton, swatchColor);
        }
    }

    /**
     * When permissions are missing, selectedIndex keeps the workout so the callback can start it
     * after the grant.
     */
    private void startWorkout(int workout)
    {
        if(RunWorkoutActivity.hasAllPermissions(requireContext()))
        {
            Intent serverIntent = new Intent().setClass(requireContext(), RunWorkoutActivity.class);
            serverIntent.putExtra("EXTRA_WORKOUT_INDEX", workout);
            startActivityForResult(serverIntent, 0);
        }
        else
        {
            selectedIndex = workout;
            exitCallback = new PermissionCallback()
            {
                @Override
                public void onGranted()
                {
                    retryWorkout();
                }
            };
            permissionLauncher.launch(RunWorkoutActivity.buildLocationPermissions(requireContext()));
        }
    }

    @Override
    public String getTitle()
    {
        return "Workout";
    }

    /**
     * Returns true only when this call closed an open details popup; with no popup, or one already
     * dismissed, it returns false.
     */
    @Override
    public boolean isOptional()
    {
        if(details == null)
        {
            return false;
        }

        boolean dismissed = details.isDismissed();
        if(!dismissed)
        {
            details.dismiss();
        }

        return !dismissed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(resultCode)
        {
            // Any successful run, free or planned, tells the application that the workouts
            // changed.
            case Activity.RESULT_OK:
                RunnerAndroidApplication.getInstance().notifyWorkoutChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_tab_workout, container, false);
    }

    @Override
    public void onDestroyView()
    {
        // Stops update() from touching views that are gone, lets the application drop this
        // fragment, and stops playback so no track outlives the view.
        observing = false;
        RunnerAndroidApplication.getInstance().removeObserver(this);
        RunnerAndroidApplication.getInstance().getVolumeController().release();
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Playback and the timer stop on pause; a task that is already running still checks
        // resumed before playing.
        RunnerAndroidApplication.getInstance().getVolumeController().release();
        resumed = false;
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        resumed = true;

        // A pending MainActivity intent with action "tabworkout" selects the given page. The
        // selection is posted, so it runs after refreshPlan() below has set the resume page and
        // overrides it. The intent is then cleared so it applies only once.
        if(adapter != null && getActivity() instanceof MainActivity)
        {
            Object pending = ((MainActivity) getActivity()).getPending();
            if (pending != null && pending instanceof Intent)
            {
                Intent intent = (Intent) pending;
                if ("tabworkout".equals(intent.getStringExtra("action")))
                {
                    int indexGiven = intent.getIntExtra("workoutindex", -1);

                    if (indexGiven > -1)
                    {
                        pager.post(() -> selectPage(indexGiven));
                    }

                    ((MainActivity) getActivity()).clearPending();
                }
            }
        }

        voicePending = false;
        // adapter is set by refreshPlan() in onViewCreated(), which runs before onResume().
        adapter.notifyDataSetChanged();
        refreshPlan();
        // An open details popup is closed on resume and the reference dropped.
        if(details != null && !details.isDismissed())
        {
            details.dismiss();
            details = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
            super.onViewCreated(view, savedInstanceState);

        // Views are looked up before refreshPlan(), which needs the pager, progressView and
        // trainerImage.
        pager = (ViewPager) view.findViewById(R.id.view_pager);

        configurePagerPadding();

        commentView = (TextView) view.findViewById(R.id.textViewTrainerComments);

        progressView = (TrainingPlanProgressView) getView().findViewById(R.id.transparentProgressView);
        trainerImage = (ImageView) getView().findViewById(R.id.imageViewHomeTrainer);

        resizeTrainerImage();

        // Kept false until onResume(), so a selection during this first build sets voicePending
        // instead of scheduling a clip.
        resumed = false;

        refreshPlan();

        // The observer is added only after the first build.
        RunnerAndroidApplication.getInstance().addObserver(this);
        observing = true;

        // A popup kept from an earlier view is reattached to the current activity.
        if(details != null)
        {
            details.attach(getActivity());
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if(observing)
        {
            // Trainer changes rebuild the header and adapter. Workout changes or deletions rebuild
            // only the adapter, which moves back to the resume page.
            if(data.equals("settings_trainer"))
            {
                refreshPlan();
            }
            else if(data.equals("workout") || data.equals("workout_deleted"))
            {
                setupAdapter();
            }
        }
    }

    private void resizeTrainerImage()
    {
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) trainerImage.getLayoutParams();
        // Compact layouts get the lower trainer image height.
        if(UiUtils.isCompactLayout(getContext()))
        {
            imageParams.height = getResources().getDimensionPixelSize(R.dimen.choose_workout_trainer_height_low);
        }
        else
        {
            imageParams.height = getResources().getDimensionPixelSize(R.dimen.choose_workout_trainer_height);
        }
    }

    private void configurePagerPadding()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int windowWidth = displayMetrics.widthPixels;

        // Centres one card by splitting the spare width into side padding, with the right side
        // taking any odd pixel. For example, a 1080 px window and a 900 px card give 90 and 90; a
        // spare width of 181 gives 90 and 91.
        int horizontalPadding = ((windowWidth) - getResources().getDimensionPixelSize(R.dimen.choose_workout_card_width));

        pager.setPadding(horizontalPadding / 2, 0, horizontalPadding - (horizontalPadding / 2), 0);

        ViewGroup.LayoutParams params = pager.getLayoutParams();
        CardSizes sizes = new CardSizes(getContext());

        // Pager height comes from CardSizes and is written into the existing layout params.
        params.height = sizes.getCardHeight();
    }

    private void updateComments()
    {
        TrainingPlan plan = RunnerAndroidApplication.getInstance().getDefaultPlan();
        int weeksAway = plan.getWeeksSinceLastCompletion();

        String comment = "";

        // The free-run page, at or past the workout count, shows a fixed string; other pages ask
        // the trainer for a comment from the page index and the weeks since the last completion.
        if (pager.getCurrentItem() >= plan.getWorkoutCount()) {
            comment = getString(R.string.free_run_workout_slide_info);
        } else {
            Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
            comment = trainer.getCommentForWorkout(pager.getCurrentItem(), weeksAway);
        }

        commentView.setText(comment);
    }

    public void setupAdapter()
    {
            // Builds a new adapter on every call and swaps the page listener, removing the old one
            // first so no selection is handled twice.
            adapter = new WorkoutPagerAdapter(getContext(), RunnerAndroidApplication.getInstance().getDefaultPlan(), new WorkoutPagerAdapter.WorkoutSlideListener()
        {
            @Override
            public void onStartClicked(int workout)
            {
                confirmStartWorkout(workout);
            }

            @Override
            public void onDetailsClicked(int index)
            {
                showWorkoutDetails(index);
            }

            @Override
            public void onFreeRunClicked()
            {
                startFreeRun();
            }
        });

        if(pageChangeListener != null)
        {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int workout)
            {
                onWorkoutSelected(workout);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        };
        pager.addOnPageChangeListener(pageChangeListener);

        pager.setAdapter(adapter);

        int resumeIndex = findResumeIndex();
        // onWorkoutSelected() is also called directly, so the resume page is handled even if the
        // pager reports no change.
        pager.setCurrentItem(resumeIndex);
        onWorkoutSelected(resumeIndex);
    }

    public void refreshPlan()
    {
        // Reset so the current trainer's clip can play for the page selected below.
        lastSelected = -1;
        TrainingPlan plan = RunnerAndroidApplication.getInstance().getDefaultPlan();
        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
        trainerImage.setImageResource(trainer.getResourceId("drawable/img_trainer_portrait"));
        ((MainBackgroundView) this.getView().findViewById(R.id.view_main_background)).refreshTrainerBackground();
        ((TextView) this.getView().findViewById(R.id.text_view_plan)).setText(getResources().getString(R.string.format_progress_title, plan.getName()));
        progressView.setPlan(getActivity(), plan);

        int genericEntryIndex = plan.getWorkoutCount();

        // The buttons are fetched here, so onWorkoutSelected() depends on refreshPlan() having run
        // at least once.
        addButton = (ImageView) this.getView().findViewById(R.id.imageViewFreeRunAdd);
        markButton = (ImageView) this.getView().findViewById(R.id.imageViewFreeRunMark);
        this.getView().findViewById(R.id.layout_select_free_run).setOnClickListener(v -> onFreeRunClicked(genericEntryIndex, v));

        setupAdapter();

        updateComments();
    }

    /**
     * Both routes go through the permission check.
     */
    public void openWorkout(boolean generic, int workoutIndex)
    {
        if(generic)
        {
            startFreeRun();
        }
        else
        {
            startWorkout(workoutIndex);
        }
    }

    /**
     * Returns one past the highest index with status 3, capped at the workout count. With 30
     * workouts where index 4 is the last with status 3, it returns 5; with none it returns 0; if
     * index 29 has status 3 it returns 30, the free-run page.
     */
    protected int findResumeIndex() 
    {
        TrainingPlan plan = RunnerAndroidApplication.getInstance().getDefaultPlan();
        int completeIndex = -1;
        
        for(int i = 0, count = plan.getWorkoutCount(); i < count; i++)
        {
            if(plan.getWorkout(i).getWorkoutStatus() == 3)
            {
                completeIndex = i;
            }
        }

        // resume at the next incomplete workout
        return Math.min(plan.getWorkoutCount(), completeIndex + 1);
    }
}
