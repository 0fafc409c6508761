package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BasicPojo;

/**
 * Carries workout totals, distance and calories, as plain fields with accessors.
 */
public class WorkoutBadgeElements implements BasicPojo {
    int totalCalories;
    double totalDistance;
    WeeklyBadge.WeeklySpecification weeklySpecification;
    AnnualBadge.AnnualSpecification annualSpecification;

    public WorkoutBadgeElements(double distance, int calories, WeeklyBadge.WeeklySpecification weeklySpecification, AnnualBadge.AnnualSpecification annualSpecification) {
        totalCalories = calories;
        totalDistance = distance;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public WeeklyBadge.WeeklySpecification getWeeklySpecification() {
        return null;
    }

    public void setWeeklySpecification(WeeklyBadge.WeeklySpecification weeklySpecification) {
    }

    public AnnualBadge.AnnualSpecification getAnnualSpecification() {
        return null;
    }

    public void setAnnualSpecification(AnnualBadge.AnnualSpecification annualSpecification) {
    }
}
