/*
 * Holds one friend's completed workout and converts it between several forms: a domain workout or
 * a server JSON record coming in, a SQLite row in both directions, an Android Parcel in both
 * directions, and a user-data JSON going out. A workout is identified by a training plan id, a
 * position inside that plan and an iteration number, resolved against the static TRAINING_PLANS
 * table by case-insensitive name lookup. The route is kept as a packed byte array of
 * latitude/longitude doubles and unpacked on demand by getRoute. mRouteStatus records whether that
 * route is held locally, exists remotely, is absent or is unknown. The Parcel reader and writer
 * must keep the same field order, and writeToDb and the cursor constructor share the same column
 * names.
 */
package com.pelvivio.aps.runner.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralnoro.consumer.spider.apis.domain.EnduranceWorkout;
import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.google.android.gms.maps.model.LatLng;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to represent the workouts completed by friends
 */
public class CloudWorkout implements Parcelable, Comparable<CloudWorkout> {
    /**
     * Static plan catalogue; each entry's first argument is the id that getTrainingPlan(int)
     * matches, so plan 100 is found although it sits in array slot 1. A workout's stored index is
     * its position in its list, e.g. "Week 2 Day 1" is index 3.
     */
    private static final TrainingPlan[] TRAINING_PLANS = new TrainingPlan[]{
            new TrainingPlan(0, "Couch-to-5K", "Goal - 5K", 5000, new String[]{
                    "Week 1 Day 1",
                    "Week 1 Day 2",
                    "Week 1 Day 3",
                    "Week 2 Day 1",
                    "Week 2 Day 2",
                    "Week 2 Day 3",
                    "Week 3 Day 1",
                    "Week 3 Day 2",
                    "Week 3 Day 3",
                    "Week 4 Day 1",
                    "Week 4 Day 2",
                    "Week 4 Day 3",
                    "Week 5 Day 1",
                    "Week 5 Day 2",
                    "Week 5 Day 3",
                    "Week 6 Day 1",
                    "Week 6 Day 2",
                    "Week 6 Day 3",
                    "Week 7 Day 1",
                    "Week 7 Day 2",
                    "Week 7 Day 3",
                    "Week 8 Day 1",
                    "Week 8 Day 2",
                    "Week 8 Day 3",
                    "Week 9 Day 1",
                    "Week 9 Day 2",
                    "Week 9 Day 3"
            }),
            new TrainingPlan(100, "Free Run", "Goal - 0K", 0, new String[]{
                    "FREE RUN"
            })
    };

    private static final String TAG = "Workout";
    private static final String JSON_KEY_ITERATION = "iteration";
    private static final String JSON_KEY_WORKOUT_NAME = "workoutName";
    private static final String JSON_KEY_TRAINING_PLAN = "trainingPlan";
    private static final String JSON_KEY_USER_ID = "userId";
    private static final String JSON_KEY_FACEBOOK_ID = "facebookId";
    private static final String JSON_KEY_COMPLETION_DATE = "completionDate";
    private static final String JSON_KEY_ELAPSED_TIME = "elapsedTime";
    private static final String JSON_KEY_DISTANCE = "distance";
    private static final String JSON_KEY_WALK_DISTANCE = "walkDistance";
    private static final String JSON_KEY_JOG_DISTANCE = "jogDistance";
    private static final String JSON_KEY_AVERAGE_PACE = "averagePace";
    private static final String JSON_KEY_AVERAGE_WALK_PACE = "averageWalkPace";
    private static final String JSON_KEY_AVERAGE_JOG_PACE = "averageJogPace";
    private static final String JSON_KEY_MESSAGE = "message";
    private static final String JSON_KEY_FEELING = "feeling";
    private static final String JSON_KEY_GPS_DATA = "gpsData";
    private static final String JSON_KEY_LATITUDE = "latitude";
    private static final String JSON_KEY_LONGITUDE = "longitude";
    private static final String JSON_KEY_HAS_GPS_DATA = "hasGpsData";
    private static final String JSON_KEY_WORKOUT_GUID = "guid";
    private static final String JSON_KEY_VISIBILITY = "visibility";
    /**
     * Completion dates in JSON must match this pattern, including the literal text UTC.
     */
    private static final String DATE_FORMAT_PATTERN = "EEE MMM dd HH:mm:ss 'UTC' yyyy";
    private static final DateFormat DATE_FORMAT;
    private static final String JSON_KEY_CALORIES = "calories";

    static {
        // Locale.US keeps day and month names parseable whatever the device language, and the UTC
        // zone makes the quoted UTC label agree with how the digits are read.
        DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Iterations are numbered from 1; this value is used when a source gives no usable iteration.
     */
    private static final int ITERATION_BASE_INDEX = 1;

    /**
     * Parcelable factory; createFromParcel delegates to the protected Parcel constructor, which
     * reads fields in writeToParcel order.
     */
    public static final Creator<CloudWorkout> CREATOR = new Creator<CloudWorkout>() {
        @Override
        public CloudWorkout createFromParcel(Parcel in) {
            return new CloudWorkout(in);
        }

        @Override
        public CloudWorkout[] newArray(int size) {
            return new CloudWorkout[size];
        }
    };

    /**
     * UNKNOWN means the source said nothing about a route, NO_DATA means it reported none, REMOTE
     * means one exists but is not held here, and LOCAL means the points were received into
     * mGpsData.
     */
    public static final int ROUTE_STATUS_UNKNOWN = 0;
    public static final int ROUTE_STATUS_NO_DATA = 1;
    public static final int ROUTE_STATUS_REMOTE = 2;
    public static final int ROUTE_STATUS_LOCAL = 3;

    /**
     * Holds a plan id from TRAINING_PLANS (0 or 100), not an array position; with mWorkoutIndex,
     * mIterationIndex and mFriendId it forms the key compared by hasSameKey.
     */
    int mTrainingPlanIndex;
    int mWorkoutIndex;
    int mIterationIndex;
    String mFriendId;
    Date mCompletionDate;
    long mElapsedTime;
    double mDistance;
    /**
     * Boxed fields are optional: null means the source gave no value, and the Parcel, database and
     * equality code carry that null through instead of turning it into 0.
     */
    Double mWalkDistance;
    Double mJogDistance;
    double mAveragePace;
    Double mAverageWalkPace;
    Double mAverageJogPace;
    Integer mFeeling;
    String mMessage;
    int mRouteStatus;
    /**
     * Route packed as 16 bytes per point, a latitude double then a longitude double in
     * ByteBuffer's default big-endian order; 3 points take 48 bytes.
     */
    byte[] mGpsData;
    String mWorkoutGuid;
    /**
     * -1 marks calories as unknown; the cursor constructor never reads calories, so rows loaded
     * from the database keep this value.
     */
    int mCalories = -1;
    String mVisibility;

    /**
     * Builds from the domain workout. Throws IllegalArgumentException when the name is not in the
     * resolved plan, and NumberFormatException if the plan string is not numeric. No route
     * information is read, so mRouteStatus stays 0 (UNKNOWN).
     */
    public CloudWorkout(EnduranceWorkout workout, String friendId) {
        String workoutName = workout.getWorkoutName();
        mTrainingPlanIndex = Integer.valueOf(workout.getTrainingPlan());
        // A "FREE RUN" workout recorded under the application's default plan id is moved to plan
        // 100, whose only workout is "FREE RUN", so the name lookup below can find it.
        if ("FREE RUN".equals(workoutName) && mTrainingPlanIndex == RunnerAndroidApplication.getInstance().getDefaultPlan().getUniqueId()) {
            mTrainingPlanIndex = 100;
        }
        mWorkoutIndex = getWorkoutIndex(mTrainingPlanIndex, workoutName);
        if (mWorkoutIndex < 0) {
            throw new IllegalArgumentException("Workout name '" + workoutName + "' not found in training plan #" + mTrainingPlanIndex);
        }
        int iteration = workout.getIteration();
        // Zero or negative iterations fall back to 1, e.g. an iteration of 0 becomes 1.
        if (iteration > 0) {
            mIterationIndex = iteration;
        } else {
            mIterationIndex = ITERATION_BASE_INDEX;
        }

        mFriendId = friendId;
        mCompletionDate = workout.getCompletionDate();
        mDistance = workout.getDistance();
        mAveragePace = workout.getAveragePace();
        mElapsedTime = workout.getElapsedTime();
        mWalkDistance = workout.getWalkDistance();
        mJogDistance = workout.getJogDistance();
        mAverageWalkPace = workout.getAverageWalkPace();
        mAverageJogPace = workout.getAverageJogPace();
        mFeeling = workout.getFeeling();
        mMessage = workout.getMessage();
        mWorkoutGuid = workout.getGuid();
        mCalories = workout.getCalories();
        mVisibility = workout.getVisibility();
    }

    /**
     * Builds from a server JSON record. Workout name, plan, completion date, distance, average
     * pace and elapsed time are required and throw if missing or malformed; every other key is
     * optional and counts as absent when missing or JSON null.
     */
    public CloudWorkout(JSONObject jsonObject) throws JSONException, ParseException, NumberFormatException {
        String workoutName = jsonObject.getString(JSON_KEY_WORKOUT_NAME);
        mTrainingPlanIndex = Integer.valueOf(jsonObject.getString(JSON_KEY_TRAINING_PLAN));
        if ("FREE RUN".equals(workoutName) && mTrainingPlanIndex == RunnerAndroidApplication.getInstance().getDefaultPlan().getUniqueId()) {
            mTrainingPlanIndex = 100;
        }
        mWorkoutIndex = getWorkoutIndex(mTrainingPlanIndex, workoutName);
        if (mWorkoutIndex < 0) {
            throw new IllegalArgumentException("Workout name '" + workoutName + "' not found in training plan #" + mTrainingPlanIndex);
        }

        // Unlike the domain constructor, a present iteration is taken as given, including 0.
        if (jsonObject.has(JSON_KEY_ITERATION)) {
            mIterationIndex = jsonObject.getInt(JSON_KEY_ITERATION);
        } else {
            mIterationIndex = ITERATION_BASE_INDEX;
        }

        // Friend id comes from userId first, then from the second id key; if neither is set it
        // stays null, while equals, hasSameKey and hashCode dereference it.
        if (jsonObject.has(JSON_KEY_USER_ID) && !jsonObject.isNull(JSON_KEY_USER_ID)) {
            mFriendId = jsonObject.getString(JSON_KEY_USER_ID);
        } else if (jsonObject.has(JSON_KEY_FACEBOOK_ID) && !jsonObject.isNull(JSON_KEY_FACEBOOK_ID)) {
            mFriendId = jsonObject.getString(JSON_KEY_FACEBOOK_ID);
        }
        // Uses the shared UTC formatter, so text not matching DATE_FORMAT_PATTERN throws
        // ParseException.
        mCompletionDate = DATE_FORMAT.parse(jsonObject.getString(JSON_KEY_COMPLETION_DATE));
        mDistance = jsonObject.getDouble(JSON_KEY_DISTANCE);
        mAveragePace = jsonObject.getDouble(JSON_KEY_AVERAGE_PACE);
        // Read with getInt, so the JSON value must fit an int even though the field is a long.
        mElapsedTime = jsonObject.getInt(JSON_KEY_ELAPSED_TIME);
        if (jsonObject.has(JSON_KEY_WALK_DISTANCE) && !jsonObject.isNull(JSON_KEY_WALK_DISTANCE)) {
            mWalkDistance = jsonObject.getDouble(JSON_KEY_WALK_DISTANCE);
        }
        if (jsonObject.has(JSON_KEY_JOG_DISTANCE) && !jsonObject.isNull(JSON_KEY_JOG_DISTANCE)) {
            mJogDistance = jsonObject.getDouble(JSON_KEY_JOG_DISTANCE);
        }
        if (jsonObject.has(JSON_KEY_AVERAGE_WALK_PACE) && !jsonObject.isNull(JSON_KEY_AVERAGE_WALK_PACE)) {
            mAverageWalkPace = jsonObject.getDouble(JSON_KEY_AVERAGE_WALK_PACE);
        }
        if (jsonObject.has(JSON_KEY_AVERAGE_JOG_PACE) && !jsonObject.isNull(JSON_KEY_AVERAGE_JOG_PACE)) {
            mAverageJogPace = jsonObject.getDouble(JSON_KEY_AVERAGE_JOG_PACE);
        }
        if (jsonObject.has(JSON_KEY_FEELING) && !jsonObject.isNull(JSON_KEY_FEELING)) {
            mFeeling = jsonObject.getInt(JSON_KEY_FEELING);
        }
        if (jsonObject.has(JSON_KEY_MESSAGE) && !jsonObject.isNull(JSON_KEY_MESSAGE)) {
            mMessage = jsonObject.getString(JSON_KEY_MESSAGE);
        }
        if (jsonObject.has(JSON_KEY_WORKOUT_GUID) && !jsonObject.isNull(JSON_KEY_WORKOUT_GUID)) {
            mWorkoutGuid = jsonObject.getString(JSON_KEY_WORKOUT_GUID);
        }
        if (jsonObject.has(JSON_KEY_CALORIES) && !jsonObject.isNull(JSON_KEY_CALORIES)) {
            mCalories = jsonObject.getInt(JSON_KEY_CALORIES);
        } else {
            mCalories = -1;
        }
        if (jsonObject.has(JSON_KEY_VISIBILITY) && !jsonObject.isNull(JSON_KEY_VISIBILITY)) {
            mVisibility = jsonObject.getString(JSON_KEY_VISIBILITY);
        }

        // An explicit gpsData array takes precedence over the hasGpsData flag and marks the route
        // LOCAL. An empty array also sets LOCAL but leaves mGpsData null, so getRoute returns null
        // for it.
        if (jsonObject.has(JSON_KEY_GPS_DATA) && !jsonObject.isNull(JSON_KEY_GPS_DATA)) {
            JSONArray jsonArray = jsonObject.getJSONArray(JSON_KEY_GPS_DATA);
            if (jsonArray != null) {
                int length = jsonArray.length();
                if (length > 0) {
                    // length << 4 equals length * 16 bytes, two 8-byte doubles per point; for 3
                    // points the buffer is 48 bytes and the loop fills it exactly.
                    mGpsData = new byte[length << 4]; // Optimized so same as: new byte[length * 2 * Double.SIZE / 8];
                    ByteBuffer byteBuffer = ByteBuffer.wrap(mGpsData);
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonGpsPoint = jsonArray.getJSONObject(i);
                        // Latitude is written before longitude because getRoute reads each pair
                        // back in that order; a point lacking either key makes getDouble throw.
                        byteBuffer.putDouble(jsonGpsPoint.getDouble(JSON_KEY_LATITUDE));
                        byteBuffer.putDouble(jsonGpsPoint.getDouble(JSON_KEY_LONGITUDE));
                    }
                }
            }
            mRouteStatus = ROUTE_STATUS_LOCAL;
        } else if (jsonObject.has(JSON_KEY_HAS_GPS_DATA) && !jsonObject.isNull(JSON_KEY_HAS_GPS_DATA)) {
            // hasGpsData true means a route exists on the server (REMOTE), false means none
            // (NO_DATA); with neither key the status is UNKNOWN.
            mRouteStatus = jsonObject.getBoolean(JSON_KEY_HAS_GPS_DATA) ? ROUTE_STATUS_REMOTE : ROUTE_STATUS_NO_DATA;
        } else {
            mRouteStatus = ROUTE_STATUS_UNKNOWN;
        }
    }

    /**
     * Builds from the cursor's current row using the column names writeToDb writes;
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column. Calories and
     * visibility are not read.
     */
    public CloudWorkout(Cursor cursor) {
        if (cursor == null) {
            throw new NullPointerException("Cursor cannot be null");
        }
        // Nullable columns are checked with isNull first so SQL NULL becomes a null Double or
        // Integer rather than 0.
        mAverageJogPace = cursor.isNull(cursor.getColumnIndexOrThrow("avg_jog_pace")) ? null : cursor.getDouble(cursor.getColumnIndexOrThrow("avg_jog_pace"));
        mAveragePace = cursor.getDouble(cursor.getColumnIndexOrThrow("avg_pace"));
        mAverageWalkPace = cursor.isNull(cursor.getColumnIndexOrThrow("avg_walk_pace")) ? null : cursor.getDouble(cursor.getColumnIndexOrThrow("avg_walk_pace"));
        // Stored as epoch milliseconds, as written by writeToDb.
        long completionDateEpoch = cursor.getLong(cursor.getColumnIndexOrThrow("completion_date"));
        mCompletionDate = new Date(completionDateEpoch);
        mDistance = cursor.getDouble(cursor.getColumnIndexOrThrow("distance"));
        mElapsedTime = cursor.getLong(cursor.getColumnIndexOrThrow("elapsed_time"));
        mFeeling = cursor.isNull(cursor.getColumnIndexOrThrow("feeling")) ? null : cursor.getInt(cursor.getColumnIndexOrThrow("feeling"));
        mFriendId = cursor.getString(cursor.getColumnIndexOrThrow("friend_id"));
        mIterationIndex = cursor.getInt(cursor.getColumnIndexOrThrow("iteration_index"));
        mJogDistance = cursor.isNull(cursor.getColumnIndexOrThrow("jog_distance")) ? null : cursor.getDouble(cursor.getColumnIndexOrThrow("jog_distance"));
        mMessage = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        mTrainingPlanIndex = cursor.getInt(cursor.getColumnIndexOrThrow("training_plan_index"));
        mWalkDistance = cursor.isNull(cursor.getColumnIndexOrThrow("walk_distance")) ? null : cursor.getDouble(cursor.getColumnIndexOrThrow("walk_distance"));
        mWorkoutIndex = cursor.getInt(cursor.getColumnIndexOrThrow("workout_index"));

        mGpsData = cursor.getBlob(cursor.getColumnIndexOrThrow("gps_data"));
        mWorkoutGuid = cursor.getString(cursor.getColumnIndexOrThrow("workout_guid"));
        // Route status is not stored but inferred: a blob means LOCAL, no blob means UNKNOWN,
        // which shouldDownloadData then treats as worth fetching.
        mRouteStatus = mGpsData != null ? ROUTE_STATUS_LOCAL : ROUTE_STATUS_UNKNOWN;
    }

    /**
     * Builds a key-only entry with no results: date and measurements stay at defaults, NO_DATA
     * keeps shouldDownloadData false, and the guid is the empty string rather than null.
     */
    public CloudWorkout(String friendId, int trainingPlanIndex, int workoutIndex, int iterationIndex) {
        mFriendId = friendId;
        mTrainingPlanIndex = trainingPlanIndex;
        mWorkoutIndex = workoutIndex;
        mIterationIndex = iterationIndex;
        mRouteStatus = ROUTE_STATUS_NO_DATA;
        mGpsData = null;
        mWorkoutGuid = "";
        mCalories = -1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * shifts and misreads every later field.
     */
    protected CloudWorkout(Parcel in) {
        mTrainingPlanIndex = in.readInt();
        mWorkoutIndex = in.readInt();
        mIterationIndex = in.readInt();
        mFriendId = in.readString();
        long completionDateEpoch = in.readLong();
        // -1 is the sentinel writeToParcel uses for a null completion date.
        mCompletionDate = (completionDateEpoch == -1) ? null : new Date(completionDateEpoch);
        mElapsedTime = in.readLong();
        mDistance = in.readDouble();
        // readValue returns the boxed value or null as written by writeValue, keeping optional
        // fields distinct from zero.
        mWalkDistance = (Double) in.readValue(Double.class.getClassLoader());
        mJogDistance = (Double) in.readValue(Double.class.getClassLoader());
        mAveragePace = in.readDouble();
        mAverageWalkPace = (Double) in.readValue(Double.class.getClassLoader());
        mAverageJogPace = (Double) in.readValue(Double.class.getClassLoader());
        mFeeling = (Integer) in.readValue(Integer.class.getClassLoader());
        mMessage = in.readString();
        mRouteStatus = in.readInt();
        // createByteArray yields null when writeByteArray was given null, so a missing route
        // survives the round trip.
        mGpsData = in.createByteArray();
        mWorkoutGuid = in.readString();
        mCalories = in.readInt();
        mVisibility = in.readString();
    }

    public static DateFormat getDateFormat() {
        return DATE_FORMAT;
    }

    /**
     * Plan helpers look plans up by id and return a neutral value for an unknown id instead of
     * throwing, e.g. getGoalDistance(0) is 5000 and getGoalDistance(7) is 0.0.
     */
    public static double getGoalDistance(int trainingPlanIndex) {
        TrainingPlan trainingPlan = getTrainingPlan(trainingPlanIndex);
        return (trainingPlan != null) ? trainingPlan.goalDistance : 0.0;
    }

    public static String getGoalLabel(int trainingPlanIndex) {
        TrainingPlan trainingPlan = getTrainingPlan(trainingPlanIndex);
        return (trainingPlan != null) ? trainingPlan.goalLabel : null;
    }

    public static int getIterationBaseIndex() {
        return ITERATION_BASE_INDEX;
    }

    private static int getTrainingPlanCount() {
        return TRAINING_PLANS.length;
    }

    public static String getTrainingPlanName(int trainingPlanIndex) {
        TrainingPlan trainingPlan = getTrainingPlan(trainingPlanIndex);
        return (trainingPlan != null) ? trainingPlan.name : null;
    }

    /**
     * e.g. plan 0 gives 27 and plan 100 gives 1.
     */
    public static int getWorkoutCount(int trainingPlanIndex) {
        TrainingPlan trainingPlan = getTrainingPlan(trainingPlanIndex);
        return (trainingPlan != null) ? trainingPlan.workouts.length : 0;
    }

    /**
     * Returns null for an unknown plan or an index outside its list, e.g. (100, 0) is "FREE RUN"
     * and (100, 1) is null.
     */
    public static 	String getWorkoutName(int trainingPlanIndex, int workoutIndex) {
        TrainingPlan trainingPlan = getTrainingPlan(trainingPlanIndex);
        if (trainingPlan != null && workoutIndex >= 0 && workoutIndex < trainingPlan.workouts.length) {
            return trainingPlan.workouts[workoutIndex];
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares every result field, route bytes by content and optional fields null-safely;
     * mVisibility is not compared. Needs a non-null mFriendId on this object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloudWorkout that = (CloudWorkout) o;

        // Double.compare treats NaN as equal to itself and separates 0.0 from -0.0, matching the
        // doubleToLongBits hashing in hashCode.
        if (Double.compare(that.mAveragePace, mAveragePace) != 0) return false;
        if (Double.compare(that.mDistance, mDistance) != 0) return false;
        if (mElapsedTime != that.mElapsedTime) return false;
        if (mIterationIndex != that.mIterationIndex) return false;
        if (mRouteStatus != that.mRouteStatus) return false;
        if (mTrainingPlanIndex != that.mTrainingPlanIndex) return false;
        if (mWorkoutIndex != that.mWorkoutIndex) return false;
        if (mAverageJogPace != null ? !mAverageJogPace.equals(that.mAverageJogPace) : that.mAverageJogPace != null)
            return false;
        if (mAverageWalkPace != null ? !mAverageWalkPace.equals(that.mAverageWalkPace) : that.mAverageWalkPace != null)
            return false;
        if (mCompletionDate != null ? !mCompletionDate.equals(that.mCompletionDate) : that.mCompletionDate != null)
            return false;
        if (mFeeling != null ? !mFeeling.equals(that.mFeeling) : that.mFeeling != null)
            return false;
        if (!mFriendId.equals(that.mFriendId)) return false;
        if (!Arrays.equals(mGpsData, that.mGpsData)) return false;
        if (mJogDistance != null ? !mJogDistance.equals(that.mJogDistance) : that.mJogDistance != null)
            return false;
        if (mMessage != null ? !mMessage.equals(that.mMessage) : that.mMessage != null)
            return false;
        if (mWalkDistance != null ? !mWalkDistance.equals(that.mWalkDistance) : that.mWalkDistance != null)
            return false;
        if (mWorkoutGuid != null ? !mWorkoutGuid.equals(that.mWorkoutGuid) : that.mWorkoutGuid != null)
            return false;
        if (mCalories != that.mCalories) return false;

        return true;
    }

    public Double getAverageJogPace() {
        return mAverageJogPace;
    }

    public double getAveragePace() {
        return mAveragePace;
    }

    public Double getAverageWalkPace() {
        return mAverageWalkPace;
    }

    public int getCalories() {
        return mCalories;
    }

    public Date getCompletionDate() {
        return mCompletionDate;
    }

    public double getDistance() {
        return mDistance;
    }

    public long getElapsedTime() {
        return mElapsedTime;
    }

    public Integer getFeeling() {
        return mFeeling;
    }

    public String getFriendId() {
        return mFriendId;
    }

    public int getIterationIndex() {
        return mIterationIndex;
    }

    public Double getJogDistance() {
        return mJogDistance;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns null if the stored indexes do not name a workout in TRAINING_PLANS.
     */
    public String getName() {
        return getWorkoutName(mTrainingPlanIndex, mWorkoutIndex);
    }

    /**
     * Unpacks mGpsData by reading two doubles per 16-byte block. Returns null when there is no
     * blob or it holds under 16 bytes; a trailing partial block is dropped, e.g. 50 bytes give 3
     * points.
     */
    public LatLng[] getRoute() {
        if (mGpsData != null) {
            int length = mGpsData.length >> 4;
            if (length != 0) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(mGpsData);
                LatLng[] route = new LatLng[length];
                for (int index = 0; index < length; index++) {
                    route[index] = new LatLng(byteBuffer.getDouble(), byteBuffer.getDouble());
                }
                return route;
            }
        }
        return null;
    }

    public int getRouteStatus() {
        return mRouteStatus;
    }

    public Double getWalkDistance() {
        return mWalkDistance;
    }

    public String getWorkoutGuid() {
        return mWorkoutGuid;
    }

    /**
     * Matches on identity only (friend, plan, workout, iteration) and ignores results, so a copy
     * with different measurements still counts as the same workout. Needs a non-null mFriendId.
     */
    public boolean hasSameKey(CloudWorkout other) {
        if (this == other) return true;
        if (other == null) return false;
        if (mIterationIndex != other.mIterationIndex) return false;
        if (mTrainingPlanIndex != other.mTrainingPlanIndex) return false;
        if (mWorkoutIndex != other.mWorkoutIndex) return false;
        if (!mFriendId.equals(other.mFriendId)) return false;

        return true;
    }

    /**
     * Hashes exactly the fields equals compares, in the usual 31-multiplier form; the long and the
     * double bits are folded to int by XOR of their high and low halves.
     */
    @Override
    public int hashCode() {
        int result = mTrainingPlanIndex;
        result = 31 * result + mWorkoutIndex;
        result = 31 * result + mIterationIndex;
        result = 31 * result + mFriendId.hashCode();
        result = 31 * result + (mCompletionDate != null ? mCompletionDate.hashCode() : 0);
        long temp = mElapsedTime;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mWalkDistance != null ? mWalkDistance.hashCode() : 0);
        result = 31 * result + (mJogDistance != null ? mJogDistance.hashCode() : 0);
        temp = Double.doubleToLongBits(mAveragePace);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mAverageWalkPace != null ? mAverageWalkPace.hashCode() : 0);
        result = 31 * result + (mAverageJogPace != null ? mAverageJogPace.hashCode() : 0);
        result = 31 * result + (mFeeling != null ? mFeeling.hashCode() : 0);
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
        result = 31 * result + mRouteStatus;
        result = 31 * result + (mWorkoutGuid != null ? mWorkoutGuid.hashCode() : 0);
        result = 31 * result + (mGpsData != null ? Arrays.hashCode(mGpsData) : 0);
        result = 31 * result + mCalories;

        return result;
    }

    public void setCalories(int calories) {
        mCalories = calories;
    }

    public void setCompletionDate(Date completionDate) {
        mCompletionDate = completionDate;
    }

    /**
     * True when a route may exist but is not held here: REMOTE, or UNKNOWN where the source said
     * nothing either way.
     */
    public boolean shouldDownloadData() {
        return mRouteStatus == ROUTE_STATUS_REMOTE || mRouteStatus == ROUTE_STATUS_UNKNOWN;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CloudWorkout{");
        sb.append("mTrainingPlanIndex=").append(mTrainingPlanIndex);
        sb.append(", mWorkoutIndex=").append(mWorkoutIndex);
        sb.append(", mIterationIndex=").append(mIterationIndex);
        sb.append(", mFriendId='").append(mFriendId).append('\'');
        sb.append(", mCompletionDate=").append(mCompletionDate);
        sb.append(", mElapsedTime=").append(mElapsedTime);
        sb.append(", mDistance=").append(mDistance);
        sb.append(", mWalkDistance=").append(mWalkDistance);
        sb.append(", mJogDistance=").append(mJogDistance);
        sb.append(", mAveragePace=").append(mAveragePace);
        sb.append(", mAverageWalkPace=").append(mAverageWalkPace);
        sb.append(", mAverageJogPace=").append(mAverageJogPace);
        sb.append(", mFeeling=").append(mFeeling);
        sb.append(", mMessage='").append(mMessage).append('\'');
        sb.append(", mRouteStatus=").append(mRouteStatus);
        sb.append(", mGpsData=").append(Arrays.toString(mGpsData));
        sb.append(", mWorkoutGuid='").append(mWorkoutGuid).append('\'');
        sb.append(", mCalories=").append(mCalories);
        sb.append('}');

        return sb.toString();
    }

    /**
     * Builds a user-data JSON from this workout. Needs a non-null completion date. org.json's put
     * removes a key when given null, so a missing feeling or message is left out. Returns null if
     * any put throws JSONException.
     */
    public JSONObject toTrainingPlanWorkoutUserDataJsonObject(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Status", 3);
            jsonObject.put("ExercisingTime", mElapsedTime);
            jsonObject.put("ElapsedTime", mElapsedTime);
            jsonObject.put("Feeling", mFeeling);
            jsonObject.put("Comments", mMessage);
            jsonObject.put("DateOfCompletion", mCompletionDate.getTime());
            // Distance is divided by 1000, e.g. 5000 becomes 5.0.
            jsonObject.put("EnteredDistance", mDistance / 1000);
            jsonObject.put("GpsDistance", 0.0);
            jsonObject.put("guid", mWorkoutGuid);
            jsonObject.put("calories", mCalories);
            jsonObject.put("SegmentExerciseData", new JSONObject());

            return jsonObject;
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Inserts this workout into the workout table, replacing a conflicting row, and returns the
     * row id from insertWithOnConflict, or -1 on error. Needs a non-null completion date.
     * Calories, visibility and route status are not stored.
     */
    public long writeToDb(SQLiteDatabase db) {
        if (db == null) {
            throw new NullPointerException("Database cannot be null");
        }
        ContentValues values = new ContentValues();
        values.put("avg_jog_pace", mAverageJogPace);
        values.put("avg_pace", mAveragePace);
        values.put("avg_walk_pace", mAverageWalkPace);
        values.put("completion_date", mCompletionDate.getTime());
        values.put("distance", mDistance);
        values.put("elapsed_time", mElapsedTime);
        values.put("feeling", mFeeling);
        values.put("friend_id", mFriendId);
        values.put("iteration_index", mIterationIndex);
        values.put("jog_distance", mJogDistance);
        values.put("message", mMessage);
        values.put("training_plan_index", mTrainingPlanIndex);
        values.put("walk_distance", mWalkDistance);
        values.put("workout_index", mWorkoutIndex);

        values.put("workout_guid", mWorkoutGuid);
        // A null route is stored as SQL NULL, which the cursor constructor reads back as UNKNOWN
        // rather than NO_DATA.
        values.put("gps_data", mGpsData);

        return db.insertWithOnConflict("workout", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTrainingPlanIndex);
        dest.writeInt(mWorkoutIndex);
        dest.writeInt(mIterationIndex);
        dest.writeString(mFriendId);
        // A null date is written as -1, which the reader turns back into null.
        dest.writeLong((mCompletionDate != null) ? mCompletionDate.getTime() : -1);
        dest.writeLong(mElapsedTime);
        dest.writeDouble(mDistance);
        dest.writeValue(mWalkDistance);
        dest.writeValue(mJogDistance);
        dest.writeDouble(mAveragePace);
        dest.writeValue(mAverageWalkPace);
        dest.writeValue(mAverageJogPace);
        dest.writeValue(mFeeling);
        dest.writeString(mMessage);
        dest.writeInt(mRouteStatus);
        dest.writeByteArray(mGpsData);
        dest.writeString(mWorkoutGuid);
        dest.writeInt(mCalories);
        dest.writeString(mVisibility);

    }

    /**
     * Orders by plan id, then workout index, then iteration, so Couch-to-5K (id 0) sorts before
     * Free Run (id 100). Friend id and results are ignored, so two friends' workouts at the same
     * position compare as 0. A null argument returns -1.
     */
    @Override
    public int compareTo(CloudWorkout other) {
        if (other != null) {
            if (mTrainingPlanIndex > other.getTrainingPlanIndex()) {
                return 1;
            }
            if (mTrainingPlanIndex < other.getTrainingPlanIndex()) {
                return -1;
            }
            if (mWorkoutIndex > other.getWorkoutIndex()) {
                return 1;
            }
            if (mWorkoutIndex < other.getWorkoutIndex()) {
                return -1;
            }
            if (mIterationIndex > other.getIterationIndex()) {
                return 1;
            }
            if (mIterationIndex < other.getIterationIndex()) {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    public int getTrainingPlanIndex() {
        return mTrainingPlanIndex;
    }

    public int getWorkoutIndex() {
        return mWorkoutIndex;
    }

    /**
     * Linear search on the plan id, not the array position.
     */
    private static TrainingPlan getTrainingPlan(int trainingPlanIndex) {
        for (TrainingPlan trainingPlan : TRAINING_PLANS) {
            if (trainingPlan.uniqueIndex == trainingPlanIndex) {
                return trainingPlan;
            }
        }
        return null;
    }

    /**
     * Case-insensitive match on the plan's display name; null when none matches.
     */
    private static TrainingPlan getTrainingPlan(String trainingPlanName) {
        for (TrainingPlan trainingPlan : TRAINING_PLANS) {
            if (trainingPlan.name.equalsIgnoreCase(trainingPlanName)) {
                return trainingPlan;
            }
        }
        return null;
    }

    /**
     * Returns the array position, not the plan id, e.g. "free run" gives 1 although that plan's id
     * is 100; -1 when not found.
     */
    private static int getTrainingPlanIndex(String trainingPlanName) {
        int index = 0;
        for (TrainingPlan trainingPlan : TRAINING_PLANS) {
            if (trainingPlan.name.equalsIgnoreCase(trainingPlanName)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Position of the name in the plan with the given id, compared case-insensitively; -1 when the
     * plan or name is missing, e.g. (0, "week 2 day 1") gives 3. The JSON and domain constructors
     * turn -1 into IllegalArgumentException.
     */
    public static int getWorkoutIndex(int trainingPlanIndex, String workoutName) {
        TrainingPlan trainingPlan = getTrainingPlan(trainingPlanIndex);
        if (trainingPlan != null) {
            int index = 0;
            for (String workout : trainingPlan.workouts) {
                if (workout.equalsIgnoreCase(workoutName)) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * One plan entry: the id used for all int lookups, a display name, a goal label, a goal
     * distance, and ordered workout names whose positions are the workout indexes stored on
     * CloudWorkout.
     */
    private static class TrainingPlan {
        public int uniqueIndex;
        public String name;
        public String goalLabel;
        public double goalDistance;
        public String[] workouts;

        public TrainingPlan(int uniqueIndex, String name, String goalLabel, double goalDistance, String[] workouts) {
            this.uniqueIndex = uniqueIndex;
            this.name = name;
            this.goalLabel = goalLabel;
            this.goalDistance = goalDistance;
            this.workouts = workouts;
        }
    }
}
