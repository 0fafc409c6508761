/*
 * Carries a training plan index, workout index, iteration index and a synchronised flag to
 * subscribers of the shared event bus. The constructor is private, so the only way to create an
 * event is the static post method. That method builds the event and hands it straight to
 * EventBusHolder.getBus().
 */
package com.pelvivio.aps.runner.eventbus;

import app.events.EventBusHolder;

import java.io.Serializable;

public class WorkoutCloudDataChangedEvent implements Serializable {
    private static final String TAG = "WCDataChangedEvent";
    private int trainingPlanIndex;
    private int workoutIndex;
    private int iterationIndex;
    /**
     * Set once by the constructor and never changed in this class, so a posted event keeps the
     * values it was posted with.
     */
    private boolean isSynchronized;

    private WorkoutCloudDataChangedEvent(int trainingPlanIndex, int workoutIndex, int iterationIndex, boolean isSynchronized) {
        this.trainingPlanIndex = trainingPlanIndex;
        this.workoutIndex = workoutIndex;
        this.iterationIndex = iterationIndex;
        this.isSynchronized = isSynchronized;
    }

    /**
     * Callers receive no reference to the event; subscribers read the four values through the
     * getters.
     */
    public static void post(int trainingPlanIndex, int workoutIndex, int iterationIndex, boolean isSynchronized) {
        EventBusHolder.getBus().post(new WorkoutCloudDataChangedEvent(trainingPlanIndex, workoutIndex, iterationIndex, isSynchronized));
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters
    //-----------------------------------------------------------------------------------------------------------------

    public int getIterationIndex() {
        return iterationIndex;
    }

    public int getTrainingPlanIndex() {
        return trainingPlanIndex;
    }

    public int getWorkoutIndex() {
        return workoutIndex;
    }

    public boolean isSynchronized() {
        return isSynchronized;
    }

    /**
     * Lists all four fields, which makes posted events readable when logged.
     */
    @Override
    public String toString() {
        return "WorkoutCloudDataChangedEvent{" +
                "trainingPlanIndex=" + trainingPlanIndex +
                ", workoutIndex=" + workoutIndex +
                ", iterationIndex=" + iterationIndex +
                ", isSynchronized=" + isSynchronized +
                '}';
    }
}
