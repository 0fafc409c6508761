/*
 * Models one workout of a TrainingPlan: its exercise timeline and the list of WorkoutRun records
 * made for it, each keyed by a data index. The second constructor and
 * loadUserDataFromInternalStorage rebuild that list by scanning app storage for JSON files named
 * after the workout index and plan id. The delete methods remove runs and their files and notify
 * the application. getCurrentRunningIndex caches the position of the first run whose status is not
 * 3, appending a new run when none is left. Each method here that builds or shrinks the list
 * re-adds a default run when the list ends up empty, so position 0 can be read.
 */
package com.pelvivio.aps.runner.model.data.plan;

import android.content.Context;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

import app.utils.CycleDetector;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class Workout {

    private static final String TAG = "Workout";

    public static final int DISTANCE_UNIT_METER = 0;
    public static final int DISTANCE_UNIT_KILOMETER = 1;
    public static final int DISTANCE_UNIT_MILE = 2;
    public static final int PACE_UNIT_SEC_PER_METER = 0;
    public static final int PACE_UNIT_SEC_PER_KILOMETER = 1;
    public static final int PACE_UNIT_SEC_PER_MILE = 2;
    public static final double METERS_PER_KILOMETER = 1000.0;
    public static final double METERS_PER_MILE = 1609.344;

    private TrainingPlan trainingPlan;
    private int mIndex;
    private String mName;
    private String mShortName;
    private String mDescription;
    private int mDuration;
    /**
     * Cached list position of the current run; -1 means not yet computed, see
     * getCurrentRunningIndex.
     */
    private int mCurrentRunningIndex;
    /**
     * A position in this list is not the same thing as a run's data index.
     */
    private ArrayList<WorkoutRun> mWorkoutRuns;
    private ArrayList<Exercise> mExercises;

    /**
     * Builds a workout with no storage scan: index -1 and a single default run with data index 0.
     */
    protected Workout(final TrainingPlan trainingPlan) {
        this.trainingPlan = trainingPlan;
        mIndex = -1;
        mName = null;
        mShortName = null;
        mDescription = null;
        mDuration = 0;
        mExercises = new ArrayList<>();
        mCurrentRunningIndex = -1;
        mWorkoutRuns = new ArrayList<>();
        WorkoutRun workoutData = new WorkoutRun(this);
        mWorkoutRuns.add(workoutData);
    }

    /**
     * Unlike the empty constructor, this one needs a Context because it reads existing run files
     * from storage through initWorkoutData.
     */
    protected Workout(final TrainingPlan trainingPlan, final Context context,
                      final int index, final String name, final String shortName,
                      final String description, final int duration) {
        this.trainingPlan = trainingPlan;
        mIndex = index;
        mName = name;
        mShortName = shortName;
        mDescription = description;
        mDuration = duration;

        mExercises = new ArrayList<>();
        mCurrentRunningIndex = -1;

        initWorkoutData(context);
    }

    private void initWorkoutData(final Context context) {
        mWorkoutRuns = new ArrayList<>();

        // Prefers the stream path for an empty name, and falls back to getFilesDir when that is
        // not an existing directory.
        File dir = context.getFileStreamPath("");
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            dir = context.getFilesDir();
        }

        // A negative index skips the scan, leaving only the default run added below.
        if (mIndex >= 0 && dir.exists() && dir.isDirectory()) {
            // Files are matched by this prefix; for example, index 5 gives workout_005_ followed
            // by the plan id.
            final String extraName = String.format(Locale.US,
                    "workout_%03d_%s", mIndex, trainingPlan.getId());
            String [] pathnames = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.startsWith(extraName) && s.endsWith(".json");
                }
            });
            // Sorting is by string, so runs end up in lexical file-name order.
            Arrays.sort(pathnames);

            for (String fname : pathnames) {
                // Strips prefix and extension to get the data index: workout_005_X_2.json leaves
                // _2 and then 2, while workout_005_X.json leaves an empty string and maps to data
                // index 0.
                String dataIndexStr = fname.replace(extraName, "");
                dataIndexStr = dataIndexStr.replace(".json", "");

                int dataIndex = 0;
                if (dataIndexStr.length() > 0) {
                    dataIndexStr = dataIndexStr.replace("_", "");
                    dataIndex = Integer.valueOf(dataIndexStr);
                }

                WorkoutRun workoutRun = new WorkoutRun(dataIndex, this);
                mWorkoutRuns.add(workoutRun);
            }
        }

        // No matching files means a fresh default run, so the list is not left empty.
        if (mWorkoutRuns.size() == 0) {
            WorkoutRun workoutRun = new WorkoutRun(this);
            mWorkoutRuns.add(workoutRun);
        }
    }

    /**
     * dataIndex here is a list position, not a run's data index, and a negative value deletes
     * every run. Returns true for any negative or in-range value even if deleting the files
     * failed, and false with no side effects otherwise.
     */
    public boolean deleteWorkoutData(final Context context, final int dataIndex) {
        boolean success = false;

        if (dataIndex < 0 || dataIndex < mWorkoutRuns.size()) {
            if (dataIndex < 0) {
                for (WorkoutRun workoutRun : mWorkoutRuns) {
                    workoutRun.delete(context);
                }
                mWorkoutRuns.clear();
            } else if (mWorkoutRuns.get(dataIndex).delete(context) && mWorkoutRuns.size() > 1) {
                mWorkoutRuns.remove(dataIndex);
            }

            // need to at least have one available
            if (mWorkoutRuns.size() == 0) {
                WorkoutRun workoutRun = new WorkoutRun(this);
                mWorkoutRuns.add(workoutRun);
            }

            // Reached only on the true path, after the list has been made non-empty again.
            RunnerAndroidApplication.getInstance().notifyWorkoutDeleted();
            success = true;
        }

        return success;
    }

    /**
     * Matches on each run's data index rather than its list position; a negative value behaves
     * like deleteWorkoutData with a negative argument. Returns false and sends no notification
     * when no run with that data index was deleted.
     */
    public boolean deleteWorkoutDataByDataIndex(final Context context, final int dataIndex) {
        boolean success = false;

        if ( dataIndex < 0 ) {
            for (WorkoutRun workoutRun : mWorkoutRuns) {
                workoutRun.delete(context);
            }
            mWorkoutRuns.clear();
            success = true;
        } else {
            if ( mWorkoutRuns != null ) {
                for ( int i = 0; i < mWorkoutRuns.size(); i++ ) {
                    if (mWorkoutRuns.get(i).getDataIndex() == dataIndex && mWorkoutRuns.get(i).delete(context)) {
                        mWorkoutRuns.remove(i);
                        success = true;
                    }
                }
            }
        }

        if ( success ) {
            // need to at least have one available
            if ( mWorkoutRuns.size() == 0) {
                WorkoutRun workoutRun = new WorkoutRun(this);
                mWorkoutRuns.add(workoutRun);
            }
            RunnerAndroidApplication.getInstance().notifyWorkoutDeleted();
        }

        return success;
    }

    /**
     * Counts only the leading streak of status 3 entries: statuses 3,3,1,3 give 2.
     */
    public int getCompletedWorkoutDataAmount() {
        int retVal = 0;

        for (WorkoutRun workoutData : mWorkoutRuns) {
            if (workoutData.getUserData().getStatus() == 3) {
                retVal++;
            } else {
                break;
            }
        }

        return retVal;
    }

    public int getCount() {
        return mExercises.size();
    }

    /**
     * The result is cached until recompute is passed. If every run has status 3, a new run is
     * appended with data index highest + 1 (highest 2 gives 3). This method can therefore grow the list
     * in memory.
     */
    public int getCurrentRunningIndex(boolean recompute) {
        if (mCurrentRunningIndex == -1 || recompute) {
            mCurrentRunningIndex = -1;
            for (int i = 0; i < mWorkoutRuns.size(); i++) {
                if (mWorkoutRuns.get(i).getUserData().getStatus() != 3) {
                    mCurrentRunningIndex = i;
                    break;
                }
            }
            if (mCurrentRunningIndex == -1) {
                // every run is complete, so start a new one
                int nextDataIndex = 0;
                for (WorkoutRun run : mWorkoutRuns) {
                    nextDataIndex = Math.max(nextDataIndex, run.getDataIndex() + 1);
                }
                WorkoutRun workoutRun = new WorkoutRun(nextDataIndex, this);
                mWorkoutRuns.add(workoutRun);
                mCurrentRunningIndex = mWorkoutRuns.size() - 1;
            }
        }
        return mCurrentRunningIndex;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Returns null instead of throwing for an out-of-range index.
     */
    public Exercise getExercise(int index) {
        Exercise exercise;
        try {
            exercise = mExercises.get(index);
        } catch (IndexOutOfBoundsException e) {
            exercise = null;
        }

        return exercise;
    }

    /**
     * Intervals are half-open, with the start inclusive and the end exclusive. The first matching
     * exercise in list order wins, and times outside 0 to mDuration return null without scanning.
     */
    public Exercise getExerciseAtTime(long time) {
        if (time >= 0 && time < mDuration) {
            for (Exercise e : mExercises) {
                if (time >= e.getStartTime() && time < e.getEndTime()) {
                    return e;
                }
            }
        }

        return null;
    }


    /**
     * Needs at least two exercises, because it removes the last and then the first from a copy;
     * with fewer, remove throws IndexOutOfBoundsException. The first exercise goes into the map at
     * key 0 and the last at key 1. Only the middle ones reach CycleDetector.findCycle, so for
     * A,B,C,B,C,D it sees B,C,B,C. A zero cycle length is replaced by a result over the whole
     * middle list with length 0. Working on a copy leaves mExercises untouched.
     */
    public CycleDetector.CycleResult getExerciseInGroup()
    {
        ArrayList<Exercise> workoutEx = getExercises();
        ArrayList<Exercise> copy = new ArrayList<Exercise>(workoutEx);
        Exercise lastEx = copy.remove(copy.size()-1);
        Exercise init = copy.remove(0);

        HashMap<Integer,Exercise> map = new HashMap<Integer, Exercise>();
        map.put(0,init);
        map.put(1, lastEx);
        CycleDetector.CycleResult cycleResult = CycleDetector.findCycle(copy);
        if ( cycleResult.getCycleLength() == 0 ) {
            cycleResult = new CycleDetector.CycleResult(copy,0);
            cycleResult.setCycleMap(map);
        } else {
            cycleResult.setCycleMap(map);
        }
        return cycleResult;
    }

    /**
     * Returns the live list, not a copy, so callers share it with this workout.
     */
    protected ArrayList<Exercise> getExercises() {
        return mExercises;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Scans from the end for the last run with status 3 and returns its data index, not its
     * position. Returns 0 when no run has status 3, which is the same value as a complete run with
     * data index 0.
     */
    public int getLastCompleteWorkDateIndex() {
        int retVal = 0;

        for (int i = mWorkoutRuns.size() - 1; i >= 0; --i) {
            WorkoutRun workoutRun = mWorkoutRuns.get(i);
            if (workoutRun.getUserData().getStatus() == 3) {
                retVal =  workoutRun.getDataIndex();
                break;
            }
        }

        return retVal;
    }

    public String getName() {
        return mName;
    }

    /**
     * Out-of-range positions fall back to position 0 rather than throwing.
     */
    public RouteData getRouteData(int dateIndex) {
        if (dateIndex >= mWorkoutRuns.size() || dateIndex < 0) {
            dateIndex = 0;
        }

        return mWorkoutRuns.get(dateIndex).getRouteData();
    }

    public String getShortName() {
        return mShortName;
    }

    public TrainingPlan getTrainingPlan() {
        return trainingPlan;
    }

    public int getTrainingPlanIndex() {
        return trainingPlan.getIndex();
    }

    public int getTrainingPlanUniqueId() {
        return trainingPlan.getUniqueId();
    }

    /**
     * Uses the same position-0 fallback as getRouteData.
     */
    public RunData getUserData(int dateIndex) {
        if (dateIndex >= mWorkoutRuns.size() || dateIndex < 0) {
            dateIndex = 0;
        }

        return mWorkoutRuns.get(dateIndex).getUserData();
    }

    /**
     * There is no fallback here: an out-of-range position throws.
     */
    public WorkoutRun getWorkoutRun(int index) {
        return mWorkoutRuns.get(index);
    }

    // looks up by data index, not by list position
    public WorkoutRun getWorkoutRunByDataIndex(int dataIndex) {
        if ( mWorkoutRuns != null ) {
            for (WorkoutRun workoutRun : mWorkoutRuns) {
                if (dataIndex == workoutRun.getDataIndex() ) {
                    return workoutRun;
                }
            }
        }
        // Returns null when no run has that data index.
        return null;
    }

    public ArrayList<WorkoutRun> getWorkoutRuns() {
        return mWorkoutRuns;
    }

    /**
     * Reads only the run at position 0, not the current running one.
     */
    public int getWorkoutStatus() {
        return mWorkoutRuns.get(0).getUserData().getStatus();
    }

    public int getWotkoutRunSize() {
        return mWorkoutRuns.size();
    }

    /**
     * Replaces the in-memory run list with a fresh storage scan before loading each run's data, so
     * any runs appended in memory are replaced by whatever the scan finds.
     */
    public void loadUserDataFromInternalStorage(final Context context) {
        initWorkoutData(context);
        for (WorkoutRun workoutRun : mWorkoutRuns) {
            workoutRun.getUserData().loadFromInternalStorage(context);
        }
    }

    /**
     * Overrides the cached value that getCurrentRunningIndex returns when recompute is false.
     */
    protected void setCurrentRunningIndex(int index) {
        mCurrentRunningIndex = index;
    }

    protected void setDescription(String description) {
        mDescription = description;
    }

    protected void setDuration(int duration) {
        mDuration = duration;
    }

    protected void setExercises(ArrayList<Exercise> list) {
        mExercises = list;
    }

    protected void setIndex(int index) {
        mIndex = index;
    }

    protected void setName(String name) {
        mName = name;
    }

    protected void setShortName(String shortName) {
        mShortName = shortName;
    }

    protected void setTrainingPlan(TrainingPlan trainingPlan) {
        this.trainingPlan = trainingPlan;
    }

    /**
     * The list passed in is used directly as the run list.
     */
    protected void setWorkoutDatas(ArrayList<WorkoutRun> r) {
        mWorkoutRuns = r;
    }
}
