package app.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.model.dispatchers.WorkoutDispatcher;
import com.pelvivio.aps.tenk.R;

import app.analytics.WorkoutRequestBuilder;
import app.analytics.WorkoutRequestBuilder.BestRunTracker;
import app.utils.DistanceUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WorkoutHistoryPresenter {
    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by every presenter. Use it
     * from one thread at a time.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
    private List items;

    // A negative data index deletes all records of the workout
    private void deleteEnduranceRecords(TrainingPlan trainingPlan, Workout workout, int dataIndex) {
        // Plan records without a guid are deleted by 1-based position, so data index 0 becomes
        // position 1. Records with a guid are deleted by that guid.
        if (dataIndex < 0) {
            WorkoutDispatcher.getInstance().deleteEnduranceWorkoutsForName(String.valueOf(trainingPlan.getUniqueId()), workout.getName());
        } else if (TextUtils.isEmpty(workout.getUserData(dataIndex).getGuid())) {
            WorkoutDispatcher.getInstance().deleteEnduranceWorkout(String.valueOf(trainingPlan.getUniqueId()), workout.getName(), dataIndex + 1);
        } else {
            WorkoutDispatcher.getInstance().deleteEnduranceWorkoutByGuid(workout.getUserData(dataIndex).getGuid());
        }
    }

    private boolean deleteRunData(Context context, int workoutIndex, int dataIndex) {
        return RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(workoutIndex).deleteWorkoutDataByDataIndex(context, dataIndex);
    }

    private boolean deleteFirstPlanRunData(Context context, int dataIndex) {
        // Free-run data always lives in workout 0 of the free-run plan.
        return RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0).deleteWorkoutDataByDataIndex(context, dataIndex);
    }

    private boolean isSelectedRun(BestRunTracker bestRunTracker, int workoutIndex, WorkoutRun workoutRun, boolean freeRun) {
        // Free runs are matched on the given workout index, while plan runs use the run's own
        // workout index. A run counts if it is either the longest or the fastest.
        if (freeRun) {
            if (workoutIndex == bestRunTracker.getLongestWorkoutIndex() && workoutRun.getDataIndex() == bestRunTracker.getLongestRunIndex()) {
                return true;
            }
            if (workoutIndex == bestRunTracker.getFastestWorkoutIndex() && workoutRun.getDataIndex() == bestRunTracker.getFastestRunIndex()) {
                return true;
            }
        } else {
            if (workoutRun.getWorkoutIndex() == bestRunTracker.getLongestWorkoutIndex() && workoutRun.getDataIndex() == bestRunTracker.getLongestRunIndex()) {
                return true;
            }
            if (workoutRun.getWorkoutIndex() == bestRunTracker.getFastestWorkoutIndex() && workoutRun.getDataIndex() == bestRunTracker.getFastestRunIndex()) {
                return true;
            }
        }
        return false;
    }

    private String formatDistance(Context context, WorkoutRun workoutRun, boolean imperial) {
        // Unit code 2 selects imperial and 1 metric. A negative distance is shown as 0.
        double distance = workoutRun.getDistance(context, imperial ? 2 : 1, false, 35.0f, 0.0f);
        return context.getString(imperial ? R.string.format_distance_imperial : R.string.format_distance_metric, new Object[]{Float.valueOf((float) (distance < 0.0d ? 0.0d : distance))});
    }

    private String formatDate(WorkoutRun workoutRun) {
        return dateFormat.format(workoutRun.getUserData().getDateOfCompletion());
    }

    private String formatDuration(WorkoutRun workoutRun) {
        // Milliseconds are truncated to whole seconds. Minutes are not capped at 60, so 3,725,000
        // ms shows as 62’05’’.
        int exercisingTime = workoutRun.getUserData().getExercisingTime() / 1000;
        int minutes = exercisingTime / 60;
        return String.format(Locale.US, "%02d’%02d’’", new Object[]{Integer.valueOf(minutes), Integer.valueOf(exercisingTime - (minutes * 60))});
    }

    public void deleteFirstPlanWorkout(int dataIndex) {
        TrainingPlan freerunPlanField = RunnerAndroidApplication.getInstance().getFreerunPlanField();
        deleteEnduranceRecords(freerunPlanField, freerunPlanField.getWorkout(0), dataIndex);
    }

    public void deleteWorkout(int workoutIndex, int dataIndex) {
        TrainingPlan defaultPlan = RunnerAndroidApplication.getInstance().getDefaultPlan();
        deleteEnduranceRecords(defaultPlan, defaultPlan.getWorkout(workoutIndex), dataIndex);
    }

    public int getWorkoutCount() {
        return RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkoutCount();
    }

    public boolean clearWorkoutRecords(Context context, int workoutIndex, boolean freeRun) {
        // Passes -1 as the data index. The free-run path always uses workout 0.
        return freeRun ? RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0).deleteWorkoutDataByDataIndex(context, -1) : RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(workoutIndex).deleteWorkoutDataByDataIndex(context, -1);
    }

    public boolean deleteRunRecord(Context context, int workoutIndex, int dataIndex, boolean freeRun) {
        return freeRun ? deleteFirstPlanRunData(context, dataIndex) : deleteRunData(context, workoutIndex, dataIndex);
    }

    public WorkoutSummary getSummary(Context context) {
        boolean imperial = DistanceUnit.fromPreferences(context) == DistanceUnit.IMPERIAL;
        TrainingPlan defaultPlan = RunnerAndroidApplication.getInstance().getDefaultPlan();
        double distance = 0.0d;
        double exercisingTime = 0.0d;
        boolean hasRuns = false;
        int totalCalories = 0;
        // Totals cover both plans. Negative calories count as 0.
        for (int i3 = 0; i3 < defaultPlan.getWorkoutCount(); i3++) {
            Workout workout = defaultPlan.getWorkout(i3);
            // only the latest completed run of each plan workout counts
            for (int size = workout.getWorkoutRuns().size() - 1; size >= 0; size--) {
                // Scanning runs from the newest and breaking at the first run with status 3 counts
                // one run per plan workout.
                if (workout.getUserData(size).getStatus() == 3) {
                    distance += workout.getWorkoutRun(size).getDistance(context, imperial ? 2 : 1, false, 35.0f, 0.0f);
                    exercisingTime += (double) workout.getWorkoutRun(size).getUserData().getExercisingTime();
                    int calories = workout.getWorkoutRun(size).getUserData().getCalories();
                    if (calories < 0) {
                        calories = 0;
                    }
                    totalCalories += calories;
                    hasRuns = true;
                    break;
                }
            }
        }
        Workout workout2 = RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0);
        // Unlike the plan loop, there is no break here, so every free run with status 3 is
        // counted.
        for (int size2 = workout2.getWorkoutRuns().size() - 1; size2 >= 0; size2--) {
            if (workout2.getUserData(size2).getStatus() == 3) {
                distance += workout2.getWorkoutRun(size2).getDistance(context, imperial ? 2 : 1, false, 35.0f, 0.0f);
                exercisingTime += (double) workout2.getWorkoutRun(size2).getUserData().getExercisingTime();
                int calories = workout2.getWorkoutRun(size2).getUserData().getCalories();
                if (calories < 0) {
                    calories = 0;
                }
                totalCalories += calories;
                hasRuns = true;
            }
        }
        String unit = imperial ? context.getString(R.string.util_mi) : context.getString(R.string.util_km);
        // Stays "0.00" when there are no counted runs or when the total distance is negative.
        // Otherwise one decimal is shown.
        String distanceText = "0.00";
        String durationText;
        if (hasRuns) {
            double seconds = exercisingTime / 1000.0d;
            if (distance >= 0.0d) {
                distanceText = String.format(Locale.US, "%.1f", new Object[]{Double.valueOf(distance)});
            }
            // Hours are not capped. Example: 3,725,000 ms is 3725 s, which shows as 01:02:05.
            int hours = (int) seconds / 3600;
            double remainder = seconds - hours * 3600;
            int minutes = (int) remainder / 60;
            durationText = String.format(Locale.US, "%02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf((int) (remainder - minutes * 60))});
        } else {
            durationText = "00:00:00";
        }
        // With a negative profile weight and no calories, -1 marks the total so the default text
        // is shown instead of 0.
        if (RunnerAndroidApplication.getAppConfig().getWeightStore().getWeight() < 0 && totalCalories == 0) {
            totalCalories = -1;
        }
        WorkoutSummary workoutSummary = new WorkoutSummary();
        workoutSummary.distance = distanceText;
        workoutSummary.unit = unit;
        workoutSummary.duration = durationText;
        workoutSummary.workoutCount = defaultPlan.getWorkoutCount();
        workoutSummary.completedDays = defaultPlan.getCompletedDays();
        if (totalCalories >= 0) {
            workoutSummary.calories = String.valueOf(totalCalories);
        } else if (RunnerAndroidApplication.getAppConfig().getWeightStore().getWeight() >= 0) {
            workoutSummary.calories = "0";
        } else {
            workoutSummary.calories = context.getString(R.string.workout_default_value);
        }
        return workoutSummary;
    }

    public void loadItems(Context context) {
        BestRunTracker bestRunTracker = WorkoutRequestBuilder.getBestRunTracker();
        bestRunTracker.computeBests();
        bestRunTracker = WorkoutRequestBuilder.getBestRunTracker();
        TrainingPlan defaultPlan = RunnerAndroidApplication.getInstance().getDefaultPlan();
        boolean imperial = DistanceUnit.fromPreferences(context) == DistanceUnit.IMPERIAL;
        int workoutCount = defaultPlan.getWorkoutCount();
        List arrayList = new ArrayList();
        for (int i = 0; i < workoutCount; i++) {
            Workout workout = defaultPlan.getWorkout(i);
            WorkoutGroupItem workoutGroupItem = new WorkoutGroupItem(workout);
            arrayList.add(workoutGroupItem);
            int completedWorkoutDataAmount = workout.getCompletedWorkoutDataAmount();
            if (completedWorkoutDataAmount > 0) {
                // Only the first getCompletedWorkoutDataAmount runs, indices 0 to count - 1, are
                // listed.
                for (int i2 = 0; i2 < completedWorkoutDataAmount; i2++) {
                    WorkoutRun workoutRun = workout.getWorkoutRun(i2);
                    boolean best = isSelectedRun(bestRunTracker, workoutCount, workoutRun, false);
                    WorkoutRunItem workoutRunItem = new WorkoutRunItem(workoutRun);
                    workoutRunItem.distance = formatDistance(context, workoutRun, imperial);
                    workoutRunItem.date = formatDate(workoutRun);
                    workoutRunItem.duration = formatDuration(workoutRun);
                    workoutRunItem.selected = best;
                    workoutRunItem.week = workoutGroupItem.week;
                    workoutGroupItem.runs.add(workoutRunItem);
                    // A plan group is marked when any of its runs is a best run. The free-run
                    // group is never marked.
                    if (best) {
                        workoutGroupItem.selected = true;
                    }
                }
            }
        }
        Workout workout2 = RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0);
        int completedWorkoutDataAmount2 = workout2.getCompletedWorkoutDataAmount();
        if (completedWorkoutDataAmount2 > 0) {
            // The free-run group uses workoutCount as its key, which places it after the plan
            // groups' indices.
            WorkoutGroupItem workoutGroupItem2 = new WorkoutGroupItem(workout2, workoutCount, completedWorkoutDataAmount2);
            arrayList.add(workoutGroupItem2);
            if (completedWorkoutDataAmount2 > 0) {
                int i3 = 0;
                while (i3 < completedWorkoutDataAmount2) {
                    WorkoutRun workoutRun2 = workout2.getWorkoutRun(i3);
                    boolean best2 = isSelectedRun(bestRunTracker, workoutCount, workoutRun2, true);
                    WorkoutItem workoutRunItem2 = new WorkoutRunItem(workoutRun2);
                    workoutRunItem2.planLevel = true;
                    workoutRunItem2.distance = formatDistance(context, workoutRun2, imperial);
                    workoutRunItem2.date = formatDate(workoutRun2);
                    workoutRunItem2.duration = formatDuration(workoutRun2);
                    workoutGroupItem2.runs.add(workoutRunItem2);
                    if (best2) {
                        workoutRunItem2.selected = true;
                    }
                    i3++;
                }
            }
        } else {
            // The free-run group is always added, even with no completed runs, so the list always
            // ends with it.
            arrayList.add(new WorkoutGroupItem(workout2, workoutCount, completedWorkoutDataAmount2));
        }
        // Stored as a new list. getItems returns null until loadItems has run.
        this.items = new ArrayList(arrayList);
    }

    public List getItems() {
        return this.items;
    }
    public static class WorkoutRunItem extends WorkoutItem {
        WorkoutRunItem(WorkoutRun workoutRun) {
            // Type 1 marks a run item. Its index is the run's data index.
            super(workoutRun, 1, workoutRun.getDataIndex());
        }
    }
    public static class WorkoutGroupItem extends WorkoutItem {
        int completedCount;
        int dayOfWeek;
        boolean expanded;
        List runs;

        WorkoutGroupItem(Workout workout, int primaryKey, int completedCount) {
            super(workout, 0, primaryKey);
            // Free-run groups leave week and dayOfWeek at 0.
            this.planLevel = true;
            this.expanded = true;
            this.completedCount = completedCount;
            this.runs = new ArrayList();
        }

        WorkoutGroupItem(Workout workout) {
            super(workout, 0, workout.getIndex());
            int i = this.index;
            // Three workouts per week. Index 0 gives day 1 of week 1, index 2 gives day 3 of week
            // 1, and index 3 gives day 1 of week 2.
            this.dayOfWeek = (i + 1) % 3;
            if (this.dayOfWeek == 0) {
                this.dayOfWeek = 3;
            }
            this.week = (i / 3) + 1;
            this.planLevel = false;
            this.expanded = true;
            this.completedCount = workout.getCompletedWorkoutDataAmount();
            this.runs = new ArrayList();
        }

        public List getRuns() {
            return this.runs;
        }

        public int getDayOfWeek() {
            return this.dayOfWeek;
        }

        public int getCompletedCount() {
            return this.completedCount;
        }
    }


    public static abstract class WorkoutItem {
        String date;
        String distance;
        String duration;
        int index;
        private Object source;
        boolean flagged;
        boolean selected;
        private int type;
        int week;
        boolean planLevel;

        /**
         * Type 0 is used for group items and type 1 for run items.
         */
        public WorkoutItem(Object source, int type, int index) {
            this.source = source;
            this.type = type;
            this.index = index;
            this.flagged = false;
        }

        public Object getSource() {
            return this.source;
        }

        public int getIndex() {
            return this.index;
        }

        public String getDate() {
            return this.date;
        }

        public String getDistance() {
            return this.distance;
        }

        public String getDuration() {
            return this.duration;
        }

        public int getWeek() {
            return this.week;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public boolean isPlanLevel() {
            return this.planLevel;
        }
    }
    /**
     * All values are preformatted strings except the two counts.
     */
    public static class WorkoutSummary {
        String calories;
        int completedDays;
        String distance;
        String duration;
        String unit;
        int workoutCount;

        public String getCalories() {
            return this.calories;
        }

        public String getDuration() {
            return this.duration;
        }

        public int getCompletedDays() {
            return this.completedDays;
        }

        public int getWorkoutCount() {
            return this.workoutCount;
        }

        public String getDistance() {
            return this.distance;
        }

        public String getUnit() {
            return this.unit;
        }
    }


}
