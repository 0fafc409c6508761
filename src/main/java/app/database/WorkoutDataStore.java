/*
 * Static persistence helpers over the shared database: bulk deletes, an unparameterised query for
 * the cursor loader, per-run cloud sync records, and high-five notification rows and totals. Each
 * call fetches the singleton helper and its writable database itself, so no state is held between
 * calls. Because SQLException is caught, failures mostly surface as false, 0, null or an empty
 * list. loadWorkoutCloudData reconciles the stored sync rows with the training plans and yields
 * one entry per completed run.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelvivio.aps.runner.eventbus.WorkoutCloudDataChangedEvent;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlanManager;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.model.sync.WorkoutCloudData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Declared abstract with only static members, so it is used without instances.
 */
public abstract class WorkoutDataStore
{
    /**
     * Clears workouts, friend requests and cloud sync rows in one transaction and leaves the
     * high-five tables alone. Returns true only when the commit completes, and false after a
     * rollback caused by an SQLException.
     */
    public static boolean deleteAllWorkouts() {
        boolean result = false;

        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();

        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.delete("workout", null, null);
                database.delete("friend_request", null, null);
                database.delete("workout_cloud_data", null, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            result = true;
        } catch (android.database.SQLException e) {
        }

        return result;
    }

    /**
     * Deletes cloud sync rows in a transaction. A true result means the delete committed, not that
     * any row existed.
     */
    public static boolean deleteCloudData(String userId) {
        boolean result = false;

        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();

        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.beginTransaction();
            try {
                // A null or empty userId widens the delete to every user's rows.
                if (TextUtils.isEmpty(userId)) {
                    database.delete("workout_cloud_data", null, null);
                } else {
                    database.delete("workout_cloud_data",
                        "user_id = ?",
                        new String[]
                        {
                            userId
                        });
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            result = true;
        } catch (android.database.SQLException e) {
        }

        return result;
    }

    /**
     * Runs the SQL without bind arguments and returns null on SQLException. The caller owns the
     * returned cursor and must close it.
     */
    public static Cursor rawQuery(String sql) {
        Cursor cursor = null;

        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            cursor = database.rawQuery(sql, null);

        } catch (android.database.SQLException e) {
            cursor = null;
        }

        return cursor;
    }

    public static List loadWorkoutCloudData(Context context, String userId) {

        // Holds the stored rows first; it is replaced by the matched list before returning.
        List<WorkoutCloudData> result = new ArrayList<WorkoutCloudData>();

        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();
        try {
            SQLiteDatabase database = helper.getWritableDatabase();

            String[] args =
            {
                userId
            };
            Cursor cursor = null;
            try {
                cursor =
                    database.rawQuery(
                        "SELECT * FROM workout_cloud_data WHERE user_id=?",
                        args);

                // An empty result skips the loop and leaves the list empty.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        WorkoutCloudData workoutCloudData = new WorkoutCloudData(cursor);
                        result.add(workoutCloudData);
                    }
                }
            } finally {
                // The cursor is closed even when building a WorkoutCloudData throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (android.database.SQLException e) {
        }

        // Pair each run with status 3 with its stored cloud data, or a new IDLE entry if none is stored
        List<WorkoutCloudData> matchedEntries = new ArrayList<WorkoutCloudData>();
        // Stored rows that match no completed run are dropped, so the result has one entry per
        // completed run. Example: a completed run with data index 0 in workout 1 of the plan whose
        // unique id is 2, with no stored row, yields a new IDLE entry for (userId, 2, 1, 0).
        TrainingPlanManager trainingPlanManager = TrainingPlanManager.getInstance();
        for (int i = 0; i < trainingPlanManager.getCount(); i++) {
            TrainingPlan trainingPlan = trainingPlanManager.getTrainingPlan(context, i);
            for (int j = 0; j < trainingPlan.getWorkoutCount(); j++) {
                Workout w = trainingPlan.getWorkout(j);
                ArrayList<WorkoutRun> workoutRuns = w.getWorkoutRuns();
                for (WorkoutRun wr : workoutRuns) {
                    boolean found = false;
                    boolean done = false;
                    // Only runs whose user status is 3 get an entry; all others are skipped.
                    done = wr.getUserData().getStatus() == 3;
                    if (done) {
                        for (WorkoutCloudData workoutCloudData : result) {
                            // Matching uses the plan's unique id, not its loop position i, and
                            // stops at the first stored row for the triple.
                            if (workoutCloudData.getTrainingPlanIndex() == trainingPlan.getUniqueId()
                                && workoutCloudData.getWorkoutIndex() == w.getIndex()
                                && workoutCloudData.getIterationIndex() == wr.getDataIndex()) {
                                found = true;
                                matchedEntries.add(workoutCloudData);
                                break;
                            }
                        }
                    }
                    if (!found && done) {
                        WorkoutCloudData workoutCloudData = new WorkoutCloudData(userId,
                            trainingPlan.getUniqueId(), w.getIndex(), wr.getDataIndex(),
                            WorkoutCloudData.Status.IDLE);
                        matchedEntries.add(workoutCloudData);
                        workoutCloudData.toString();
                    }
                }
            }
        }
        result = matchedEntries;
        // Sorted by WorkoutCloudData's own compareTo ordering.
        Collections.sort(result);
        return result;
    }

    public static boolean saveWorkoutCloudData(String userId,
        int traingPlanIndex,
        int workoutIndex,
        int iterationIndex,
        WorkoutCloudData.Status status) {

        boolean uploadResult = false;

        // uploadResult only records whether the new status is SYNCHRONIZED, for the change event.
        uploadResult = status == WorkoutCloudData.Status.SYNCHRONIZED;

        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();
        // The database is opened before the try, so a failure to open propagates to the caller
        // instead of returning false.
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database == null)
            return false;

        try {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("training_plan_index", traingPlanIndex);
            values.put("workout_index", workoutIndex);
            values.put("iteration_index", iterationIndex);
            Date now = new Date();
            // modified_date holds epoch milliseconds, not a date string.
            values.put("modified_date", now.getTime());
            values.put("synchronized", status.getStatusIndex());

            // Because of the table's unique triple, saving again for the same plan, workout and
            // iteration overwrites the earlier row, including its user_id and status.
            long rid = database.insertWithOnConflict("workout_cloud_data", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);

            boolean result = false;
            // insertWithOnConflict returns -1 when the row could not be written.
            if (rid > -1) {
                result = true;
            }

            if (result) {
                // The change event is posted only after a successful write.
                WorkoutCloudDataChangedEvent.post(traingPlanIndex, workoutIndex, iterationIndex,
                    uploadResult);
            }

            return result;

        } catch (android.database.SQLException e) {
            return false;
        }
    }

    /**
     * Adds one unread notification row for the owner. A null userId returns false without touching
     * the database.
     */
    public static boolean addHighFiveNotification(String userId) {
        if (userId == null)
            return false;

        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database == null)
            return false;

        try {
            ContentValues values = new ContentValues();
            // The table has no unique key, so each call adds a separate row that starts unread.
            values.put("owner_id", userId);
            long rid = database.insertWithOnConflict("high_five_comment_notification", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rid > -1) {
                return true;
            }
        } catch (android.database.SQLException e) {
        }

        return false;
    }

    /**
     * Stores both totals for a guid. A null or empty guid returns false before the database is
     * opened.
     */
    public static boolean saveHighFiveTotals(String guid, int high_five_total, int comment_total) {
        if (TextUtils.isEmpty(guid))
            return false;

        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database == null)
            return false;

        try {
            ContentValues values = new ContentValues();
            values.put("guid", guid);
            values.put("high_five_total", high_five_total);
            values.put("comment_total", comment_total);

            // Replacing on the unique guid means the latest totals overwrite older ones for that
            // guid.
            long rid = database.insertWithOnConflict("high_five_comment_total", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
            if (rid > -1) {
                return true;
            }
        } catch (android.database.SQLException e) {
        }

        return false;
    }

    /**
     * Removes all notification rows for the owner, read or not, and returns true only if at least
     * one was deleted.
     */
    public static boolean deleteHighFiveNotifications(String ownerId) {
        if (ownerId == null)
            return false;

        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database == null)
            return false;

        boolean result = false;
        // The transaction opens after the null checks, so no early return leaves it open.
        database.beginTransaction();

        try {
            int numDeleted = 0;
            numDeleted = database.delete("high_five_comment_notification",
                "owner_id = ?", new String[]
                {
                    ownerId
                });
            // The transaction commits even when nothing matched.
            database.setTransactionSuccessful();
            if (numDeleted > 0)
                result = true;
        } catch (android.database.SQLException e) {
        } finally {
            database.endTransaction();
        }

        return result;
    }

    public static int countUnreadNotifications(String ownerId) {
        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();

        try {
            SQLiteDatabase database = helper.getWritableDatabase();

            // Counts by fetching the matching rows and taking the cursor's row count.
            String sql =
                "SELECT w.* FROM high_five_comment_notification w WHERE owner_id = ? AND read = 0";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, new String[]
                    {
                        ownerId
                    });
                if (cursor != null) {
                    // Returning here still runs the finally block, which closes the cursor.
                    return cursor.getCount();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (android.database.SQLException e) {
        }

        // This is also the result when an SQLException is caught or the cursor is null.
        return 0;
    }

    /**
     * Marks the owner's unread notifications read. Returns the number of rows changed, 0 on
     * SQLException.
     */
    public static int markNotificationsRead(String ownerId) {
        if (ownerId == null)
            return 0;

        SQLiteOpenHelper helper = RunnerDatabaseHelper.getInstance();
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("read", 1);
            // Only rows still unread are changed, so a second call made right after returns 0.
            return database.update("high_five_comment_notification", values,
                "owner_id = ? AND read = 0", new String[]
                {
                    ownerId
                });
        } catch (android.database.SQLException e) {
        }

        return 0;
    }

}
