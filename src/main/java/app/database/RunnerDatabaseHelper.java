/*
 * Owns the app's single SQLite database file through a lazily built, process-wide helper. The
 * schema is five tables, all created together. Any version change drops all five and builds them
 * again, so stored rows do not survive an upgrade. Callers get the database through getInstance
 * and the helper's getWritableDatabase.
 */
package app.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

public class RunnerDatabaseHelper extends SQLiteOpenHelper
{
    private static RunnerDatabaseHelper instance = null;

    private RunnerDatabaseHelper(Application application)
    {
        // Raising the version number from 6 makes the next open run onUpgrade, which wipes every
        // table.
        super(application.getApplicationContext(), "active_runner.sqlite", null, 6);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. The helper is always
     * built on the application's context, never an activity's.
     */
    public static synchronized RunnerDatabaseHelper getInstance()
    {
        if (instance == null)
        {
            instance = new RunnerDatabaseHelper(RunnerAndroidApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        recreateTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // The unique key is the plan, workout and iteration triple, without user_id. With ON
        // CONFLICT REPLACE, a second row for the same triple replaces the first, whatever its
        // user.
        String sql =
            " CREATE TABLE 'workout_cloud_data' ( 'user_id' VARCHAR NOT NULL , 'training_plan_index' INTEGER NOT NULL , 'workout_index' INTEGER NOT NULL , 'iteration_index' INTEGER NOT NULL , 'modified_date' DATETIME, 'synchronized' INTEGER NOT NULL DEFAULT 0, UNIQUE('training_plan_index', 'workout_index', 'iteration_index') ON CONFLICT REPLACE )";
        db.execSQL(sql);

        sql = "CREATE TABLE 'friend_request' ('owner_id' INTEGER NOT NULL, 'friend_id' INTEGER NOT NULL, 'read' BOOL NOT NULL  DEFAULT 0, UNIQUE('owner_id', 'friend_id') ON CONFLICT REPLACE)";
        db.execSQL(sql);

        sql = "CREATE TABLE 'workout' ('friend_id' INTEGER NOT NULL ,'training_plan_index' INTEGER NOT NULL ,'workout_index' INTEGER NOT NULL ,'iteration_index' INTEGER NOT NULL ,'completion_date' DATETIME NOT NULL ,'elapsed_time' INTEGER NOT NULL ,'distance' DOUBLE NOT NULL ,'walk_distance' DOUBLE,'jog_distance' DOUBLE,'avg_pace' DOUBLE NOT NULL ,'avg_walk_pace' DOUBLE,'avg_jog_pace' DOUBLE,'feeling' INTEGER,'message' VARCHAR,'workout_guid' VARCHAR,'gps_data' BLOB,UNIQUE('friend_id', 'training_plan_index', 'workout_index', 'iteration_index') ON CONFLICT REPLACE)";
        db.execSQL(sql);

        // This table has no unique key, so every insert adds a row and unread counts grow with
        // each insert.
        sql = "CREATE TABLE 'high_five_comment_notification' ('owner_id' INTEGER NOT NULL, 'read' BOOL NOT NULL  DEFAULT 0)";
        db.execSQL(sql);

        sql = "CREATE TABLE 'high_five_comment_total' ('guid' VARCHAR NOT NULL, 'high_five_total' INTEGER NOT NULL DEFAULT 0, 'comment_total' INTEGER NOT NULL DEFAULT 0, UNIQUE('guid') ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    public void recreateTables(SQLiteDatabase db)
    {
        // Everything runs in one transaction: if any drop or create throws, endTransaction runs
        // without success and all the changes roll back.
        db.beginTransaction();
        try {
            db.execSQL("drop table if exists workout_cloud_data");
            db.execSQL("drop table if exists friend_request");
            db.execSQL("drop table if exists workout");
            db.execSQL("drop table if exists high_five_comment_notification");
            db.execSQL("drop table if exists high_five_comment_total");

            createTables(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
