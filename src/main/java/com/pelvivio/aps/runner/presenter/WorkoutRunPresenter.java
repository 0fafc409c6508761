/*
 * Builds display strings for one recorded run of a workout. After the base class loads the
 * workout, reload picks the run by data index and fillSummary turns its distance, duration, paces
 * and comments into a RunSummary in miles or kilometres. computeBestRun compares the same run
 * against the app-wide best-run tracker. The workout, workoutRun, dataIndex and summary fields are
 * shared across these steps, and reload must be called again to refresh summary after the run data
 * changes.
 */
package com.pelvivio.aps.runner.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Exercise;
import com.pelvivio.aps.runner.model.data.plan.RouteData;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.SegmentExerciseRunData;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.tenk.R;

import app.analytics.WorkoutRequestBuilder;

import java.util.Locale;
import java.util.Map;

import app.utils.DistanceUnit;

public class WorkoutRunPresenter extends BaseWorkoutPresenter {
    /**
     * This is null when the workout has no run at dataIndex.
     */
    WorkoutRun workoutRun;
    int dataIndex;
    /**
     * This stays null until a run is found. A later reload that finds no run leaves the previous
     * summary in place.
     */
    RunSummary summary;

    public WorkoutRunPresenter(int index,boolean fromUserPlan,Context context, int dataIndex) {
        super(index,fromUserPlan);
        this.dataIndex = dataIndex;
        reload(context);
    }

    private  void loadWorkoutRun(int dataIndex) {
        // -1 asks for the last completed run. The resolved index is written back, so later reload
        // calls keep showing that same run rather than looking it up again.
        if(dataIndex == -1) {
            this.dataIndex = workout.getLastCompleteWorkDateIndex();
        } else
            this.dataIndex = dataIndex;
        workoutRun = workout.getWorkoutRunByDataIndex(this.dataIndex);
    }

    private void fillSummary(Context context) {
        if (workoutRun == null)
            return;
        summary = new RunSummary();
        RunData runData = workoutRun.getUserData();
        RouteData routeData = workoutRun.getRouteData();
        DistanceUnit userPreferenceUnit = DistanceUnit.getCurrent();
        boolean isImperial = DistanceUnit.IMPERIAL == userPreferenceUnit;
        if (isImperial) {
            summary.distanceUnit = context.getString(R.string.util_mi);
            summary.paceUnit = context.getString(R.string.unit_pace_imperial);
        } else {
            summary.distanceUnit = context.getString(R.string.util_km);
            summary.paceUnit = context.getString(R.string.unit_pace_metric);
        }
        // The route's user distance is refreshed from runData before the next line reads the run's
        // distance.
        routeData.refreshUserDistance(context, runData, 35, 0);
        // Unit code 2 means imperial and 1 means metric, the same mapping that isShortDistance
        // uses.
        double distance = workoutRun.getDistance(context, isImperial ? 2 : 1, true, 35f, 0f);
        summary.distanceValue = String.format(Locale.US, "%.2f", distance);
        // Exercising time is in milliseconds. For example, 125000 ms becomes 125 s, which gives 2
        // minutes and 5 seconds, formatted as "02’05’’". Minutes are not capped, so 6000 s gives
        // "100’00’’".
        int exerciseSeconds = runData.getExercisingTime() / 1000;
        int exerciseMinutes = exerciseSeconds / 60;
        summary.duration = String.format(Locale.US, "%02d\u2019%02d\u2019\u2019", exerciseMinutes, exerciseSeconds - (exerciseMinutes * 60));

        double totalRunDistance = 0;
        double totalRunTime = 0;
        double restTime = 0;

        // Run-type segments add their positive distance and time to the run totals. Every
        // segment's positive time, including run segments, goes into restTime, so restTime is zero
        // only when no segment has a positive time.
        for (Map.Entry<Integer, SegmentExerciseRunData> entry : runData.getmSegmentExerciseRunDataMap().entrySet()) {
            if(Exercise.isRunType(entry.getKey())){
                if ( entry.getValue().getDistance() > 0)
                       totalRunDistance += entry.getValue().getDistance();
                if ( entry.getValue().getTime() > 0)
                     totalRunTime += entry.getValue().getTime();
            }
            if ( entry.getValue().getTime() > 0)
                restTime += entry.getValue().getTime();
        }

        // A zero-minute, zero-second pace serves as the fallback for every pace that cannot be
        // shown.
        String defaultPace = String.format(context.getString(R.string.workout_pace_), 0, 0);
        // There are three cases: a run under 100 m, a run with no segment time, or a full split
        // into run and remaining portions.
        if (isShortDistance(context)) {
            summary.time = context.getString(R.string.workout_default_time_value);
            summary.remainingPace = summary.time;

            double enteredDistance = runData.getEnteredDistance();
            // A negative entered distance means none was entered, so pace comes from the distance
            // measured above, in seconds per user unit.
            if (enteredDistance < 0 && distance > 0) {
                double pace = exerciseSeconds / distance;
                summary.pace = formatPace(context, pace, defaultPace);
            } else if (enteredDistance > 0) {
                // For imperial, the entered value is converted from kilometres to miles before
                // dividing; for example, 1.609344 becomes 1.0.
                double km = isImperial ? (enteredDistance * 1000) / 1609.344d : enteredDistance;
                double pace = exerciseSeconds / km;
                summary.pace = formatPace(context, pace, defaultPace);
            } else {
                summary.pace = defaultPace;
            }

            summary.distanceText = context.getString(R.string.workout_default_value);
            summary.remainingDistanceText = summary.distanceText;
        } else if (restTime == 0) {
            summary.time = defaultPace;
            summary.remainingPace = summary.time;

            summary.distanceText = "0";
            summary.remainingDistanceText = summary.distanceText;

            summary.pace = defaultPace;
        } else {
            double enteredDistance = runData.getEnteredDistance();
            double  totalDistance = enteredDistance>=0?enteredDistance:runData.getGpsDistance();
            double  totalDuration = runData.getExercisingTime();
            // The run portion is clamped to the overall totals, so the remaining distance and time
            // computed below cannot go negative.
            totalRunDistance = totalRunDistance > totalDistance ? totalDistance : totalRunDistance;
            totalRunTime = totalRunTime > totalDuration ? totalDuration : totalRunTime;
            // With an entered distance, only the overall pace is shown and the split fields get
            // placeholder text.
            if (enteredDistance >= 0) {
                double pace;
                double seconds = totalDuration / 1000d;;
                if (isImperial) {
                    enteredDistance = (enteredDistance * 1000) / 1609.344d;
                    pace = enteredDistance > 0 ? seconds / enteredDistance : 0;
                } else {
                    pace = enteredDistance > 0 ? seconds / enteredDistance : 0;
                }

                summary.distanceText = context.getString(R.string.workout_default_value);
                summary.remainingDistanceText = summary.distanceText;

                summary.time = context.getString(R.string.workout_default_time_value);
                summary.remainingPace = summary.time;

                summary.pace = formatPace(context, pace, defaultPace);
            } else {
                // Distances are in metres here and are converted to miles or kilometres below.
                // Example (metric): a total of 5000 m, a run portion of 3000 m, 1800000 ms overall
                // and 1200000 ms of running give 3.00 km run and 2.00 km remaining. The paces are
                // 400 s/km for the run, 300 s/km for the remainder and 360 s/km overall.
                double remainingDistance = totalDistance - totalRunDistance;

                double runSeconds = totalRunTime / 1000d;
                double remainingSeconds = (totalDuration  - totalRunTime) / 1000d;
                double totalSeconds = (totalDuration) / 1000d;

                double runPace;
                double remainingPace;
                double totalPace;
                double totalRunDistanceInUnits;
                double remainingDistanceInUnits;

                if (isImperial) {
                    totalRunDistanceInUnits = totalDistance / 1609.344d;
                    totalRunDistance /= 1609.344d;
                    remainingDistance /= 1609.344d;
                    // Any zero distance produces a pace of 0, and formatPace replaces that with
                    // the default pace.
                    runPace = totalRunDistance > 0 ? runSeconds / totalRunDistance : 0;
                    remainingPace = remainingDistance > 0 ? remainingSeconds / remainingDistance : 0;
                    totalPace = totalRunDistanceInUnits > 0 ? totalSeconds / totalRunDistanceInUnits : 0;
                } else {
                    totalRunDistanceInUnits = totalDistance / 1000d;
                    totalRunDistance /= 1000d;
                    remainingDistance /= 1000d;
                    runPace = totalRunDistance > 0 ? runSeconds / totalRunDistance : 0;
                    remainingPace = remainingDistance > 0 ? remainingSeconds / remainingDistance : 0;
                    totalPace = totalRunDistanceInUnits > 0 ? totalSeconds / totalRunDistanceInUnits : 0;
                }

                summary.distanceText = String.format(Locale.US, "%.2f", totalRunDistance);
                summary.remainingDistanceText = String.format(Locale.US, "%.2f", remainingDistance);

                // In this case the time field holds the run-portion pace, not a duration.
                summary.time = formatPace(context, runPace, defaultPace);
                summary.remainingPace = formatPace(context, remainingPace, defaultPace);

                summary.pace = formatPace(context, totalPace, defaultPace);
            }
        }

        // Comments that are empty or still the default text are regenerated on every fill, while
        // comments the user wrote are left as they are.
        if (TextUtils.isEmpty(runData.getComments()) || runData.isDefaultComments(context)) {
            runData.generateDefaultComments(context, isImperial, 35, 0);
        }

        summary.comments = runData.getComments();
    }


    /**
     * A run is best only if both the tracker's workout index and its run index match this run. For
     * user-plan runs, the tracker's workout index is compared with the default plan's workout
     * count rather than with the run's own workout index. The two match flags then map onto the
     * four BestWorkoutRun values.
     */
    public BestWorkoutRun computeBestRun() {
        WorkoutRequestBuilder.BestRunTracker tracker = WorkoutRequestBuilder.getBestRunTracker();
        int workoutCount = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkoutCount();
        int isBestDistance;
        int isBestPace;
        if(fromUserPlan) {
            isBestDistance = workoutCount == tracker.getLongestWorkoutIndex() && workoutRun.getDataIndex() == tracker.getLongestRunIndex() ? 1 : 0;
            isBestPace = workoutCount == tracker.getFastestWorkoutIndex() && workoutRun.getDataIndex() == tracker.getFastestRunIndex() ? 1 : 0;
        } else {
             isBestDistance = workoutRun.getWorkoutIndex() == tracker.getLongestWorkoutIndex() && workoutRun.getDataIndex() == tracker.getLongestRunIndex() ? 1 : 0;
             isBestPace = workoutRun.getWorkoutIndex() == tracker.getFastestWorkoutIndex() && workoutRun.getDataIndex() == tracker.getFastestRunIndex() ? 1 : 0;
        }
        if (isBestDistance == 0 && isBestPace == 0) {
            return BestWorkoutRun.NOT;
        }
        if (isBestDistance != 0 && isBestPace == 0) {
            return BestWorkoutRun.BEST_DISTANCE;
        }
        if (isBestDistance == 0 && isBestPace != 0) {
            return BestWorkoutRun.BEST_PACE;
        }
        return BestWorkoutRun.BEST_DISTANCE_AND_PACE;
    }

    private String formatPace(Context context, double pace, String dValue) {
        // This accepts paces from 0.005 up to, but not including, 60000 seconds per unit; anything
        // else returns dValue. Minutes and seconds are both truncated, so 90.7 becomes 1 and 30.
        if (pace < 60000 && pace >= 0.005d) {
            return String.format(context.getString(R.string.workout_pace_), Integer.valueOf((int)(pace / 60)), Integer.valueOf((int)(pace % 60)));
        }
        return dValue;
    }

    public RunSummary getSummary() {
        return summary;
    }

    public WorkoutRun getWorkoutRun() {
        return workoutRun;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public boolean isFromUserPlan() {
        return fromUserPlan;
    }

    /**
     * A run with no recorded GPS points: its distance was entered by hand (treadmill).
     */
    public boolean isManualEntry(Context context) {
        // A missing run also counts as a manual entry.
        return workoutRun == null || !workoutRun.getRouteData().hasData(context);
    }

    /**
     * Checks if workout has short run
     *
     * @param context to get configuration unit
     * @return yes/no
     */
    public boolean isShortDistance(final Context context) {
        // The caller must make sure workoutRun is not null; fillSummary only calls this after its
        // own null check.
        DistanceUnit distanceUnit = DistanceUnit.fromPreferences(context);
        boolean isImperial = distanceUnit == DistanceUnit.IMPERIAL;
        int unit = isImperial ? 2 : 1;
        double distance = workoutRun.getActualDistance(context, unit, true, 35, 0);
        double unitScale = isImperial ? 1609.344d : 1000;
        // The distance is converted back to metres and compared with 100. For example, 0.06 mi
        // times 1609.344 gives 96.6, which is short, while 0.1 km gives 100, which is not.
        return distance * unitScale < 100;
    }


    /**
     * Only fillSummary fills these fields. The time and remainingPace fields hold paces in the
     * split case and placeholder text otherwise.
     */
    public static class RunSummary {
        String pace;
        String time;
        String remainingPace;
        String distanceText;
        String remainingDistanceText;
        String distanceUnit;
        String paceUnit;
        String distanceValue;
        String duration;
        String comments;

        public String getComments() {
            return comments;
        }

        public String getDistanceUnit() {
            return distanceUnit;
        }

        public String getPaceUnit() {
            return paceUnit;
        }

        public String getPace() {
            return pace;
        }

        public String getDistanceText() {
            return distanceText;
        }

        public String getTime() {
            return time;
        }

        public String getRemainingDistanceText() {
            return remainingDistanceText;
        }

        public String getRemainingPace() {
            return remainingPace;
        }

        public String getDistanceValue() {
            return distanceValue;
        }

        public String getDuration() {
            return duration;
        }
    }

    /**
     * The order matters because fillSummary reads the workoutRun that loadWorkoutRun has just set.
     */
    public void reload(Context context) {
        loadWorkoutRun(dataIndex);
        fillSummary(context);
    }

    public enum BestWorkoutRun {
         NOT,
         BEST_DISTANCE,
         BEST_PACE,
         BEST_DISTANCE_AND_PACE }
}
