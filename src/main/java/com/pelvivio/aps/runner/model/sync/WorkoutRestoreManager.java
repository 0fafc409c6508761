/*
 * Restores a signed-in user's workout history from the cloud into the app's private files
 * directory, replacing the local workout .json and route .dat files. restoreWorkouts only fetches
 * the cloud list and reports whether it holds workouts that are not found locally. startRestore
 * instead drives a WorkoutRestoreTask as the dispatcher's listener: it merges cloud records with
 * local completed runs into entries, zips the current data as a backup, downloads each cloud
 * workout into .tmp files, then deletes the originals and renames the temps into place. A restore
 * step (0 idle, 1 staging, 2 committing) and the backup zip path are kept in default
 * SharedPreferences, so recoverPendingRestore can clean up or roll back after the process dies.
 * getInstance must run before any entry builds file names, because it fills the plan-name map
 * those names use.
 */
package com.pelvivio.aps.runner.model.sync;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import aps.runner.user.UserSession;

import app.analytics.WorkoutFileStore;
import app.database.WorkoutDataStore;
import app.network.BodyRequest;
import app.network.ParsedResponse;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.RunnerException;
import com.pelvivio.aps.runner.model.data.CloudWorkout;
import com.pelvivio.aps.runner.model.data.plan.DataImportExportHelper;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlanManager;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.data.plan.WorkoutRun;
import com.pelvivio.aps.runner.model.dispatchers.WorkoutDispatcher;
import com.pelvivio.aps.tenk.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutRestoreManager
{

    /**
     * Told when a startRestore run ends, whether it finished, failed or was cancelled, or when
     * startRestore found a run already in progress.
     */
    public interface RestoreCallback
    {
        public void onRestoreComplete();
    }

    private static WorkoutRestoreManager instance = null;

    /**
     * Taken from the application singleton when the manager is built; used for resources, file
     * paths and plan loading.
     */
    private Application application = RunnerAndroidApplication.getInstance();

    private RestoreCallback callback;

    /**
     * Raw map from a training plan's unique id (boxed int) to its plan id string, built by
     * getInstance from two parallel resource arrays. WorkoutRestoreEntry reads it to build file
     * names, so it is null until getInstance has run.
     */
    private static HashMap planNames = null;

    private boolean restoring = false;

    /**
     * Created on the first startRestore and reused by later runs, so its flags and entries carry
     * over from one run to the next.
     */
    private WorkoutRestoreTask restoreTask;

    private WorkoutRestoreManager()
    {
    }

    /**
     * Cleans up after a restore that was interrupted; if it stopped while committing,
     * the data is brought back from the backup zip.
     */
    public static void recoverPendingRestore(Context context)
    {
        // Step 1 means temp files were being staged; step 2 means the real files were being
        // replaced. The default 0, or any other value, means there is nothing to recover.
        int currentStep = getRestoreProgress();
        if (1 != currentStep && 2 != currentStep)
        {

            return;
        }
        // Temp files are dropped in both steps. In step 1 the originals were never touched, so
        // this is all the cleanup that step needs.
        deleteTempFiles(context);
        String zipPath = getBackupZipPath();
        if (zipPath != null && zipPath.length() > 0)
        {
            File zipFile = new File(zipPath);
            // Only in step 2 may the originals be deleted or partly overwritten, so the zipped
            // copy is imported and the plans are reloaded from it.
            if (2 == currentStep && zipFile.exists())
            {
                DataImportExportHelper.importWorkoutDataWithFile(context, zipFile);
                RunnerAndroidApplication.getInstance().getFreerunPlan();
                RunnerAndroidApplication.getInstance().loadDefaultPlan();
            }
            // The zip is removed in both steps once it is no longer needed.
            if (zipFile.exists())
            {
                zipFile.delete();
            }
        }
        // Both preferences are cleared last, so a crash during recovery leaves the step and path
        // in place and the recovery can run again.
        setRestoreProgress(0);
        setBackupZipPath(null);
    }

    /**
     * Static counterpart of the task's deleteTempFiles, usable before any manager exists. It
     * removes every .tmp file in the app files directory and ignores delete failures.
     */
    private static void deleteTempFiles(Context context)
    {
        File[] files = context.getApplicationContext().getFilesDir().listFiles(
                new FilenameFilter()
                {
                    @Override
                    public boolean accept(File dir, String filename)
                    {
                        return filename.endsWith(".tmp");
                    }

                });

        // File.listFiles returns null when the directory cannot be listed; that case is treated as
        // nothing to delete.
        if (files == null)
        {

            return;
        }

        for (File f : files)
        {
            if (f.delete())
            {

            }
            else
            {

            }
        }
    }

    /**
     * Streams the source into the target in 1 KB chunks, creating or truncating the target. Any
     * exception, including a missing source, gives false, and the target may then be left partly
     * written. Both streams are closed in every case.
     */
    private static boolean copyFile(File sourceFile, File targetFile)
    {
        FileInputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, length);
            }
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            closeQuietly(in);
            closeQuietly(out);
        }

        return true;
    }

    /**
     * Close errors are swallowed so a failure closing one stream cannot stop the other stream from
     * being closed.
     */
    private static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Returns 0 when the step was never written, which recoverPendingRestore treats as nothing
     * pending.
     */
    private static int getRestoreProgress()
    {
        return PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance())
                .getInt("PREF_WORKOUT_RESTORE_PROGRESS", 0);
    }

    /**
     * commit writes synchronously, so the step is on disk before the file work that follows; a
     * crash after this call sees the new step.
     */
    public static void setRestoreProgress(int state)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance()).edit();
        editor.putInt("PREF_WORKOUT_RESTORE_PROGRESS", state);
        editor.commit();
    }

    private static String getBackupZipPath()
    {
        return PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance())
                .getString("PREF_WORKOUT_RESTORE_BACKUP_ZIP", null);
    }

    /**
     * Passing null clears the stored path. Like the step, it is committed synchronously so
     * recovery can find the zip after a crash.
     */
    public static void setBackupZipPath(String backupZipPath)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance()).edit();
        editor.putString("PREF_WORKOUT_RESTORE_BACKUP_ZIP", backupZipPath);
        editor.commit();
    }

    /**
     * Writes the workout's user-data JSON, built by CloudWorkout and indented four spaces, into a
     * private file of the given name, overwriting any earlier content. It returns false for a null
     * workout, null JSON, or any file or JSON error, and the file may then be missing or partial.
     * The task uses it when a download brings no workout buffer.
     */
    public static boolean writeWorkoutJson(CloudWorkout cloudWorkout, Context context, String fileName)
    {
        if (cloudWorkout == null)
            return false;
        JSONObject json = cloudWorkout.toTrainingPlanWorkoutUserDataJsonObject(context);
        if (json == null)
            return false;
        FileOutputStream out = null;
        boolean result = true;
        try
        {
            out = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            out.write(json.toString(4).getBytes());

        } catch (FileNotFoundException e)
        {
            result = false;
        } catch (IOException e)
        {
            result = false;
        } catch (JSONException e)
        {
            result = false;
        } finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                } catch (IOException e)
                {
                }
            }
        }

        return result;

    }

    /**
     * The first call builds the instance and pairs uniqueIds[i] with ids[i] in planNames. The loop
     * runs over uniqueIds, so the string array must be at least as long. Example: unique ids {5,
     * 7} with ids {"a", "b"} map 5 to "a" and 7 to "b".
     */
    public static WorkoutRestoreManager getInstance()
    {

        if (null == instance)
        {

            instance = new WorkoutRestoreManager();

            planNames = new HashMap();

            int[] uniqueIds = instance.application.getResources().getIntArray(R.array.training_plans_unique_id);

            String[] ids = instance.application.getResources().getStringArray(R.array.training_plans_id);

            for (int i = 0; i < uniqueIds.length; i++)
                planNames.put(uniqueIds[i], ids[i]);

        }
        return instance;
    }

    /**
     * One workout run in a restore. It is either a cloud record still to download (fromServer) or
     * a local completed run kept as is (received from the start). It holds the temp names the data
     * is staged under and the final names it is renamed to.
     */
    class WorkoutRestoreEntry
    {

        /**
         * Only entries with this set are counted in pendingCount and requested from the server.
         */
        boolean fromServer;

        /**
         * finishRestore commits only when every entry has this set; cloud entries set it when
         * their response arrives.
         */
        boolean received;

        CloudWorkout workout;

        String workoutFileName;

        String routeFileName;

        String tempWorkoutFile;

        String tempRouteFile;

        /**
         * Set by assignFileNames and saved as the iteration in the per-user sync status.
         */
        int iteration;

        /**
         * Defaults to true; only local TEMP entries overwrite it from the saved sync data.
         * saveSyncStatuses turns it into SYNCHRONIZED or IDLE.
         */
        boolean synchronizedBefore;

        WorkoutRestoreEntry(boolean fromServer, boolean received, CloudWorkout workout)
        {
            this.fromServer = fromServer;
            this.received = received;
            this.workout = workout;
            this.synchronizedBefore = true;
        }

        /**
         * The base name is the workout index padded to three digits plus the plan id string from
         * planNames; iteration 0 adds no suffix, later iterations add a three-digit suffix.
         * Example: workout index 4, plan id "x": iteration 0 gives workout_004_x.json and
         * route_004_x.dat, and iteration 2 gives workout_004_x_002.json. A plan index missing from
         * the map prints as "null".
         */
        void assignFileNames(int iteration)
        {
            this.iteration = iteration;
            String tempName;
            if (0 == iteration)
                tempName = String.format("%03d_%s", workout.getWorkoutIndex(),
                        planNames.get(workout.getTrainingPlanIndex()));
            else
                tempName = String.format("%03d_%s_%03d", workout.getWorkoutIndex(),
                        planNames.get(workout.getTrainingPlanIndex()), iteration);
            workoutFileName = "workout_" + tempName + ".json";
            routeFileName = "route_" + tempName + ".dat";
        }

        /**
         * Uses the same base name as assignFileNames. With useTemp set, the names end in .tmp, so
         * deleteTempFiles and recovery can remove them. Without it they equal the final names, and
         * finishRestore then skips the rename because the temp and final names match.
         */
        void assignTempFileNames(int iteration, boolean useTemp)
        {
            String tempName;
            if (0 == iteration)
                tempName = String.format("%03d_%s", workout.getWorkoutIndex(),
                        planNames.get(workout.getTrainingPlanIndex()));
            else
                tempName = String.format("%03d_%s_%03d", workout.getWorkoutIndex(),
                        planNames.get(workout.getTrainingPlanIndex()), iteration);

            if(useTemp) {
                tempWorkoutFile = "cloud_workout_" + tempName + ".tmp";
                tempRouteFile = "cloud_route_" + tempName + ".tmp";
            }else
            {
                tempWorkoutFile = "workout_" + tempName + ".json";
                tempRouteFile = "route_" + tempName + ".dat";
            }
        }

    }

    public interface RestoreResultListener
    {
        /**
         * Receives true when the cloud list holds workouts that are not matched locally, and false
         * otherwise.
         */
        void onRestoreResult(boolean result);

        void onRestoreError(String errorMessage);
    }

    /**
     * Check only: nothing is downloaded and no file is touched. It returns silently, with no
     * callback at all, when the listener is null or no user is logged in.
     */
    public void restoreWorkouts(final RestoreResultListener listener)
    {
        if (null == listener)
            return;

        if (!UserSession.isLoggedIn())
            return;

        WorkoutDispatcher.WorkoutRestoreListener restoreListener = new WorkoutDispatcher.WorkoutRestoreListener()
        {

            // Returns true when the cloud holds workouts that are not present locally.
            private boolean  checkResult(List workouts) {
                // Walks every plan workout, moving that workout's cloud records out of the list
                // and cancelling one record per leading local run that has status 3. Any record
                // still left for a workout, other than a TEMP one, gives true at once. Records
                // matching no plan workout also give true. The given list is sorted and may be
                // emptied, and only a false result records a sync date.
                if (null != workouts && workouts.size() != 0) {
                    // Uses CloudWorkout's natural ordering, so the records must be Comparable or
                    // sort throws ClassCastException.
                    Collections.sort(workouts);

                    Comparator comparator = new CompletionDateComparator();

                    TrainingPlanManager plans = TrainingPlanManager.getInstance();

                    for (int i = 0; i < plans.getCount(); i++)
                    {
                        TrainingPlan plan;
                        plan = plans.getTrainingPlan(application, i);

                        for (int j = 0; j < plan.getWorkoutCount(); j++)
                        {
                            Workout workout;

                            workout = plan.getWorkout(j);

                            List<CloudWorkout> workoutList = new ArrayList<CloudWorkout>();

                            for (CloudWorkout cloudWorkout : (List<CloudWorkout>) workouts)
                            {
                                if (cloudWorkout.getTrainingPlanIndex() == plan.getUniqueId()
                                        && cloudWorkout.getWorkoutIndex() == workout.getIndex())
                                {
                                    workoutList.add(cloudWorkout);
                                }
                            }

                            // Taking the matched records out means that whatever remains after
                            // both loops belongs to no local plan workout.
                            workouts.removeAll(workoutList);

                            for (WorkoutRun run : workout.getWorkoutRuns())
                            {
                                // Runs are scanned in order only while their status is 3; the
                                // first run with any other status ends the scan, so runs after it
                                // are never matched.
                                if (run.getUserData().getStatus() == 3)
                                {

                                    CloudWorkout currentRemote = null;
                                    for (CloudWorkout remote : workoutList)
                                    {
                                        // A record matches when both completion times agree after
                                        // truncating milliseconds to whole seconds, or when its
                                        // non-empty guid equals the run's guid (&& binds tighter
                                        // than ||). Example: 12:00:00.400 and 12:00:00.900 match
                                        // as the same second.
                                        if (remote.getCompletionDate() != null
                                                && remote.getCompletionDate().getTime() / 1000 == run.getUserData().getDateOfCompletion().getTime() / 1000
                                                || !TextUtils.isEmpty(remote.getWorkoutGuid()) && remote.getWorkoutGuid().equals(run.getUserData().getGuid()))
                                        {

                                            currentRemote = remote;
                                            break;
                                        }
                                    }
                                    if (null != currentRemote)
                                    {
                                        workoutList.remove(currentRemote);
                                    }
                                }
                                else
                                {
                                    break;
                                }
                            }

                            // Records whose friend id is "TEMP" are skipped, so only genuine cloud
                            // records count as new.
                            for (int k = 0; k < workoutList.size(); k++)
                            {
                                CloudWorkout cWorkout = workoutList.get(k);
                                if (!"TEMP".equals(cWorkout.getFriendId()))
                                {
                                    return true;
                                }
                            }


                        }
                    }

                    // These leftovers match no plan workout on this device; the list is cleared
                    // and the cloud is reported as holding new data.
                    if (workouts.size() > 0)
                    {
                        workouts.clear();
                        return true;
                    }

                    // The sync date is stamped only when the cloud holds nothing new.
                    setLastSyncDate(application, new Date());
                    return false;


                }
                else
                {
                    setLastSyncDate(application, new Date());
                    return false;
                }

            }



            @Override
            public void onStartRestore() {
                return;
            }

            @Override
            public void onReceivedRestoreWorkout(List workouts) {
                listener.onRestoreResult(checkResult(workouts));
            }

            // Left empty because this listener never asks for workout buffers.
            @Override
            public void onReceivedRestoreWorkoutBuffer(ParsedResponse parsedResponse, CloudWorkout workout) {
                return;
            }

            @Override
            public void onRestoreFailed(RunnerException e) {
                // Forwards the dispatcher's detailed message as the error.
                listener.onRestoreError(e.getSystemDetailedMessage());
            }
        };

        WorkoutDispatcher.getInstance().restoreWorkouts(restoreListener);
    }

    /**
     * Runs a full restore. If a run is still active, the callback fires at once and nothing new
     * starts; the stored callback is replaced either way, so the active task reports its own end
     * to the newest caller. The dispatcher then calls the task's onReceivedRestoreWorkout with the
     * cloud list.
     */
    public void startRestore(RestoreCallback callback)
    {
        if (!UserSession.isLoggedIn())
            return;

        this.callback = callback;

        if (null != restoreTask && restoreTask.running)
        {

            this.callback.onRestoreComplete();
            return;
        }

        if (null == restoreTask)
        {
            // The request queue is kept so cancellation can drop outstanding downloads.
            restoreTask = new WorkoutRestoreTask(application, RunnerAndroidApplication.getRequestQueue());
        }

        WorkoutDispatcher.getInstance().restoreWorkouts(restoreTask);

    }

    /**
     * Stores the date as epoch milliseconds; null stores 0.
     */
    public static void setLastSyncDate(Context context, Date dateSynced)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (dateSynced == null)
        {
            editor.putLong("PREF_SYNC_DATE", 0);
        }
        else
        {
            editor.putLong("PREF_SYNC_DATE", dateSynced.getTime());
        }
        editor.commit();
    }

    /**
     * Does nothing before the first startRestore. Once the task has begun replacing files, its
     * cancel refuses and the restore continues.
     */
    public void cancelRestore()
    {
        if(this.restoreTask != null) {
            this.restoreTask.cancel();
        }
    }

    /**
     * Listener that carries out one restore run. Receiving the list builds entries, writes the
     * backup zip and requests downloads; each buffer response writes temp files; when no response
     * is pending, finishRestore commits. The running and cancellable flags decide what
     * reportFailure undoes, and cancelled turns late callbacks into no-ops.
     */
    private class WorkoutRestoreTask implements WorkoutDispatcher.WorkoutRestoreListener
    {
        private Application application;

        private RequestQueue requestQueue;

        /**
         * Raw list of WorkoutRestoreEntry, replaced at the start of each run.
         */
        private List entries;

        /**
         * Cloud entries still waiting for a response; it drops only for responses that match an
         * entry.
         */
        private int pendingCount = 0;

        /**
         * Counts every buffer response, including those that arrive after a cancel.
         */
        private int receivedCount = 0;

        /**
         * Zip written by this run; the same path is stored in preferences for recovery.
         */
        private String backupZipPath = null;

        /**
         * True from the start of staging until resetState; reportFailure undoes work only while
         * this is set.
         */
        private boolean running;

        private boolean cancelled;

        /**
         * True until finishRestore starts replacing the originals. Once false, failures roll back
         * from the zip and cancel is refused.
         */
        private boolean cancellable;

        private WorkoutRestoreTask(Application application, RequestQueue queue)
        {
            this.application = application;
            this.requestQueue = queue;
            running = false;
            cancelled = false;
            cancellable = true;
            entries = new ArrayList();
            pendingCount = 0;

        }

        /**
         * The returned path is kept both here and in preferences, so the zip can be found even
         * after the process is killed.
         */
        private void createBackupZip()
        {
            this.backupZipPath = DataImportExportHelper.zipWorkoutData(application);
            setBackupZipPath(this.backupZipPath);
        }

       /**
        * The filter checks only the request type, so every queued BodyRequest in the shared queue
        * is cancelled, not only those from this task.
        */
       private void cancelVolleyRequests()
        {
            if (null != requestQueue)
            {
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return request instanceof BodyRequest;
                    }
                });
            }
        }

        /**
         * Removes every .dat and .json file in the files directory, which is all local workout and
         * route data, not only the restored workouts. It returns false if any delete fails and
         * true when nothing could be listed.
         */
        private boolean deleteDataFiles()
        {
            boolean allDeleted = true;
            Context applicationContext = application.getApplicationContext();

            File[] files = applicationContext.getFilesDir().listFiles(
                    new FilenameFilter()
                    {
                        @Override
                        public boolean accept(File dir, String filename)
                        {
                            return filename.endsWith(".dat") || filename.endsWith(".json");
                        }

                    });

            if (files == null)
            {
                return allDeleted;
            }

            for (File f : files)
            {
                if (f.delete())
                {

                }
                else
                {

                    allDeleted = false;
                }
            }

            return allDeleted;
        }

        /**
         * Removes staged .tmp files and ignores individual delete failures.
         */
        private void deleteTempFiles()
        {
            File[] files = application.getApplicationContext().getFilesDir().listFiles(
                    new FilenameFilter()
                    {
                        @Override
                        public boolean accept(File dir, String filename)
                        {
                            return filename.endsWith(".tmp");
                        }

                    });

            if (files == null)
            {

                return;
            }

            for (File f : files)
            {
                if (f.delete())
                {

                }
                else
                {

                }
            }
        }

        /**
         * Deletes this run's zip file; resetState clears the stored path separately.
         */
        private void deleteBackupZip()
        {
            if (null != backupZipPath)
            {
                File file = new File(backupZipPath);
                if (file.exists())
                {
                    file.delete();
                }
            }
        }

        @Override
        public void onStartRestore()
        {
            // Only clears the flag, so a run that follows a cancel can proceed.
            cancelled = false;
        }

        @Override
        public void onReceivedRestoreWorkout(List resultList)
        {
            if (cancelled)
                return;
            // An empty cloud list means nothing to restore; resetState notifies the callback and
            // leaves the local files untouched.
            if (null == resultList || 0 == resultList.size())
            {

                resetState();
                return;
            }

            // Checked before any file is touched; running is not yet set for this run, so
            // reportFailure only shows the toast and resets.
            if (!UserSession.isLoggedIn())
            {

                reportFailure("onPerformSync can't start: no valid session");
                return;
            }

            Long guestUserId = UserSession.getCurrentUserId();
            if (guestUserId == null)
            {

                reportFailure("onPerformSync can't start: no user ID");
                return;
            }

            // Step 1 is saved before the zip is written, so a crash while zipping is recovered as
            // step 1: the temps are deleted and any zip is removed.
            setRestoreProgress(1);
            createBackupZip();

            running = true;
            cancelled = false;
            cancellable = true;

            Collections.sort(resultList);


            // A fresh list, so a reused task does not carry entries from an earlier run.
            entries = new ArrayList();

            Comparator comparator = new CompletionDateComparator();

            TrainingPlanManager plans = TrainingPlanManager.getInstance();

            // Saved sync statuses for this user, used to carry the synchronized flag over to local
            // runs.
            List<WorkoutCloudData> savedData = WorkoutDataStore.loadWorkoutCloudData(application, String.valueOf(guestUserId));
            for (int i = 0; i < plans.getCount(); i++)
            {
                TrainingPlan plan;
                plan = plans.getTrainingPlan(application, i);

                for (int j = 0; j < plan.getWorkoutCount(); j++)
                {
                    Workout workout;

                    workout = plan.getWorkout(j);

                    List<CloudWorkout> workoutList = new ArrayList<CloudWorkout>();

                    for (CloudWorkout cloudWorkout : (List<CloudWorkout>) resultList)
                    {
                        if (cloudWorkout.getTrainingPlanIndex() == plan.getUniqueId()
                                && cloudWorkout.getWorkoutIndex() == workout.getIndex())
                        {
                            workoutList.add(cloudWorkout);
                        }
                    }

                    // Matched records leave resultList, so what remains afterwards matches no plan
                    // workout.
                    resultList.removeAll(workoutList);

                    // Local completed runs are kept as "TEMP" entries next to the cloud ones.
                    for (WorkoutRun run : workout.getWorkoutRuns())
                    {
                        // Each leading run with status 3 drops at most one cloud record completed
                        // in the same second (guids are not compared here) and adds a TEMP record
                        // in its place. The TEMP record's iteration index is the run's data index
                        // plus 1, and it carries the run's completion date. A run that is also in
                        // the cloud is therefore kept once, as its local copy.
                        if (run.getUserData().getStatus() == 3)
                        {

                            CloudWorkout currentRemote = null;
                            for (CloudWorkout remote : workoutList)
                            {
                                if (remote.getCompletionDate() != null
                                        && remote.getCompletionDate().getTime() / 1000 == run.getUserData().getDateOfCompletion().getTime() / 1000)
                                {

                                    currentRemote = remote;
                                    break;
                                }
                            }
                            if (null != currentRemote)
                            {
                                workoutList.remove(currentRemote);

                            }

                            CloudWorkout temporaryWorkout = new CloudWorkout("TEMP", workout.getTrainingPlanUniqueId(), workout.getIndex(), run.getDataIndex() + 1);
                            temporaryWorkout.setCompletionDate(run.getUserData().getDateOfCompletion());
                            workoutList.add(temporaryWorkout);
                        }
                        else
                        {
                            break;
                        }
                    }


                    // Sorted by completion date, with undated records first. Position k then
                    // becomes the iteration used for file names: three records give names with no
                    // suffix, _001 and _002.
                    Collections.sort(workoutList, comparator);


                    for (int k = 0; k < workoutList.size(); k++)
                    {
                        CloudWorkout cWorkout = (CloudWorkout) workoutList.get(k);
                        // TEMP entries start as received and are not downloaded; cloud entries
                        // start unreceived and wait for a download.
                        WorkoutRestoreEntry newEntry = new WorkoutRestoreEntry(!"TEMP".equals(cWorkout.getFriendId()), "TEMP".equals(cWorkout.getFriendId()), cWorkout);
                        if ("TEMP".equals(cWorkout.getFriendId()))
                        {

                            // Passes the iteration index; isAlreadySynchronized subtracts one to
                            // match the saved iteration.
                            newEntry.synchronizedBefore = isAlreadySynchronized(savedData, cWorkout.getTrainingPlanIndex(), cWorkout.getWorkoutIndex(), cWorkout.getIterationIndex());

                            // Temp names come from the sorted position k, but the current file
                            // names come from the run's own iteration (index minus 1), so the
                            // existing file is copied into the slot it takes after sorting.
                            // Example: a run with data index 1 sorted to k=0 has
                            // workout_004_x_001.json copied to cloud_workout_004_x.tmp.
                            newEntry.assignTempFileNames(k, true);

                            newEntry.assignFileNames(cWorkout.getIterationIndex() - 1);

                            // The local workout file must exist; a failed copy aborts the run, and
                            // because staging has begun, reportFailure deletes the temps.
                            boolean copyResult = copyFile(application.getFileStreamPath(newEntry.workoutFileName), application.getFileStreamPath(newEntry.tempWorkoutFile));

                            if (!copyResult)
                            {
                                reportFailure("Fail tp copy temp workout file " + newEntry.workoutFileName + " to " + newEntry.tempWorkoutFile + " result " + copyResult);
                                return;
                            }


                            File sourceFile = application.getFileStreamPath(newEntry.routeFileName);
                            File targetFile = application.getFileStreamPath(newEntry.tempRouteFile);
                            // A route file is optional, so a missing one is skipped rather than
                            // treated as a failure.
                            if (sourceFile.exists())
                            {
                                copyResult = copyFile(sourceFile, targetFile);

                                if (!copyResult)
                                {
                                    reportFailure(" fail to copy temp gps file " + newEntry.routeFileName + " to " + newEntry.tempRouteFile + " result " + copyResult);
                                    return;
                                }
                            }
                            newEntry.assignTempFileNames(k, true);
                            // Final names are reset to position k, so the commit renames the
                            // staged copy into its sorted slot.
                            newEntry.assignFileNames(k);
                        }
                        else
                        {
                            newEntry.assignTempFileNames(k, true);
                            // Cloud entries take both their temp and final names from their sorted
                            // position.
                            newEntry.assignFileNames(k);
                        }
                        entries.add(newEntry);
                    }
                }
            }

            // Cloud records matching no plan workout are restored too, named by their own
            // iteration index minus 1. For example, iteration index 1 gives names with no suffix.
            if (resultList.size() > 0)
            {
                Iterator resIterator = resultList.iterator();
                while (resIterator.hasNext())
                {

                    CloudWorkout cWorkout = (CloudWorkout) resIterator.next();

                    WorkoutRestoreEntry newEntry = new WorkoutRestoreEntry(true, false, cWorkout);

                    newEntry.assignTempFileNames(cWorkout.getIterationIndex() - 1, true);

                    newEntry.assignFileNames(cWorkout.getIterationIndex() - 1);

                    entries.add(newEntry);
                }
            }

            // The caller's list is left empty.
            resultList.clear();

            pendingCount = 0;
            receivedCount = 0;

            Iterator iterator = entries.iterator();
            while (iterator.hasNext())
            {
                WorkoutRestoreEntry entry = (WorkoutRestoreEntry) iterator.next();
                if (entry.fromServer)
                {
                    pendingCount++;
                }
            }

            // With nothing to download, every entry is local and the commit runs straight away;
            // the loop below then requests nothing.
            if (pendingCount == 0)
            {

                finishRestore();
            }

            iterator = entries.iterator();
            while (iterator.hasNext())
            {
                WorkoutRestoreEntry entry = (WorkoutRestoreEntry) iterator.next();
                if (entry.fromServer)
                {

                    // Each request is answered through onReceivedRestoreWorkoutBuffer on this same
                    // task.
                    WorkoutDispatcher.getInstance().getBinaryRouteData(entry.workout, this);
                }
            }
        }

        @Override
        public void onReceivedRestoreWorkoutBuffer(ParsedResponse parsedResponse, CloudWorkout workout)
        {
            receivedCount++;

            if (cancelled)
                return;

            WorkoutRestoreEntry entry = findEntry(workout);
            // A response that matches no entry, or that lacks JSON, aborts the whole run.
            if (null == entry || null == parsedResponse.getJson())
            {

                reportFailure("onReceivedRestoreWorkoutBuffer: can not find workout.");
                return;
            }
            else
            {
                pendingCount--;

                entry.received = true;

                try
                {
                    // Success needs both a true "success" flag and a buffer. getBoolean throws
                    // JSONException when the flag is missing, which the handler below reports.
                    boolean success = parsedResponse.getJson().getBoolean("success") && null != parsedResponse.getBuffer();

                    byte[] buffer;

                    if (success)
                    {
                        // array() returns the buffer's whole backing array; a buffer without one
                        // throws, and the general catch reports it.
                        buffer = parsedResponse.getBuffer().array();
                    }
                    else
                    {
                        buffer = new byte[0];
                    }

                    // With data, WorkoutFileStore unpacks it into the temp workout and route files
                    // under the record's guid. Otherwise only the metadata JSON is written and
                    // there is no temp route file, so finishRestore skips that rename.
                    if (success && buffer.length > 0)
                    {

                        WorkoutFileStore.restoreWorkout(application, buffer, entry.tempWorkoutFile, entry.tempRouteFile, entry.workout.getWorkoutGuid());
                    }
                    else
                    {
                        boolean result = writeWorkoutJson(entry.workout, application, entry.tempWorkoutFile);
                        if (!result)
                        {
                            reportFailure("onReceivedRestoreWorkoutBuffer fail to createTempWorkoutFileBySocialWorkout");
                            return;
                        }

                    }
                }
                catch (JSONException e)
                {

                    reportFailure("onReceivedRestoreWorkoutBuffer failed get json result");
                    return;
                }
                catch (Exception e)
                {

                    reportFailure("onReceivedRestoreWorkoutBuffer failed to unpack workout");
                    return;
                }
            }

            // The response that brings the pending count to zero triggers the commit.
            if (pendingCount <= 0)
            {
                finishRestore();
            }
        }

        @Override
        public void onRestoreFailed(RunnerException e)
        {

            reportFailure(e.getSystemDetailedMessage());
        }

        /**
         * Always shows a toast. Before staging begins, nothing is undone. While still cancellable,
         * staged temps are deleted and queued downloads dropped, and the originals stay intact.
         * After the commit has begun, the zip is imported to roll back. Each case ends in
         * resetState, which removes the zip and clears the step.
         */
        private void reportFailure(String err)
        {
            Toast.makeText(application, "There was a problem when update your workouts. Please try again later.", Toast.LENGTH_SHORT).show();
            if (running)
            {
                if (cancellable)
                {

                    deleteTempFiles();
                    cancelVolleyRequests();
                }
                else
                {

                    fallbackToBackup();
                }
            }
            resetState();
        }

        /**
         * Matches on plan index, workout index, iteration index and friend id, where both ids must
         * be null or equal. The first match in list order is returned, and null is returned when
         * there are no entries or no workout.
         */
        private WorkoutRestoreEntry findEntry(CloudWorkout workout)
        {
            if (null == entries || null == workout)
                return null;
            if (0 == entries.size())
                return null;

            Iterator iterator = entries.iterator();
            while (iterator.hasNext())
            {
                WorkoutRestoreEntry entry = (WorkoutRestoreEntry) iterator.next();
                if (workout.getTrainingPlanIndex() == entry.workout.getTrainingPlanIndex() &&
                        workout.getWorkoutIndex() == entry.workout.getWorkoutIndex() &&
                        workout.getIterationIndex() == entry.workout.getIterationIndex() &&
                        (workout.getFriendId() == null && entry.workout.getFriendId() == null ||
                                workout.getFriendId() != null && workout.getFriendId().equals(entry.workout.getFriendId())))
                {
                    return entry;
                }
            }
            return null;
        }

        /**
         * The zip and preferences are cleared before the callback runs, so the caller always sees
         * an idle state. It runs after success, failure and cancel alike.
         */
        private void resetState()
        {
            running = false;
            deleteBackupZip();
            setRestoreProgress(0);
            setBackupZipPath(null);
            if (callback != null)
            {
                callback.onRestoreComplete();
            }
        }

        private boolean finishRestore()
        {
            // A cancelled run never commits.
            if (cancelled)
                return true;
            if (null != entries)
            {
                Iterator iterator = entries.iterator();
                while (iterator.hasNext())
                {
                    WorkoutRestoreEntry entry = (WorkoutRestoreEntry) iterator.next();
                    // Any entry still not received aborts the run before the originals are
                    // touched.
                    if (!entry.received)
                    {

                        reportFailure("not finish");
                        return false;
                    }
                }

                // From here on the original files are replaced, so failures roll back from the backup zip.
                cancellable = false;

                // Step 2 is saved before the first original is deleted, so after a crash recovery
                // restores the data from the zip.
                setRestoreProgress(2);

                // All originals are removed first, so renames cannot collide and files for runs
                // missing from entries do not survive.
                boolean result = deleteDataFiles();
                if (!result)
                {
                    reportFailure("Can not clear original files");
                    return false;
                }

                try
                {

                    iterator = entries.iterator();

                    while (iterator.hasNext())
                    {
                        WorkoutRestoreEntry entry = (WorkoutRestoreEntry) iterator.next();
                        // The rename is skipped when the temp and final names are the same.
                        if (null != entry.tempWorkoutFile && null != entry.workoutFileName && !entry.tempWorkoutFile.equals(entry.workoutFileName))
                        {
                            result = application.getFileStreamPath(entry.tempWorkoutFile).renameTo(application.getFileStreamPath(entry.workoutFileName));

                            if (!result)
                            {
                                reportFailure("Rename file failed");
                                return false;
                            }
                        }
                        if (null != entry.tempRouteFile && null != entry.routeFileName && !entry.tempRouteFile.equals(entry.routeFileName))
                        {
                            File sourceFile = application.getFileStreamPath(entry.tempRouteFile);
                            File targetFile = application.getFileStreamPath(entry.routeFileName);
                            // A missing temp route is allowed, as for workouts restored from JSON
                            // only.
                            if (sourceFile.exists())
                            {
                                result = sourceFile.renameTo(targetFile);

                                if (!result)
                                {
                                    reportFailure("Rename file failed");
                                    return false;
                                }
                            }
                        }
                    }

                    // Statuses and the sync date are written only after every rename has
                    // succeeded; resetState then deletes the zip, which ends any chance of
                    // rollback.
                    saveSyncStatuses();

                    setLastSyncDate(application, new Date());

                    resetState();

                    // Plans are reloaded so the in-memory data reflects the new files.
                    RunnerAndroidApplication.getInstance().getFreerunPlan();
                    RunnerAndroidApplication.getInstance().loadDefaultPlan();
                    return false;

                }
                catch (Exception e)
                {

                    reportFailure(e.getMessage());
                    return false;
                }
            }

            reportFailure("Data lost");
            return false;
        }

        /**
         * Imports the zip written by this run and reloads the plans; returns false, doing nothing,
         * when no zip path was recorded.
         */
        private boolean restoreFromBackupZip()
        {
            boolean ret = false;

            if (null != backupZipPath)
            {
                File zipFile = new File(backupZipPath);
                DataImportExportHelper.importWorkoutDataWithFile(application, zipFile);
                RunnerAndroidApplication.getInstance().getFreerunPlan();
                RunnerAndroidApplication.getInstance().loadDefaultPlan();
                ret = true;
            }

            return ret;
        }

        private void fallbackToBackup()
        {
            restoreFromBackupZip();
        }

        /**
         * The first saved record with the same plan and workout indexes and an iteration one lower
         * decides the result. With no match or no saved data, the result is false. Example:
         * iteration 2 looks up saved iteration 1.
         */
        private boolean isAlreadySynchronized(List<WorkoutCloudData> cloudWorkouts, int tplIdx, int wktIdx, int iteration)
        {
            if (cloudWorkouts != null && cloudWorkouts.size() > 0)
            {
                for (WorkoutCloudData entry : cloudWorkouts)
                {
                    if (entry.getTrainingPlanIndex() == tplIdx && entry.getWorkoutIndex() == wktIdx
                            && entry.getIterationIndex() == iteration - 1)
                    {
                        return entry.getSyncStatus() == WorkoutCloudData.Status.SYNCHRONIZED;
                    }
                }
            }

            return false;
        }

        /**
         * Replaces all saved cloud data for the user with one row per entry, keyed by
         * entry.iteration. Cloud entries keep the default true and are saved as synchronized.
         * Without a user id nothing is written.
         */
        private void saveSyncStatuses()
        {
            Long userId = UserSession.getCurrentUserId();
            if (userId != null)
            {
                String userName = String.valueOf(userId);

                WorkoutDataStore.deleteCloudData(userName);

                if (this.entries != null && this.entries.size() > 0)
                {
                    Iterator resIterator = this.entries.iterator();
                    while (resIterator.hasNext())
                    {

                        WorkoutRestoreEntry wEntry = (WorkoutRestoreEntry) resIterator.next();

                        if (wEntry != null && wEntry.workout != null)
                        {
                            WorkoutDataStore.saveWorkoutCloudData(userName, wEntry.workout.getTrainingPlanIndex(),
                                    wEntry.workout.getWorkoutIndex(), wEntry.iteration,
                                    wEntry.synchronizedBefore ? WorkoutCloudData.Status.SYNCHRONIZED : WorkoutCloudData.Status.IDLE);
                        }
                    }
                }
            }
        }

        /**
         * Refused, returning false, once the commit has begun. Otherwise cancelled is set first so
         * late callbacks are ignored; then queued BodyRequests are dropped, temps are deleted, and
         * the state is reset.
         */
        public boolean cancel()
        {
            if (!cancellable)
                return false;

            cancelled = true;
            cancelVolleyRequests();
            deleteTempFiles();
            resetState();
            return true;
        }
    }

    /**
     * Orders null records first, then records without a completion date, then the rest by date
     * ascending.
     */
    class CompletionDateComparator implements Comparator
    {
        public int compareWorkouts(CloudWorkout c1, CloudWorkout c2)
        {
            if (c1 == null && c2 == null)
            {
                return 0;
            }
            else if (c1 != null && c2 == null)
            {
                return 1;
            }
            else if (c1 == null && c2 != null)
            {
                return -1;
            }
            else if (c1.getCompletionDate() == null && c2.getCompletionDate() == null)
            {
                return 0;
            }
            else if (c1.getCompletionDate() != null && c2.getCompletionDate() == null)
            {
                return 1;
            }
            else if (c1.getCompletionDate() == null && c2.getCompletionDate() != null)
            {
                return -1;
            }
            else
            {
                return c1.getCompletionDate().compareTo(c2.getCompletionDate());
            }
        }

        /**
         * The casts throw ClassCastException for anything that is not a CloudWorkout.
         */
        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareWorkouts((CloudWorkout) lhs, (CloudWorkout) rhs);
        }
    }
}
