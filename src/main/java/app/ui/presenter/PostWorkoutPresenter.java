/*
 * Drives the post-workout screens as a step machine. Each advance() call either tells the attached
 * screen to show something and stops until the next call, or increments step and recurses straight
 * into the next stage. The constructor reads a resource flag, starts workout sync and builds the
 * badge queue from every plan's runs, so badges are ready before the first advance(). The view
 * field is cast to PostWorkoutScreen, so the attached view must implement it.
 */
package app.ui.presenter;

import android.content.Context;

import app.analytics.PushRegistration;
import app.dialog.RateUsDialog;
import app.presenter.BasePresenter;
import app.tasks.TaskManager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlanManager;
import com.pelvivio.runner.dataset.badge.AnnualBadge;
import com.pelvivio.runner.dataset.badge.Badge;
import com.pelvivio.runner.dataset.badge.BadgeManager;
import com.pelvivio.runner.dataset.badge.WeeklyBadge;
import com.pelvivio.runner.dataset.badge.WorkoutBadgeElements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Controls currently displayed post-workout summary
 */
public class PostWorkoutPresenter extends BasePresenter implements PostWorkoutView
{
    /**
     * Current stage; values 0 through 6 have cases and any other value does nothing.
     */
    private int step = 0;
    private Context context;
    private int workoutIndex;
    private boolean freeRun;
    /**
     * Badges still to show: filled once in the constructor and taken from the front in step 2.
     * Null or empty skips the badge stage.
     */
    private List pendingBadges;
    private boolean show10kDialog;

    /**
     * context must be assigned before these calls, since each of them reads it.
     */
    public PostWorkoutPresenter(Context context, int workoutIndex, boolean freeRun)
    {
        this.context = context;
        this.workoutIndex = workoutIndex;
        this.freeRun = freeRun;

        readSettings();
        startSync();
        pendingBadges = earnWorkoutBadges();
    }

    /**
     * The badges the user's completed runs earn with this one: their total miles and calories,
     * the weeks holding 3 runs, and the years with a run on New Year's Day.
     */
    private List earnWorkoutBadges()
    {
        // Totals cover runs from every plan the manager holds, not just the default plan.
        double miles = 0;
        int calories = 0;
        final List<Date> dates = new ArrayList<>();
        final List<Integer> newYears = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        TrainingPlanManager manager = TrainingPlanManager.getInstance();
        for (int i = 0; i < manager.getCount(); i++)
        {
            TrainingPlan plan = manager.getTrainingPlan(context, i);
            for (int j = 0; j < plan.getWorkoutCount(); j++)
            {
                for (WorkoutRun run : plan.getWorkout(j).getWorkoutRuns())
                {
                    // Only runs with status 3 add miles, calories or dates; all others are skipped
                    // before any total changes.
                    if (run.getUserData().getStatus() != 3)
                    {
                        continue;
                    }
                    miles += run.getDistance(context, WorkoutRun.DISTANCE_UNIT_MILE, false);
                    calories += run.getUserData().getCalories();
                    Date date = run.getUserData().getDateOfCompletion();
                    // A run with no completion date still adds distance and calories but can't
                    // count toward weekly or annual badges.
                    if (date != null)
                    {
                        dates.add(date);
                        // One Calendar is reused for every date. A run on day 1 of its year adds
                        // that year, so two such runs in one year add it twice.
                        calendar.setTime(date);
                        if (calendar.get(Calendar.DAY_OF_YEAR) == 1)
                        {
                            newYears.add(calendar.get(Calendar.YEAR));
                        }
                    }
                }
            }
        }
        // These anonymous subclasses return the lists filled by the loop above, so they are built
        // after the loop finishes.
        WeeklyBadge.WeeklySpecification weeks = new WeeklyBadge.WeeklySpecification()
        {
            @Override
            protected List<Date> workoutDates()
            {
                return dates;
            }
        };
        AnnualBadge.YearSource years = new AnnualBadge.YearSource()
        {
            @Override
            protected List<Integer> years()
            {
                return newYears;
            }
        };
        // The badge manager decides what is earned; its returned list becomes the pending badge
        // queue.
        return BadgeManager.getInstance().earnWorkoutBadges(new WorkoutBadgeElements(miles, calories, weeks, years));
    }

    public void readSettings()
    {
        // Gates the Get10KDialog task in step 5.
        show10kDialog = context.getResources().getBoolean(R.bool.post_workout_show_10k_app);
    }

    public void startSync()
    {
        // Sends command 1 to the sync service, then syncs the latest workout through
        // PushRegistration.
        WorkoutSyncService.sendCommand(context, 1);
        PushRegistration.syncLatestWorkout();
    }

    @Override
    public void advance()
    {
        Workout workout;
        // Stages that show nothing increment step and call advance() again, so one call can run
        // through several stages until one shows a screen or the flow ends.
        switch(step)
        {
            case 0:
                step++;
                advance();
                break;
            case 1:
                step++;
                // Free runs skip the planned-workout summary.
                if(freeRun)
                {
                    advance();
                }
                else
                {
                    // Looks up the run stored at the workout's last completion index. A run with
                    // abort info skips the summary; a null run still shows it.
                    workout = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(workoutIndex);
                    WorkoutRun workoutRun = workout.getWorkoutRunByDataIndex(workout.getLastCompleteWorkDateIndex());
                    if(workoutRun != null && workoutRun.getUserData().getAbortInfo() != null)
                    {
                        // ABORTED
                        advance();
                    }
                    else
                    {
                        ((PostWorkoutScreen) view).showWorkoutSummary();
                    }
                }
                break;
            case 2:
                // step stays at 2 while badges remain, so each advance() shows the next badge and
                // only an empty queue moves on to step 3.
                if(pendingBadges != null && pendingBadges.size() > 0)
                {
                    Badge badge = (Badge) pendingBadges.get(0);
                    pendingBadges.remove(0);
                    ((PostWorkoutScreen) view).showBadge(badge);
                }
                else
                {
                    step++;
                    advance();
                }
                break;
            case 3:
                step++;
                // Only free runs get a summary at this stage.
                if(freeRun)
                {
                    ((PostWorkoutScreen) view).showFreeRunSummary();
                }
                else
                {
                    advance();
                }
                break;
            case 4:
                step++;
                // If the app isn't rated yet, finishing workout index 2, 6 or 16 completes the
                // RateUsDialog task for MainActivity; this stage never waits for the user.
                if(!RateUsDialog.isRated(context) && (workoutIndex == 2 || workoutIndex == 6 || workoutIndex == 16))
                {
                    TaskManager.completeTask(MainActivity.class.getName(), "RateUsDialog");
                }
                advance();
                break;
            case 5:
                step++;
                // Index 9 is checked first, so Get10KDialog can fire only for index 20 and only
                // when show10kDialog is set.
                if(workoutIndex == 9)
                {
                    // 10th workout

                    TaskManager.completeTask(MainActivity.class.getName(), "SignUpEventDialog");
                }
                else if(workoutIndex == 20 && show10kDialog)
                {
                    // 21st workout

                    TaskManager.completeTask(MainActivity.class.getName(), "Get10KDialog");
                }
                advance();
                break;
            // Step 6 doesn't increment, so any later advance() calls repeat finishFlow().
            case 6:
                ((PostWorkoutScreen) view).finishFlow();
                break;
            default:
                break;
        }
    }
}
