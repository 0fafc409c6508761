/*
 * Carries workout totals and the weekly and annual sources that feed badge earning, as a plain
 * holder with getters and setters.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BasicPojo;

public class WorkoutBadgeElements implements BasicPojo {
    /**
     * Package-visible so badge code in this package can read the fields directly.
     */
    int totalCalories;
    double totalDistance;
    WeeklyBadge.WeeklySpecification weeklySpecification;
    AnnualBadge.YearSource annualSpecification;

    /**
     * Distance comes before calories in the parameters, the reverse of the field order; both
     * specifications are stored as given.
     */
    public WorkoutBadgeElements(double distance, int calories, WeeklyBadge.WeeklySpecification weeklySpecification, AnnualBadge.YearSource annualSpecification) {
        totalCalories = calories;
        totalDistance = distance;
        this.weeklySpecification = weeklySpecification;
        this.annualSpecification = annualSpecification;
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
        return weeklySpecification;
    }

    public void setWeeklySpecification(WeeklyBadge.WeeklySpecification weeklySpecification) {
        this.weeklySpecification = weeklySpecification;
    }

    public AnnualBadge.YearSource getAnnualSpecification() {
        return annualSpecification;
    }

    public void setAnnualSpecification(AnnualBadge.YearSource annualSpecification) {
        this.annualSpecification = annualSpecification;
    }
}
