/*
 * Identifies an endurance workout by training plan id and workout name, on top of the
 * FitnessRequest app fields. It is the base for DeleteEnduranceWorkoutRequest, which adds an
 * iteration.
 */
package com.ralnoro.consumer.spider.apis.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NameOfEnduranceWorkoutRequest extends FitnessRequest {

	/**
	 * Written under the JSON key trainingPlan instead of the field name.
	 */
	@JsonProperty("trainingPlan")
	private String trainingPlanId;

	private String workoutName;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final NameOfEnduranceWorkoutRequest that = (NameOfEnduranceWorkoutRequest) o;

		if (workoutName != null ? !workoutName.equals(that.workoutName) : that.workoutName != null) return false;
		return !(trainingPlanId != null ? !trainingPlanId.equals(that.trainingPlanId) : that.trainingPlanId != null);

	}

	public String getTrainingPlanId() {
		return trainingPlanId;
	}

	public String getWorkoutName() {
		return workoutName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Hashes workoutName before trainingPlanId; swapping these two lines would change every
		// hash value but not equality.
		result = 31 * result + (workoutName != null ? workoutName.hashCode() : 0);
		result = 31 * result + (trainingPlanId != null ? trainingPlanId.hashCode() : 0);
		return result;
	}

	public void setTrainingPlanId(final String trainingPlanId) {
		this.trainingPlanId = trainingPlanId;
	}

	public void setWorkoutName(final String workoutName) {
		this.workoutName = workoutName;
	}
}
