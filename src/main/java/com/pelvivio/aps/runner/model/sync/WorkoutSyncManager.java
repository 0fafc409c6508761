/*
 * Uploads each of the logged-in user's workouts not yet marked SYNCHRONIZED, one at a time, on the
 * calling thread. For each one, it loads the workout from TrainingPlanManager, marks its row
 * IN_PROGRESS, starts an upload through WorkoutDispatcher with a shared JsonFuture, and waits on
 * that future for the JSON reply. A failure reply or any exception marks the row FAILED and the
 * loop moves on. On success, it stores any new server guid and marks the row SYNCHRONIZED.
 * cancelSync, logout or lost network stop the loop before the next item.
 */
package com.pelvivio.aps.runner.model.sync;

import android.app.Application;
import android.text.TextUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlanManager;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.model.dispatchers.WorkoutDispatcher;
import com.android.volley.VolleyError;

import aps.runner.user.UserSession;

import app.database.WorkoutDataStore;

import app.net.http.JsonFuture;

import java.util.List;

import org.json.JSONObject;

public class WorkoutSyncManager {
	private static WorkoutSyncManager instance;

	/**
	 * Holds the future of the upload being waited on, so cancelSync can reach it. It is volatile
	 * so a change made on another thread is seen.
	 */
	private static volatile JsonFuture pendingSync;
	private Application application;
	/**
	 * Checked before each item and reset at the start of every syncWorkouts.
	 */
	volatile boolean syncCancelled = false;

	public static WorkoutSyncManager getInstance() {
		if (WorkoutSyncManager.instance == null)
			WorkoutSyncManager.instance = new WorkoutSyncManager();
		return WorkoutSyncManager.instance;
	}

	private WorkoutSyncManager() {
		application = RunnerAndroidApplication.getInstance();
	}

	private void logError(String message) {
	}

	public void cancelSync() {
		syncCancelled = true;
		if(pendingSync != null) {
			// Cancels the in-flight upload as well; the flag alone would stop the loop only before
			// the next item.
			pendingSync.cancel(true);
			pendingSync = null;

		}
	}

	public void syncWorkouts(){
		// Cleared first, so a cancel made before this call does not stop it.
		syncCancelled = false;
		if (!UserSession.isLoggedIn())
			return;

		Long currentUserId = UserSession.getCurrentUserId();
		if (currentUserId == null)
			return;

		String currentUser = currentUserId.toString();

		TrainingPlanManager trainingPlanManager = TrainingPlanManager.getInstance();
		List<WorkoutCloudData> workoutCloudDataList = WorkoutDataStore.loadWorkoutCloudData(application, currentUser);
		if (workoutCloudDataList != null && workoutCloudDataList.size() > 0) {
			for (WorkoutCloudData item : workoutCloudDataList) {
				// These checks run before the current item's status changes, so stopping here
				// never leaves an item IN_PROGRESS.
				if(syncCancelled)
					return;
				if(!UserSession.isLoggedIn())
					return;
				if(!RunnerAndroidApplication.isNetworkAvailable()){
					return;
				}
				// IDLE, IN_PROGRESS and FAILED rows are all sent, so a row left IN_PROGRESS by an
				// interrupted run is tried again.
				if (item.getSyncStatus() != WorkoutCloudData.Status.SYNCHRONIZED) {
					int trainingPlanIndex = item.getTrainingPlanIndex();
					int workoutIndex = item.getWorkoutIndex();
					int iterationIndex = item.getIterationIndex();
					Workout workout = null;
					try {
						// A missing plan or workout throws, which the catch below turns into
						// FAILED.
						workout = trainingPlanManager.getTrainingPlanByUniqueId(application, trainingPlanIndex).getWorkout(workoutIndex);
						WorkoutDataStore.saveWorkoutCloudData(currentUser, trainingPlanIndex, workoutIndex, iterationIndex, WorkoutCloudData.Status.IN_PROGRESS);

						pendingSync = JsonFuture.newFuture();
						final WorkoutDispatcher dispatcher = WorkoutDispatcher.getInstance();

						// A null return from the dispatcher becomes an exception, so it takes the
						// same FAILED path.
						if(dispatcher.uploadWorkoutSync(workout, iterationIndex, pendingSync) == null) {
							throw new NullPointerException("saveEnduranceWorkout failed");
						}

						// Waits for the reply. A reply without a boolean "success" makes
						// getBoolean throw, which also marks the row FAILED.
						JSONObject jsonObject = (JSONObject) pendingSync.get();
						boolean success = jsonObject.getBoolean("success");
						if(!success) {
							throw new VolleyError(jsonObject.getString("errorString"));
						}

						if (jsonObject.has("results")) {
							JSONObject results = jsonObject.getJSONObject("results");
							if (results != null && results.has("saveEnduranceWorkout")) {
								JSONObject enduranceWorkout = results.getJSONObject("saveEnduranceWorkout");
								if(enduranceWorkout != null && enduranceWorkout.has("workoutGuid")) {
									String serverGuid = enduranceWorkout.optString("workoutGuid");
									// The server guid is written only when it is non-empty and
									// differs from the local one, so an unchanged guid causes no
									// storage write.
									if(!TextUtils.isEmpty(serverGuid) && !serverGuid.equals(workout.getUserData(iterationIndex).getGuid())) {
										workout.getUserData(iterationIndex).setGuid(serverGuid);

										workout.getUserData(iterationIndex).saveToInternalStorage(application);
									}
								}
							}
						}

					}
					catch (Exception e) {
						WorkoutDataStore.saveWorkoutCloudData(currentUser, trainingPlanIndex, workoutIndex, iterationIndex, WorkoutCloudData.Status.FAILED);
						logError("Got exception: " + (TextUtils.isEmpty(e.getMessage()) ? "unknown" : e.getMessage()));
						// Skips the SYNCHRONIZED write below for this row.
						continue;
					}
					WorkoutDataStore.saveWorkoutCloudData(currentUser, trainingPlanIndex, workoutIndex, iterationIndex, WorkoutCloudData.Status.SYNCHRONIZED);
				}
			}
		}
	}
}
