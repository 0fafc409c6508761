/*
 * Jackson bean for one saved workout, filled through setters with unknown keys skipped. Overall
 * distance and pace are primitives. The walk and jog splits and feeling are boxed, so an absent
 * value shows as null. Only completionDate goes through DatetimeDeserializer, and calories starts
 * at -1.
 */
package com.ralnoro.consumer.spider.apis.domain;

import com.pelvivio.runner.dataset.retrofit.jsonutils.DatetimeDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * A workout saved on the server (getEnduranceWorkoutsForUsers). trainingPlan is the plan's unique id
 * as text; visibility a CommunityShareOption name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnduranceWorkout implements Serializable {

    private String guid;
    /**
     * Held as text, so the plan id is passed on exactly as received, with no parsing in this
     * class.
     */
    private String trainingPlan;
    private String workoutName;
    /**
     * A primitive, so a workout sent without iteration reads as 0.
     */
    private int iteration;
    @JsonDeserialize(using = DatetimeDeserializer.class)
    private Date completionDate;
    /**
     * A whole-number long; this class converts no units.
     */
    private long elapsedTime;
    private double distance;
    /**
     * Boxed, so null means the server sent no walk split, which differs from a walk distance of 0.
     * jogDistance and the two split paces follow the same rule.
     */
    private Double walkDistance;
    private Double jogDistance;
    /**
     * Primitive, so a missing averagePace reads as 0.0 and cannot be told apart from a zero the
     * server actually sent.
     */
    private double averagePace;
    private Double averageWalkPace;
    private Double averageJogPace;
    /**
     * The -1 is kept only when the JSON has no calories key. Any sent number, 0 included, replaces
     * it, and an explicit null arrives as 0 under Jackson's default handling of primitives.
     */
    private int calories = -1;
    /**
     * Boxed, so a workout without a feeling keeps null here; unboxing it into an int would then
     * throw.
     */
    private Integer feeling;
    private String message;
    /**
     * Kept as text. CommunityShareOption.valueOf turns a matching name into the enum and throws on
     * any other text, null included.
     */
    private String visibility;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTrainingPlan() {
        return trainingPlan;
    }

    public void setTrainingPlan(String trainingPlan) {
        this.trainingPlan = trainingPlan;
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }

    public int getIteration() {
        return iteration;
    }

    public void setIteration(int iteration) {
        this.iteration = iteration;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public Double getWalkDistance() {
        return walkDistance;
    }

    public void setWalkDistance(Double walkDistance) {
        this.walkDistance = walkDistance;
    }

    public Double getJogDistance() {
        return jogDistance;
    }

    public void setJogDistance(Double jogDistance) {
        this.jogDistance = jogDistance;
    }

    public double getAveragePace() {
        return averagePace;
    }

    public void setAveragePace(double averagePace) {
        this.averagePace = averagePace;
    }

    public Double getAverageWalkPace() {
        return averageWalkPace;
    }

    public void setAverageWalkPace(Double averageWalkPace) {
        this.averageWalkPace = averageWalkPace;
    }

    public Double getAverageJogPace() {
        return averageJogPace;
    }

    public void setAverageJogPace(Double averageJogPace) {
        this.averageJogPace = averageJogPace;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public Integer getFeeling() {
        return feeling;
    }

    public void setFeeling(Integer feeling) {
        this.feeling = feeling;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
