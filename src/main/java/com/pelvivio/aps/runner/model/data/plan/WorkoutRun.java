/*
 * Holds one recorded attempt at a Workout, identified by its data index, along with the RunData
 * and RouteData objects built for that index. Distance uses the user-entered value in kilometres
 * when one exists. Otherwise it uses the route's GPS distance, which is computed once and cached
 * in the RunData unless recompute is passed. Pace divides exercising time by that distance. delete
 * and packForCloudStorage act on this run's stored data, and the name lookups reach the owning
 * workout and its plan.
 */
package com.pelvivio.aps.runner.model.data.plan;

import android.content.Context;

import app.analytics.WorkoutFileStore;

public class WorkoutRun {
    private static final String TAG = "WorkoutRun";

    public static final double TREADMILL_MAX_DISTANCE_METERS = 100.0;

    public static final int DISTANCE_UNIT_METER = 0;
    public static final int DISTANCE_UNIT_KILOMETER = 1;
    public static final int DISTANCE_UNIT_MILE = 2;
    public static final int PACE_UNIT_SEC_PER_METER = 0;
    public static final int PACE_UNIT_SEC_PER_KILOMETER = 1;
    public static final int PACE_UNIT_SEC_PER_MILE = 2;
    public static final double METERS_PER_KILOMETER = 1000.0;
    public static final double METERS_PER_MILE = 1609.344;

    /**
     * Passed to the RunData and RouteData constructors, and matched against the file-name suffix
     * that Workout reads during its scan.
     */
    private int dataIndex;

    private Workout workout;
    private RunData userData;
    private RouteData routeData;

    /**
     * Default run with data index 0; its data objects use the constructors that take no index.
     */
    protected WorkoutRun(final Workout __workout) {
        dataIndex = 0;
        workout = __workout;
        userData = new RunData(this);
        routeData = new RouteData(this);
    }
    
    /**
     * @param recompute compute route data
     */
    public double getDistance(final Context context, final int unit, boolean recompute, float altitude, float climb) {
    	// always use entered distance if available
    	double retVal;
        // A negative entered distance means none was entered; for example, 5.0 becomes 5000 m
        // before unit conversion.
        if (userData.getEnteredDistance() >= 0) {
        	retVal = userData.getEnteredDistance() * METERS_PER_KILOMETER; // entered distance is always in kilometer
        } else {
        	// try to get distance from recorded GPS data
        	if (recompute || userData.getGpsDistance() < 0) {
        		retVal = routeData.computeTotalDistance(context, altitude, climb);
        		userData.setGpsDistance(retVal);
        	} else {
        		retVal = userData.getGpsDistance();
        	}
        }

        // convert to requested unit
        switch (unit) {
        case DISTANCE_UNIT_KILOMETER:
        	retVal /= METERS_PER_KILOMETER;
        	break;
        case DISTANCE_UNIT_MILE:
        	retVal /= METERS_PER_MILE;
        	break;
        case DISTANCE_UNIT_METER:
        default:
            // do nothing
    	}
        return retVal;
    }
    /**
     * Fetches distance in meters (unit 0) and divides time by 1000 before scaling to the pace
     * unit: 1,800,000 over 5000 m gives 1800 s, then 1800*1000/5000 = 360 per kilometre. Zero or
     * negative distance returns 0 instead of dividing. The switch uses the DISTANCE_UNIT
     * constants, whose values equal the PACE_UNIT ones.
     */
    public double getPace(final Context context, final int paceUnit, boolean recompute, float altitude, float climb) {
        double distanceInPaceUnit = getDistance(context,0, recompute,altitude,climb);
        if ( distanceInPaceUnit<=0) {
            return 0;
        } else {
            double pace = 0;
            double totalTime = userData.getExercisingTime();
            totalTime = totalTime/1000;
            switch (paceUnit) {
                case DISTANCE_UNIT_METER:
                default:
                    pace = totalTime/distanceInPaceUnit;
                    break;
                case DISTANCE_UNIT_KILOMETER:
                    pace = totalTime*METERS_PER_KILOMETER/distanceInPaceUnit;
                    break;
                case DISTANCE_UNIT_MILE:
                    pace = totalTime*METERS_PER_MILE/distanceInPaceUnit;
                    break;
            }
            return pace;
        }
    }

    /**
     * Same computation, except that distance comes from the overload that fixes altitude 35 and
     * climb 0.
     */
    public double getPace(final Context context, final int paceUnit, boolean recompute) {
        double distanceInPaceUnit = getDistance(context,0, recompute);
        if ( distanceInPaceUnit<=0) {
            return 0;
        } else {
            double pace = 0;
            double totalTime = userData.getExercisingTime();
            totalTime = totalTime/1000;
            switch (paceUnit) {
                case DISTANCE_UNIT_METER:
                default:
                    pace = totalTime/distanceInPaceUnit;
                    break;
                case DISTANCE_UNIT_KILOMETER:
                    pace = totalTime*METERS_PER_KILOMETER/distanceInPaceUnit;
                    break;
                case DISTANCE_UNIT_MILE:
                    pace = totalTime*METERS_PER_MILE/distanceInPaceUnit;
                    break;
            }
            return pace;
        }
    }
    protected WorkoutRun(final int __dataIndex, final Workout __workout) {
        dataIndex = __dataIndex;
        workout = __workout;
        userData = new RunData(this, __dataIndex);
        routeData = new RouteData(this, __dataIndex);
    }


    /**
     * @param recompute compute route data, also set altitude and climb with default values
     */
    public double getDistance(final Context context, final int unit, boolean recompute) {
        return getDistance(context, unit, recompute, 35, 0);
    }

    /**
     * && short-circuits, so route data is not deleted when deleting the user data fails, and the
     * result is true only if both succeed.
     */
    public boolean delete(final Context context) {
        return userData.delete(context) && routeData.delete(context);
    }

    /**
     * Unlike getDistance, this ignores any entered distance and always uses the GPS route value,
     * while sharing the same cache in RunData.
     */
    public double getActualDistance(final Context context, final int unit, boolean recompute, float altitude, float climb) {
        // try to get distance from recorded GPS data
        double distance = 0;
        if (recompute || userData.getGpsDistance() < 0) {
            distance = routeData.computeTotalDistance(context, altitude, climb);
            userData.setGpsDistance(distance);
        } else {
            distance = userData.getGpsDistance();
        }

        // convert to requested unit
        switch (unit) {
            case DISTANCE_UNIT_KILOMETER:
                distance /= METERS_PER_KILOMETER;
                break;
            case DISTANCE_UNIT_MILE:
                distance /= METERS_PER_MILE;
                break;
            case DISTANCE_UNIT_METER:
            default:
                // do nothing.
        }

        return distance;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public RouteData getRouteData() {
        return routeData;
    }

    String getTrainingPlanId() {
        return workout.getTrainingPlan().getId();
    }

    String getTrainingPlanName() {
        return workout.getTrainingPlan().getName();
    }

    public RunData getUserData() {
        return userData;
    }

    public Workout getWorkout() {
        return workout;
    }

    public int getWorkoutIndex() {
        return workout.getIndex();
    }

    String getWorkoutName() {
        return workout.getName();
    }

    /**
     * For workout index 5, plan id X and data index 2, the name is package_005_X_002.bin. It is
     * returned only if WorkoutFileStore.saveWorkout reports success, and null otherwise.
     */
    public String packForCloudStorage(final Context context) {
        String boundName = String.format("package_%03d_%s_%03d.bin",
                workout.getIndex(), workout.getTrainingPlan().getId(), dataIndex);
        if (WorkoutFileStore.saveWorkout(context, boundName, this)) {
            return boundName;
        } else {
            return null;
        }
    }

    public void setRouteData(RouteData routeData) {
        this.routeData = routeData;
    }

    public void setUserData(RunData userData) {
        this.userData = userData;
    }
}
