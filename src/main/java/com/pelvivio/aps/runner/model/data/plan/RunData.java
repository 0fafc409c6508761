/*
 * Holds one user's recorded result for a workout run and persists it as a JSON file in the app's
 * private storage. The result covers status, times, distances, feeling, comments, calories, share
 * option, per-segment time and distance keyed by an integer, and optional abort details.
 * asJSONObject and loadFromInternalStorage use the same FIELD_ keys, so they mirror each other,
 * and saveToInternalStorage writes the asJSONObject output. The file name comes from the owning
 * WorkoutRun and the data index, and delete both removes the file and resets fields through init.
 * Calories are derived from the segment times, and default comments are built from string
 * resources and recognised again by regex resources.
 */
package com.pelvivio.aps.runner.model.data.plan;

import android.content.Context;

import com.pelvivio.runner.pojo.CommunityShareOption;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import app.analytics.CalorieCalculator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RunData {
    private static final String TAG = "WorkoutUserData";

    public static final String FIELD_GUID = "guid";
    public static final String FIELD_DATE_OF_COMPLETION = "DateOfCompletion";
    public static final String FIELD_ENTERED_DISTANCE = "EnteredDistance";
    public static final String FIELD_GPS_DISTANCE = "GpsDistance";
    public static final String FIELD_STATUS = "Status";
    public static final String FIELD_EXERCISING_TIME = "ExercisingTime";
    public static final String FIELD_ELAPSED_TIME = "ElapsedTime";
    public static final String FIELD_FEELING = "Feeling";
    public static final String FIELD_COMMENTS = "Comments";
    public static final String FIELD_CALORIES = "calories";
    public static final String FIELD_SHARE_OPTION = "shareOption";
    public static final String FIELD_SEGMENT_EXERCISE_DATA = "SegmentExerciseData";
    public static final String FIELD_SEGMENT_EXERCISE_DATA_DISTANCE = "SegmentExerciseDataTDistance";
    public static final String FIELD_SEGMENT_EXERCISE_DATA_TIME = "SegmentExerciseDataTime";

    /**
     * Keys of the nested abort object, which is written only when mAbortInfo is set.
     */
    public static final String FIELD_ABORT_INFO = "abortInfo";
    public static final String FIELD_ABORT_INFO_EXERCISE_INDEX = "exerciseIndex";
    public static final String FIELD_ABORT_INFO_EXERCISE_TYPE = "exerciseType";
    public static final String FIELD_ABORT_INFO_REVISED_ELAPSED_TIME = "revisedElapsedTime";
    public static final String FIELD_ABORT_INFO_REVISED_EXERCISE_TIME = "revisedExerciseTime";

    private static final String REG_DEFAULT_COMMENTS = "";
    private static final String REG_DEFAULT_COMMENTS_DISTANCE = "";

    /**
     * Values kept in mStatus and stored in JSON as plain ints.
     */
    public static final int STATUS_NOT_STARTED = 0;
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_ABORTED = 2;
    public static final int STATUS_COMPLETE = 3;

    /**
     * Zero selects the base file name; any other value adds a three-digit suffix, see getFilePath.
     */
    private int mDataIndex;

    private WorkoutRun workoutRun;

    private int mStatus;
    private int mExercisingTime;
    private int mElapsedTime;
    private int mFeeling;
    /**
     * Milliseconds since the epoch; stays 0 until a setter is called or a stored value is loaded.
     */
    private long mDateOfCompletion;
    private CommunityShareOption mShareOption;
    private double mEnteredDistance;
    private double mGpsDistance;
    /**
     * -1 means unknown: calculateCalories also sets it when the stored body weight is negative.
     */
    private int mCalories = -1;
    private String mComments;
    private String mFilePath;
    /**
     * Keyed by the exerciseIndex given to addSegmentExerciseUserData; in JSON the keys are the
     * decimal string form of these ints.
     */
    private Map<Integer, SegmentExerciseRunData> mSegmentExerciseRunDataMap;
    private String mGuid;
    private AbortInfo mAbortInfo;

    protected RunData(WorkoutRun workoutRun) {
        init(0, workoutRun);
    }

    protected RunData(WorkoutRun workoutRun, int dataIndex) {
        init(dataIndex, workoutRun);
    }

    /**
     * Accumulates rather than overwrites, creating the entry on first use. Example: a fresh entry
     * has distance -1000, so adding 2.5 gives 2.5, and a later 1.0 gives 3.5.
     */
    public void addSegmentExerciseUserData(final int exerciseIndex, final double exerciseTime, final double enteredDistance) {

        if (!mSegmentExerciseRunDataMap.containsKey(exerciseIndex)) {
            mSegmentExerciseRunDataMap.put(exerciseIndex, new SegmentExerciseRunData(exerciseIndex));
        }

        SegmentExerciseRunData segmentExerciseRunData = mSegmentExerciseRunDataMap.get(exerciseIndex);

        // Zero or negative times are ignored, so a caller can pass 0 to add distance only.
        if(exerciseTime > 0)
            segmentExerciseRunData.setTime(segmentExerciseRunData.getTime() + exerciseTime);

        // A negative enteredDistance is ignored. A negative stored distance is treated as "none
        // yet" and is replaced instead of summed, so the sentinel never leaks into a total.
        if(enteredDistance >= 0){
            if(segmentExerciseRunData.getDistance() < 0){
                segmentExerciseRunData.setDistance(enteredDistance);
            } else {
                segmentExerciseRunData.setDistance(segmentExerciseRunData.getDistance() + enteredDistance);
            }
        }
    }

    /**
     * Builds the full persisted form. Returns null if any put throws, and saveToInternalStorage
     * treats null as a failed save.
     */
    public JSONObject asJSONObject() {
        JSONObject result = new JSONObject();

        try {
            result.put(FIELD_STATUS, mStatus);
            result.put(FIELD_EXERCISING_TIME, mExercisingTime);
            result.put(FIELD_ELAPSED_TIME, mElapsedTime);
            result.put(FIELD_FEELING, mFeeling);
            result.put(FIELD_COMMENTS, mComments);
            result.put(FIELD_DATE_OF_COMPLETION, mDateOfCompletion);
            result.put(FIELD_ENTERED_DISTANCE, mEnteredDistance);
            result.put(FIELD_GPS_DISTANCE, mGpsDistance);
            result.put(FIELD_GUID, mGuid);
            result.put(FIELD_CALORIES, mCalories);

            // Side effect: serializing also fixes a missing share option to FRIENDS on this
            // object.
            if (mShareOption == null) {
                mShareOption = CommunityShareOption.FRIENDS;
            }
            // The enum object is stored as is, and loading reads it back with
            // CommunityShareOption.valueOf, so its serialized text must be the constant's name.
            result.put(FIELD_SHARE_OPTION, mShareOption);

            JSONObject jsonSegmentExerciseRunDataMap = new JSONObject();
            JSONObject jsonSegmentExerciseRunData;

            if (mSegmentExerciseRunDataMap.size() > 0) {
                for (Map.Entry<Integer, SegmentExerciseRunData> entry : mSegmentExerciseRunDataMap.entrySet()) {
                    jsonSegmentExerciseRunData = new JSONObject();
                    jsonSegmentExerciseRunData.put(FIELD_SEGMENT_EXERCISE_DATA_TIME, entry.getValue().getTime());
                    jsonSegmentExerciseRunData.put(FIELD_SEGMENT_EXERCISE_DATA_DISTANCE, entry.getValue().getDistance());

                    // JSON object keys must be strings; loadFromInternalStorage turns them back
                    // into ints with Integer.valueOf.
                    jsonSegmentExerciseRunDataMap.put(String.valueOf(entry.getKey()), jsonSegmentExerciseRunData);
                }
            }

            result.put(FIELD_SEGMENT_EXERCISE_DATA, jsonSegmentExerciseRunDataMap);

            JSONObject jsonAbortInfo = null;
            if (mAbortInfo != null) {
                jsonAbortInfo = new JSONObject();

                jsonAbortInfo.put(FIELD_ABORT_INFO_EXERCISE_INDEX, AbortInfo.exerciseIndexOf(mAbortInfo));
                jsonAbortInfo.put(FIELD_ABORT_INFO_EXERCISE_TYPE, AbortInfo.exerciseTypeOf(mAbortInfo));
                jsonAbortInfo.put(FIELD_ABORT_INFO_REVISED_ELAPSED_TIME, AbortInfo.revisedElapsedTimeOf(mAbortInfo));
                jsonAbortInfo.put(FIELD_ABORT_INFO_REVISED_EXERCISE_TIME, AbortInfo.revisedExerciseTimeOf(mAbortInfo));
            }
            // org.json removes the key when the value is null, so a run without abort info has no
            // abortInfo entry in the file.
            result.put(FIELD_ABORT_INFO, jsonAbortInfo);
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }

    /**
     * Resets the user-entered state to "not started". mCalories, mDateOfCompletion, mShareOption
     * and the cached mFilePath are not touched, so they keep their values after delete.
     */
    private void init(final int dataIndex, final WorkoutRun workoutRun) {
        mDataIndex = dataIndex;
        this.workoutRun = workoutRun;

        mStatus = STATUS_NOT_STARTED;
        mExercisingTime = 0;
        mElapsedTime = 0;
        mFeeling = 0;
        mComments = new String();
        // Negative distances act as "not entered" markers, in line with the negative test in
        // addSegmentExerciseUserData.
        mEnteredDistance = -10000;
        mGpsDistance = -10000;
        mSegmentExerciseRunDataMap = new HashMap<Integer, SegmentExerciseRunData>();
        mGuid = "";
        mAbortInfo = null;
    }

    /**
     * Sets mCalories from the body weight and the summed segment times, split into run-type and
     * other time by passing each map key to Exercise.isRunType.
     */
    public void calculateCalories() {
        double bodyWeightLbs = RunnerAndroidApplication.getAppConfig().getWeightStore().getWeightText();
        // A negative weight yields -1 and an empty segment map yields 0, both before any summing.
        if (bodyWeightLbs < 0)  {
            mCalories = -1;
            return;
        } else if (mSegmentExerciseRunDataMap == null || mSegmentExerciseRunDataMap.size() == 0) {
            mCalories = 0;
            return;
        }

        // Only positive times count. Example: run-type segments of 1,200,000 ms and 600,000 ms
        // give walkRunTime 1,800,000, which is passed on as 0.5 hours.
        double bikeTime = 0;
        double walkRunTime = 0;
        for (Map.Entry<Integer, SegmentExerciseRunData> entry : mSegmentExerciseRunDataMap.entrySet()) {
            if (Exercise.isRunType(entry.getKey())) {
                if (entry.getValue().getTime() > 0) {
                    walkRunTime += entry.getValue().getTime();
                }
            } else {
                if (entry.getValue().getTime() > 0) {
                    bikeTime += entry.getValue().getTime();
                }
            }
        }
        // convert milliseconds to hours
        mCalories = CalorieCalculator.calculateCalories(bodyWeightLbs, bikeTime / 1000.0 / 60.0 / 60.0, walkRunTime / 1000.0 / 60.0 / 60.0);
    }

    /**
     * Regenerates comments only while they are empty or still match a default pattern, so text the
     * user typed is never overwritten.
     */
    public void checkAndUpdateComments(Context context, final boolean useImperial, final float earthRadiusInMeters, final float avgRunStrideLength){
        if(!isDefaultComments(context)){
            return;
        }
        generateDefaultComments(context, useImperial, earthRadiusInMeters, avgRunStrideLength);
    }

    /**
     * The distance reset uses a negative sentinel, so the next addSegmentExerciseUserData call
     * replaces it rather than adding to it.
     */
    public void clearSegmentExerciseUserData(boolean clearTime, boolean clearDistance){
        for (Map.Entry<Integer, SegmentExerciseRunData> entry: mSegmentExerciseRunDataMap.entrySet()) {
            if(clearTime)
                entry.getValue().setTime(0);
            if(clearDistance)
                entry.getValue().setDistance(-10000);
        }
    }

    /**
     * Fields are reset only when the file removal succeeds, so a failed delete leaves both file
     * and memory as they were.
     */
    public boolean delete(Context context) {
        if (deleteFromInternalStorage(context)) {
            init(0, workoutRun);
            return true;
        }

        return false;
    }

    /**
     * A file that does not exist counts as deleted and returns true.
     */
    private boolean deleteFromInternalStorage(Context context) {
        File file = context.getFileStreamPath(getFilePath());
        boolean result = true;
        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Computed once and cached. Example: workout index 7, plan id abc and data index 0 give
     * workout_007_abc.json, while data index 2 gives workout_007_abc_002.json.
     */
    private String getFilePath() {
        if (mFilePath == null) {
            if (mDataIndex == 0) {
                mFilePath = String.format("workout_%03d_%s.json", workoutRun.getWorkoutIndex(), workoutRun.getTrainingPlanId());
            } else {
                mFilePath = String.format("workout_%03d_%s_%03d.json", workoutRun.getWorkoutIndex(), workoutRun.getTrainingPlanId(), mDataIndex);
            }
        }
        return mFilePath;
    }

    /**
     * Passes 2 for imperial or 1 for metric to getDistance, and uses the distance-bearing format
     * only when the result is positive; otherwise it uses the name-only format.
     */
    public void generateDefaultComments(Context context, boolean useImperial, float earthRadiusInMeters, float avgRunStrideLength){
        double distance = workoutRun.getDistance(context, useImperial ? 2 : 1, false, earthRadiusInMeters, avgRunStrideLength);
        if(distance > 0){
            mComments = context.getString(useImperial ?  R.string.format_default_comments_distance_imperial : R.string.format_default_comments_distance_metric, (float)distance, workoutRun.getWorkoutName(), RunnerAndroidApplication.getExternalAppName());
        } else {
            mComments = context.getString(R.string.format_default_comments, workoutRun.getWorkoutName(),RunnerAndroidApplication.getExternalAppName());
        }
    }

    /**
     * Same as the overload above, but without the earth-radius and stride arguments for
     * getDistance.
     */
    public void generateDefaultComments(Context context, boolean useImperial){
        double distance = workoutRun.getDistance(context, useImperial ? 2 : 1, false);
        if(distance > 0){
            mComments = context.getString(useImperial ?  R.string.format_default_comments_distance_imperial : R.string.format_default_comments_distance_metric, (float)distance, workoutRun.getWorkoutName(), RunnerAndroidApplication.getExternalAppName());
        } else {
            mComments = context.getString(R.string.format_default_comments, workoutRun.getWorkoutName(),RunnerAndroidApplication.getExternalAppName());
        }
    }

    public AbortInfo getAbortInfo() {
        return mAbortInfo;
    }

    public int getCalories() {
        return mCalories;
    }

    public String getComments() {
        return mComments;
    }

    /**
     * Returns the epoch itself when no completion date was ever set.
     */
    public Date getDateOfCompletion() {
        return new Date(mDateOfCompletion);
    }

    public int getElapsedTime() {
        return mElapsedTime;
    }

    public double getEnteredDistance() {
        return mEnteredDistance;
    }

    public int getExercisingTime() {
        return mExercisingTime;
    }

    public int getFeeling() {
        return mFeeling;
    }

    public double getGpsDistance() {
        return mGpsDistance;
    }

    public String getGuid() {
        return mGuid;
    }

    public CommunityShareOption getShareOption() {
        return mShareOption;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Returns the live map, so changes by the caller affect what is saved and what
     * calculateCalories sees.
     */
    public Map<Integer, SegmentExerciseRunData> getmSegmentExerciseRunDataMap() {
        return mSegmentExerciseRunDataMap;
    }

    /**
     * Pattern.matches needs the whole comment to match one of the two default regexes, so a
     * default text the user has edited no longer counts as default.
     */
    public boolean isDefaultComments(Context context){
        if(mComments == null || mComments.length() == 0) return true;
        String r = context.getString(R.string.format_default_comments_reg);
        String d = context.getString(R.string.format_default_comments_distance_reg);
        if(Pattern.matches(r, mComments) || Pattern.matches(d, mComments)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when the file is missing or on I/O or JSON errors. Fields read before a JSON
     * error keep their new values.
     */
    public boolean loadFromInternalStorage(Context context) {
        try {
            File file = context.getFileStreamPath(getFilePath());
            if (!file.exists()) {
                return false;
            }

            FileInputStream inputStream = context.openFileInput(getFilePath());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int size;
            while ((size = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, size);
            }
            inputStream.close();
            byte[] contents = byteArrayOutputStream.toByteArray();
            // Only keys present in the file overwrite fields; absent ones keep their current
            // in-memory values.
            JSONObject jsonObject = new JSONObject(new String(contents));

            if (jsonObject.has(FIELD_STATUS)) {
                mStatus = jsonObject.getInt(FIELD_STATUS);
            }
            if (jsonObject.has(FIELD_EXERCISING_TIME)) {
                mExercisingTime = jsonObject.getInt(FIELD_EXERCISING_TIME);
            }
            if (jsonObject.has(FIELD_ELAPSED_TIME)) {
                mElapsedTime = jsonObject.getInt(FIELD_ELAPSED_TIME);
            }
            if (jsonObject.has(FIELD_FEELING)) {
                mFeeling = jsonObject.getInt(FIELD_FEELING);
            }
            if (jsonObject.has(FIELD_COMMENTS)) {
                mComments = jsonObject.getString(FIELD_COMMENTS);
            }
            if (jsonObject.has(FIELD_DATE_OF_COMPLETION)) {
                mDateOfCompletion = jsonObject.getLong(FIELD_DATE_OF_COMPLETION);
            }
            if (jsonObject.has(FIELD_ENTERED_DISTANCE)) {
                mEnteredDistance = jsonObject.getDouble(FIELD_ENTERED_DISTANCE);
            }
            if (jsonObject.has(FIELD_GPS_DISTANCE)) {
                mGpsDistance = jsonObject.getDouble(FIELD_GPS_DISTANCE);
            }
            if (jsonObject.has(FIELD_GUID)) {
                mGuid = jsonObject.getString(FIELD_GUID);
            }
            if (jsonObject.has(FIELD_CALORIES)) {
                mCalories = jsonObject.getInt(FIELD_CALORIES);
            }
            if (jsonObject.has(FIELD_SHARE_OPTION)) {
                String shareOption = jsonObject.getString(FIELD_SHARE_OPTION);
                mShareOption = CommunityShareOption.valueOf(shareOption);
            }
            // Covers both a missing key and an older file without a share option.
            if(mShareOption == null) {
                mShareOption = CommunityShareOption.FRIENDS; //Always default to Friends
            }
            // Segments are merged through addSegmentExerciseUserData, so stored times add onto any
            // entries already in the map rather than replacing them.
            if (jsonObject.has(FIELD_SEGMENT_EXERCISE_DATA)) {
                JSONObject jsonMap = jsonObject.getJSONObject(FIELD_SEGMENT_EXERCISE_DATA);
                if (jsonMap != null && jsonMap.length() > 0) {
                    Iterator<String> jsonSegmentExerciseRunDataMapKeys = jsonMap.keys();
                    if (jsonSegmentExerciseRunDataMapKeys != null) {
                        while (jsonSegmentExerciseRunDataMapKeys.hasNext()) {
                            String key = jsonSegmentExerciseRunDataMapKeys.next();
                            JSONObject jsonObj = jsonMap.getJSONObject(key);
                            double time = jsonObj.getDouble(FIELD_SEGMENT_EXERCISE_DATA_TIME);
                            double dist = jsonObj.getDouble(FIELD_SEGMENT_EXERCISE_DATA_DISTANCE);
                            addSegmentExerciseUserData(Integer.valueOf(key), time, dist);
                        }
                    }
                }
            }

            JSONObject jsonAbortInfo = null;
            // The whole AbortInfo is replaced only when the key is present; otherwise any existing
            // mAbortInfo stays.
            if (jsonObject.has(FIELD_ABORT_INFO)) {
                jsonAbortInfo = jsonObject.getJSONObject(FIELD_ABORT_INFO);
                if (jsonAbortInfo != null) {
                    mAbortInfo = new AbortInfo(
                            jsonAbortInfo.getInt(FIELD_ABORT_INFO_EXERCISE_INDEX),
                            jsonAbortInfo.getInt(FIELD_ABORT_INFO_EXERCISE_TYPE),
                            jsonAbortInfo.getLong(FIELD_ABORT_INFO_REVISED_ELAPSED_TIME),
                            jsonAbortInfo.getLong(FIELD_ABORT_INFO_REVISED_EXERCISE_TIME));
                }
            }

            return true;
        } catch (IOException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Writes the JSON indented by four spaces. MODE_PRIVATE replaces any earlier file with the
     * same name.
     */
    public boolean saveToInternalStorage(Context context) {
        boolean result = true;
        JSONObject jsonObject = asJSONObject();
        if (jsonObject == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(getFilePath(), Context.MODE_PRIVATE);
            fos.write(jsonObject.toString(4).getBytes());
            fos.close();
        } catch (IOException e) {
            result = false;
        } catch (JSONException e) {
            result = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    result = false;
                }
            }
        }
        return result;
    }

    public void setAbortInfo(AbortInfo abortInfo) {
        this.mAbortInfo = abortInfo;
    }

    public void setCalories(int calories) {
        mCalories = calories;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    /**
     * Stamps the current wall-clock time.
     */
    public void setDateOfCompletion() {
        mDateOfCompletion = (new Date()).getTime();
    }

    public void setDateOfCompletion(Date dateOfCompletion) {
        mDateOfCompletion = dateOfCompletion.getTime();
    }

    public void setElapsedTime(int elapsedTime) {
        mElapsedTime = elapsedTime;
    }

    public void setEnteredDistance(double distance) {
        mEnteredDistance = distance;
    }

    public void setExercisingTime(int timeElapsed) {
        mExercisingTime = timeElapsed;
    }

    public void setFeeling(int feeling) {
        mFeeling = feeling;
    }

    public void setGpsDistance(double distance) {
        mGpsDistance = distance;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public void setShareOption(CommunityShareOption shareOption) {
        mShareOption = shareOption;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Mutable record of the abort details stored under FIELD_ABORT_INFO: an exercise index and
     * type plus the two revised times, written as ints and longs.
     */
    public static class AbortInfo {
        private int exerciseIndex;
        private int exerciseType;
        private long revisedElapsedTime;
        private long revisedExerciseTime;

        public AbortInfo(int exerciseIndex, int exerciseType, long revisedElapsedTime, long revisedExerciseTime) {
            this.exerciseIndex = exerciseIndex;
            this.exerciseType = exerciseType;
            this.revisedElapsedTime = revisedElapsedTime;
            this.revisedExerciseTime = revisedExerciseTime;
        }

        /**
         * Package-level static readers used by asJSONObject; they return the same values as the
         * instance getters below.
         */
        static int exerciseIndexOf(AbortInfo abortInfo) {
            return abortInfo.exerciseIndex;
        }

        static int exerciseTypeOf(AbortInfo abortInfo) {
            return abortInfo.exerciseType;
        }

        static long revisedElapsedTimeOf(AbortInfo abortInfo) {
            return abortInfo.revisedElapsedTime;
        }

        static long revisedExerciseTimeOf(AbortInfo abortInfo) {
            return abortInfo.revisedExerciseTime;
        }

        public int getExerciseIndex() {
            return exerciseIndex;
        }

        public int getExerciseType() {
            return exerciseType;
        }

        public long getRevisedElapsedTime() {
            return revisedElapsedTime;
        }

        public long getRevisedExerciseTime() {
            return revisedExerciseTime;
        }

        public void setExerciseIndex(int exerciseIndex) {
            this.exerciseIndex = exerciseIndex;
        }

        public void setExerciseType(int exerciseType) {
            this.exerciseType = exerciseType;
        }

        public void setRevisedElapsedTime(long revisedElapsedTime) {
            this.revisedElapsedTime = revisedElapsedTime;
        }

        public void setRevisedExerciseTime(long revisedExerciseTime) {
            this.revisedExerciseTime = revisedExerciseTime;
        }
    }

}
