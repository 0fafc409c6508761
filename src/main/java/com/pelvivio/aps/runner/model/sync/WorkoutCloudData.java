/*
 * Holds one row of a per-user workout sync record: user id, training plan, workout and iteration
 * indices, and a sync Status. It can be built from values or from a Cursor on a row with the named
 * columns, where the integer "synchronized" column maps to a Status through build. Equality and
 * hashing use the user and the three indices but not the status. compareTo orders records of one
 * user by plan, then workout, then iteration.
 */
package com.pelvivio.aps.runner.model.sync;

import android.database.Cursor;

public class WorkoutCloudData implements Comparable {
	private String userId;
	private int iterationIndex;
	private int trainingPlanIndex;
	private int workoutIndex;

	public static enum Status {
		IDLE(0),
		IN_PROGRESS(1),
		SYNCHRONIZED(2),
		FAILED(3);

		/**
		 * Integer paired with each constant; build maps it back.
		 */
		private int statusIndex;

		private Status(int statusIndex){
			this.statusIndex = statusIndex;
		}

		/**
		 * Maps a stored integer back to its constant. Any value outside 0 to 3, such as 7, becomes
		 * IDLE.
		 */
		public static Status build(int index){
			switch(index){
			case 0:
				return IDLE;
			case 1:
				return IN_PROGRESS;
			case 2:
				return SYNCHRONIZED;
			case 3:
				return FAILED;
			default:
				return IDLE;
			}
		}
		public int getStatusIndex() {
			return statusIndex;
		}
	}
	private Status syncStatus;

	public WorkoutCloudData(String userId, int trainingPlanIndex, int workoutIndex, int iteration, Status syncStatus) {
		this.userId = userId;
		this.iterationIndex = iteration;
		this.workoutIndex = workoutIndex;
		this.trainingPlanIndex = trainingPlanIndex;
		this.syncStatus = syncStatus;
	}

	/**
	 * Reads the row the cursor is currently on. getColumnIndexOrThrow throws if a named column is
	 * missing.
	 */
	public WorkoutCloudData(Cursor data) {
		if (data == null) {
			throw new NullPointerException("Cursor cannot be null");
		}
		userId = data.getString(data.getColumnIndexOrThrow("user_id"));
		iterationIndex = data.getInt(data.getColumnIndexOrThrow("iteration_index"));
		trainingPlanIndex = data.getInt(data.getColumnIndexOrThrow("training_plan_index"));
		workoutIndex = data.getInt(data.getColumnIndexOrThrow("workout_index"));
		syncStatus = Status.build(data.getInt(data.getColumnIndexOrThrow("synchronized")));
	}

	public int getIterationIndex() {
		return iterationIndex;
	}

	public Status getSyncStatus() {
		return syncStatus;
	}

	public int getTrainingPlanIndex() {
		return trainingPlanIndex;
	}

	@Override
	public int compareTo(Object another) {
		// Only records of the same user are ordered; anything else, including another user's
		// record, compares as -1. For example, (plan 2, workout 1, iteration 5) against (2, 3, 0)
		// gives -1, because the plans tie and workout 1 < 3.
		if (another instanceof WorkoutCloudData && userId.equals(((WorkoutCloudData)another).userId)) {
			if (trainingPlanIndex > ((WorkoutCloudData)another).getTrainingPlanIndex()) {
				return 1;
			} else if (trainingPlanIndex < ((WorkoutCloudData)another).getTrainingPlanIndex()) {
				return -1;
			} else {
				if (workoutIndex > ((WorkoutCloudData)another).getWorkoutIndex()) {
					return 1;
				} else if (workoutIndex < ((WorkoutCloudData)another).getWorkoutIndex()) {
					return -1;
				} else {
					if (iterationIndex > ((WorkoutCloudData)another).getIterationIndex()) {
						return 1;
					} else if (iterationIndex < ((WorkoutCloudData)another).getIterationIndex()) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		} else {
			return -1;
		}
	}

	public int getWorkoutIndex() {
		return workoutIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing classes means an instance of a subclass never equals one of this class.
		if (o == null || getClass() != o.getClass()) return false;

		WorkoutCloudData that = (WorkoutCloudData) o;

		if (iterationIndex != that.iterationIndex) return false;
		if (trainingPlanIndex != that.trainingPlanIndex) return false;
		if (workoutIndex != that.workoutIndex) return false;
		// Two null userIds count as equal. Status is ignored, so the same workout in different
		// sync states is equal.
		return !(userId != null ? !userId.equals(that.userId) : that.userId != null);

	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals with the usual multiplier of 31; a null userId
		// contributes 0.
		int result = userId != null ? userId.hashCode() : 0;
		result = 31 * result + trainingPlanIndex;
		result = 31 * result + workoutIndex;
		result = 31 * result + iterationIndex;
		return result;
	}

	@Override
	public String toString() {
		return "WorkoutCloudData{user=" + userId +
				", trpl=" + trainingPlanIndex +
				", wrkt=" + workoutIndex +
				", iter=" + iterationIndex +
				", stts=" + syncStatus +
				'}';
	}
}
