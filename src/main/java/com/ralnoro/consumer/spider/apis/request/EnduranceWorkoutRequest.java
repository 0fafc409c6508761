/*
 * Serializable holder for one completed endurance workout: totals such as distance, elapsed time,
 * pace and calories, optional walk and jog splits, a message and visibility, plus the plan id,
 * iteration and index that place it in a training plan. It does not extend FitnessRequest, so it
 * carries no app name or API version. Every field is plain state set through setters. equals and
 * hashCode cover all sixteen fields, so two requests match only when every value matches.
 */
package com.ralnoro.consumer.spider.apis.request;

import java.io.Serializable;
import java.util.Date;

public class EnduranceWorkoutRequest implements Serializable {

	private double         averagePace;
	private int            calories;
	private Date           completionDate;
	private double         distance;
	private long           elapsedTime;
	private int            feeling;
	private int            iteration;
	/**
	 * The walk and jog values are boxed Doubles and may be null, unlike the primitive distance and
	 * pace fields, which default to 0.0.
	 */
	private Double         jogDistance;
	private Double         jogPace;
	private String         message;
	private int            trainingPlanUniqueId;
	private String         visibility;
	private Double         walkDistance;
	private Double         walkPace;
	private int            workoutIndex;
	private String         workoutName;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// instanceof lets a subclass instance compare equal to this class, and it also rejects
		// null because instanceof is false for null.
		if (!(o instanceof EnduranceWorkoutRequest)) return false;

		final EnduranceWorkoutRequest that = (EnduranceWorkoutRequest) o;

		if (trainingPlanUniqueId != that.trainingPlanUniqueId) return false;
		if (iteration != that.iteration) return false;
		if (elapsedTime != that.elapsedTime) return false;
		// Double.compare is used for the primitive doubles, so NaN equals NaN and 0.0 differs from
		// -0.0, which matches the doubleToLongBits hashing below.
		if (Double.compare(that.distance, distance) != 0) return false;
		if (Double.compare(that.averagePace, averagePace) != 0) return false;
		if (feeling != that.feeling) return false;
		if (workoutIndex != that.workoutIndex) return false;
		if (calories != that.calories) return false;
		if (workoutName != null ? !workoutName.equals(that.workoutName) : that.workoutName != null) return false;
		if (completionDate != null ? !completionDate.equals(that.completionDate) : that.completionDate != null)
			return false;
		// Boxed Doubles use Double.equals, which follows the same bit-based rules as
		// Double.compare.
		if (walkDistance != null ? !walkDistance.equals(that.walkDistance) : that.walkDistance != null) return false;
		if (walkPace != null ? !walkPace.equals(that.walkPace) : that.walkPace != null) return false;
		if (jogDistance != null ? !jogDistance.equals(that.jogDistance) : that.jogDistance != null) return false;
		if (jogPace != null ? !jogPace.equals(that.jogPace) : that.jogPace != null) return false;
		if (message != null ? !message.equals(that.message) : that.message != null) return false;
		// The double negation returns true only when visibility matches, and two null values count
		// as a match.
		return !(visibility != null ? !visibility.equals(that.visibility) : that.visibility != null);

	}

	public double getAveragePace() {
		return averagePace;
	}

	public int getCalories() {
		return calories;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public double getDistance() {
		return distance;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public int getFeeling() {
		return feeling;
	}

	public int getIteration() {
		return iteration;
	}

	public Double getJogDistance() {
		return jogDistance;
	}

	public Double getJogPace() {
		return jogPace;
	}

	public String getMessage() {
		return message;
	}

	public int getTrainingPlanUniqueId() {
		return trainingPlanUniqueId;
	}

	public String getVisibility() {
		return visibility;
	}

	public Double getWalkDistance() {
		return walkDistance;
	}

	public Double getWalkPace() {
		return walkPace;
	}

	public int getWorkoutIndex() {
		return workoutIndex;
	}

	public String getWorkoutName() {
		return workoutName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Each step multiplies the running value by 31 and adds the next field's hash, with null
		// fields adding 0, so the order of the fields changes the result.
		int result;
		long temp;
		result = trainingPlanUniqueId;
		result = 31 * result + (workoutName != null ? workoutName.hashCode() : 0);
		result = 31 * result + (completionDate != null ? completionDate.hashCode() : 0);
		result = 31 * result + iteration;
		// Folds the long to an int by XORing its high 32 bits into the low 32; for an elapsedTime
		// of 5000 the high half is zero, so the contribution is 5000.
		result = 31 * result + (int) (elapsedTime ^ (elapsedTime >>> 32));
		// doubleToLongBits turns the double into its bit pattern, which is then folded the same
		// way as elapsedTime.
		temp = Double.doubleToLongBits(distance);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(averagePace);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (walkDistance != null ? walkDistance.hashCode() : 0);
		result = 31 * result + (walkPace != null ? walkPace.hashCode() : 0);
		result = 31 * result + (jogDistance != null ? jogDistance.hashCode() : 0);
		result = 31 * result + (jogPace != null ? jogPace.hashCode() : 0);
		result = 31 * result + feeling;
		result = 31 * result + (message != null ? message.hashCode() : 0);
		result = 31 * result + workoutIndex;
		result = 31 * result + calories;
		result = 31 * result + (visibility != null ? visibility.hashCode() : 0);
		return result;
	}

	public void setAveragePace(final double averagePace) {
		this.averagePace = averagePace;
	}

	public void setCalories(final int calories) {
		this.calories = calories;
	}

	public void setCompletionDate(final Date completionDate) {
		this.completionDate = completionDate;
	}

	public void setDistance(final double distance) {
		this.distance = distance;
	}

	public void setElapsedTime(final long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public void setFeeling(final int feeling) {
		this.feeling = feeling;
	}

	public void setIteration(final int iteration) {
		this.iteration = iteration;
	}

	public void setJogDistance(final Double jogDistance) {
		this.jogDistance = jogDistance;
	}

	public void setJogPace(final Double jogPace) {
		this.jogPace = jogPace;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setTrainingPlanUniqueId(final int trainingPlanUniqueId) {
		this.trainingPlanUniqueId = trainingPlanUniqueId;
	}

	public void setVisibility(final String visibility) {
		this.visibility = visibility;
	}

	public void setWalkDistance(final Double walkDistance) {
		this.walkDistance = walkDistance;
	}

	public void setWalkPace(final Double walkPace) {
		this.walkPace = walkPace;
	}

	public void setWorkoutIndex(final int workoutIndex) {
		this.workoutIndex = workoutIndex;
	}

	public void setWorkoutName(final String workoutName) {
		this.workoutName = workoutName;
	}
}
