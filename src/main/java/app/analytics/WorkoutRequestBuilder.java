/*
 * Builds the pieces of an upload for a workout run: a request body holding the run's packed data
 * file, and an endurance request carrying distance, pace, time, feeling, comments and calories.
 * When the run's distance came from GPS and was not typed in, the request also splits that
 * distance into jog and walk parts using per-segment data. A nested tracker scans the default plan
 * and the free-run workout for the longest and fastest runs. One shared tracker instance is
 * created lazily and computes its results on construction.
 */
package app.analytics;

import android.content.Context;

import com.ralnoro.consumer.spider.apis.request.EnduranceWorkoutRequest;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.Exercise;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.SegmentExerciseRunData;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

public abstract class WorkoutRequestBuilder
{
    private static BestRunTracker tracker;

    public static RequestBody buildRunFileBody(
        final Context context, final Workout workout, int iteration)
    {
        // Returns null when no run exists for this iteration, when packing gives no file name, or
        // when the named file is missing from the app's private files, so callers must handle an
        // absent body.
        if (workout.getWorkoutRun(iteration) == null) return null;

        String runDataFileName = workout.getWorkoutRun(iteration).packForCloudStorage(context);
        File runDataFile = null;

        if (runDataFileName != null) runDataFile = context.getFileStreamPath(runDataFileName);

        if (runDataFile != null && !runDataFile.exists()) runDataFile = null;

        RequestBody runDataFileBody = null;

        if (runDataFile != null) {
            runDataFileBody = RequestBody.create(MediaType.parse("*"), runDataFile);
        }

        return runDataFileBody;
    }

    /**
     * Lazily creates one shared tracker. Its bests are computed in the constructor, so later runs
     * are reflected only if computeBests is called again.
     */
    public static BestRunTracker getBestRunTracker()
    {
        if (tracker == null) {
            tracker = new BestRunTracker();
        }

        return tracker;
    }

    public static boolean isRunType(int segId)
    {
        return Exercise.isRunType(segId);
    }

    public static EnduranceWorkoutRequest buildEnduranceRequest(Context context, Workout workout, int iteration)
    {
        WorkoutRun workoutRun = workout.getWorkoutRun(iteration);

        RunData data = workoutRun.getUserData();

        if (data == null) return null;

        // Only runs whose status is 3 produce a request; any other status returns null, as does a
        // run without user data.
        if (data.getStatus() != 3) return null;

        double distance = workoutRun.getDistance(context, 0, false,35.00f,0);
        double pace = workoutRun.getPace(context, 0, false, 35.00f,0);

        int elapsedTime = data.getExercisingTime();
        boolean enduranceAdvanced = false;

        if (data.getGpsDistance() > 0 && data.getEnteredDistance() <= 0) {
            enduranceAdvanced = true;
        }

        double walkDistance = 0;
        double jogDistance = 0;

        double walkPace = 0;
        double jogPace = 0;

        // split the run into jog and walk parts when the distance comes from GPS
        if (enduranceAdvanced) {
            double walkTime = 0;
            double jogTime = 0;
            double tempElapsedTime = 0;

            // Run-type segments add to the jog totals, while every segment with positive time adds
            // to the overall segment time that decides whether split data exists.
            for (Map.Entry<Integer, SegmentExerciseRunData> entry : data.getmSegmentExerciseRunDataMap().entrySet()) {
                if (isRunType(entry.getKey())) {
                    if (entry.getValue().getDistance() > 0) jogDistance += entry.getValue().getDistance();
                    if (entry.getValue().getTime() > 0) jogTime += entry.getValue().getTime();
                }
                if (entry.getValue().getTime() > 0) tempElapsedTime += entry.getValue().getTime();
            }

            // With no timed segments the split is dropped and the request carries only the total
            // distance and average pace.
            if (tempElapsedTime == 0) {
                enduranceAdvanced = false;
            }
            else {
                double totalDistance = data.getGpsDistance();

                // Jog figures are clamped to the GPS total and the elapsed time so the walk
                // remainders never go negative. For example, GPS distance 5.0, jog distance 3.2,
                // elapsed 1,800,000 and jog time 1,200,000 give walk distance 1.8 and walk time
                // 600,000. After dividing by 1000, jog pace is 1200 / 3.2 = 375 and walk pace is
                // 600 / 1.8 ≈ 333.3.
                if (jogDistance > totalDistance) jogDistance = totalDistance;

                if (jogTime > elapsedTime) jogTime = elapsedTime;

                walkDistance = totalDistance - jogDistance;
                walkTime = elapsedTime - jogTime;

                jogTime = jogTime / 1000;
                walkTime = walkTime / 1000;

                if (jogDistance > 0) jogPace = jogTime / jogDistance;
                if (walkDistance > 0) walkPace = walkTime / walkDistance;

                // Both parts are rounded half up to two decimals before summing, so the reported
                // total can differ slightly from the raw GPS distance; for example, 3.214 + 1.786
                // becomes 3.21 + 1.79 = 5.00. The jog and walk distances themselves are sent
                // unrounded.
                BigDecimal jogBD = new BigDecimal(jogDistance);
                BigDecimal walkBD = new BigDecimal(walkDistance);

                jogBD = jogBD.setScale(2, BigDecimal.ROUND_HALF_UP);
                walkBD = walkBD.setScale(2, BigDecimal.ROUND_HALF_UP);

                distance = jogBD.doubleValue() + walkBD.doubleValue();
            }
        }

        EnduranceWorkoutRequest workoutRequest = new EnduranceWorkoutRequest();

        workoutRequest.setTrainingPlanUniqueId(RunnerAndroidApplication.getInstance().getDefaultPlan().getUniqueId());
        workoutRequest.setWorkoutName(workout.getName());
        workoutRequest.setCompletionDate(data.getDateOfCompletion());
        workoutRequest.setIteration(iteration);
        workoutRequest.setElapsedTime(data.getExercisingTime());
        workoutRequest.setDistance(distance);
        // The average pace stays the value computed before the split; only the distance is
        // replaced.
        workoutRequest.setAveragePace(pace);
        // Split fields are left null unless the split was computed.
        workoutRequest.setWalkDistance(enduranceAdvanced ? walkDistance : null);
        workoutRequest.setWalkPace(enduranceAdvanced ? walkPace : null);
        workoutRequest.setJogDistance(enduranceAdvanced ? jogDistance : null);
        workoutRequest.setJogPace(enduranceAdvanced ? jogPace : null);
        workoutRequest.setFeeling(data.getFeeling());
        workoutRequest.setMessage(data.getComments());
        workoutRequest.setWorkoutIndex(workout.getIndex());
        workoutRequest.setCalories(data.getCalories());

        return workoutRequest;
    }

    public static class BestRunTracker
    {
        /**
         * Indices start at -1 and stay -1 when no run qualifies. The workout index equals the
         * plan's workout count when the best run belongs to the free-run workout.
         */
        private int fastestWorkoutIndex = -1;
        private int fastestRunIndex = -1;
        private int longestWorkoutIndex = -1;
        private int longestRunIndex = -1;

        public BestRunTracker()
        {
            computeBests();
        }

        public int getLongestWorkoutIndex()
        {
            return longestWorkoutIndex;
        }

        public int getLongestRunIndex()
        {
            return longestRunIndex;
        }

        public int getFastestWorkoutIndex()
        {
            return fastestWorkoutIndex;
        }

        public int getFastestRunIndex()
        {
            return fastestRunIndex;
        }

        /**
         * Only workouts with status 3 are considered. A run becomes longest on a strictly greater
         * distance and fastest on a strictly lower positive pace, so zero paces are ignored and
         * ties keep the run found first.
         */
        public void computeBests()
        {
            TrainingPlan trainingPlan = RunnerAndroidApplication.getInstance().getDefaultPlan();

            Workout workout;
            final int numWorkouts = trainingPlan.getWorkoutCount();
            int numRuns;
            double longestDistance = 0;
            double fastestPace = Double.MAX_VALUE;
            double distance, pace;

            for (int i = 0; i < trainingPlan.getWorkoutCount(); ++i) {
                workout = trainingPlan.getWorkout(i);
                numRuns = workout.getWorkoutRuns().size();

                // Runs are visited from last to first, so among equal results within one plan
                // workout the higher run index wins.
                for (int j = numRuns - 1; j >= 0; --j) {
                    if (workout.getWorkoutStatus() != 3) {
                        continue;
                    }

                    distance = workout.getWorkoutRun(j).getDistance(RunnerAndroidApplication.getInstance(), 2, false);

                    if (distance > longestDistance) {
                        longestWorkoutIndex = i;
                        longestRunIndex = j;
                        longestDistance = distance;
                    }

                    pace = workout.getWorkoutRun(j).getPace(RunnerAndroidApplication.getInstance(), 2, false);

                    if ((pace > 0) && (pace < fastestPace)) {
                        fastestWorkoutIndex = i;
                        fastestRunIndex = j;
                        fastestPace = pace;
                    }
                }
            }

            // Don't forget Freerun workout
            workout = RunnerAndroidApplication.getInstance().getFreerunPlanField().getWorkout(0);
            numRuns = workout.getWorkoutRuns().size();

            for (int j = 0; j < numRuns; ++j) {
                if (workout.getWorkoutStatus() != 3) {
                    continue;
                }

                distance = workout.getWorkoutRun(j).getDistance(RunnerAndroidApplication.getInstance(), 2, false);

                if (distance > longestDistance) {
                    // The free-run workout is reported with index numWorkouts, one past the last
                    // plan workout, and it replaces a plan best only when it strictly beats it.
                    longestWorkoutIndex = numWorkouts;
                    longestRunIndex = j;
                    longestDistance = distance;
                }

                pace = workout.getWorkoutRun(j).getPace(RunnerAndroidApplication.getInstance(), 2, false);

                if ((pace > 0) && (pace < fastestPace)) {
                    fastestWorkoutIndex = numWorkouts;
                    fastestRunIndex = j;
                    fastestPace = pace;
                }
            }
        }
    }
}
