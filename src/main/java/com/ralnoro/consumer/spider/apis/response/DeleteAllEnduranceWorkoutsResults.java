/*
 * Reply to a delete-all call. The count sits one level down, inside the deleteAllEnduranceWorkouts
 * object, so reading it takes two getters.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * How many workouts deleteAllEnduranceWorkouts removed: {"deleteAllEnduranceWorkouts":{"numDeleted":2}}.
 */
public class DeleteAllEnduranceWorkoutsResults extends BaseResults {

    /**
     * Null when the reply lacks this key, so check it before calling getNumDeleted.
     */
    private DeleteAllEnduranceWorkouts deleteAllEnduranceWorkouts;

    public DeleteAllEnduranceWorkouts getDeleteAllEnduranceWorkouts() {
        return deleteAllEnduranceWorkouts;
    }

    public void setDeleteAllEnduranceWorkouts(DeleteAllEnduranceWorkouts deleteAllEnduranceWorkouts) {
        this.deleteAllEnduranceWorkouts = deleteAllEnduranceWorkouts;
    }

    /**
     * The nested class does not extend BaseResults, so it carries its own rule to skip unknown
     * keys.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DeleteAllEnduranceWorkouts implements Serializable {
        /**
         * A primitive, so a reply without numDeleted reads as 0.
         */
        private int numDeleted;

        public int getNumDeleted() {
            return numDeleted;
        }

        public void setNumDeleted(int numDeleted) {
            this.numDeleted = numDeleted;
        }
    }
}
